/*
 * Shows a web page from the configured server in a WebView, and lays call, video and secure
 * screens over it as call and alarm events arrive. Linphone call-state callbacks and broadcast
 * commands become Message codes on manageHandler, which swaps fragments into an overlay and sets
 * audio routing. mh builds the WebView on each resume and creates the PIN dialogs. A 30-second
 * inactivity timer, kept in LinphoneMiniActivity's static fields, is restarted by touches and
 * keypad presses and finishes the activity back to the panel unless a call is in progress. A
 * four-field keypad shared by both PIN dialogs checks or stores the release PIN in
 * SharedPreferences, and a correct release PIN sends a command to the panel host over TCP. The
 * listener and receiver that onResume registers are the ones onPause removes, so the two must stay
 * paired.
 */
package com.obmeNex;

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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obmeNex.fragments.SecureFragment;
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

/**
 * The activity is its own OnClickListener for the keypad buttons bound in sosdialog. Every gesture
 * callback at the end of the class returns false or does nothing.
 */
public class ManageActivity extends AppCompatActivity implements View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    private ImageView buttonRegis;
    private ImageView backBtn;
    private LinphoneMiniManager mManager;
    private CoreListenerStub mCoreListener;
    /**
     * Built from the static web_url when this activity object is constructed, so a later change to
     * web_url does not change the page this instance loads.
     */
    private String manage_url = LinphoneMiniActivity.web_url+"/index/backend/panel.php#manage";
    private BroadcastReceiver manageReceiver;
    /**
     * warndialog is the release-PIN dialog built by code 17 and setdialog is the PIN-change dialog
     * built by code 23. sosModifyDialog checks warndialog so the change dialog is not opened over
     * a showing release dialog.
     */
    private Dialog warndialog;
    private Dialog setdialog;
    private String release_sos;
    /**
     * Static flag, shared by all instances. It is cleared when the release dialog is cancelled or
     * its PIN is accepted.
     */
    private static  Boolean dialogOn = false;
    /**
     * Static so that onDestroy can detach the WebView from it. It is reassigned on each onCreate.
     */
    private static RelativeLayout root_layout;

    /**
     * These are the four single-digit fields of whichever dialog was last passed to sosdialog. The
     * keypad handler, both PIN checks and storeSosPrefs all read them, so they refer to the most
     * recently built dialog.
     */
    private TextView input_1;
    private TextView input_2;
    private TextView input_3;
    private TextView input_4;
    /**
     * Holds the result of the last restoreSosPrefs call. It is true when a PIN is stored under
     * RELEASE, and that call has then also loaded release_sos.
     */
    private static Boolean key_sos;
    private static Handler invadeH;
    private static Runnable invadeRunnable;

    private static MediaPlayer sound_on = null;
    private static MediaPlayer sound_err = null;
    private static MediaPlayer sound_invade = null;

    private static int REQUEST_CODE = 0;
    public final static String MANAGE_RECV = "MANAGE";

    /**
     * Static and set to null in onDestroy. onPause and the touch listener rely on it having been
     * found in onResume.
     */
    private static WebView manage_web;

    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Set to the current instance in both onCreate and onResume, so other classes reach whichever
     * instance was created or resumed last.
     */
    static ManageActivity manage_ins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A translucent status bar, plus a transparent navigation bar on Lollipop and later, let
        // the content draw under both bars.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        manage_ins = this;

        // ACT records which screen is current. It is written here and again on every resume.
        storeActPrefs("MANAGE");

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);

        // Both branches re-hide the bars, so any visibility change that reveals them is undone
        // straight away.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    hideSystemUI();
                }
                else
                {
                    hideSystemUI();
                }
            }
        });

        // root_layout is taken from this layout; onDestroy later uses it to detach the WebView.
        setContentView(R.layout.notification);
        root_layout = (RelativeLayout) findViewById(R.id.relative_root);


        // Maps call states to manageHandler codes: IncomingReceived to 1, StreamsRunning to 2, and
        // End or Released to 0. Other states send nothing. The listener is added to the core in
        // onResume and removed in onPause, so callbacks only arrive while the activity is in the
        // foreground.
        mCoreListener = new CoreListenerStub()
        {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                Log.i("MEDIA_CALL-- ", "onCallStateChanged " + state);

                // A fresh Message is created per callback. The three checks test distinct states,
                // so at most one of them sends it.
                Message msg = new Message();

                if (state == Call.State.IncomingReceived) {
                    msg.what = 1;
                    manageHandler.sendMessage(msg);
                }
                if (state == Call.State.StreamsRunning) {


                    msg.what = 2;
                    manageHandler.sendMessage(msg);
                }

                if (state == Call.State.End || state == Call.State.Released) {
                    msg.what = 0;
                    manageHandler.sendMessage(msg);
                }
            }


        };

        // The manager is only created when a connection exists. onResume still uses the static
        // LinphoneMiniManager.mLinphoneCore without a null check.
        if (DetectConnection.checkInternetConnection(this)) {
            mManager = new LinphoneMiniManager(this);
        }

        // Starts the inactivity timer as soon as the activity is created.
        startSleepMode();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so messages run on the main looper. The core listener, setRegis and the receiver
     * post here rather than touching views themselves.
     */
    public Handler manageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Code 1, incoming call: wakes and brightens the screen, lays the receive overlay over
            // the whole window, and puts PanelCallFragment into its frameContainer under tag TAG.
            if (msg.what == 1) {

                Log.i("MEDIA_CALL-- ", "INC_CALL");

                LinphoneMiniActivity.pm = (PowerManager)ManageActivity.this.getSystemService(Context.POWER_SERVICE);
                /*bright screen wake lock that also turns the screen on*/
                LinphoneMiniActivity.wl = LinphoneMiniActivity.pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "blk:bright");
                // acquire() has no timeout, so the lock is held until code 0 releases it.
                LinphoneMiniActivity.wl.acquire();

                LayoutInflater inflater = getLayoutInflater();
                View startView = inflater.inflate(R.layout.start, null);
                View tmpView = inflater.inflate(R.layout.receive, null);
                Log.i("INFLATE**", "OK");
                // addContentView adds the overlay on top of the existing content instead of
                // replacing it, so the WebView stays underneath and keeps its state.
                ManageActivity.this.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                Fragment fragment = new PanelCallFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameContainer, fragment, "TAG");

                try {

                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // state has been saved. Any exception is discarded and the overlay stays
                    // without a fragment.
                    ft.commitAllowingStateLoss();

                } catch (Exception e) {
                }
            }

            // Code 0, call ended or released. It undoes codes 1 and 2: the wake lock is released,
            // the overlay removed, audio reset and both call fragments dropped.
            if (msg.what == 0) {

                if (LinphoneMiniActivity.wl != null) {
                    Log.v("Screen lgt--","Releasing wakelock");
                    try {
                        LinphoneMiniActivity.wl.release();
                    } catch (Throwable th) {
                        // the wake lock may already be released
                    }
                } else {
                    Log.e("Screen lgt","Wakelock reference is null");
                }
                // The call's receive overlay goes with its panels
                View frame = findViewById(R.id.frameContainer);
                // frameContainer only exists while an overlay is present. Its parent is taken as
                // the overlay root that addContentView added, and that root is removed from its
                // own parent.
                if (frame != null) {
                    ((ViewGroup) frame.getParent().getParent()).removeView((View) frame.getParent());
                }

                // Returns to normal audio mode with the voice-call stream at its maximum, and
                // turns the speaker off if code 2 had switched it on.
                LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
                LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                Boolean if_open = false;
                if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                if (if_open == true) {
                    LinphoneMiniActivity.am.setSpeakerphoneOn(false);
                }


                // Both tags are looked up so the call panel (TAG) and the video panel (TAG02) are
                // removed whichever stage the call reached. TAG is also the tag that code 7 gives
                // SecureFragment, so this removes a secure screen too.
                Fragment fragment_01 = null;
                Fragment fragment_02 = null;
                fragment_01 = getSupportFragmentManager().findFragmentByTag("TAG");
                fragment_02 = getSupportFragmentManager().findFragmentByTag("TAG02");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                if (fragment_01 != null) {
                    ft.remove(fragment_01);
                    org.linphone.mediastream.Log.i("YES REMOVED *");

                    try {
                        ft.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS *");
                    } catch (Exception e) {
                    }
                }

                if (fragment_02 != null) {
                    ft.remove(fragment_02);
                    org.linphone.mediastream.Log.i("YES REMOVED * 02");

                    try {
                        ft.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS * 02");
                    } catch (Exception e) {
                    }
                }
            }

            // Code 2, media streams running: replaces the call panel in the same container with
            // PanelVideoFragment under tag TAG02. It then switches to communication mode with the
            // music stream at maximum and the speaker on.
            if (msg.what == 2) {

                Fragment fragment = new PanelVideoFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameContainer, fragment, "TAG02");
                try {

                    ft.commitAllowingStateLoss();
                    LinphoneMiniActivity.am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Boolean if_open = false;
                    if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                    if (if_open == false) {
                        LinphoneMiniActivity.am.setSpeakerphoneOn(true);
                    }

                } catch (Exception e) {
                }

            }

            // Codes 3, 4 and 5 only recolour the registration dot, to yellow, red and green
            // respectively. setRegis sends them.
            if (msg.what == 3) {
                ImageView regis_dot = (ImageView)findViewById(R.id.stateDot);
                regis_dot.setImageResource(R.drawable.yellow_dot);
            }

            if (msg.what == 4) {
                ImageView regis_dot = (ImageView)findViewById(R.id.stateDot);
                regis_dot.setImageResource(R.drawable.red_dot);
            }

            if (msg.what == 5) {
                ImageView regis_dot = (ImageView)findViewById(R.id.stateDot);
                regis_dot.setImageResource(R.drawable.green_dot);
            }

            // Code 7, secure mode: adds the same receive overlay as code 1 and shows
            // SecureFragment under tag TAG. sosAlarm and the SET_ERR broadcast send it.
            if (msg.what == 7) {

                LayoutInflater inflater = getLayoutInflater();
                View tmpView = inflater.inflate(R.layout.receive, null);
                Log.i("INFLATE**", "OK");
                ManageActivity.this.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                Fragment fragment = new SecureFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameContainer, fragment, "TAG");
                try {

                    ft.commitAllowingStateLoss();

                } catch (Exception e) {
                }

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Maps the status strings "3", "4" and "5" to handler codes of the same value, so the dot
     * changes on the main thread. "4" also recreates the manager when a connection is available.
     * Any other string does nothing, and rst must not be null.
     */
    public void setRegis(String rst) {
        if (rst.equals("3")) {
            Message msg = new Message();
            msg.what = 3;
            manageHandler.sendMessage(msg);
        }
        if (rst.equals("4")) {
            if (DetectConnection.checkInternetConnection(this)) {
                mManager = new LinphoneMiniManager(this);
            }

            Message msg = new Message();
            msg.what = 4;
            manageHandler.sendMessage(msg);
        }
        if (rst.equals("5")) {

            Message msg = new Message();
            msg.what = 5;
            manageHandler.sendMessage(msg);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // On every resume, MANAGE is recorded both as the current activity and under SERV_INTENT.
        storeActPrefs("MANAGE");
        storePrefs("SERV_INTENT", "MANAGE");
        manage_ins = this;

        // Paired with removeListener in onPause. It assumes the static core is non-null.
        LinphoneMiniManager.mLinphoneCore.addListener(mCoreListener);
        manage_web = (WebView)findViewById(R.id.webview);
        // Each touch on the page restarts the inactivity timer. Returning false lets the WebView
        // still handle the touch.
        manage_web.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("MANAGE_WEB-- ", "**touch");
                startSleepMode();
                return false;
            }
        });

        //********指令執行顯示點擊事件
        final Message msg = new Message();
        // Code 37 on mh sets up and loads the WebView and binds the header buttons. Posting it
        // runs that work after onResume returns, and because it repeats on every resume the page
        // is reloaded each time.
        msg.what = 37;
        mh.sendMessage(msg);

        //********廣播接收
        IntentFilter intentFilter = new IntentFilter(MANAGE_RECV);
        manageReceiver = new ManageReceiver();
        // Registered here and unregistered in onPause, so commands are only handled while the
        // activity is in the foreground. RECEIVER_NOT_EXPORTED stops other apps from delivering to
        // it.
        ContextCompat.registerReceiver(this, manageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // INTENT stored here is what the SOS timeout in sosAlarm checks before it broadcasts
        // RELEASE.
        storePrefs("INTENT", "MANAGE");
        LinphoneMiniManager.mLinphoneCore.removeListener(mCoreListener);
        unregisterReceiver(manageReceiver);

        // Deletes the WebView cache files each time the activity leaves the foreground.
        clearWebViewCache();
        manage_web.onPause();
        manage_web.pauseTimers();

        // Cancels the inactivity timer so it cannot finish this activity while another screen is
        // on top. onResume itself does not restart it.
        if (LinphoneMiniActivity.sleep_handler != null) {
            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
            LinphoneMiniActivity.sleep_handler = null;
        }

    }

    @Override
    protected void onDestroy() {

        // The WebView is blanked and its history cleared, then it is detached from root_layout
        // before destroy(), so it is destroyed only after leaving the view hierarchy.
        if (manage_web != null) {

            manage_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            manage_web.clearHistory();

            root_layout.removeView(manage_web);
            manage_web.destroy();
            manage_web = null;

            clearWebViewCache();
        }

        super.onDestroy();
    }

    /**
     * Broadcasts an implicit intent whose action is tag, carrying one string extra. sosAlarm's
     * timeout uses it to send COMMAND=RELEASE to ManageReceiver.
     */
    private void sendMsg(String tag, String flag, String token) {

        Intent intent = new Intent(tag);
        intent.putExtra(flag, token);
        sendBroadcast(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUI();
        } else {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {

        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Keeps the layout flags of hideSystemUI but drops the hide and fullscreen flags, so the bars
     * return without the content being resized.
     */
    private void showSystemUI() {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return true;
    }

    /**
     * Writes to the same PREF_DATA file as the other helpers. commit() writes synchronously before
     * returning.
     */
    private void storeActPrefs(String act) {
        SharedPreferences settings;
        settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString("ACT",  act).commit();
    }

    /**
     * Returns true and copies USER, DOMAIN, PWD, URL and NUM into LinphoneMiniActivity's static
     * fields only when all five are non-empty. If any one is missing or empty, none of the statics
     * change.
     */
    private boolean restoreInstPrefs() {

        SharedPreferences settings;
        settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);

        if (!settings.getString("USER", "").equals("") &&

                !settings.getString("DOMAIN", "").equals("") &&

                !settings.getString("PWD", "").equals("") &&

                !settings.getString("URL", "").equals("") &&

                !settings.getString("NUM", "").equals("")
                ) {

            LinphoneMiniActivity.acnt =  settings.getString("USER", "");
            LinphoneMiniActivity.domain = settings.getString("DOMAIN", "");
            LinphoneMiniActivity.password = settings.getString("PWD", "");
            LinphoneMiniActivity.web_url = settings.getString("URL", "");
            LinphoneMiniActivity.manage_num = settings.getString("NUM", "");

            return true;
        } else {

            return false;
        }
    }

    /**
     * Returns null rather than an empty string when the key is absent or empty, so callers test
     * for null.
     */
    private String restorePrefs(String key) {

        String value = null;
        SharedPreferences settings;
        settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if (!settings.getString(key, "").equals("")) {
            value = settings.getString(key, "");
        }

        return value;
    }

    private void storePrefs(String key, String value){
        SharedPreferences settings;
        settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString(key, value).commit();
    }


    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    public void showToast(String toast) {
        Toast toastText = Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG);
        toastText.show();
    }

    //********命令視窗顯示
    public Handler mh = new Handler()

    {
        @Override
        public void handleMessage(Message msg)
        {
            // Code 17 builds the release-PIN dialog, centred and full height. Its submit runs
            // sosFreeOnClickListener, and its cancel clears dialogOn, restarts the timer and
            // dismisses the dialog.
            if (msg.what == 17) {

                warndialog = new Dialog(ManageActivity.this);

                warndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                warndialog.setContentView(R.layout.warn);
                Window dialogWindow = warndialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                // lp.width is set in pixels, not dp, so the dialog width does not scale with
                // screen density.
                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                Button sos_cancel = (Button) warndialog.findViewById(R.id.sos_cancel);
                Button sos_submit = (Button) warndialog.findViewById(R.id.sos_submit);
                sos_submit.setOnClickListener(sosFreeOnClickListener);
                sos_cancel .setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialogOn = false;
                        startSleepMode();
                        warndialog.dismiss();
                    }
                } );

                // sosdialog must run before show so that the shared input fields point at this
                // dialog's digits.
                sosdialog(warndialog);
                warndialog.show();
            }

            // Code 23 builds the PIN-change dialog from the same warn layout and relabels its
            // title and prompts. Submitting is a two-step exchange on one button.
            if (msg.what == 23) {

                setdialog = new Dialog(ManageActivity.this);
                setdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setdialog.setContentView(R.layout.warn);
                Window dialogWindow = setdialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                TextView sos_name = (TextView) setdialog.findViewById(R.id.sos_name);
                final TextView sos_txt01 = (TextView) setdialog.findViewById(R.id.sos_txt01);
                final TextView sos_txt02 = (TextView) setdialog.findViewById(R.id.sos_txt02);
                sos_name.setText("SOS密碼設定");
                sos_txt01.setText("請輸入目前密碼");
                sos_txt02.setText("");

                Button sos_cancel = (Button) setdialog.findViewById(R.id.sos_cancel);
                final Button sos_submit = (Button) setdialog.findViewById(R.id.sos_submit);
                sos_cancel .setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        setdialog.dismiss();
                    }
                });


                // First step: with all four digits filled, checks them against the stored PIN, or
                // against the fixed value in code when none is stored. On a match the fields are
                // cleared and this listener is replaced, so the next submit with four digits
                // stores them as the new PIN and closes the dialog. On a mismatch only the fields
                // are cleared.
                sos_submit .setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {


                        startSleepMode();

                        int len_1 = input_1.getText().length();
                        int len_2 = input_2.getText().length();
                        int len_3 = input_3.getText().length();
                        int len_4 = input_4.getText().length();

                        if (len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0) {

                            String key1 = input_1.getText().toString();
                            String key2 = input_2.getText().toString();
                            String key3 = input_3.getText().toString();
                            String key4 = input_4.getText().toString();
                            // Digits join in field order; entering 5, 0, 7 and 2 gives "5072".
                            String input_key = key1 + key2 + key3 + key4;

                            // restoreSosPrefs also loads release_sos, which the comparison below
                            // needs.
                            key_sos = restoreSosPrefs();
                            if (key_sos) {

                                if (release_sos.equals(input_key)) {

                                    showToast("密碼正確。");
                                    //*** reset pin ***
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                    sos_submit.setOnClickListener(new View.OnClickListener() {
                                                                      @Override
                                                                      public void onClick(View arg0) {
                                                                          if (input_1.getText().length() > 0 && input_2.getText().length() > 0 && input_3.getText().length() > 0 && input_4.getText().length() > 0) {
                                                                              storeSosPrefs();
                                                                              showToast("密碼修改完成。");
                                                                              startSleepMode();
                                                                              setdialog.dismiss();
                                                                          }
                                                                      }
                                                                  }
                                    );

                                } else {

                                    showToast("密碼錯誤");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                }
                            } else {

                                // No PIN is stored, so release_sos is set to the fixed value in
                                // code before the comparison.
                                release_sos ="1234";

                                if (release_sos.equals(input_key)) {

                                    showToast("密碼正確。");
                                    //*** reset pin ***
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                    sos_submit.setOnClickListener(new View.OnClickListener() {
                                                                      @Override
                                                                      public void onClick(View arg0) {
                                                                          if (input_1.getText().length() > 0 && input_2.getText().length() > 0 && input_3.getText().length() > 0 && input_4.getText().length() > 0) {
                                                                              storeSosPrefs();
                                                                              showToast("密碼修改完成。");
                                                                              startSleepMode();
                                                                              setdialog.dismiss();
                                                                          }
                                                                      }
                                                                  }
                                    );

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
                } );

                sosdialog(setdialog);
                setdialog.show();
            }

            // Code 37 configures and loads the WebView, exposes WebAppInterface to page scripts
            // under the name Android, and wires up the registration dot and back button.
            if (msg.what == 37)
            {
                initWebView();
                manage_web.addJavascriptInterface(new WebAppInterface(ManageActivity.this), "Android");
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing URLs to another app.
                manage_web.setWebViewClient(new WebViewClient());
                manage_web.setWebChromeClient(new WebChromeClient());
                manage_web.loadUrl(manage_url);
                // resumeTimers undoes the pauseTimers call made in onPause. WebView timers are
                // paused for the whole process, not just this view.
                manage_web.resumeTimers();

                buttonRegis = (ImageView)findViewById(R.id.stateDot);
                backBtn = (ImageView)findViewById(R.id.backBtn);

                // The registration dot opens SetActivity. The timer is cancelled first so it
                // cannot finish this activity while settings are open; ACT is set to SET, and the
                // stored credentials are reloaded into the statics.
                buttonRegis.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }

                        Intent service = new Intent(ManageActivity.this, SetActivity.class);
                        LinphoneMiniActivity.web_status = false;

                        storeActPrefs("SET");

                        restoreInstPrefs();
                        Message message = new Message();
                        message.what = 2;
                        mh.sendMessage(message);
                        startActivityForResult(service, REQUEST_CODE);
                    }
                });

                // Leaves for the panel only when no call is in progress; with a live call the tap
                // does nothing. A missing core counts as no call.
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.i("MEDIA_BTN-- ", "backBtn");

                        if (LinphoneMiniManager.mLinphoneCore != null) {

                            Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                            if (cCall == null) {

                                // Sets loc and clears warning and host_status before finishing.
                                // The same steps are used by backToPanel and the timer.
                                LinphoneMiniActivity.loc = true;
                                LinphoneMiniActivity.warning = false;
                                LinphoneMiniActivity.host_status = false;
                                if (LinphoneMiniActivity.sleep_handler != null) {
                                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                    LinphoneMiniActivity.sleep_handler = null;
                                }

                                Log.i("NN: Main--", "End");
                                storeActPrefs("PANEL");
                                ManageActivity.this.finish();
                            }
                        } else {

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;
                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }

                            Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            ManageActivity.this.finish();
                        }
                    }
                });
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Handles COMMAND extras. RELEASE ends a running SOS alarm, CALL_END shows a toast, and
     * SET_ERR enters secure mode once. Other values are only logged.
     */
    public class ManageReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String token = intent.getStringExtra("COMMAND");
            Log.i("MANAGE_RECV--", "manage** " + token);
            // Null or empty tokens are skipped.
            if (token != null && token.length() > 0 && token != "") {
                if (token.equals("RELEASE")) {

                    // Clearing isSos lets sosAlarm and sosModifyDialog act again. Removing
                    // sosRunnable stops the pending 60-second timeout from firing a second
                    // release.
                    LinphoneMiniManager.isSos = false;
                    if (LinphoneMiniActivity.sosH != null) {
                        LinphoneMiniActivity.sosH.removeCallbacks(LinphoneMiniActivity.sosRunnable);
                        LinphoneMiniActivity.sosH = null;
                    }
                    if (LinphoneMiniActivity.sound_sos != null) {
                        LinphoneMiniActivity.sound_sos.stop();
                    }
                    startSleepMode();
                }
                if (token.equals("CALL_END")) {


                    Toast.makeText(ManageActivity.this, "MANAGE_CALL_END", Toast.LENGTH_SHORT).show();
                    startSleepMode();
                }

                if (token.equals("SET_ERR")) {
                    // isSec keeps a repeated SET_ERR from stacking a second overlay. The flag is
                    // set before the overlay is posted.
                    if (!LinphoneMiniActivity.isSec) {

                        LinphoneMiniActivity.isSec = true;
                        LinphoneMiniManager.isInvade = true;
                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                        storeActPrefs("SECURE");
                        Message message = new Message();
                        message.what = 7;
                        manageHandler.sendMessage(message);

                    }
                }
            }
        }
    }

    // Sends a command string to the panel host over a TCP socket
    public class MyClientTask extends AsyncTask<String, Void, Void> {
        String response;
        String dstAddress;
        int dstPort;

        /**
         * Holds the destination host and port used by doInBackground.
         */
        MyClientTask(String addr, int port) {
            dstAddress = addr;
            dstPort = port;
        }

        @Override
        protected Void doInBackground(String... params) {

            org.linphone.mediastream.Log.i("Background--", "YES");
            Socket client = new Socket();
            InetSocketAddress isa = new InetSocketAddress(dstAddress, dstPort);
            try {
                org.linphone.mediastream.Log.i("SOCKET--->", "Try Connect");
                client.connect(isa, 10000);

                BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());
                out.write(params[0].getBytes());
                out.flush();

                BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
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

    //************命令執行顯示事件
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void backToPanel() {

            if (LinphoneMiniManager.mLinphoneCore != null) {

                Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                if (cCall == null) {

                    LinphoneMiniActivity.loc = true;
                    LinphoneMiniActivity.warning = false;
                    LinphoneMiniActivity.host_status = false;
                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }

                    Log.i("NN: Main--", "End");
                    storeActPrefs("PANEL");
                    ManageActivity.this.finish();
                }
            } else {

                LinphoneMiniActivity.loc = true;
                LinphoneMiniActivity.warning = false;
                LinphoneMiniActivity.host_status = false;
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
                Log.i("NN: Main--", "End");
                storeActPrefs("PANEL");
                ManageActivity.this.finish();
            }
        }

        @JavascriptInterface
        public void sosAlarm() {

            if (!LinphoneMiniManager.isSos) {

                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
                LinphoneMiniActivity.sound_sos = MediaPlayer.create(ManageActivity.this, R.raw.alarm);
                LinphoneMiniActivity.sound_sos.setLooping(true);
                LinphoneMiniActivity.sound_sos.start();

                LinphoneMiniActivity.sosH = new Handler();
                LinphoneMiniActivity.sosRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.i("CLOSE_SOS--", "SOS_OFF");
                        if (LinphoneMiniActivity.sound_sos != null) {
                            LinphoneMiniActivity.sound_sos.stop();
                        }

                        // RELEASE is broadcast only when INTENT holds a value, which onPause
                        // stores; restorePrefs returns null otherwise.
                        String command = restorePrefs("INTENT");
                        if (command != null) {
                            sendMsg("MANAGE", "COMMAND", "RELEASE");
                        }

                        LinphoneMiniManager.isSos = false;
                        startSleepMode();
                    }
                };

                // Posted on a handler bound to the thread that called sosAlarm. The RELEASE
                // handling cancels this runnable and sets sosH to null.
                LinphoneMiniActivity.sosH.postDelayed(LinphoneMiniActivity.sosRunnable, 60000);

                LinphoneMiniManager.isSos = true;
                storeActPrefs("SECURE");
                final Message msgSec = new Message();
                msgSec.what = 7;
                manageHandler.sendMessage(msgSec);

            }
        }

        @JavascriptInterface
        public void sosDialog() {

        }

        @JavascriptInterface
        public void sosModifyDialog() {

            if (!LinphoneMiniManager.isSos) {
                if (warndialog != null) {

                    if (!warndialog.isShowing()) {

                        Message msg = new Message();
                        msg.what = 23;
                        mh.sendMessage(msg);
                    }
                } else {

                    Message msg = new Message();
                    msg.what = 23;
                    mh.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Restarts the 30-second inactivity timer. Any pending runnable is removed and a new handler
     * created, so at most one timeout from this method is pending. When it fires with no active
     * call, it sets loc, clears warning and host_status, stores ACT as PANEL and finishes. With a
     * call active it cancels itself without finishing and is not rescheduled, so a later touch or
     * key press must restart it.
     */
    private void startSleepMode() {
        if (LinphoneMiniActivity.sleep_handler != null) {

            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
            LinphoneMiniActivity.sleep_handler = null;
        }

        LinphoneMiniActivity.sleep_handler = new Handler();

        LinphoneMiniActivity.sleep_runnable = new Runnable() {

            @Override
            public void run() {
                // sleep_handler is set to null whenever the timer is cancelled, so a runnable that
                // still runs after cancellation does nothing.
                if (LinphoneMiniActivity.sleep_handler != null) {

                    if (LinphoneMiniManager.mLinphoneCore != null) {

                        Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                        if (cCall != null) {

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }
                        } else {

                            LinphoneMiniActivity.sleep_handler.removeCallbacks(this);
                            LinphoneMiniActivity.sleep_handler = null;

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;
                            Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            ManageActivity.this.finish();
                        }
                    } else {

                        LinphoneMiniActivity.sleep_handler.removeCallbacks(this);
                        LinphoneMiniActivity.sleep_handler = null;

                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        Log.i("NN: Main--", "End");
                        storeActPrefs("PANEL");
                        ManageActivity.this.finish();
                    }
                }
            }
        };

        // 30000 ms after the last restart, the runnable above decides whether to finish.
        LinphoneMiniActivity.sleep_handler.postDelayed(LinphoneMiniActivity.sleep_runnable, 30000);
    }

    /**
     * Returns true and loads release_sos only when RELEASE holds a non-empty PIN; otherwise
     * release_sos keeps its previous value.
     */
    private boolean restoreSosPrefs() {

        SharedPreferences settings;
        settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);

        if (!settings.getString("RELEASE", "").equals("")) {
            release_sos = settings.getString("RELEASE", "");
            return true;
        }

        return false;
    }

    /**
     * Saves the four current digits, joined in order, as the new PIN. It reads the shared input
     * fields, so it must run while the PIN-change dialog is the one bound by sosdialog.
     */
    private void storeSosPrefs() {

        SharedPreferences settings;
        settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);

        String key1 = input_1.getText().toString();
        String key2 = input_2.getText().toString();
        String key3 = input_3.getText().toString();
        String key4 = input_4.getText().toString();

        String input_key = key1 + key2 + key3 + key4;

        settings.edit().putString("RELEASE", input_key).commit();
    }

    /**
     * Submit for the release dialog: with four digits filled, it checks the PIN the same way the
     * change dialog does. On a match it sends the command string to the panel host, shows a toast,
     * clears dialogOn and dismisses. A wrong PIN clears the fields and keeps the dialog open;
     * fewer than four digits only restarts the timer.
     */
    View.OnClickListener sosFreeOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            startSleepMode();
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if (len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0) {

                String key1 = input_1.getText().toString();
                String key2 = input_2.getText().toString();
                String key3 = input_3.getText().toString();
                String key4 = input_4.getText().toString();
                String input_key = key1 + key2 + key3 + key4;

                key_sos = restoreSosPrefs();
                if (key_sos) {

                    if (release_sos.equals(input_key)) {

                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("http://", "");
                        String cks_sign = ":";
                        if(cks_url.contains(cks_sign))
                        {
                            System.out.println("Eureka we've found Java!");

                            int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, ((chr_index+1)-1));

                            Log.i("Panel Url--",cks_url);
                        }

                        // execute runs the socket work off the main thread; the toast below does
                        // not wait for it.
                        MyClientTask myClientTask = new MyClientTask(cks_url, LinphoneMiniActivity.cks_port);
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
                } else {

                    release_sos ="1234";

                    if (release_sos.equals(input_key)) {


                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("http://", "");
                        String cks_sign = ":";
                        if(cks_url.contains(cks_sign))
                        {
                            System.out.println("Eureka we've found Java!");

                            int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, ((chr_index+1)-1));

                            Log.i("Panel Url--",cks_url);
                        }

                        MyClientTask myClientTask = new MyClientTask(cks_url, LinphoneMiniActivity.cks_port);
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
     * Rebinds the shared input fields to this dialog and routes its delete key and ten digit keys
     * to the activity's onClick. It must run for each new dialog before that dialog's keypad is
     * used.
     */
    public void sosdialog(Dialog dialog) {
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

    @Override
    public void onClick(View view) {
        String sos_num = null;
        Boolean btnOn = true;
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

            // Views other than the keypad leave sos_num null, so nothing below changes.
            default:
                btnOn = false;
                break;
        }

        // input_1 stays null until sosdialog has run, so clicks before any dialog exists change
        // nothing.
        if (input_1 != null) {
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if (sos_num != null) {
                if (btnOn) {
                    if (sos_num.equals("del") || sos_num.equals("submit") || sos_num.equals("cancel")) {

                        if (sos_num.equals("del")) {

                            if (len_4 > 0) {
                                input_4.setText("");
                            } else {
                                if (len_3 > 0) {
                                    input_3.setText("");
                                } else {
                                    if (len_2 > 0) {
                                        input_2.setText("");
                                    } else {
                                        if (len_1 > 0) {
                                            input_1.setText("");
                                        }
                                    }
                                }
                            }
                        }

                    } else {

                        Log.i("Num--", sos_num);
                        if (len_1 <= 0) {
                            input_1.setText(sos_num);
                        } else {
                            if (len_2 <= 0) {
                                input_2.setText(sos_num);
                            } else {
                                if (len_3 <= 0) {
                                    input_3.setText(sos_num);
                                } else {
                                    if (len_4 <= 0) {
                                        input_4.setText(sos_num);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false so the event is not consumed. The other gesture callbacks below likewise
     * return false or do nothing.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Enables JavaScript, DOM storage, databases and an application cache of 8 * 1024 * 1024 =
     * 8388608 bytes. Both the database path and the app-cache path point at files/webcache, the
     * same directory clearWebViewCache deletes.
     */
    private void initWebView() {
        WebSettings settings = manage_web.getSettings();

        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);

        // The media-gesture setting is applied only on API 17 and later, the level checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        manage_web.getSettings().setJavaScriptEnabled(true);
        manage_web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 缓存设置
        manage_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        manage_web.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        Log.i("NOTIFY_CACHE--", "cacheDirPath=" + cacheDirPath);
        manage_web.getSettings().setDatabasePath(cacheDirPath);
        manage_web.getSettings().setAppCachePath(cacheDirPath);
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {

        //清理Webview缓存数据
        try {
            // Deletes the WebView databases by name. A failure is only printed, so the directory
            // deletions below still run.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        Log.e("NOTIFY_CACHE-- ", "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e("NOTIFY_CACHE-- ", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {

        // Deletes depth-first, removing a directory's children before the directory itself,
        // because File.delete only removes empty directories. For a plain file, the final delete
        // repeats one already made and just returns false.
        Log.i("NOTIFY_CACHE-- ", "delete file path=" + file.getAbsolutePath());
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
            Log.e("NOTIFY_CACHE-- ", "delete file no exists " + file.getAbsolutePath());
        }
    }
}
