/*
 * Sets up the Shanghainese engine: it opens the raw shanghainese resource in native code, supplies
 * the qwerty_sh keyboard and a composition created with mode 1, and creates the three Shanghainese
 * handlers. The native search, getCandidates and getSyllables calls serve
 * ShanghaineseSuggestionHandler. previousProcessor is what ShanghaineseActionHandler resets before
 * it commits.
 */
package lanvara.inputmethod.processors;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import lanvara.inputmethod.CommitHandler;
import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.InputHandler;
import lanvara.inputmethod.Keyboard;
import lanvara.inputmethod.R;
import lanvara.inputmethod.SelectionHandler;
import lanvara.inputmethod.TextComposer;

import java.io.FileDescriptor;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ShanghaineseProcessor extends InputEngine
{
	InputEngine previousProcessor;

	public ShanghaineseProcessor(Context context)
	{
		super(context);
		
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.shanghainese);
		long startOffset = afd.getStartOffset();
		long length = afd.getLength();
		
		open(afd.getFileDescriptor(), (int)startOffset, (int)length);
	}
	
	@Override
	protected final Keyboard createKeyboard()
	{
		try
		{
			return new Keyboard(getContext(), R.xml.qwerty_sh);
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
		// The earlier engine is kept only if its composition reports mode 0. The English and
		// Symbol engines create theirs with TextComposer(0), and this engine uses 1.
		if(previous != null && previous.getComposition().getMode() == 0)
			previousProcessor = previous;
		else
			previousProcessor = null;
	}

	@Override
	protected final TextComposer createComposition()
	{
		return new TextComposer(1);
	}

	@Override
	protected final InputHandler createInputHandler()
	{
		return new ShanghaineseKeyHandler(this, this);
	}

	@Override
	protected final CommitHandler createCommitHandler()
	{
		return new ShanghaineseSuggestionHandler(this, this);
	}

	@Override
	protected final SelectionHandler createSelectionHandler()
	{
		return new ShanghaineseActionHandler(this, this);
	}

	@Override
	protected final void onRelease()
	{
		close();
	}
	
	private native void open(FileDescriptor fileDescriptor, int startOffset, int length);
	private native void close();
	final native int[] getSyllables(int[] counts);
	/**
	 * Returns the candidate count at index 0 and the syllable count at index 1. These size the
	 * buffers that the next two calls fill.
	 */
	final native int[] search(int[] codes);
	final native char[] getCandidates(int[] offsets, int[] lengths);
}
