/*
 * Runs the media screen: a web view that plays a second video feed, an SOS button with a
 * four-digit keypad dialog, and touch and swipe handling that drives an idle timer. Linphone
 * call-state callbacks and broadcasts with action "MEDIA" are turned into numbered messages for
 * mediaHandler. That handler swaps the call or video panel fragments in and out, shows the SOS
 * dialogs and sets up the web view. Most state is shared through static fields of
 * LinphoneMiniActivity and LinphoneMiniManager, so changing a flag here changes it for the other
 * screens. After each user action startSleepMode must be re-armed; otherwise the screen never
 * returns to the panel on its own.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obmeNex.LinphoneMiniActivity;
import com.obmeNex.LinphoneMiniManager;
import com.obmeNex.OnSwipeTouchListener;
import com.obmeNex.PanelCallFragment;
import com.obmeNex.PanelVideoFragment;
import com.sipCall.tpx910A.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

import static com.obmeNex.LinphoneMiniActivity.am;
import static com.obmeNex.LinphoneMiniActivity.camAry;
import static com.obmeNex.LinphoneMiniActivity.host_status;
import static com.obmeNex.LinphoneMiniActivity.isSec;
import static com.obmeNex.LinphoneMiniActivity.isSetOn;
import static com.obmeNex.LinphoneMiniActivity.loc;
import static com.obmeNex.LinphoneMiniActivity.pm;
import static com.obmeNex.LinphoneMiniActivity.sleep_handler;
import static com.obmeNex.LinphoneMiniActivity.sleep_runnable;
import static com.obmeNex.LinphoneMiniActivity.sosH;
import static com.obmeNex.LinphoneMiniActivity.sosRunnable;
import static com.obmeNex.LinphoneMiniActivity.sound_sos;
import static com.obmeNex.LinphoneMiniActivity.vid_source;
import static com.obmeNex.LinphoneMiniActivity.warning;
import static com.obmeNex.LinphoneMiniActivity.web_url;
import static com.obmeNex.LinphoneMiniActivity.wl;
import static com.obmeNex.LinphoneMiniManager.isInvade;
import static com.obmeNex.LinphoneMiniManager.isSos;
import static org.linphone.core.Call.State.IncomingReceived;
import static org.linphone.core.Call.State.StreamsRunning;

public class MediaFragment extends Fragment implements OnClickListener, View.OnLongClickListener{

    /**
     * Matches the action that the MediaReceiver filter listens for in onCreateView, although the
     * filter builds the action from a literal rather than from this constant.
     */
    public static final String MEDIA_RECV = "MEDIA";
    private static final int TIMEOUT = 5;
    private static ImageView setBtn;
    private static LinearLayout rgt_pad;
    private static LinearLayout lft_pad;
    /**
     * The four digit slots of the keypad dialog. sosdialog rebinds them to whichever dialog it was
     * given last, so they belong to the most recently built dialog. They stay null until the first
     * dialog is built.
     */
    private TextView input_1, input_2, input_3, input_4;
    private static Dialog notidialog;
    private Dialog dialog;
    private Dialog setdialog;
    private Dialog warndialog;

    /**
     * Counts SOS button presses. Every path that ends an SOS resets it to 0.
     */
    private static int sos_clicked;
    /**
     * Holds the result of restoreSosPrefs: true when a user-set release code is stored under
     * "RELEASE".
     */
    private static Boolean key_sos;
    /**
     * The code that keypad input is compared against. restoreSosPrefs fills it from preferences;
     * otherwise the built-in default is assigned just before the comparison.
     */
    private String release_sos;

    private BroadcastReceiver mediaReceiver;
    /**
     * invadeH and invadeRunnable form the 60-second auto-stop timer for the intrusion alarm
     * started in invadeDia. The release button in invadeDialog cancels that timer.
     */
    private static Handler invadeH;
    private static Runnable invadeRunnable;
    private static MediaPlayer sound_invade;
    private static MediaPlayer sound_err;
    private static MediaPlayer sound_on;
    private String vid_url = LinphoneMiniActivity.web_url+"/index/backend/webVid.php";
    /**
     * Static so that the handler, the lifecycle methods and the web client all reach the same
     * view. onDestroy destroys it and sets it to null, and onResume looks it up again from the
     * layout.
     */
    @SuppressLint("StaticFieldLeak")
    private static WebView vid_web;
    /**
     * Container for the overlay panels added at run time by showDialog, setDia and invadeDialog.
     * Their release buttons remove the panels from here again.
     */
    private static RelativeLayout root;

    private static Fragment FRAG;

    /**
     * Maps Linphone call states onto mediaHandler message codes. It is built in onCreateView;
     * registering it with the core happens elsewhere.
     */
    private CoreListenerStub mCoreListener;
    private static int REQUEST_CODE = 0;
    private LayoutInflater inflater;
    private static View tmpView;


    /**
     * Passing null to super.onCreate means no saved fragment state is restored.
     * onSaveInstanceState also clears its bundle, so this screen is rebuilt from scratch every
     * time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

            super.onCreate(null);
            Log.i("MEDIA_FRAG-- ", "onCreate");
            setRetainInstance(false);
            FRAG = this;

            // Makes the status bar translucent. On Lollipop and later the navigation bar is also
            // made transparent, so the layout can draw behind both bars.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }

    }

    /**
     * Inflates the layout, records this screen in shared preferences and registers the broadcast
     * receiver. It then wires the swipe and touch handlers to the idle timer and posts message 47
     * to load the video page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.media_frame, container, false);

        // Making the root clickable stops touches from falling through to any fragment beneath it
        // inside the same container.
        view.setClickable(true);
        storePrefs("INTENT_FRAG", "MEDIA");
        Log.i("MEDIA_FRAG-- ", "onCreate");


        vid_web = view.findViewById(R.id.vidWeb);


        // Writing null through a SharedPreferences editor removes the key, so this clears any
        // stored "SEC_SLEEP" value.
        storePrefs("SEC_SLEEP", null);
        ButterKnife.bind(view);

        // This assigns the local parameter, which hides the field of the same name; the field
        // itself is assigned later in showDialog, setDia and invadeDialog.
        inflater = LayoutInflater.from(getContext());
        root = view.findViewById(R.id.relative_root);
        lft_pad = view.findViewById(R.id.lft_pad);
        rgt_pad = view.findViewById(R.id.rgt_pad);



        view.findViewById(R.id.sosBtn).setOnLongClickListener(this);
        view.findViewById(R.id.sosBtn).setOnClickListener(sosOnClickListener);


        // From Android 13 a flag saying whether the receiver is exported is required.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, which is where sendMsg and
        // sendCast send from. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("MEDIA");
        mediaReceiver = new MediaReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getContext().registerReceiver(mediaReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getContext().registerReceiver(mediaReceiver, intentFilter);
        }


        mCoreListener = new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                // One Message is made per callback, and at most one branch sends it:
                // IncomingReceived gives 1, StreamsRunning gives 2, and End or Released gives 0.
                // OutgoingProgress and every other state send nothing.
                Message msg = new Message();
                if (state == IncomingReceived) {

                    msg.what = 1;
                    mediaHandler.sendMessage(msg);
                }

                if (state == StreamsRunning) {

                    msg.what = 2;
                    mediaHandler.sendMessage(msg);
                }

                if (state.equals(Call.State.OutgoingProgress)) {

                }
                if (state == Call.State.End || state == Call.State.Released) {
                    msg.what = 0;
                    mediaHandler.sendMessage(msg);
                }

            }

            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {

            }

        };


        View v = view.findViewById(R.id.media_root);
                // Both swipe directions do the same thing. They first re-arm the idle timer. They
                // then leave for the panel screen unless the device is online, a core exists and a
                // call is active. Leaving means clearing loc/warning/host_status, cancelling the
                // timer, setting ACT to "PANEL" and broadcasting REV_MEDIA to "LIN". So the timer
                // set at the start survives only while a call is in progress.
                v.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                // The three branches below differ only in how they get to the leave sequence:
                // offline, no core, or a core with no current call.
                public void onSwipeRight() {
                    startSleepMode();
                    Log.i("MEDIA_FRAG--", "onSwipe Web_Connection OK");
                    // 開始執行斷線檢查作業且檢查網路狀態
                    if (isOnline(getContext())){
                        if(LinphoneMiniManager.mLinphoneCore != null)
                        {
                            Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                            if( cCall== null){
                                loc = true;
                                warning = false;
                                host_status = false;
                                if(sleep_handler != null)
                                {
                                    sleep_handler.removeCallbacks(sleep_runnable);
                                    sleep_handler = null;
                                }
                                Log.i("NN: MEDIA--", "End");
                                storeActPrefs("PANEL");
                                sendCast("LIN", "COMMAND", "REV_MEDIA");

                            }
                        }else{
                            loc = true;
                            warning = false;
                            host_status = false;

                            if(sleep_handler != null)
                            {
                                sleep_handler.removeCallbacks(sleep_runnable);
                                sleep_handler = null;
                            }
                            Log.i("NN: MEDIA--", "End");
                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MEDIA");
                        }
                    }else{

                        loc = true;
                        warning = false;
                        host_status = false;

                        if(sleep_handler != null)
                        {
                            sleep_handler.removeCallbacks(sleep_runnable);
                            sleep_handler = null;
                        }
                        Log.i("NN: MEDIA--", "End");
                        storeActPrefs("PANEL");
                        sendCast("LIN", "COMMAND", "REV_MEDIA");
                    }

                }

                // Mirror of onSwipeRight; keep the two in step if the leave sequence changes.
                public void onSwipeLeft() {
                    startSleepMode();
                    Log.i("MEDIA_FRAG--", "onSwipe Web_Connection OK");
                    // 開始執行斷線檢查作業且檢查網路狀態
                    if (isOnline(getContext())){
                        if(LinphoneMiniManager.mLinphoneCore != null)
                        {
                            Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                            if( cCall== null){
                                loc        = true;
                                warning    = false;
                                host_status   = false;
                                if(sleep_handler != null)
                                {
                                    sleep_handler.removeCallbacks(sleep_runnable);
                                    sleep_handler = null;
                                }
                                Log.i("MEDIA_FRAG--", "End");
                                storeActPrefs("PANEL");
                                sendCast("LIN", "COMMAND", "REV_MEDIA");
                            }
                        }else{
                            loc = true;
                            warning     = false;
                            host_status    = false;

                            if(sleep_handler != null)
                            {
                                sleep_handler.removeCallbacks(sleep_runnable);
                                sleep_handler = null;
                            }
                            Log.i("MEDIA_FRAG--", "End");
                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MEDIA");
                        }
                    }else{

                        loc = true;
                        warning    = false;
                        host_status   = false;

                        if(sleep_handler != null)
                        {
                            sleep_handler.removeCallbacks(sleep_runnable);
                            sleep_handler = null;
                        }
                        Log.i("MEDIA_FRAG--", "End");
                        storeActPrefs("PANEL");
                        sendCast("LIN", "COMMAND", "REV_MEDIA");
                    }
                }
            });


        // Any touch on the side pads restarts the 30-second idle countdown. Returning false lets
        // the touch carry on to other handlers.
        lft_pad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                startSleepMode();
                return false;
            }
        });

        rgt_pad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                startSleepMode();
                return false;
            }
        });


        // Message 47 sets up and loads the video web view. onResume posts it again, so the page
        // loads on creation and again on each resume.
        Message vidMsg = new Message();
        vidMsg.what = 47;
        mediaHandler.sendMessage(vidMsg);

        return view;

    }


    /**
     * A short press toggles SOS handling. If SOS is already active it opens the release keypad
     * (message 17). Otherwise it starts a looping alarm and arms a 60-second auto-stop. It also
     * cancels the idle timer so the screen stays put, marks the activity as "SECURE" and
     * broadcasts START_SOS to "LIN".
     */
    OnClickListener sosOnClickListener = new OnClickListener(){
        public void onClick(View arg0) {

            // SOS顯示設定


                sos_clicked++;

                if(isSos){

                    //顯示SOS通知並且關閉SOS服務
                    Log.i("SOS_BTN-- ", "isSos**");
                    // While SOS is active, a press only opens the release dialog; the alarm keeps
                    // running until a correct code, a RELEASE broadcast or the 60-second timer
                    // stops it.
                    Message msg = new Message();
                    msg.what = 17;
                    mediaHandler.sendMessage(msg);
                    sos_clicked = 0;

                }else{
                    Log.i("SOS_BTN-- ", "START_SOS**");

                    // The player and its auto-stop timer are static fields of the activity, so the
                    // RELEASE branch of MediaReceiver, sosFreeOnClickListener and showDialog can
                    // stop the same alarm.
                    sound_sos = MediaPlayer.create(getContext(), R.raw.alarm);
                    sound_sos.setLooping(true);
                    sound_sos.start();

                    sosH = new Handler();
                    sosRunnable = new Runnable(){
                        public void run() {

                            // After 60 seconds: stop the alarm and send RELEASE to the receiver
                            // named under "INTENT". restorePrefs returns null when that key is
                            // missing or empty, and then nothing is sent. Then clear the SOS state
                            // and restart the idle timer.
                            org.linphone.mediastream.Log.i("CLOSE_SOS--", "SOS_OFF");
                            if(sound_sos != null){

                                sound_sos.stop();
                            }

                            String recv = restorePrefs("INTENT");
                            if (recv != null){
                                sendMsg(recv, "COMMAND", "RELEASE");
                            }

                            sos_clicked = 0;
                            isSos = false;

                            startSleepMode();
                        }
                    };
                    sosH.postDelayed(sosRunnable, 60000);

                    // Cancelled here so the idle timer cannot switch screens during the SOS; the
                    // auto-stop runnable and the release paths re-arm it.
                    if(sleep_handler != null)
                    {
                        sleep_handler.removeCallbacks(sleep_runnable);
                        sleep_handler = null;
                    }
                    isSos = true;
                    storeActPrefs("SECURE");
                    sendMsg("LIN", "COMMAND", "START_SOS");
                }
            }
    };



    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment, the
     * main thread. All UI work from callbacks and broadcasts is therefore funnelled through here.
     * Codes: 0 end call, 1 incoming call, 2 streams running, 3 to 5 registration display, 7
     * START_SOS, 17 release keypad, 23 code change, 47 web view setup.
     */
    public Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Incoming call: cancel the idle timer and acquire a wake lock that turns the screen
            // on bright. Then replace the root container with PanelCallFragment, tagged
            // "PANEL_CALL" so that code 0 can find and remove it. The wake lock is stored in the
            // shared static wl and released by code 0.
            if (msg.what == 1){
                if(sleep_handler != null)
                {
                    sleep_handler.removeCallbacks(sleep_runnable);
                    sleep_handler = null;
                }
                // 收到來電時切線程過去
                if (getActivity() != null){

                    // Skipped when the fragment is detached, since getContext and getActivity
                    // would be null then.
                    pm = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
                    wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "blk:bright");
                    wl.acquire();


                    PanelCallFragment nextFrag = new PanelCallFragment();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relative_root, nextFrag, "PANEL_CALL" )
                            .addToBackStack(null)
                            .commit();
                }

                Log.i("SEC_H-- ", "INC_CALL**");

            }

            // Call ended: release the wake lock, reset audio to normal mode with the voice-call
            // stream at its maximum and the speaker off, remove whichever call or video panel is
            // present, then re-arm the idle timer.
            if (msg.what == 0){
                // 當無連線時

                if(wl != null) {
                    // release throws if the lock is no longer held, for example when it was
                    // already released, so every Throwable is swallowed here.
                    Log.v("SCREEN_LGT--", "RELEASE_WAKELOCK**");
                    try{
                        wl.release();
                    }catch (Throwable th) {
                        // ignoring this exception, probably wakeLock was already released
                    }


                } else {
                    Log.e("SCREEN_LGT", "WAKELOCK_NULL");
                }

                am.setMode(AudioManager.MODE_NORMAL);

                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                Boolean if_open = am.isSpeakerphoneOn();
                if(if_open == true)
                    am.setSpeakerphoneOn(false);

                if (getActivity() != null){

                    // Both panels are looked up by the tags set in codes 1 and 2. Each one found
                    // is removed and one back-stack entry is popped, so the media view shows
                    // again.
                    FragmentManager fm = getFragmentManager();
                    Fragment call_fragment = fm.findFragmentByTag("PANEL_CALL");
                    Fragment vid_fragment = fm.findFragmentByTag("PANEL_VID");

                    FragmentTransaction transaction = fm.beginTransaction();

                    if (call_fragment != null) {
                        transaction.remove(call_fragment);
                        getFragmentManager().popBackStack();
                        org.linphone.mediastream.Log.i("YES REMOVED *");

                        try {
                            transaction.commitAllowingStateLoss();
                            org.linphone.mediastream.Log.i("COMMIT SUCCESS *");
                        }catch (Exception e){
                        }
                    }

                    if (vid_fragment != null) {
                        transaction.remove(vid_fragment);
                        getFragmentManager().popBackStack();
                        org.linphone.mediastream.Log.i("YES REMOVED * 02");
                        try {
                            transaction.commitAllowingStateLoss();
                            org.linphone.mediastream.Log.i("COMMIT SUCCESS * 02");
                        }catch (Exception e){
                        }
                    }

                }

                startSleepMode();
            }

            // Streams running: cancel the idle timer, show PanelVideoFragment tagged "PANEL_VID",
            // then switch audio to communication mode with the music stream at maximum and the
            // speaker on. Code 0 undoes these audio settings.
            if (msg.what == 2){

                if(sleep_handler != null)
                {
                    sleep_handler.removeCallbacks(sleep_runnable);
                    sleep_handler = null;
                }

                if (getActivity() != null){
                    PanelVideoFragment nextFrag = new PanelVideoFragment();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relative_root, nextFrag, "PANEL_VID" )
                            .addToBackStack(null)
                            .commit();

                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Boolean if_open = am.isSpeakerphoneOn();
                    if(if_open == false)
                        am.setSpeakerphoneOn(true);
                }

            }

            // Codes 3, 4 and 5 set the registration label and its dot: 3 gives a yellow dot, 4
            // red, and 5 green with the success text. All three call getView and so need the
            // fragment's view to exist.
            if (msg.what == 3){

                TextView regis_state = getView().findViewById(R.id.regis_state);
                ImageView regis_dot = getView().findViewById(R.id.state_dot);

                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.yellow48);

            }

            if (msg.what == 4){

                TextView regis_state = getView().findViewById(R.id.regis_state);
                ImageView regis_dot = getView().findViewById(R.id.state_dot);

                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.red48);
            }

            if (msg.what == 5){

                TextView regis_state = getView().findViewById(R.id.regis_state);
                ImageView regis_dot = getView().findViewById(R.id.state_dot);

                regis_state.setText("註冊成功");
                regis_dot.setBackgroundResource(R.drawable.green48);
            }

            if (msg.what == 7){
                sendMsg("LIN", "COMMAND", "START_SOS");
            }

            // Shows the release keypad: cancel the idle timer and build a centred dialog 400
            // pixels wide. Cancel re-arms the timer and closes. Submit runs
            // sosFreeOnClickListener. sosdialog must run before show so that the digit keys feed
            // this dialog's slots.
            if (msg.what == 17){
                if(sleep_handler != null)
                {
                    sleep_handler.removeCallbacks(sleep_runnable);
                    sleep_handler = null;
                }

                // Kept in a field because onLongClick checks whether this dialog is showing, and
                // sosFreeOnClickListener dismisses it on a correct code.
                warndialog = new Dialog(getContext());
                warndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                warndialog.setContentView(R.layout.warn);

                Window dialogWindow = warndialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                lp.width = 400; // 宽度
                lp.height = WindowManager.LayoutParams.FILL_PARENT; // 高度
                dialogWindow.setAttributes(lp);

                Button sos_cancel = (Button) warndialog.findViewById(R.id.sos_cancel);
                Button sos_submit = (Button) warndialog.findViewById(R.id.sos_submit);

                sos_cancel.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                        startSleepMode();
                        warndialog.dismiss(); // dismiss the dialog

                    }
                });

                sos_submit.setOnClickListener(sosFreeOnClickListener);

                sosdialog(warndialog);
                warndialog.show();

            }


            // Code change dialog. It reuses the warning layout with new title text and works in
            // two stages. The first submit checks the current code. On a match the submit listener
            // is replaced, so the next four digits are saved as the new code.
            if (msg.what == 23){

                startSleepMode();

                setdialog = new Dialog(getContext());
                setdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setdialog.setContentView(R.layout.warn);

                Window dialogWindow = setdialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                lp.width = 400; // 宽度
                lp.height = WindowManager.LayoutParams.FILL_PARENT; // 高度
                dialogWindow.setAttributes(lp);

                TextView sos_name = (TextView) setdialog.findViewById(R.id.sos_name);
                TextView sos_txt01 = (TextView) setdialog.findViewById(R.id.sos_txt01);
                TextView sos_txt02 = (TextView) setdialog.findViewById(R.id.sos_txt02);
                sos_name.setText("SOS密碼設定");
                sos_txt01.setText("請輸入目前密碼");
                sos_txt02.setText("");

                Button sos_cancel = (Button) setdialog.findViewById(R.id.sos_cancel);
                Button sos_submit = (Button) setdialog.findViewById(R.id.sos_submit);

                sos_cancel.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                        startSleepMode();
                        setdialog.dismiss(); // dismiss the dialog
                    }
                });


                sos_submit.setOnClickListener(new OnClickListener(){
                    public void onClick(View arg0) {
                        startSleepMode();

                        // Submit does nothing until all four slots hold a digit.
                        int len_1 = input_1.getText().length();
                        int len_2 = input_2.getText().length();
                        int len_3 = input_3.getText().length();
                        int len_4 = input_4.getText().length();

                        if(len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0){

                            String key1 = input_1.getText().toString();
                            String key2 = input_2.getText().toString();
                            String key3 = input_3.getText().toString();
                            String key4 = input_4.getText().toString();
                            // The slots are joined in order; for example 5, 6, 7 and 8 give
                            // "5678".
                            String input_key = key1 + key2 +  key3 + key4;

                            // restoreSosPrefs must run before release_sos is read; it loads the
                            // stored code when one exists.
                            key_sos = restoreSosPrefs();
                            if(key_sos){

                                // Worked case: with "5678" stored and 5,6,7,8 entered, the strings
                                // match. The slots clear and the prompt asks for the new code.
                                // Entering 2,4,6,8 and pressing submit again stores "2468" through
                                // storeSosPrefs.
                                if (release_sos.equals(input_key)){

                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");

                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");

                                    // Replaces the listener set above, so this dialog cannot go
                                    // back to checking the old code; reopening the dialog with a
                                    // long press starts again at the first stage.
                                    sos_submit.setOnClickListener(new OnClickListener(){
                                        public void onClick(View v) {
                                            if (input_1.getText().length() > 0 && input_2.getText().length() > 0 && input_3.getText().length() > 0 && input_4.getText().length() > 0) {
                                                storeSosPrefs();
                                                showToast("密碼修改完成。");
                                                startSleepMode();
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
                                // With no stored code, the built-in default becomes the value to
                                // match, and the flow after a match is the same as above.
                                release_sos = "1234";
                                if (release_sos.equals(input_key)){

                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");

                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");

                                    sos_submit.setOnClickListener(new OnClickListener(){
                                        public void onClick(View v) {
                                            if (input_1.getText().length() > 0 && input_2.getText().length() > 0 && input_3.getText().length() > 0 && input_4.getText().length() > 0) {
                                                storeSosPrefs();
                                                showToast("密碼修改完成。");
                                                startSleepMode();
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

            // Sets up the second video feed. JavaScript is enabled, and media may play without a
            // user gesture. A WebAppInterface is exposed to the page as window.Android. HTTP auth
            // requests are answered from the stored video settings. Once the page has loaded it is
            // told which webcam source to use.
            if (msg.what == 47) {

                // 第二路視訊
                if (vid_web != null){

                    WebSettings webSettings = vid_web.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                    }

                    vid_web.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
                    vid_web.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String
                                host, String realm) {
                            // Handled only when "SET_VID_IP" is stored. In that case the stored
                            // address is loaded and the challenge is answered with the stored id
                            // and password. Otherwise the handler is neither resumed nor
                            // cancelled.
                            String vid_ip  = restorePrefs("SET_VID_IP");
                            String vid_id  = restorePrefs("SET_VID_ID");
                            String vid_pwd = restorePrefs("SET_VID_PWD");

                            if (vid_ip != null){
                                view.loadUrl(vid_ip);

                                //任意輸入帳號密碼，內部帳密
                                handler.proceed(vid_id, vid_pwd);
                            }
                        }

                        // The first camAry entry is split on '&', and the second piece becomes the
                        // webcam_sn query value. Example: "cam&42" gives ["cam","42"] and calls
                        // sendVidSource with web_url + "/api/api_tablet.php?webcam_sn=42". Entries
                        // without '&' pass nothing.
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            //page載入完畢後套javascript
                            String[] tmpstrarr = camAry[0].split("&");
                            // 第二路頁面傳遞js function帶值
                            if (tmpstrarr.length > 1 && tmpstrarr[1] != null){
                                String vid_act="javascript:sendVidSource('"+web_url+"/api/api_tablet.php?webcam_sn="+tmpstrarr[1]+"')";
                                if (vid_web != null)
                                    vid_web.loadUrl(vid_act);
                            }
                        }

                    });

                    // resumeTimers applies to every WebView in the process, so this undoes any
                    // global pauseTimers call made elsewhere.
                    vid_web.setWebChromeClient(new WebChromeClient());
                    vid_web.loadUrl(web_url+"/webVid.php");
                    vid_web.resumeTimers();
                }
            }




            super.handleMessage(msg);
        }
    };

    /**
     * Clearing the bundle after super stores nothing, which matches onCreate ignoring saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        Log.i("ON_SAVE_INS_STATE-- ", "START_MAIN_FRAG*");
        outState.clear();
    }

    /**
     * Marks this screen as current under ACT, SERV_INTENT and INTENT_FRAG. It then reloads the
     * video page, because onPause blanked it, and starts the idle countdown.
     */
    @Override
    public void onResume() {
        super.onResume();
        storeActPrefs("MEDIA");
        storePrefs("SERV_INTENT","MEDIA");
        storePrefs("INTENT_FRAG","MEDIA");
        // The static reference is looked up again because onDestroy of an earlier instance may
        // have destroyed the view and set the field to null.
        vid_web = this.getView().findViewById(R.id.vidWeb);

        Message vidMsg = new Message();
        vidMsg.what = 47;
        mediaHandler.sendMessage(vidMsg);
        startSleepMode();
    }

    /**
     * Records "MEDIA" as the receiver to notify and hands SERV_INTENT back to "LIN". It cancels
     * the idle timer so it cannot fire while the screen is hidden, and loads a blank page to stop
     * the video feed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("MEDIA_FRAG-- ", "onPause**");
        storePrefs("INTENT","MEDIA");
        storePrefs("SERV_INTENT","LIN");


        if(sleep_handler != null)
        {
            sleep_handler.removeCallbacks(sleep_runnable);
            sleep_handler = null;
        }

        if(vid_web != null){
            vid_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            vid_web.clearHistory();
        }
    }

    /**
     * Unregisters the receiver added in onCreateView, then fully tears down the web view. The view
     * is blanked, detached from root and destroyed, and the static field is set to null so no
     * later code uses a destroyed view.
     */
    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(mediaReceiver);
        if(vid_web != null){
            vid_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            vid_web.clearHistory();
            root.removeView(vid_web);
            vid_web.destroy();
            vid_web = null;
        }
        super.onDestroy();
    }

    /**
     * Returns false when there is no active network or it is not connected. The swipe handlers
     * treat offline like having no call and leave the screen.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * A positive count sets the shared isSetOn flag to false, shows the blue error overlay (mode
     * 7) and plays an error sound; zero or below sets it true, shows the red on overlay (mode 1)
     * and plays a confirmation sound. Each player releases itself when playback completes. setBtn
     * has to be assigned before this runs.
     */
    private void stateDia(int cks){
        if(cks > 0){
            isSetOn = false;
            setDia(7);
            setBtn.setImageResource(R.drawable.set_off_bg);
            sound_err = MediaPlayer.create(getContext(), R.raw.set_err);
            sound_err.start();
            sound_err.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

        }else{

            isSetOn = true;
            setDia(1);
            sound_on = MediaPlayer.create(getContext(), R.raw.set_on);
            sound_on.start();
            sound_on.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            setBtn.setImageResource(R.drawable.set_on_bg);
        }
    }

    /**
     * A positive count raises the intrusion alarm: it shows the mode 11 overlay, loops the alarm
     * sound and arms a 60-second auto-stop that silences it, clears isInvade and re-arms the idle
     * timer. A count of zero or less does nothing.
     */
    private void invadeDia(int cks){
        if(cks > 0){

            isInvade = true;
            invadeDialog(11);
            sound_invade = MediaPlayer.create(getContext(), R.raw.set_invade);
            sound_invade.setLooping(true);
            sound_invade.start();

            invadeH = new Handler();
            invadeRunnable = new Runnable(){
                public void run() {

                    Log.i("CLOSE_SOS--", "SOS_OFF");
                    if(sound_invade != null){
                        sound_invade.stop();
                    }
                    isInvade = false;

                    startSleepMode();
                }
            };
            invadeH.postDelayed(invadeRunnable, 60000);
            isInvade = true;
        }
    }

    /**
     * Receives in-app "MEDIA" broadcasts and turns their "COMMAND" extra into state changes or
     * handler messages. It runs on the main thread, so the posted messages are handled after this
     * method returns.
     */
    public class MediaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String command = intent.getStringExtra("COMMAND");
            Log.i("MEDIA_RECV--","media** " + command);
            if(command != null && command.length() > 0 && command != "") {

                //解除後面function已確認才需要此function
                if (command.equals("RELEASE")){
                    // RELEASE ends the SOS state without a code: it clears the flag, cancels the
                    // 60-second auto-stop and stops the alarm.
                    isSos = false;
                    if(sosH != null)
                    {
                        sosH.removeCallbacks(sosRunnable);
                        sosH = null;
                    }

                    if(sound_sos != null){
                        sound_sos.stop();
                    }

                }

                // SET_ERR acts only while isSec is false. It sets isSec and isInvade, and code 7
                // broadcasts START_SOS. Repeats are ignored until something else resets isSec.
                if (command.equals("SET_ERR")){
                    if(!isSec ){
                        isSec = true;
                        isInvade = true;
                        Message msgSec = new Message();
                        msgSec.what = 7;
                        mediaHandler.sendMessage(msgSec);
                    }

                }



                // INC_CALL, STREAM and END_CALL map to the same codes 1, 2 and 0 as the Linphone
                // listener, so both sources drive the same panel switching.
                if (command.equals("INC_CALL")){

                    // 收到來電時切線程過去
                    Log.i("MEDIA_FRAG-- ", "INC_CALL");
                    Message msg = new Message();
                    msg.what = 1;
                    mediaHandler.sendMessage(msg);

                }

                if (command.equals("STREAM")){
                    Log.i("MEDIA_FRAG-- ", "STREAM");
                    Message msg = new Message();
                    msg.what = 2;
                    mediaHandler.sendMessage(msg);
                }


                if (command.equals("END_CALL")){

                    Log.i("MEDIA_FRAG-- ", "END_CALL");
                    Message msg = new Message();
                    msg.what = 0;
                    mediaHandler.sendMessage(msg);
                }

            }
        }


    }

    /**
     * A long press on the SOS button opens the code change dialog (code 23), but not while the
     * release dialog is on screen. Returning true consumes the press, so the short-click SOS
     * toggle does not also fire.
     */
    @Override
    public boolean onLongClick(View v){

        switch (v.getId()) {
            case R.id.sosBtn:
                if(warndialog != null){
                    if(!warndialog.isShowing()){
                        Message msg = new Message();
                        msg.what = 23;
                        mediaHandler.sendMessage(msg);
                    }
                }else{
                    Message msg = new Message();
                    msg.what = 23;
                    mediaHandler.sendMessage(msg);
                }
                break;
        }
        return true;
    }

    /**
     * Keypad handler for the dialog buttons wired up in sosdialog. Digit keys fill the first empty
     * slot from left to right. Once all four slots are full, further digits are ignored. Delete
     * clears the rightmost filled slot.
     */
    @Override
    public void onClick(View view) {
        String sos_num = null;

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

            default:
                break;
        }


        // Guards against presses before any dialog has bound the slots.
        if(input_1 != null){

            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if(sos_num != null){

                if(!sos_num.equals("del") && !sos_num.equals("submit") && !sos_num.equals("cancel")){
                    Log.i("Num--", sos_num);

                    // Example: with slots "3","7","","", pressing 5 fills the third slot; pressing
                    // delete next empties the third slot again.
                    if(len_1 <= 0){
                        input_1.setText(sos_num);
                    }else if(len_2 <= 0){
                        input_2.setText(sos_num);
                    }else if(len_3 <= 0){
                        input_3.setText(sos_num);
                    }else if(len_4 <= 0){
                        input_4.setText(sos_num);
                    }
                }else if(sos_num.equals("del")){

                    if(len_4 > 0){
                        input_4.setText("");
                    }else if(len_3 > 0){
                        input_3.setText("");
                    }else if(len_2 > 0){
                        input_2.setText("");
                    }else if(len_1 > 0){
                        input_1.setText("");
                    }
                }
            }
        }
    }

    /**
     * Release keypad submit. It needs all four digits and compares them with the stored code, or
     * with the built-in default when none is stored. On a match it broadcasts FREE_SOS to
     * "SEC_RECV" and RELEASE to the receiver stored under "INTENT". It then stops the alarm and
     * its timer, clears the SOS state, removes the SOS overlay and closes the dialog. On a
     * mismatch it clears the slots.
     */
    OnClickListener sosFreeOnClickListener = new OnClickListener(){
        public void onClick(View arg0) {

            startSleepMode();

            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if(len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0){

                String key1 = input_1.getText().toString();
                String key2 = input_2.getText().toString();
                String key3 = input_3.getText().toString();
                String key4 = input_4.getText().toString();
                String input_key = key1 + key2 +  key3 + key4;

                key_sos = restoreSosPrefs();
                if(key_sos){

                    if (release_sos.equals(input_key)){

                        String cks_url = web_url.replaceFirst("http://", "");
                        String cks_sign = ":";

                        if(cks_url.contains(cks_sign))
                        {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            // (chr_index + 1) - 1 equals chr_index, so the substring stops just
                            // before the colon.
                            cks_url = cks_url.substring(0, (chr_index + 1)-1);
                            Log.i("Main Release Url--", cks_url);
                        }

                        sendMsg("SEC_RECV", "COMMAND", "FREE_SOS");

                            String recv = restorePrefs("INTENT");
                            if (recv != null){
                                sendMsg(recv, "COMMAND", "RELEASE");
                            }

                            if(sosH != null)
                            {
                                sosH.removeCallbacks(sosRunnable);
                                sosH = null;
                            }

                            if(sound_sos != null){
                                sound_sos.stop();
                            }
                            isSos = false;
                            sos_clicked = 0;

                        startSleepMode();
                        // "SOS_VIEW" holds the id that showDialog generated and stored as decimal
                        // text, so parseInt gets it back. The overlay is removed only when that
                        // key is set.
                        String viewId = restorePrefs("SOS_VIEW");
                        if (viewId != null)
                            root.removeView(getView().findViewById(Integer.parseInt(viewId)));

                        showToast("SOS解除");
                        warndialog.dismiss();

                    }else{

                        showToast("密碼錯誤");
                        startSleepMode();

                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");

                    }
                }else{
                    // Same release sequence as the branch above, but checked against the built-in
                    // default because no code has been stored.
                    release_sos = "1234";
                    if (release_sos.equals(input_key)){

                        String cks_url = web_url.replaceFirst("http://", "");
                        String cks_sign = ":";

                        if(cks_url.contains(cks_sign))
                        {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, (chr_index + 1)-1);
                            Log.i("Main Release Url--", cks_url);
                        }

                        sendMsg("SEC_RECV", "COMMAND", "FREE_SOS");

                            String recv = restorePrefs("INTENT");
                            if (recv != null){
                                sendMsg(recv, "COMMAND", "RELEASE");
                            }

                            if(sosH != null)
                            {
                                sosH.removeCallbacks(sosRunnable);
                                sosH = null;
                            }

                            if(sound_sos != null){
                                sound_sos.stop();
                            }
                            isSos = false;
                            sos_clicked = 0;

                        startSleepMode();
                        String viewId  = restorePrefs("SOS_VIEW");
                        if (viewId != null)
                            root.removeView(getView().findViewById(Integer.parseInt(viewId)));

                        showToast("SOS解除");
                        warndialog.dismiss();

                    }else{

                        showToast("密碼錯誤");
                        startSleepMode();

                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");

                    }
                }
            }

        }
    };

    public class WebAppInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            // Used only by showToast below.
            mContext = c;
        }

        /**
         * Lets the page leave this screen with the same steps as a swipe when no call is active:
         * clear the location flags, cancel the idle timer, set ACT to "PANEL" and broadcast
         * REV_MEDIA to "LIN".
         */
        @JavascriptInterface
        public void swLeave() {
            loc     = true;
            warning    = false;
            host_status   = false;

            if(sleep_handler != null)
            {
                sleep_handler.removeCallbacks(sleep_runnable);
                sleep_handler = null;
            }
            Log.i("NN: MEDIA--", "End");
            storeActPrefs("PANEL");
            sendCast("LIN", "COMMAND", "REV_MEDIA");
        }

        /**
         * Returns the shared vid_source string from LinphoneMiniActivity, which may be null if it
         * was never set.
         */
        @JavascriptInterface
        public String callReady(){

            return vid_source;
        }

        /**
         * Short toast on the context given to the constructor; the fragment's own showToast uses a
         * long toast instead.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }


        }

    /**
     * Binds the four digit slots and the ten digit buttons plus delete of the given dialog to this
     * fragment's onClick. It must run after setContentView and before the dialog is used. Each
     * call moves the shared slot fields to the new dialog.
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
     * Broadcasts an Intent with action tag and one string extra through the activity's stored
     * context. Only IllegalArgumentException is caught; sendCast below catches every Exception.
     */
    private void sendMsg(String tag, String flag, String Token) {

        try {
            Intent intent=new Intent(tag);
            intent.putExtra(flag, Token);
            LinphoneMiniActivity.getCtx().sendBroadcast(intent);

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same broadcast as sendMsg, but any Exception is silently ignored; the leave-to-panel paths
     * use this one.
     */
    private void sendCast(String tag, String flag, String Token) {

        try {
            Intent intent=new Intent(tag);
            intent.putExtra(flag, Token);
            LinphoneMiniActivity.getCtx().sendBroadcast(intent);

        }catch (Exception e) {
        }
    }


    /**
     * Only sets the given image on relayObj; swt, cnt and source do nothing else here.
     */
    private void setState(int swt, int cnt, int source, ImageButton relayObj){



        relayObj.setImageResource(source);

    }


    /**
     * Stores the current screen name under "ACT" in the shared "PREF_DATA" file. commit writes
     * synchronously, so the value is on disk before the broadcast that follows. If the activity
     * context is null, nothing is written.
     */
    private void storeActPrefs(String s){

        try {
            if(LinphoneMiniActivity.getCtx() != null){
                SharedPreferences settings =
                        LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString("ACT", s).commit();
            }

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns null both when the key is missing and when it holds an empty string, so callers need
     * only a null check.
     */
    private String restorePrefs(String tag){
        String v = null;

        try {
            if(LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings =
                        LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                if(!settings.getString(tag, "").equals("")){
                    v = settings.getString(tag, "");
                }
            }

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * A null value removes the key, as in onCreateView with "SEC_SLEEP" and in invadeDialog with
     * "INVADE_ID".
     */
    private void storePrefs(String tag, String v){

        try {
            if(LinphoneMiniActivity.getCtx() != null){
                SharedPreferences settings =
                        LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString(tag, v).commit();

            }

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Long toast through the activity's stored context; does nothing when that context is null.
     */
    public void showToast(final String toast)
    {
        try {

            if(LinphoneMiniActivity.getCtx() != null){
                Toast.makeText(LinphoneMiniActivity.getCtx(), toast, Toast.LENGTH_LONG).show();
            }
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the SOS notice overlay to root. Its generated id is saved under "SOS_VIEW" so
     * sosFreeOnClickListener can remove it later. The release button sends RELEASE, removes the
     * overlay, stops the alarm and its timer, clears the SOS state and re-arms the idle timer.
     */
    private void showDialog() {

        try {

            // Assigns the field that onCreateView's local parameter hides.
            inflater = LayoutInflater.from(getContext());
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.notify, null, false);
            final int viewId = ViewCompat.generateViewId();

            layout.setId(viewId);

            storePrefs("SOS_VIEW", String.valueOf(viewId));

            if(root != null){

                root.addView(layout);  // new added UI


                // center the newly added UI element

                View diaView = root.findViewById(viewId);

                // The cast works because the view was added to a RelativeLayout with no layout
                // params of its own, so root supplied RelativeLayout params. Reading them before
                // addView would give null.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diaView.getLayoutParams();

                // centerInParent = true (see android:alignParentLeft, android:alignParentTop, android:alignParentBottom inside RelativeLayout)

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // align the view to the top of the parent

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                diaView.setLayoutParams(layoutParams);


                diaView.findViewById(R.id.releaseSOSBtn).setOnClickListener(new OnClickListener(){
                    public void onClick(View arg0) {
                        String recv = restorePrefs("INTENT");
                        if (recv != null){
                            Log.i("RECV--","** "+recv);
                            sendMsg(recv, "COMMAND", "RELEASE");
                        }else{
                            Log.i("RECV--","EMP");
                        }

                        root.removeView(getView().findViewById(viewId));
                        if(sosH != null)
                        {
                            sosH.removeCallbacks(sosRunnable);
                            sosH = null;
                        }

                        if(sound_sos != null){
                            sound_sos.stop();
                        }
                        isSos = false;
                        sos_clicked = 0;
                        startSleepMode();
                    }
                });
            }

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }



    /**
     * Picks the background and message for an overlay. Modes 0 and 7 give blue; 1 and 11 give red.
     * Any other mode leaves both ids at zero. The overlay is added to root, pinned to the top
     * centre, and its button removes it.
     */
    private void setDia(int mode){
        int rect = 0;
        int str = 0;

        if(mode == 0){
            rect = R.drawable.rect_blue;
            str = R.string.set_off;

        }

        if(mode == 7){
            rect = R.drawable.rect_blue;
            str = R.string.set_err;
        }

        if(mode == 1){
            rect = R.drawable.rect_red;
            str = R.string.set_on;
        }

        if(mode == 11){
            rect = R.drawable.rect_red;
            str = R.string.set_invade;
        }

        try {

            inflater = LayoutInflater.from(getContext());
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.set_dia, null, false);
            layout.setBackgroundResource(rect);
            final int viewId = ViewCompat.generateViewId();

            layout.setId(viewId);

            if(root != null){

                root.addView(layout);  // new added UI


                // center the newly added UI element

                View diaView = getView().findViewById(viewId);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diaView.getLayoutParams();

                // centerInParent = true (see android:alignParentLeft, android:alignParentTop, android:alignParentBottom inside RelativeLayout)

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // align the view to the top of the parent

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                diaView.setLayoutParams(layoutParams);



                TextView cxtTxt = (TextView) diaView.findViewById(R.id.cxtTxt);
                cxtTxt.setText(str);

                diaView.findViewById(R.id.releaseSetBtn).setOnClickListener(new OnClickListener(){
                    public void onClick(View arg0) {
                        root.removeView(getView().findViewById(viewId));
                    }
                });

            }

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Like setDia, but only mode 11 sets a background and text. The id is saved under "INVADE_ID".
     * The release button cancels the 60-second intrusion timer, stops the alarm, clears isInvade,
     * removes the overlay, deletes the stored id and re-arms the idle timer.
     */
    private void invadeDialog(int mode){
        int rect = 0;
        int str = 0;

        if(mode == 11){
            rect = R.drawable.rect_red;
            str = R.string.set_invade;
        }

        try {

            inflater = LayoutInflater.from(getContext());
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.set_dia, null, false);
            layout.setBackgroundResource(rect);
            final int viewId = ViewCompat.generateViewId();

            layout.setId(viewId);
            storePrefs("INVADE_ID", String.valueOf(viewId));

            if(root != null){

                root.addView(layout);  // new added UI


                // center the newly added UI element

                View diaView = getView().findViewById(viewId);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diaView.getLayoutParams();

                // centerInParent = true (see android:alignParentLeft, android:alignParentTop, android:alignParentBottom inside RelativeLayout)

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // align the view to the top of the parent

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                diaView.setLayoutParams(layoutParams);



                TextView cxtTxt = (TextView) diaView.findViewById(R.id.cxtTxt);
                cxtTxt.setText(str);

                diaView.findViewById(R.id.releaseSetBtn).setOnClickListener(new OnClickListener(){
                    public void onClick(View arg0) {

                        if(invadeH != null)
                        {
                            invadeH.removeCallbacks(invadeRunnable);
                            invadeH = null;
                        }

                        if(sound_invade != null){
                            sound_invade.stop();
                        }
                        isInvade = false;

                        root.removeView(getView().findViewById(viewId));
                        storePrefs("INVADE_ID", null);
                        startSleepMode();
                    }
                });

            }

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the shared 30-second idle countdown. Any earlier countdown is cancelled first, so
     * repeated calls never stack. When the countdown fires with no active SOS, no intrusion and no
     * current call, the screen hands back to the panel. Otherwise the handler is simply dropped
     * and not re-armed.
     */
    private void startSleepMode() {

        if(sleep_handler != null)
        {
            sleep_handler.removeCallbacks(sleep_runnable);
            sleep_handler = null;
        }

        sleep_handler = new Handler();
        sleep_runnable = new Runnable() {
            // Skips everything if the shared handler was set to null after this runnable was
            // posted, for example by a path that cancels the timer.
            @Override
            public void run() {

                if(sleep_handler != null){

                    // A call in progress, or an active SOS or intrusion, stops the countdown
                    // without leaving. Some later touch, swipe or release path has to call
                    // startSleepMode again.
                    if(!isSos && !isInvade){

                        if(LinphoneMiniManager.mLinphoneCore != null)
                        {
                            Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                            if( cCall== null){

                                sleep_handler.removeCallbacks(this);
                                sleep_handler = null;

                                loc = true;
                                warning    = false;
                                host_status   = false;

                                Log.i("NN: Main--", "End");
                                storeActPrefs("PANEL");
                                sendCast("LIN", "COMMAND", "REV_MEDIA");
                            }else{
                                if(sleep_handler != null)
                                {
                                    sleep_handler.removeCallbacks(sleep_runnable);
                                    sleep_handler = null;
                                }
                            }
                        }else{

                            // With no Linphone core at all, the screen leaves for the panel just
                            // as it does when no call is active.
                            sleep_handler.removeCallbacks(this);
                            sleep_handler = null;

                            loc = true;
                            warning    = false;
                            host_status   = false;

                            Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MEDIA");
                        }
                    }else{

                        if(sleep_handler != null)
                        {
                            sleep_handler.removeCallbacks(sleep_runnable);
                            sleep_handler = null;
                        }
                    }
                }
            }};

            // 30000 ms, so the screen leaves after 30 seconds without interaction.
            sleep_handler.postDelayed(sleep_runnable, 30000);
    }



    /**
     * Returns true only when the activity context exists and "RELEASE" holds a non-empty code, and
     * then copies that code into release_sos. A missing context or an exception also returns
     * false, and the caller then falls back to the built-in default.
     */
    private boolean restoreSosPrefs() {
        try {
            if(LinphoneMiniActivity.getCtx() != null){
                SharedPreferences settings =
                        LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                if(settings.getString("RELEASE", "").equals("")){
                    return false;
                }else {
                    release_sos = settings.getString("RELEASE", "");

                }

            }else{
                return false;
            }


        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Joins the four slots and commits them as the new "RELEASE" code. Callers check first that
     * every slot is filled; empty slots would otherwise store a shorter code.
     */
    private void storeSosPrefs() {

        try {
            if(LinphoneMiniActivity.getCtx() != null){
                SharedPreferences settings =
                        LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);

                String key1 = input_1.getText().toString();
                String key2 = input_2.getText().toString();
                String key3 = input_3.getText().toString();
                String key4 = input_4.getText().toString();
                String input_key = key1 + key2 +  key3 + key4;

                settings.edit().putString("RELEASE", input_key).commit();
            }

        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends one string to a TCP host and port on a background worker. The connect attempt times
     * out after 10 seconds. params[0] is written as bytes in the platform default charset and
     * flushed. A reader is opened but nothing is read, and then everything is closed. Errors are
     * printed and the task returns null.
     */
    public class MyClientTask extends AsyncTask<String,Void,Void> {

        String dstAddress;
        int dstPort;
        String response;

        MyClientTask(String addr, int port){
            dstAddress = addr;
            dstPort = port;
        }

        /**
         * execute must be given at least one string, because params[0] is read without a length
         * check.
         */
        @Override
        protected Void doInBackground(String... params) {

            Log.i("Background--", "YES");

            Socket client = new Socket();
            InetSocketAddress isa = new InetSocketAddress(dstAddress, dstPort);
            try{


                org.linphone.mediastream.Log.i("SOCKET--->", "Try Connect");

                // A host that cannot be resolved raises UnknownHostException; a refusal or the
                // 10-second timeout raises an IOException, and both are caught below. If writing
                // fails after a successful connect, the socket is left unclosed.
                client.connect(isa, 10000);

                BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());


                out.write(params[0].getBytes());
                out.flush();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                Log.i("SOCKET-->", "RESPONSE");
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
