/*
 * Wraps an Android TextToSpeech engine and drops speech requests until the engine reports a
 * successful start through onInit.
 */
package com.obmeNex;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class MyTtsTalker implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private boolean ttsOk;
    MyTtsTalker(Context context){
        tts = new TextToSpeech(context, this);

    }
    @Override
    public void onInit(int initStatus) {
        if (initStatus == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.UK); // the engine takes a language only once it is ready
            ttsOk = true;
        } else {
            ttsOk = false;
        }
    }

    /**
     * tts_state true flushes the queue so this text interrupts what is being spoken, and false
     * queues it after. A null tts_state throws on unboxing, but only once the engine is ready.
     */
    public void speak(String text,Boolean tts_state){

        if (ttsOk) {
      if(tts_state){
          tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
      }else {
          tts.speak(text, TextToSpeech.QUEUE_ADD, null);
      }
        }
    }

    public void shutdown(){
        tts.shutdown();
    }

}
