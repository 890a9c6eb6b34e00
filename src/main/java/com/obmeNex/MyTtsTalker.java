package com.obmeNex;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class MyTtsTalker implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private boolean ttsOk;
    MyTtsTalker(Context context){
        tts = new TextToSpeech(context, this);
        tts.setLanguage(Locale.UK);

    }
    @Override
    public void onInit(int initStatus) {
        if (initStatus == TextToSpeech.SUCCESS) {
            ttsOk = true;
        } else {
            ttsOk = false;
        }
    }

    /**
     * Speech is dropped until onInit reports success. tts_state true flushes the queue and
     * interrupts; false appends.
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

}
