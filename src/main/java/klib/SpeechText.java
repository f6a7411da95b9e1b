/*
 * Wraps one shared text-to-speech engine for native code: init creates it and picks a language,
 * speak queues text, and a native callback fires when each utterance finishes or fails. If the
 * engine cannot start or the language is not installed, the instance is shut down and cleared, so
 * a later speak call starts init again.
 */
package klib;

import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

import org.axmol.lib.AxmolEngine;

public class SpeechText
{
	private static TextToSpeech s_TextToSpeech;

	public static void init(final int nLang)
	{
		if (s_TextToSpeech == null) {
			(s_TextToSpeech = new TextToSpeech(AxmolEngine.getActivity(), status -> {
                // release may have cleared the field before the engine finished starting.
                if (s_TextToSpeech == null)
                    return;

                // Traditional Chinese is used for LANGUAGE_CHT and for any code not listed below.
                Locale locale = Locale.TRADITIONAL_CHINESE;
                if (status == TextToSpeech.SUCCESS) {
                    switch (nLang) {
                        case LANGUAGE_CHS:
                            locale = Locale.SIMPLIFIED_CHINESE;
                            break;
                        case LANGUAGE_EN:
                            locale = Locale.ENGLISH;
                            break;
                        case LANGUAGE_JA:
                            locale = Locale.JAPANESE;
                            break;
                    }

                    int nResult = s_TextToSpeech.isLanguageAvailable(locale);
                    // The non-negative results mean the language, with or without its country or
                    // variant, is installed.
                    if (nResult >= TextToSpeech.LANG_AVAILABLE) {
                        s_TextToSpeech.setLanguage(locale);
                        return;
                    }
                }

                // error, so release the TTS engine.
                s_TextToSpeech.shutdown();
                s_TextToSpeech = null;
            })).setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onDone(String utteranceId) {
                    nativeSpeechTextCompleted(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    nativeSpeechTextCompleted(utteranceId);
                }

                @Override
                public void onStart(String utteranceId) {}
            });
		}
	}

	public static void release()
	{
		if (s_TextToSpeech != null) {
			s_TextToSpeech.shutdown();
			s_TextToSpeech = null;
		}
	}

	public static boolean speak(String text)
	{
		// The Bundle-based speak overload used below exists only from API 21.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}

		if (s_TextToSpeech == null) {
			// A first call only starts the engine and reports false; the text has to be sent again
			// once the engine is ready.
			init(LANGUAGE_CHT);
			return false;
		}

		Bundle params = new Bundle();
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);

		// The text doubles as the utterance id, so the completion callback receives the spoken
		// text and identical texts share an id.
		int retval = s_TextToSpeech.speak(
            text,
            TextToSpeech.QUEUE_ADD,
            params,
            text);
		return retval == TextToSpeech.SUCCESS;
	}

    private static native void nativeSpeechTextCompleted(String utteranceId);

	private static final int LANGUAGE_CHT	= 0;
	private static final int LANGUAGE_CHS	= 1;
	private static final int LANGUAGE_EN	= 2;
	private static final int LANGUAGE_JA	= 3;
}
