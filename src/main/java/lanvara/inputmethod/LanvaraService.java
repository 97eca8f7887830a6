/*
 * Input method service that connects the candidate strip, a popup composition view and the
 * keyboard view to the current InputEngine. onInitializeInterface registers three engine
 * processors under ids 3, 9 and 1, along with an EngineChangeListener. onStartInput picks an
 * engine id from the editor's input class and variation, then forwards the EditorInfo. Views
 * created in onCreateCandidatesView and onCreateInputView take the current engine's keyboard and
 * composition, while key downs and selection changes go to the current engine. Engines are reset
 * when input finishes and released on destroy.
 */
package lanvara.inputmethod;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import lanvara.inputmethod.processors.EnglishProcessor;
import lanvara.inputmethod.processors.ShanghaineseProcessor;
import lanvara.inputmethod.processors.SymbolProcessor;

public class LanvaraService extends InputMethodService
{
    /**
     * Default display from the window service, set in onInitializeInterface; stays null if that
     * service is unavailable or an earlier registration threw.
     */
    Display display;
    KeyboardView keyboardView;
    CandidateView candidateView;
    CompositionView compositionView;
    /**
     * Created on the first candidates view and reused afterwards; each later call dismisses it
     * before its content view is replaced.
     */
    PopupWindow popupWindow;

    //创建服务时
    @Override
    public
	    void onCreate()
    {
        super.onCreate();
    }

    //创建候选视图时
    @Override
    public
	    View onCreateCandidatesView()
    {
        // Inflated with no parent; the frame is returned to the framework, which attaches it to
        // the candidates area.
        View candidateFrame = getLayoutInflater().inflate(R.layout.candidate, null);

        this.candidateView = candidateFrame.findViewById(R.id.candidateView);

        ImageButton previousButton = candidateFrame.findViewById(R.id.previousButton);
        ImageButton nextButton = candidateFrame.findViewById(R.id.nextButton);
        previousButton.setOnClickListener(new PreviousPageClickListener(this));
        nextButton.setOnClickListener(new NextPageClickListener(this));

        // Inflated separately because it becomes the popup's content rather than part of the
        // frame; PopupPositioner receives the frame and is notified of composition changes.
        this.compositionView = (CompositionView)getLayoutInflater().inflate(R.layout.composition, null);
        this.compositionView.setListener(new PopupPositioner(this, candidateFrame));

        // Recreating the candidates view also resets all engines and dismisses the popup still
        // showing the previous composition view.
        if(this.popupWindow == null) //未曾建立过
        {
            this.popupWindow = new PopupWindow(this);
        }
        else
        {
            InputEngine.resetAll();
            this.popupWindow.dismiss();
        }

        InputEngine engine = InputEngine.getCurrent();

        if (engine != null)
        {
            this.candidateView.setKeyboard(engine.getKeyboard());

            TextComposer composition = engine.getComposition();

            // The composition is attached only in mode 1; in any other mode the new view has no
            // composition set here.
            if (composition.getMode() == 1)
            {
                this.compositionView.setComposition(composition);
            }
        }

        this.popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(null);
        this.popupWindow.setClippingEnabled(false);
        // INPUT_METHOD_NOT_NEEDED keeps the popup from interacting with the input method window,
        // and with clipping disabled the popup may extend past the screen edges.
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popupWindow.setContentView(this.compositionView);

        return candidateFrame;
    }

    //启动输入界面
    @Override
    public
        View onCreateInputView()
    {
        this.keyboardView = (KeyboardView)getLayoutInflater().inflate(R.layout.input, null);

        // With no current engine the keyboard view starts with no keyboard.
        InputEngine engine = InputEngine.getCurrent();
        if (engine != null)
        {
        	Keyboard keyboard = engine.getKeyboard();
        	this.keyboardView.setKeyboard(keyboard);
        } //如果引擎为空，不需要激活任何键盘

        return this.keyboardView;
    }

    //销毁服务
    @Override
    public
	    void onDestroy()
    {
        super.onDestroy();

        // Detaches the EngineChangeListener, which holds this service, before the engines are
        // released.
        InputEngine.setListener(null);

        InputEngine.releaseAll();
    }

    @Override
    public
        void onDisplayCompletions(CompletionInfo[] completions)
    {
        super.onDisplayCompletions(completions);
    }

    @Override
    public
    void onFinishInput()
    {
        super.onFinishInput();

        //重设所有引擎的状态
        InputEngine.resetAll();
    }

    //销毁候选视图后
    @Override
    public
        void onFinishInputView(boolean finish)
    {
        super.onFinishInputView(finish);

        // finish is true when the whole input session is ending, so the popup is dismissed.
        // Otherwise only the composition view is hidden, and onStartInputView shows it again.
        if(finish)
        {
            this.popupWindow.dismiss();
        }
        else
        {
            this.compositionView.setVisibility(View.INVISIBLE);
        }
    }

    //初始化接口
    @Override
    public
	    void onInitializeInterface()
    {
        super.onInitializeInterface();

        // Any exception is caught and printed. A failure partway skips the remaining
        // registrations, the listener and the display lookup.
        try
        {
            //注册引擎（语言）
            InputEngine.registerEngine(3, EnglishProcessor.class);

            InputEngine.registerEngine(9, ShanghaineseProcessor.class);

            InputEngine.registerEngine(1, SymbolProcessor.class);

            //注册变更监听器
            InputEngine.setListener(new EngineChangeListener(this));

            //获取服务
            WindowManager windowService = (WindowManager)getSystemService(WINDOW_SERVICE);

            //设置显示
            if(windowService != null)
            {
                this.display = windowService.getDefaultDisplay();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace(); //输出异常
        }
    }

    //键盘按下时
    @Override
    public
    boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        //交给当前引擎处理
        InputEngine engine = InputEngine.getCurrent();

        if(engine != null)
        {
            // True means the engine consumed the key; otherwise the default service handling runs.
            if(engine.onKeyDown(keyCode, keyEvent))
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    //键盘放开时
    @Override
    public
    boolean onKeyUp(int keyCode, KeyEvent keyEvent)
    {
        return super.onKeyUp(keyCode, keyEvent);
    }

    //根据输入类型切换引擎（3：英语，9：上海话，1：符号）
    @Override
    public
        void onStartInput(EditorInfo info, boolean restarting)
    {
        super.onStartInput(info, restarting);

        //获取类型
        int inputType = info.inputType;

        // Number, datetime and phone fields use engine 1; any other non-text class leaves the
        // current engine unchanged, and the EditorInfo is still dispatched.
        switch (inputType & InputType.TYPE_MASK_CLASS)
        {
            case InputType.TYPE_CLASS_NUMBER:
            {
                InputEngine.switchEngine(this, 1);
                break;
            }

            case InputType.TYPE_CLASS_DATETIME:
            {
                InputEngine.switchEngine(this, 1);
                break;
            }

            case InputType.TYPE_CLASS_PHONE:
            {
                InputEngine.switchEngine(this, 1);
                break;
            }

            case InputType.TYPE_CLASS_TEXT:
            {
                // Text fields choose by variation. URI, email address, password, visible password
                // and phonetic use 3, postal address uses 1, and every other variation, including
                // the default case, uses 9. For TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD the
                // masked variation is the password case, giving engine 3.
                switch (inputType & InputType.TYPE_MASK_VARIATION)
                {
                    case InputType.TYPE_TEXT_VARIATION_URI:
                    {
                        InputEngine.switchEngine(this, 3);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    {
                        InputEngine.switchEngine(this, 3);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                    {
                        InputEngine.switchEngine(this, 9);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    {
                        InputEngine.switchEngine(this, 3);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    {
                        InputEngine.switchEngine(this, 3);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                    {
                        InputEngine.switchEngine(this, 9);
                        break;
                    }

                    //姓名类
                    case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                    {
                        InputEngine.switchEngine(this, 9);
                        break;
                    }

                    //地址类
                    case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                    {
                        InputEngine.switchEngine(this, 1);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                    {
                        InputEngine.switchEngine(this, 9);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
                    {
                        InputEngine.switchEngine(this, 9);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_FILTER:
                    {
                        InputEngine.switchEngine(this, 9);
                        break;
                    }

                    case InputType.TYPE_TEXT_VARIATION_PHONETIC:
                    {
                        InputEngine.switchEngine(this, 3);
                        break;
                    }

                    default:
                    {
                        InputEngine.switchEngine(this, 9);
                        break;
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }

        //通知控制器开始输入
        InputEngine.dispatchEditorInfo(info);
    }

    //建立候选视图后
    @Override
    public
        void onStartInputView(EditorInfo info, boolean restarting)
    {
        super.onStartInputView(info, restarting); //调用上级事件

        setCandidatesViewShown(true); //激活候选视图

        // Undoes the INVISIBLE state set by onFinishInputView when the session did not end; relies
        // on onCreateCandidatesView having created compositionView.
        this.compositionView.setVisibility(View.VISIBLE); //显示表达式视图
    }

    //当选择更新时
    @Override
    public
        void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd)
    {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        InputEngine engine = InputEngine.getCurrent();

        if(engine != null)
        {
            // Only the new selection bounds and the composing end are forwarded; the framework
            // passes -1 for candidatesEnd when the editor has no composing text.
            engine.dispatchSelection(newSelStart, newSelEnd, candidatesEnd);
        }
    }
}
