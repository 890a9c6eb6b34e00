/*
 * Shows the incoming-call panel: the caller ID taken from LinphoneMiniActivity.address, answer and
 * decline buttons, and a door button. The buttons set static state fields on LinphoneMiniActivity
 * or send DTMF on the Linphone core's current call. A core listener, added in onResume and removed
 * in onPause, broadcasts a "LIN" intent with COMMAND=REV_CALL when a call ends. Building the view
 * also cancels LinphoneMiniActivity's pending sleep runnable.
 */
package com.obmeNex;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sipCall.tpx910A.R;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public class PanelCallFragment extends Fragment{

    /**
     * Static, so every onCreateView overwrites these with the newest view's widgets, and they
     * outlive the fragment's view.
     */
    private static String ids;
    private static LinearLayout linearLayout;
    private static TextView txt,txts,call_info;
    private static ImageView lockBtn;
    private static Button btnAnswer,btnDecline;

    private CoreListenerStub mCoreListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // LinphoneMiniActivity.address must be set before the view is built, since
        // asStringUriOnly() is called on it with no null check.
        View view = inflater.inflate(R.layout.fragment, container, false);
        Log.i("PANEL_CALL-- ", "onCreateView**");

        // Caller ID from the URI, for example "sip:1001@host" becomes "1001@host" and then "1001".
        // An address without "@", such as "sip:192.168.1.20", is shown whole.
        ids=LinphoneMiniActivity.address
                .asStringUriOnly().replace("sip:","");
        int i=ids.indexOf("@");
        if(i>=0){
            ids=ids.substring(0,i);
        }

        call_info=view.findViewById(R.id.callInfo);


        txt = (TextView) view.findViewById(R.id.nameTxt);
        txts=(TextView) view.findViewById(R.id.txts);

        txt.setText("來電號碼: "+ids);
        txts.setText("Calling...");

        call_info.setText("SIP / Freephone: "+ids);

        lockBtn=(ImageView)view.findViewById(R.id.fraglockBtn);

        btnAnswer=(Button)view.findViewById(R.id.btnAnswer);
        btnDecline=(Button)view.findViewById(R.id.btnDecline);

        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("CALL**","ACCEPTS");
                // The click only changes these shared strings; nothing in this fragment answers
                // the call itself, and the buttons stay enabled after a click.
                LinphoneMiniActivity.answer_state="1";
                LinphoneMiniActivity.cs_state="2";
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets answer_state to "0" and end_state to "1"; the fragment ends no call
                // itself.
                LinphoneMiniActivity.answer_state="0";
                LinphoneMiniActivity.end_state="1";

            }
        });
        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click makes its own player from LinphoneMiniActivity.instance and frees it
                // on completion, so quick repeated clicks play overlapping sounds.
                final MediaPlayer sound_open = MediaPlayer.create(LinphoneMiniActivity.instance, R.raw.door_open);
                sound_open.start();
                sound_open.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

                // This Handler binds to the main thread's looper, where onClick runs; after 3000
                // ms it only logs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        org.linphone.mediastream.Log.i("DOOR_ACCESS--","Relay_OFF");

                    }
                }, 3000);

                //device send DTMF
                Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                // Sends "#" twice as DTMF on the current call, if a call is in progress.
                if(cCall!=null){
                    cCall.sendDtmf('#');
                    cCall.sendDtmf('#');
                }

            }
        });

        // Cancels LinphoneMiniActivity's pending sleep_runnable and clears the handler, so later
        // checks of sleep_handler find it null.
        if(LinphoneMiniActivity.sleep_handler!=null)
        {
            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
            LinphoneMiniActivity.sleep_handler=null;
        }

        // Built here, before onResume adds it to the core. onPause removes it, so call ends are
        // reported only while the fragment is resumed.
        mCoreListener =  new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState state, String message) {

            }

            @Override
            public void onCallStateChanged(Core core, Call call, Call.State callState, String message) {
                // A call that passes through both End and Released sends the broadcast twice.
                if (callState == Call.State.End || callState == Call.State.Released) {
                    sendCast("LIN", "COMMAND", "REV_CALL");
                }
            }
        };
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LinphoneMiniManager.mLinphoneCore != null) {
            LinphoneMiniManager.mLinphoneCore.addListener(mCoreListener);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (LinphoneMiniManager.mLinphoneCore != null) {
            LinphoneMiniManager.mLinphoneCore.removeListener(mCoreListener);
        }
    }

    /**
     * Sends an Intent whose action is receiver, with command under key, through
     * LinphoneMiniActivity's Context. Any exception, such as one from a null Context, is swallowed
     * and nothing is sent.
     */
    private void sendCast(String receiver,String key, String command) {
        try {
            Intent intent=new Intent(receiver);
            intent.putExtra(key,command);
            LinphoneMiniActivity.getCtx().sendBroadcast(intent);
        } catch (Exception e) {}
    }
}
