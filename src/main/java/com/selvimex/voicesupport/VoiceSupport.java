/*
 * Creates the app's shared TextToSpeech engine from the application context, so the static field
 * does not hold on to an activity. Once the engine reports its start-up status, the callback sets
 * the requested locale. Failures are only logged. Each call replaces the engine kept in the static
 * field.
 */
package com.selvimex.voicesupport;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Holds the app's one text-to-speech engine, set to the locale given at start-up.
 */
public class VoiceSupport {

    private static TextToSpeech textToSpeech;

    public static void initTextToSpeech(Context context, final Locale locale) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(locale);
                    // Only these two results are logged; other results leave the engine in use
                    // with the language setting it returned.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e(VoiceSupport.class.getName(), "Language not supported: " + locale);
                    }
                } else {
                    Log.e(VoiceSupport.class.getName(), "Text to speech initialisation failed");
                }
            }
        });
    }
}
