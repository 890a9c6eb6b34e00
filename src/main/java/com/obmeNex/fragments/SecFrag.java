/*
 * Shows a security panel web page in a WebView, lets the page call native code through a
 * JavaScript bridge, follows SIP call states from the Linphone core, and runs an SOS alarm with a
 * four-digit PIN keypad dialog. Most UI work is routed through secHandler as integer message
 * codes, so callbacks from the core, the web page and broadcasts all end up on the handler's
 * thread. State is shared through static fields of LinphoneMiniActivity and LinphoneMiniManager
 * (loc, warning, host_status, isSos, isInvade, sleep_handler and others) and through the
 * "PREF_DATA" shared preferences. An inactivity countdown, restarted by touches and key presses,
 * removes the fragment after 30 seconds when no alarm, intrusion or call is active. The core
 * listener is added in onResume and removed in onPause, and the broadcast receiver is replaced on
 * each onResume.
 */
package com.obmeNex.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obmeNex.LinphoneMiniActivity;
import com.obmeNex.LinphoneMiniManager;
import com.obmeNex.OnSwipeTouchListener;
import com.obmeNex.PanelCallFragment;
import com.obmeNex.PanelVideoFragment;
import com.sipCall.tpx910A.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.RegistrationState;

import static com.obmeNex.LinphoneMiniActivity.acnt;
import static com.obmeNex.LinphoneMiniActivity.am;
import static com.obmeNex.LinphoneMiniActivity.cks_port;
import static com.obmeNex.LinphoneMiniActivity.domain;
import static com.obmeNex.LinphoneMiniActivity.host_status;
import static com.obmeNex.LinphoneMiniActivity.isSec;
import static com.obmeNex.LinphoneMiniActivity.loc;
import static com.obmeNex.LinphoneMiniActivity.manage_num;
import static com.obmeNex.LinphoneMiniActivity.password;
import static com.obmeNex.LinphoneMiniActivity.pm;
import static com.obmeNex.LinphoneMiniActivity.proxyConfig;
import static com.obmeNex.LinphoneMiniActivity.sleep_handler;
import static com.obmeNex.LinphoneMiniActivity.sleep_runnable;
import static com.obmeNex.LinphoneMiniActivity.sosH;
import static com.obmeNex.LinphoneMiniActivity.sosRunnable;
import static com.obmeNex.LinphoneMiniActivity.sound_sos;
import static com.obmeNex.LinphoneMiniActivity.warning;
import static com.obmeNex.LinphoneMiniActivity.web_status;
import static com.obmeNex.LinphoneMiniActivity.web_url;
import static com.obmeNex.LinphoneMiniActivity.wl;
import static com.obmeNex.LinphoneMiniManager.isInvade;
import static com.obmeNex.LinphoneMiniManager.isSos;
import static com.obmeNex.LinphoneMiniManager.mLinphoneCore;

/**
 * Implements View.OnClickListener so that all eleven keypad buttons wired up in sosdialog send
 * their clicks to the single onClick method further down.
 */
public class SecFrag extends Fragment implements View.OnClickListener {


    /**
     * Subdirectory under the app's files dir, used as both the WebView database path and app-cache
     * path in initWebView and deleted again by clearWebViewCache.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    /**
     * The four single-digit PIN boxes of whichever dialog was last passed to sosdialog; they are
     * reassigned each time a dialog is built, so they always point at the most recent dialog's
     * views.
     */
    private TextView input_1, input_2, input_3, input_4;

    /**
     * Built once when the instance is constructed from the current shared web_url, so a later
     * change to web_url does not change the page this instance loads.
     */
    private String URL = LinphoneMiniActivity.web_url + "/index/backend/panel.php#secure";

    private static int REQUEST_CODE = 0;

    /**
     * dialogOn is cleared whenever the SOS release dialog closes; key_sos holds the last
     * restoreSosPrefs result, true when a PIN is stored under "RELEASE".
     */
    private static Boolean dialogOn = false, key_sos;

    /**
     * The PIN the keypad entry is compared with: the stored "RELEASE" value, or the built-in
     * default when none is stored.
     */
    private String release_sos;

    /**
     * Incoming-call overlay that message 1 adds straight to the activity window and message 0
     * removes; static, so the removal still finds it.
     */
    private static View tmpView;

    private static MediaPlayer sound_err, sound_on, sound_invade;

    /**
     * Static handle to the current instance; every path that leaves this screen removes the
     * fragment through it.
     */
    private static Fragment FRAG;

    private ImageView backBtn;

    private static RelativeLayout root_layout;

    private Dialog warndialog, setdialog;

    private BroadcastReceiver secReceiver;

    private static Handler invadeH;

    private static Runnable invadeRunnable;

    /**
     * Static WebView, set in onCreateView and destroyed and set to null in onDestroy.
     */
    private static WebView sec_web;

    /**
     * Broadcast action SecReceiver is registered for; the same string is also written to
     * preferences under INTENT_FRAG, SERV_INTENT and INTENT.
     */
    public static final String SEC_RECV = "SEC_RECV";

    /**
     * Created in onCreateView, attached to the core in onResume and detached in onPause, so call
     * states are only handled while the fragment is resumed.
     */
    private CoreListenerStub mCoreListener;

    private static LayoutInflater inflater;

    /**
     * Registration status dot; updateLed swaps its image according to the registration state
     * string.
     */
    private ImageView mLed;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the base class restores nothing;
        // onSaveInstanceState also empties its bundle, so this fragment always starts fresh.
        super.onCreate(null);
        Log.i("SEC_FRAG-- ", "onCreate");
        setRetainInstance(false);
        FRAG = this;
        // Draws the activity under a translucent status bar; the navigation bar colour call is
        // guarded because setNavigationBarColor exists only from API 21.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.notification, container, false);
        // Making the root clickable lets it consume taps on empty areas instead of passing them to
        // views stacked beneath the fragment.
        v.setClickable(true);
        // Records "SECURE" under ACT and this fragment's action under INTENT_FRAG; onResume later
        // overwrites ACT with "NOTIFY".
        storeActPrefs("SECURE");
        storePrefs("INTENT_FRAG",SEC_RECV);
        Log.i("SEC_FRAG-- ", "onCreate" );

        root_layout = (RelativeLayout) v.findViewById(R.id.relative_root);
        mLed = (ImageView) v.findViewById(R.id.stateDot);
        backBtn = (ImageView) v.findViewById(R.id.backBtn);


        // Arms the 30-second inactivity countdown as soon as the view exists.
        startSleepMode();

        // Maps call states to secHandler codes: IncomingReceived to 1, StreamsRunning to 2, End
        // and Released to 0; OutgoingProgress and any other state send nothing.
        mCoreListener = new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                // A fresh Message per callback, because a Message cannot be sent twice; a given
                // state matches at most one branch.
                Message msg = new Message();
                if(state == Call.State.IncomingReceived){
                    msg.what = 1;
                    secHandler.sendMessage(msg);

                }
                if(state == Call.State.StreamsRunning){
                    msg.what = 2;
                    secHandler.sendMessage(msg);
                }
                if (state.equals(Call.State.OutgoingProgress)) {
                }
                if(state == Call.State.End || state == Call.State.Released ){
                    msg.what = 0;
                    secHandler.sendMessage(msg);
                }

            }
        };

        sec_web = v.findViewById(R.id.webview);
        // Every touch on the page restarts the inactivity countdown; returning false leaves the
        // touch for the WebView to handle as usual.
        sec_web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("NOTIFY_WEB-- ", "**touch");
                startSleepMode();
                return false;
            }
        });
        // Code 37 configures and loads the WebView; queueing it on secHandler makes it run after
        // onCreateView has returned, when getView() can find stateDot and backBtn.
        Message msg = new Message();
        msg.what = 37;
        secHandler.sendMessage(msg);


        // A swipe in either direction leaves for the panel when no SOS or intrusion is active and
        // no call is in progress; the online and offline branches do the same thing, so
        // connectivity does not change the outcome.
        v.findViewById(R.id.relative_root).setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeRight() {

                if (!isOnline(getContext())) {
                    if (isSos == false && isInvade == false) {
                        Call cCall = mLinphoneCore.getCurrentCall();
                        if(cCall == null ) {
                            // Sets loc, warning and host_status the same way as the other exit
                            // paths in this file before the fragment is removed.
                            loc = true;
                            warning = false;
                            host_status = false;

                            //stop countdown
                            if (sleep_handler != null) {
                                // Cancelling the pending countdown keeps its runnable from trying
                                // to remove the fragment a second time after it is gone.
                                sleep_handler.removeCallbacks(sleep_runnable);
                                sleep_handler = null;
                            }
                            Log.i("NOTIFY_FRAG--", "End");
                            // ACT becomes "PANEL" to record the screen being returned to, then the
                            // fragment removes itself.
                            storeActPrefs("PANEL");
                            getFragmentManager().beginTransaction().remove(FRAG).commit();
                        }
                    }
                } else {
                    if (isSos == false && isInvade == false) {
                        Call cCall = mLinphoneCore.getCurrentCall();
                        if(cCall == null ) {
                            loc = true;
                            warning = false;
                            host_status = false;

                            //stop countdown
                            if (sleep_handler != null) {
                                sleep_handler.removeCallbacks(sleep_runnable);
                                sleep_handler = null;
                            }
                            Log.i("NOTIFY_FRAG--", "End");
                            storeActPrefs("PANEL");
                            getFragmentManager().beginTransaction().remove(FRAG).commit();
                        }
                    }
                }
            }

            @Override
            public void onSwipeLeft() {

                Log.i("NOTIFY_FRAG--", "onSwipe Web_Connection OK");
                if (isOnline(getContext())) {
                    if (isSos == false && isInvade == false) {
                        Call cCall = mLinphoneCore.getCurrentCall();
                        if (cCall == null) {

                            loc = true;
                            warning = false;
                            host_status = false;

                            //stop countdown
                            if (sleep_handler != null) {
                                sleep_handler.removeCallbacks(sleep_runnable);
                                sleep_handler = null;
                            }
                            Log.i("NOTIFY_FRAG--", "End");
                            storeActPrefs("PANEL");
                            getFragmentManager().beginTransaction().remove(FRAG).commit();
                        }
                    }
                } else {
                    if (isSos == false && isInvade == false) {
                        Call cCall = mLinphoneCore.getCurrentCall();
                        if (cCall == null) {

                            loc = true;
                            warning = false;
                            host_status = false;

                            //stop countdown
                            if (sleep_handler != null) {
                                sleep_handler.removeCallbacks(sleep_runnable);
                                sleep_handler = null;
                            }
                            Log.i("NOTIFY_FRAG--", "End");
                            storeActPrefs("PANEL");
                            getFragmentManager().beginTransaction().remove(FRAG).commit();
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * Message dispatcher bound to the looper of the thread that constructs the fragment. Codes: 1
     * incoming call, 0 call ended, 2 media streams running, 3 to 5 registration label, 7 START_SOS
     * broadcast, 17 SOS release dialog, 23 PIN change dialog, 37 WebView setup. Each branch tests
     * a different value, so at most one runs per message.
     */
    public Handler  secHandler = new Handler() {
        @SuppressLint({"JavascriptInterface", "WrongConstant", "ValidFragment"})
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // A bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for the
                // incoming call; it is kept in the shared wl field so message 0 can release it.
                pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "blk:bright"
                );
                wl.acquire();

                // Inflated with no parent and added full-screen on top of the activity content,
                // above the fragments.
                tmpView = getLayoutInflater().inflate(R.layout.receive,null);
                Log.i("INFLATE**", "OK");
                getActivity().getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                // Replaces the contents of frameContainer with the call panel under tag "TAG", the
                // tag message 0 looks up to remove it.
                Fragment Call_Frag = new PanelCallFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, Call_Frag, "TAG");
                try {
                    // commitAllowingStateLoss lets the swap go through even after the activity has
                    // saved its state; any exception is swallowed.
                    transaction.commitAllowingStateLoss();

                } catch (Exception ex) {
                }
            }

            if(msg.what == 0){

                if (wl != null) {
                    Log.v("Screen lgt--", "Releasing wakelock");
                    try {
                        wl.release();

                    }
                    catch (Throwable th) {
                        // ignoring this exception, probably wakeLock was already released
                    }
                } else {
                    Log.e("Screen lgt", "Wakelock reference is null");
                }
                // The overlay is only removed when it is still attached; since both End and
                // Released send code 0, the second run finds no parent and skips this.
                if (tmpView != null && tmpView.getParent() != null) {
                    ((ViewGroup) tmpView.getParent()).removeView(tmpView);
                }

                // Undoes what message 2 set: normal audio mode, voice-call stream at its maximum
                // volume, speakerphone off.
                am.setMode(AudioManager.MODE_NORMAL);
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
                Boolean if_open = am.isSpeakerphoneOn();
                if(if_open){
                    am.setSpeakerphoneOn(false);
                }

                // Looks up the call and video panels by the tags messages 1 and 2 gave them.
                Fragment call_fragment = getActivity().getSupportFragmentManager().findFragmentByTag("TAG");
                Fragment vid_fragment  =  getActivity().getSupportFragmentManager().findFragmentByTag("TAG02");

                // One transaction collects both removals, and each branch commits it with any
                // exception swallowed.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                if(call_fragment!=null){
                    transaction.remove(call_fragment);
                    org.linphone.mediastream.Log.i("YES REMOVED *");
                    try {
                        transaction.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS *");
                    } catch (Exception ex) {
                    }

                }

                if (vid_fragment != null){

                    transaction.remove(vid_fragment);
                    org.linphone.mediastream.Log.i("YES REMOVED * 02");
                    try {
                        transaction.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS * 02");
                    } catch (Exception ex) {
                    }

                }

            }

            if(msg.what == 2){
                // Swaps in the video panel under "TAG02" and only then changes the audio:
                // communication mode, music stream at maximum, speakerphone on; if the commit
                // throws, the audio changes are skipped.
                Fragment v_frag = new PanelVideoFragment();
                FragmentTransaction tranaction = getActivity().getSupportFragmentManager().beginTransaction();
                tranaction.replace(R.id.frameContainer, v_frag, "TAG02");
                try {
                    tranaction.commitAllowingStateLoss();

                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
                    Boolean if_open = am.isSpeakerphoneOn();
                    if(!if_open){
                        am.setSpeakerphoneOn(true);
                    }
                } catch (Exception ex) {
                }
            }

            if(msg.what == 3){

                // Codes 3 and 4 show the not-registered label with a yellow or red dot, and code 5
                // shows the success label with a green dot; all three need getView() to be
                // non-null.
                TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);

                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.yellow48);
            }

            if(msg.what == 4){

                TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);

                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.red48);
            }

            if(msg.what == 5) {

                TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);

                regis_state.setText("註冊成功");
                regis_dot.setBackgroundResource(R.drawable.green48);
            }

            if(msg.what == 7){
                // Broadcasts action "LIN" with COMMAND = START_SOS; codes 7 are sent by sosAlarm
                // and by the SET_ERR branch of SecReceiver.
                sendMsg("LIN", "COMMAND", "START_SOS");
            }

            if (msg.what == 17){

                // Builds the SOS release dialog: a borderless window centred on screen, 400 raw
                // pixels wide and full height, with the PIN keypad.
                warndialog = new Dialog(getContext());
                warndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                warndialog.setContentView(R.layout.warn);
                Window dialogWindow = warndialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                Button sos_cancel = (Button) warndialog.findViewById(R.id.sos_cancel);
                Button sos_submit = (Button) warndialog.findViewById(R.id.sos_submit);
                // Submitting checks the entered PIN through sosFreeOnClickListener, which
                // dismisses this dialog on a match.
                sos_submit.setOnClickListener(sosFreeOnClickListener);

                sos_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancel clears dialogOn and restarts the inactivity countdown, which this
                        // dialog's keypad had been restarting on each press.
                        dialogOn = false;
                        startSleepMode();
                        warndialog.dismiss();
                    }
                });

                // sosdialog must run before show so that input_1 to input_4 and the keypad refer
                // to this dialog's views.
                sosdialog(warndialog);
                warndialog.show();
            }

            if(msg.what == 23){
                // Code 23 reuses the warn layout as a PIN change dialog, relabelling the title and
                // prompt to ask for the current PIN first.
                setdialog = new Dialog(getContext());
                setdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setdialog.setContentView(R.layout.warn);
                Window dialogWindow = setdialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                TextView sos_name = (TextView) setdialog.findViewById(R.id.sos_name);
                TextView sos_txt01 = (TextView) setdialog.findViewById(R.id.sos_txt01);
                TextView sos_txt02 = (TextView) setdialog.findViewById(R.id.sos_txt02);
                sos_name.setText("SOS密碼設定");
                sos_txt01.setText("請輸入目前密碼");
                sos_txt02.setText("");

                Button sos_cancel = (Button) setdialog.findViewById(R.id.sos_cancel);
                Button sos_submit = (Button) setdialog.findViewById(R.id.sos_submit);
                sos_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        setdialog.dismiss();
                    }
                });
                // Two-stage submit: the first stage checks the current PIN, and on a match it
                // clears the boxes, asks for a new PIN and replaces this listener with one that
                // saves it; a wrong PIN clears the boxes and stays in stage one.
                sos_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        int len_1 = input_1.getText().length();
                        int len_2 = input_2.getText().length();
                        int len_3 = input_3.getText().length();
                        int len_4 = input_4.getText().length();
                        // Submitting with any box empty does nothing beyond restarting the
                        // countdown.
                        if (len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0) {
                            String key1 = input_1.getText().toString();
                            String key2 = input_2.getText().toString();
                            String key3 = input_3.getText().toString();
                            String key4 = input_4.getText().toString();
                            // Digits are joined in box order, so boxes 5, 2, 7, 1 give the string
                            // "5271", which is compared as text with release_sos.
                            String input_key = key1 + key2 + key3 + key4;

                            // restoreSosPrefs also loads release_sos when a PIN is stored; when
                            // none is, the else branch compares against the built-in default
                            // instead.
                            key_sos = restoreSosPrefs();
                            if(key_sos == true){

                                if(release_sos.equals(input_key)){
                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                    // Stage-two listener: once all four boxes are filled it saves
                                    // them as the new PIN, restarts the countdown and closes the
                                    // dialog; an incomplete entry is ignored.
                                    sos_submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (input_1.getText().length() > 0 && input_2.getText().length() > 0 && input_3.getText().length() > 0 && input_4.getText().length() > 0) {
                                                startSleepMode();
                                                storeSosPrefs();
                                                showToast("密碼修改完成。");
                                                setdialog.dismiss();
                                            }
                                        }
                                    });
                                }else{
                                    showToast("密碼錯誤");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                }
                            }else{
                                // With no stored PIN, the built-in default is placed in
                                // release_sos and used for this comparison.
                                release_sos = "1234";
                                if(release_sos.equals(input_key)){
                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                    sos_submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (input_1.getText().length() > 0 && input_2.getText().length() > 0 && input_3.getText().length() > 0 && input_4.getText().length() > 0) {
                                                startSleepMode();
                                                storeSosPrefs();
                                                showToast("密碼修改完成。");
                                                setdialog.dismiss();
                                            }
                                        }
                                    });
                                }else{
                                    showToast("密碼錯誤");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                }

                            }
                        }

                    }
                });

                sosdialog(setdialog);
                setdialog.show();
            }

            if(msg.what == 37){
                // Code 37 enables settings, exposes WebAppInterface to page scripts under the name
                // "Android" (so the page can call Android.backToPanel() and the others), and loads
                // the panel URL.
                initWebView();
                sec_web.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
                sec_web.setWebViewClient(new WebViewClient());
                sec_web.setWebChromeClient(new WebChromeClient());
                sec_web.loadUrl(URL);
                // resumeTimers is process-wide and restarts JavaScript timers for every WebView,
                // not only this one.
                sec_web.resumeTimers();

                // Looked up again from getView(), which is available because this message runs
                // after onCreateView has returned.
                mLed = (ImageView) getView().findViewById(R.id.stateDot);
                backBtn = (ImageView) getView().findViewById(R.id.backBtn);

                // Tapping the status dot goes to settings: it also clears web_status, cancels the
                // countdown, broadcasts START_SET on "LIN" and stores ACT = "SET". Unlike the
                // other exits it does not check for an SOS or a current call.
                mLed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        loc = true;
                        warning = false;
                        host_status = false;
                        web_status = false;
                        //stop countdown
                        if (sleep_handler != null) {
                            sleep_handler.removeCallbacks(sleep_runnable);
                            sleep_handler = null;
                        }
                        Log.i("NOTIFY_FRAG--", "TO_SET**");
                        sendMsg("LIN", "COMMAND", "START_SET");
                        storeActPrefs("SET");
                        getFragmentManager().beginTransaction().remove(FRAG).commit();
                    }
                });

                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("MEDIA_BTN-- ", "backBtn");

                        // With a core present, back leaves only when no call is in progress; with
                        // no core, it leaves unconditionally.
                        if (mLinphoneCore != null) {
                            Call cCall = mLinphoneCore.getCurrentCall();
                            if (cCall == null) {
                                //Go to MAIN Fragment
                                loc = true;
                                warning = false;
                                host_status = false;
                                //stop countdown
                                if (sleep_handler != null) {
                                    sleep_handler.removeCallbacks(sleep_runnable);
                                    sleep_handler = null;
                                }
                                Log.i("NOTIFY_FRAG--", "End");
                                storeActPrefs("PANEL");
                                getFragmentManager().beginTransaction().remove(FRAG).commit();

                            }
                        }else{

                            loc = true;
                            warning = false;
                            host_status = false;
                            //stop countdown
                            if (sleep_handler != null) {
                                sleep_handler.removeCallbacks(sleep_runnable);
                                sleep_handler = null;
                            }
                            Log.i("NOTIFY_FRAG--", "End");
                            storeActPrefs("PANEL");
                            getFragmentManager().beginTransaction().remove(FRAG).commit();
                        }
                    }
                });

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ON_SAVE_INS_STATE-- ", "START_MAIN_FRAG*");
        // Clearing the bundle after super has written to it drops all saved fragment state, which
        // pairs with onCreate passing null to its superclass.
        outState.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stores this fragment's action under INTENT_FRAG and SERV_INTENT and marks ACT as
        // "NOTIFY" each time it resumes.
        storePrefs("INTENT_FRAG",SEC_RECV);
        storeActPrefs("NOTIFY");
        storePrefs("SERV_INTENT",SEC_RECV);

        mLinphoneCore.addListener(mCoreListener);

        // Sets the dot from the proxy's current state without waiting for a broadcast; the enum's
        // string form is matched against the case labels in updateLed.
        if( proxyConfig != null){
        RegistrationState state = proxyConfig.getState();
        updateLed(String.valueOf(state));
        }

        IntentFilter intentFilter = new IntentFilter(SEC_RECV);
        // Unregistering the previous receiver first stops repeated resumes from stacking
        // registrations; onPause does not unregister, so the receiver stays registered while
        // paused.
        if (secReceiver != null) {
            getContext().unregisterReceiver(secReceiver);
        }
        secReceiver = new SecReceiver();
        getContext().registerReceiver(secReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("SEC_FRAG-- ", "onPause**");

        // The INTENT key written here is what the SOS auto-release runnable checks before it
        // broadcasts RELEASE.
        storePrefs("INTENT",SEC_RECV);
        mLinphoneCore.removeListener(mCoreListener);
        // The WebView cache directories are deleted on every pause, so the page is fetched again
        // on the next load.
        clearWebViewCache();
        // Cancelling the countdown here stops it from removing the fragment while it is paused.
        if (sleep_handler != null) {
            sleep_handler.removeCallbacks(sleep_runnable);
            sleep_handler = null;
        }
    }

    @Override
    public void onDestroy() {

        if (sec_web != null) {
            // Loads a blank page and clears history before destroy, then nulls the static field so
            // nothing touches the destroyed WebView afterwards.
            sec_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            sec_web.clearHistory();
            sec_web.destroy();
            sec_web = null;
        }
        super.onDestroy();
    }

    public boolean isOnline(Context context) {
        // True only when there is an active network and it reports connected; with no active
        // network getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void sendMsg(String tag, String flag, String token){
        // Sends an implicit broadcast whose action is tag and whose single string extra is flag =
        // token, for example action "LIN" with COMMAND = "START_SOS".
        Intent intent = new Intent(tag);
        intent.putExtra(flag, token);
        getContext().sendBroadcast(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = sec_web.getSettings();

        // DOM storage is needed for the page's localStorage; the app cache is capped at 1024 *
        // 1024 * 8 = 8,388,608 bytes.
        webSettings.setDomStorageEnabled(true); // 必须开启 localStorage

        webSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 可选，按需设置
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17 (JELLY_BEAN_MR1); turning it off
        // lets the page start media without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        sec_web.getSettings().setJavaScriptEnabled(true);
        sec_web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // LOAD_DEFAULT uses cached resources while they are valid and otherwise goes to the
        // network.
        sec_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        //使能数据存储
        sec_web.getSettings().setDatabaseEnabled(true);
        //数据存储路径
        String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        Log.i("NOTIFY_CACHE--","cacheDirPath="+cacheDirPath);
        // The database and app-cache paths both point at files dir + "/webcache", the directory
        // clearWebViewCache deletes.
        sec_web.getSettings().setDatabasePath(cacheDirPath);

        sec_web.getSettings().setAppCachePath(cacheDirPath);


    }

    public void clearWebViewCache(){

        // Deletes two trees: files/webcache and cache/webviewCache; a missing directory is
        // skipped.
        File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        Log.e("SEC_CACHE-- ","appCacheDir path="+appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath()+"/webviewCache");
        Log.e("SEC_CACHE-- ","webviewCacheDir path="+webviewCacheDir.getAbsolutePath());

        //删除webview 缓存
        if(webviewCacheDir.exists()){
            deleteFile(webviewCacheDir);
        }

        //删除 app 缓存
        if(appCacheDir.exists()){
            deleteFile(appCacheDir);
        }

    }



    /**
     * Recursive delete: a directory's children go first because File.delete fails on a non-empty
     * directory, then the directory itself is deleted.
     */
    public void deleteFile(File file) {

        Log.i("SEC_CACHE-- ","delete file path="+file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("SEC_CACHE-- ","delete file no exists "+file.getAbsolutePath());
        }

    }

    /**
     * Succeeds only when USER, DOMAIN, PWD, URL and NUM are all non-empty; it then copies them
     * into the shared static fields, and otherwise returns false leaving those fields as they
     * were.
     */
    private boolean restoreInstPrefs(){
        SharedPreferences settings = getContext().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);

        if(settings.getString("USER","").equals("") || settings.getString("DOMAIN","").equals("")
                || settings.getString("PWD","").equals("") || settings.getString("URL","").equals("")
                || settings.getString("NUM","").equals("")){
            return false;
        }else{
            acnt = settings.getString("USER","");
            domain = settings.getString("DOMAIN","");
            password = settings.getString("PWD","");
            web_url = settings.getString("URL","");
            manage_num = settings.getString("NUM","");
            return true;
        }

    }


    private void storeActPrefs(String token){
        SharedPreferences settings = getContext().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        // commit writes synchronously and returns only after the value is stored, so a reader
        // right after this call sees the new ACT.
        settings.edit().putString("ACT", token).commit();

    }

    /**
     * Returns null rather than "" when the key is missing or empty, so callers test for null.
     */
    private String restorePrefs(String tag){
        SharedPreferences settings = getContext().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        String value = null;
        if(!settings.getString(tag,"").equals("")) {
            value = settings.getString(tag, "");
        }
        return value;
    }

    private void storePrefs(String tag, String value){
        SharedPreferences settings = getContext().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString(tag, value).commit();
    }

    public void showToast(String text){
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Restarts the inactivity countdown by cancelling any pending one and posting a new runnable
     * 30,000 ms later. A touch at 0 s and another at 20 s make it fire at 50 s. When it fires
     * during an SOS, an intrusion or a call, it only stops itself and is not re-armed until the
     * next touch or key press.
     */
    private void startSleepMode(){

        if (sleep_handler != null) {
            sleep_handler.removeCallbacks(sleep_runnable);
            sleep_handler = null;
        }
        sleep_handler = new Handler();
        sleep_runnable = new Runnable() {
            @Override
            public void run() {
                // The null check covers a countdown that was cancelled and nulled elsewhere just
                // before this run.
                if (sleep_handler != null) {
                    if( isSos == false && isInvade == false ) {
                        if (mLinphoneCore != null) {
                            Call cCall = mLinphoneCore.getCurrentCall();
                            // No call in progress: stop the countdown and return to the panel the
                            // same way as the swipe and back exits.
                            if (cCall == null) {

                                //stop countdown
                                sleep_handler.removeCallbacks(this);
                                sleep_handler = null;

                                //Back to main screen
                                loc = true;
                                warning = false;
                                host_status = false;
                                Log.i("NOTIFY_FRAG--", "End");
                                storeActPrefs("PANEL");
                                getFragmentManager().beginTransaction().remove(FRAG).commit();
                            } else {
                                //stop countdown
                                if (sleep_handler != null) {
                                    sleep_handler.removeCallbacks(sleep_runnable);
                                    sleep_handler = null;
                                }
                            }
                        } else {
                            //disconnect timer
                            sleep_handler.removeCallbacks(this);
                            sleep_handler = null;

                            loc = true;
                            warning = false;
                            host_status = false;
                            Log.i("NOTIFY_FRAG--", "End");
                            storeActPrefs("PANEL");
                            getFragmentManager().beginTransaction().remove(FRAG).commit();
                        }
                    }else {

                        //stop countdown
                        if (sleep_handler != null) {
                            sleep_handler.removeCallbacks(sleep_runnable);
                            sleep_handler = null;
                        }
                    }

                }

            }

        };
        sleep_handler.postDelayed(sleep_runnable, 30000);
    }

    /**
     * Failed shows red, Ok green and Progress yellow; Cleared, None and any other string leave the
     * current image unchanged.
     */
    private void updateLed(String state) {
        Log.i("SEC_REGIS--", "state** " + state);
        switch (state) {
            case "Failed": //RegistrationFailed
                mLed.setImageResource(R.drawable.red_dot);
                break;
            case "Cleared"://RegistrationCleared
                //wait OK to reset
                break;
            case "Ok"://RegistrationOk

                mLed.setImageResource(R.drawable.green_dot);
                break;

            case "Progress": //RegistrationProgress
                mLed.setImageResource(R.drawable.yellow_dot);
                break;
            case "None":
                break;
            default:
                break;
        }
    }

    /**
     * Loads release_sos only when RELEASE holds a non-empty value and reports whether it did;
     * otherwise release_sos keeps its previous value.
     */
    private boolean restoreSosPrefs(){
        SharedPreferences settings = getContext().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if(!settings.getString("RELEASE","").equals("")){
            release_sos = settings.getString("RELEASE","");
            return true;
        }else{
            return false;
        }

    }

    /**
     * Saves the four boxes joined in order as the new PIN; the callers check that all four are
     * filled before calling.
     */
    private void storeSosPrefs(){
        SharedPreferences settings = getContext().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);

        String key1 = input_1.getText().toString();
        String key2 = input_2.getText().toString();
        String key3 = input_3.getText().toString();
        String key4 = input_4.getText().toString();
        String input_key = key1 + key2 + key3 + key4;
        settings.edit().putString("RELEASE",input_key).commit();
    }

    /**
     * Points input_1 to input_4 at the given dialog's boxes and sends all eleven keypad buttons (0
     * to 9 and delete) to this fragment's onClick.
     */
    public void sosdialog(Dialog dialog){
        input_1 = (TextView) dialog.findViewById(R.id.input_1);
        input_2 = (TextView) dialog.findViewById(R.id.input_2);
        input_3 = (TextView) dialog.findViewById(R.id.input_3);
        input_4 = (TextView) dialog.findViewById(R.id.input_4);
        Button del = (Button) dialog.findViewById(R.id.sos_del);
        del.setOnClickListener(this);
        Button sos_zero = (Button) dialog.findViewById(R.id.sos0);
        sos_zero.setOnClickListener(this);
        Button sos_ein = (Button) dialog.findViewById(R.id.sos1);
        sos_ein.setOnClickListener(this);
        Button sos_two = (Button) dialog.findViewById(R.id.sos2);
        sos_two.setOnClickListener(this);
        Button sos_drei = (Button) dialog.findViewById(R.id.sos3);
        sos_drei.setOnClickListener(this);
        Button sos_four = (Button) dialog.findViewById(R.id.sos4);
        sos_four.setOnClickListener(this);
        Button sos_five = (Button) dialog.findViewById(R.id.sos5);
        sos_five.setOnClickListener(this);
        Button sos_six = (Button) dialog.findViewById(R.id.sos6);
        sos_six.setOnClickListener(this);
        Button sos_seven = (Button) dialog.findViewById(R.id.sos7);
        sos_seven.setOnClickListener(this);
        Button sos_acht = (Button) dialog.findViewById(R.id.sos8);
        sos_acht.setOnClickListener(this);
        Button sos_neun = (Button) dialog.findViewById(R.id.sos9);
        sos_neun.setOnClickListener(this);
    }

    /**
     * Each keypad press restarts the countdown. A digit fills the first empty box from left to
     * right and delete clears the last filled box: with boxes 3, 8, empty, empty, pressing 5 fills
     * the third box and delete then empties it again. A digit pressed with all four boxes full is
     * ignored.
     */
    @Override
    public void onClick(View view) {

        String sos_num = null;
        startSleepMode();
        switch (view.getId()) {
            case R.id.sos0:
                sos_num = "0";
                break;
            case R.id.sos1:
                sos_num = "1";
                break;
            case R.id.sos2:
                sos_num = "2";
                break;
            case R.id.sos3:
                sos_num = "3";
                break;
            case R.id.sos4:
                sos_num = "4";
                break;
            case R.id.sos5:
                sos_num = "5";
                break;
            case R.id.sos6:
                sos_num = "6";
                break;
            case R.id.sos7:
                sos_num = "7";
                break;
            case R.id.sos8:
                sos_num = "8";
                break;
            case R.id.sos9:
                sos_num = "9";
                break;
            case R.id.sos_del:
                sos_num = "del";
                break;
        }
        // input_1 is null until a dialog has gone through sosdialog, so presses before that only
        // restart the countdown.
        if (input_1 != null) {
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();


            if (sos_num != null) {
                if (sos_num.equals("del") || sos_num.equals("submit") || sos_num.equals("cancel")) {
                    if (sos_num.equals("del")) {
                        if (len_4 > 0) {
                            input_4.setText("");
                        } else if (len_3 > 0) {
                            input_3.setText("");
                        } else if (len_2 > 0) {
                            input_2.setText("");
                        } else if (len_1 > 0) {
                            input_1.setText("");
                        }
                    }
                } else {
                    Log.i("Num--", sos_num);

                    if (len_1 <= 0) {
                        input_1.setText(sos_num);
                    } else if (len_2 <= 0) {
                        input_2.setText(sos_num);
                    } else if (len_3 <= 0) {
                        input_3.setText(sos_num);
                    } else if (len_4 <= 0) {
                        input_4.setText(sos_num);
                    }
                }
            }

        }

    }

    /**
     * Verifies the PIN in the SOS release dialog. On a match it reduces web_url to a host, sends
     * "#9004$" over TCP to that host on cks_port in a background task, shows a toast and dismisses
     * warndialog; on a mismatch it clears the boxes.
     */
    View.OnClickListener sosFreeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            startSleepMode();


            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();
            if (len_1 > 0 && len_2 > 0 && len_3 >0 && len_4 > 0) {
                String key1 = input_1.getText().toString();
                String key2 = input_2.getText().toString();
                String key3 = input_3.getText().toString();
                String key4 = input_4.getText().toString();

                String input_key = key1 + key2 + key3 + key4;

                key_sos = restoreSosPrefs();
                if(key_sos == true){

                    if (release_sos.equals(input_key)) {

                        String cks_url = web_url;

                        String cks_sign = ":";
                        cks_url = cks_url.replaceFirst("http://","");
                        if(cks_url.contains(cks_sign)){
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);

                            // The two cks_sign.length() terms cancel, so this is substring(0,
                            // chr_index), everything before the first colon.
                            cks_url = cks_url.substring(0, chr_index + cks_sign.length() - cks_sign.length());
                            Log.i("PANEL_URL--", cks_url);
                        }
                        // Runs on an AsyncTask so the socket connect does not block the main
                        // thread; the string passed to execute arrives as params[0].
                        MyClientTask myClientTask = new MyClientTask(cks_url,cks_port);
                        myClientTask.execute("#9004$");
                        Log.i("SOCKET--->", "OK_#9004");
                        showToast("SOS解除");
                        dialogOn = false;
                        // warndialog is the dialog built by message 17, the only one that uses
                        // this listener.
                        warndialog.dismiss();
                    } else {
                        showToast("密碼錯誤");
                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");
                    }
                }else{
                    // With no stored PIN, the entry is checked against the built-in default, as in
                    // the change dialog.
                    release_sos = "1234";
                    if (release_sos.equals(input_key)) {

                        String cks_url = web_url;

                        String cks_sign = ":";
                        cks_url = cks_url.replaceFirst("http://","");
                        if(cks_url.contains(cks_sign)){
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);

                            cks_url = cks_url.substring(0, chr_index + cks_sign.length() - cks_sign.length());
                            Log.i("PANEL_URL--", cks_url);
                        }
                        MyClientTask myClientTask = new MyClientTask(cks_url,cks_port);
                        myClientTask.execute("#9004$");
                        org.linphone.mediastream.Log.i("SOCKET--->", "OK #9004");
                        showToast("SOS解除");

                        dialogOn = false;
                        warndialog.dismiss();
                    } else {
                        showToast("密碼錯誤");
                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");
                    }

                }
            }

        }
    };

    /**
     * Handles broadcasts on SEC_RECV: a STATE extra updates the dot, and COMMAND values RELEASE,
     * CALL_END and SET_ERR are handled below; other commands are ignored.
     */
    public class SecReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("STATE");
            String command = intent.getStringExtra("COMMAND");
            if(state !=null && state.length() >0 && state != ""){
                updateLed(state);
            }
            if(command !=null && command.length() >0 && command != ""){

                if(command.equals("RELEASE")){
                    // RELEASE ends the SOS: clears isSos, cancels the 60-second auto-release,
                    // stops the siren and restarts the countdown so the screen can time out again.
                    isSos = false;
                    //countdown to off
                    if(sosH != null){
                        sosH.removeCallbacks(sosRunnable);
                        sosH = null;
                    }

                    if(sound_sos != null){
                        sound_sos.stop();
                    }
                    startSleepMode();

                }

                if(command.equals("CALL_END")){
                    Toast.makeText(getContext(),"NOTIFY_CALL_END",Toast.LENGTH_SHORT).show();
                    startSleepMode();
                }

                // SET_ERR acts only once while isSec is false: it cancels the countdown, sets
                // isSec and isInvade, and raises the SOS broadcast through code 7. While isInvade
                // is true, swipes and the countdown do not leave this screen.
                if(command.equals("SET_ERR")){

                    if(isSec == false ){


                        if (sleep_handler != null) {
                            sleep_handler.removeCallbacks(sleep_runnable);
                            sleep_handler = null;
                        }


                        isSec = true;
                        isInvade = true;

                        storeActPrefs("SECURE");
                        Message msgSec = new Message();
                        msgSec.what = 7;
                        secHandler.sendMessage(msgSec);
                    }
                }
            }
        }
    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void backToPanel(){

            // Same rule as the back button: with a core present, leave only when no call is in
            // progress; with no core, leave unconditionally.
            if (mLinphoneCore != null) {
                Call cCall = mLinphoneCore.getCurrentCall();
                if (cCall == null) {
                    //Go to MAIN Fragment

                    //stop countdown
                    if (sleep_handler != null) {
                        sleep_handler.removeCallbacks(sleep_runnable);
                        sleep_handler = null;
                    }

                    loc = true;
                    warning = false;
                    host_status = false;
                    Log.i("NOTIFY_FRAG--", "End");
                    storeActPrefs("PANEL");
                    getFragmentManager().beginTransaction().remove(FRAG).commit();

                }
            }else{
                //stop countdown
                if (sleep_handler != null) {
                    sleep_handler.removeCallbacks(sleep_runnable);
                    sleep_handler = null;
                }

                loc = true;
                warning = false;
                host_status = false;
                Log.i("NOTIFY_FRAG--", "End");
                storeActPrefs("PANEL");
                getFragmentManager().beginTransaction().remove(FRAG).commit();

            }
        }

        @JavascriptInterface
        public void sosAlarm(){

            if(isSos == false){
                //stop countdown
                if (sleep_handler != null) {
                    sleep_handler.removeCallbacks(sleep_runnable);
                    sleep_handler = null;
                }

                sound_sos = MediaPlayer.create(getContext(), R.raw.alarm);
                sound_sos.setLooping(true);
                sound_sos.start();

                sosH = new Handler();
                sosRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // After 60 seconds the siren stops, RELEASE is broadcast to SEC_RECV only
                        // if the INTENT preference was written by onPause, isSos is cleared and
                        // the countdown restarts.
                        Log.i("CLOSE_SOS--","SOS_OFF");
                        if(sound_sos != null){
                            sound_sos.stop();
                        }
                        String recv = restorePrefs("INTENT");
                        if(recv != null){
                            sendMsg("SEC_RECV", "COMMAND", "RELEASE");
                        }
                        isSos = false;
                        //Back to main screen
                        startSleepMode();
                    }
                };
                sosH.postDelayed(sosRunnable, 60000);

                // isSos is set after the release is scheduled; a second sosAlarm call while this
                // is true does nothing.
                isSos = true;

                storeActPrefs("SECURE");
                Message msgSec = new Message();
                msgSec.what = 7;
                secHandler.sendMessage(msgSec);

            }
        }

        @JavascriptInterface
        public void sosDialog(){

        }

        @JavascriptInterface
        public void sosModifyDialog(){
            if(isSos == false) {
                if (warndialog != null) {
                    if (!warndialog.isShowing()) {
                        Message msg = new Message();
                        msg.what = 23;
                        secHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 23;
                    secHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Sends one string to dstAddress:dstPort over a new TCP socket and then closes it; failures
     * are logged and the task returns null.
     */
    public class MyClientTask extends AsyncTask<String, Void, Void> {

        String response;
        String dstAddress;
        int dstPort;

        MyClientTask(String addr, int port) {
            dstAddress = addr;
            dstPort = port;
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.i("Background--", "YES");
            Socket client = new Socket();
            InetSocketAddress isa = new InetSocketAddress(dstAddress, dstPort);

            try {
                org.linphone.mediastream.Log.i("SOCKET--->", "Try Connect");
                // Gives up after 10,000 ms; a timeout or refused connection lands in the
                // IOException branch.
                client.connect(isa, 10000);

                BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());
                // getBytes uses the platform default charset; plain ASCII text such as the release
                // command encodes the same under the usual charsets.
                out.write(params[0].getBytes());
                out.flush();



                BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));

                Log.i("SOCKET-->","RESPONSE");

                br.close();
                out.close();
                client.close();

            } catch (UnknownHostException e) {

                System.out.println("Socket Host問題 !");
                System.out.println("IOException :" + e.toString());
                e.printStackTrace();

            } catch (IOException e) {
                System.out.println("Socket連線有問題 !");
                System.out.println("IOException :" + e.toString());

            }

            return null;
        }

    }
}
