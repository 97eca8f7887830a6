/*
 * Provides the symbol keyboard engine. It has no native data, and its handlers are created in the
 * same way as for the other engines. onEngineChanged adapts the keyboard to the engine it
 * replaces: a Shanghainese predecessor gets Chinese action labels, the Shanghainese language icon
 * and index 1. Any other gets English labels, the English icon and index -1. It then labels the
 * action key from the editor's options and records the predecessor.
 */
package lanvara.inputmethod.processors;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import lanvara.inputmethod.CommitHandler;
import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.InputHandler;
import lanvara.inputmethod.Key;
import lanvara.inputmethod.Keyboard;
import lanvara.inputmethod.R;
import lanvara.inputmethod.SelectionHandler;
import lanvara.inputmethod.TextComposer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SymbolProcessor extends InputEngine
{
	InputEngine previousProcessor;
	
	/**
	 * Both label arrays use the order Done, Go, Next, Send, and onEngineChanged indexes them by
	 * that order.
	 */
	private final String[] englishActionLabels = new String[] {"Done", "Go", "Next", "Send"};
	private final String[] chineseActionLabels = new String[] {"完成", "转向", "下一个", "发送"};
	String[] actionLabels;
	/**
	 * Set by onEngineChanged: 9 after a Shanghainese engine, 3 after any other.
	 */
	int languageEngineId;
	/**
	 * onEngineChanged writes only index 1 after a Shanghainese engine and index 0 otherwise, each
	 * back to its initial value.
	 */
	int[] shiftStates = new int[] {-1, 1};
	int[] keyboardModes = new int[] {0, 2};
	
	public SymbolProcessor(Context context)
	{
		super(context);
	}

	@Override
	protected final Keyboard createKeyboard()
	{
		try
		{
			return new Keyboard(getContext(), R.xml.symbol);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final void onEngineChanged(InputEngine previous)
	{
		Keyboard keyboard = getKeyboard();
		Resources res = getContext().getResources();
		// The symbol layout must contain a key with code -9, because langKey is used without a
		// null check.
		Key langKey = keyboard.findKeyByCode(-9);
		// Only a ShanghaineseProcessor goes to the Chinese branch. Any other engine, including
		// null, gets the English settings.
		if(previous instanceof ShanghaineseProcessor)
		{
			languageEngineId = 9;
			actionLabels = chineseActionLabels;
			langKey.setIcon(res.getDrawable(R.drawable.key_shanghainese));
			keyboardModes[1] = 2;
			shiftStates[1] = 1;
			keyboard.setSelectedIndex(1);
		}
		else
		{	
			languageEngineId = 3;
			actionLabels = englishActionLabels;
			langKey.setIcon(res.getDrawable(R.drawable.key_english));
			keyboardModes[0] = 0;
			shiftStates[0] = -1;
			keyboard.setSelectedIndex(-1);
		}
		
		Key actionKey = keyboard.findKeyByCode(-8);
		if(actionKey != null)
		{
			// The no-enter flag is kept in the mask, so such fields fall to the return icon.
			int action = getEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			switch(action)
			{
			case EditorInfo.IME_ACTION_GO:
				actionKey.setIcon(null);
				actionKey.setLabel(actionLabels[1]);
				break;
			case EditorInfo.IME_ACTION_DONE:
				actionKey.setIcon(null);
				actionKey.setLabel(actionLabels[0]);
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				actionKey.setIcon(res.getDrawable(R.drawable.key_search));
				actionKey.setLabel(null);
				break;
			case EditorInfo.IME_ACTION_SEND:
				actionKey.setIcon(null);
				actionKey.setLabel(actionLabels[3]);
				break;
			case EditorInfo.IME_ACTION_NEXT:
				actionKey.setIcon(null);
				actionKey.setLabel(actionLabels[2]);
				break;
			default:
				actionKey.setIcon(res.getDrawable(R.drawable.key_return));
				actionKey.setLabel(null);
				break;
			}
		}
		
		// The previous engine is recorded after the keyboard has been updated.
		previousProcessor = previous;
	}

	@Override
	protected final TextComposer createComposition()
	{
		return new TextComposer(0);
	}

	@Override
	protected final InputHandler createInputHandler()
	{
		return new SymbolKeyHandler(this, this);
	}

	@Override
	protected final CommitHandler createCommitHandler()
	{
		return new SymbolSuggestionHandler(this, this);
	}

	@Override
	protected final SelectionHandler createSelectionHandler()
	{
		return new SymbolActionHandler(this, this);
	}

	/**
	 * Nothing to release, since this engine opens no native resource.
	 */
	@Override
	protected final void onRelease()
	{
	}
}
