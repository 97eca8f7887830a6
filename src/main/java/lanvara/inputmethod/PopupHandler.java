package lanvara.inputmethod;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

final class PopupHandler extends Handler {
    private PopupManager popupManager;

    PopupHandler(PopupManager manager) {
        popupManager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
            // Sent by scheduleDismiss with the window as obj, and cancelled by showPopup. The
            // content is hidden before the window is dismissed.
            case 1:
                PopupWindow window = (PopupWindow)msg.obj;
                window.getContentView().setVisibility(View.INVISIBLE);
                window.dismiss();
                break;
        }
    }
}
