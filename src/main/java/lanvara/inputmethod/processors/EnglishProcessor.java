/*
 * Sets up the English engine: it opens the raw latin resource in native code, supplies the
 * qwerty_en keyboard and a composition created with mode 0, and creates the three English handlers
 * with itself as both processor and engine. search and getCandidates serve
 * EnglishSuggestionHandler. previousProcessor holds the engine that was active before, for
 * EnglishActionHandler.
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

public class EnglishProcessor extends InputEngine
{
	/**
	 * Set on every engine change. EnglishActionHandler resets this engine once and then sets the
	 * field to null.
	 */
	InputEngine previousProcessor;

	public EnglishProcessor(Context context)
	{
		super(context);
		
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.latin);
		long startOffset = afd.getStartOffset();
		long length = afd.getLength();
		
		// The resource is a region of a shared descriptor, so the native side receives both the
		// start offset and the length.
		initialize(afd.getFileDescriptor(), (int)startOffset, (int)length);
	}

	@Override
	protected final Keyboard createKeyboard()
	{
		try
		{
			return new Keyboard(getContext(), R.xml.qwerty_en);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Returns null if the layout fails to parse, after printing the stack trace.
		return null;
	}

	@Override
	protected final void onEngineChanged(InputEngine previous)
	{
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
		return new EnglishKeyHandler(this, this);
	}

	@Override
	protected final CommitHandler createCommitHandler()
	{
		return new EnglishSuggestionHandler(this, this);
	}

	@Override
	protected final SelectionHandler createSelectionHandler()
	{
		return new EnglishActionHandler(this, this);
	}

	@Override
	protected final void onRelease()
	{
		// Closes the native data opened in the constructor.
		close();
	}
	
	private native void initialize(FileDescriptor fileDescriptor, int startOffset, int length);
	private native void close();
	/**
	 * Returns a candidate count, which EnglishSuggestionHandler uses to size the counts array
	 * before calling getCandidates.
	 */
	final native int search(int[] codes);
	final native char[] getCandidates(int[] counts);
}
