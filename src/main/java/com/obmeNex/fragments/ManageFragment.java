/*
 * Shows a management web page in a WebView and turns call, registration and alarm events into
 * screen changes, all through one message handler. The call-state listener, both broadcast
 * receivers and the page's JavaScript bridge post numbered messages to manageHandler. That handler
 * swaps in call or video panels, updates the registration labels, opens the PIN keypad dialogs, or
 * sets up the web view. State is shared with the rest of the app through static fields of
 * LinphoneMiniActivity and LinphoneMiniManager (idle timer, wake lock, audio manager, isSos and
 * isInvade flags) and through the "PREF_DATA" shared preferences. An idle timer, restarted by
 * touches and key presses, sends the app back to the panel after 30 seconds unless an alarm or a
 * call is active. Receivers are registered in onResume and unregistered in onPause, so those two
 * calls must stay paired.
 */
package com.obmeNex.fragments;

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
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * The fragment is its own click listener so that every keypad button bound in sosdialog reports to
 * the single onClick at the end of the class.
 */
public class ManageFragment extends Fragment implements OnClickListener {
    /**
     * Read once when the fragment instance is built, so a later change to
     * LinphoneMiniActivity.web_url reaches only fragments created after it; the message 37 setup
     * loads this value.
     */
    private String manage_url = LinphoneMiniActivity.web_url;
    /**
     * These statics outlive the instance: FRAG is set in onCreate, and manage_web is destroyed and
     * nulled in onDestroy.
     */
    private static View tmpView;
    private static Fragment FRAG;
    private static WebView manage_web;
    /**
     * Set to false when the SOS release dialog is cancelled or the release succeeds.
     */
    private static Boolean dialogOn = false;
    /**
     * Holds the last restoreSosPrefs result: true when a non-empty code is stored under "RELEASE".
     */
    private static Boolean key_sos;
    /**
     * The code the entered digits are compared against, either loaded by restoreSosPrefs or set to
     * the built-in default when nothing is stored.
     */
    private String release_sos;
    private ImageView mLed;
    private CoreListenerStub mCoreListener;

    private static Handler invadeH;
    private static Runnable invadeRunnable;
    /**
     * warndialog is the SOS release dialog built by message 17, and setdialog is the code-change
     * dialog built by message 23; sosModifyDialog checks warndialog so the two are not shown
     * together.
     */
    private Dialog warndialog, setdialog;

    /**
     * The four single-digit fields of whichever keypad dialog sosdialog bound last; the keypad,
     * both submit paths and storeSosPrefs all read these shared references.
     */
    private TextView input_1, input_2, input_3, input_4;

    private static RelativeLayout root_layout;
    private ImageView backBtn;
    /**
     * Appended to the app's files directory to form the WebView database and app-cache path;
     * clearWebViewCache deletes the same directory.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Action string that NotifyReceiver listens for, also written into preferences so other
     * components know this screen is the current receiver.
     */
    public static final String NOTIFY_RECV = "NOTIFY_RECV";
    private static MediaPlayer sound_err;
    private static MediaPlayer sound_invade;
    private static MediaPlayer sound_on;

    private BroadcastReceiver notifyReceiver;
    /**
     * Handles the "com.tc.sipintercom.sipregister" broadcast by passing the integer registerCode
     * to updateLed as text; for example, 200 becomes "200" and turns the dot green, while a
     * missing extra becomes "0", which matches no case and leaves the dot unchanged.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MyReceiver", "onReceive: " + action);
            if (action.equals("com.tc.sipintercom.sipregister")) {
                Log.d("msg", "onReceive: " + intent.getIntExtra("registerCode", 0));
                Log.d("msg", "onReceive: " + intent.getStringExtra("registerMsg"));

                Integer state = intent.getIntExtra("registerCode", 0);
                if (state != null) {
                    updateLed(String.valueOf(intent.getIntExtra("registerCode", 0)));
                }
            }

        }
    };

    /**
     * Created with the looper of the thread that builds the fragment, so work posted from the core
     * listener, the receivers and the JavaScript bridge runs there. Codes handled: 0 call ended, 1
     * incoming call, 2 streams running, 3–5 registration labels, 7 SOS broadcast, 17 release
     * dialog, 23 code-change dialog, 37 web view setup.
     */
    public Handler manageHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            // Incoming call: the idle timer is cancelled first so it cannot send the app to the
            // panel while the call screen is up.
            if (msg.what == 1) {

                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }

                // getActivity is null once the fragment is detached; in that case the wake lock
                // and the panel swap are skipped and only the log line runs.
                if (getActivity() != null) {

                    LinphoneMiniActivity.pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    // A bright screen lock with ACQUIRE_CAUSES_WAKEUP turns the display on as the
                    // call arrives; message 0 releases the same static lock.
                    LinphoneMiniActivity.wl = LinphoneMiniActivity.pm.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            , "blk:bright");
                    LinphoneMiniActivity.wl.acquire();

                    // The "PANEL_CALL" tag is what message 0 uses to find and remove this panel;
                    // adding to the back stack lets a pop undo the replace.
                    PanelCallFragment nextFrag = new PanelCallFragment();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relative_root, nextFrag, "PANEL_CALL")
                            .addToBackStack(null)
                            .commit();

                }


                Log.i("MANAGE_H-- ", "INC_CALL**");
            }

            // Call ended or released: release the wake lock, restore normal audio, tear down any
            // call or video panel, then restart the idle timer.
            if (msg.what == 0) {

                if (LinphoneMiniActivity.wl != null) {
                    Log.v("SCREEN_LGT--", "RELEASE_WAKELOCK**");
                    // Release can throw when the lock is no longer held, for example when the end
                    // event arrives twice, so the error is caught and ignored.
                    try {
                        LinphoneMiniActivity.wl.release();
                    } catch (Throwable th) {
                        // ignoring this exception, probably wakeLock was already
                        // released
                    }
                } else {
                    Log.e("SCREEN_LGT", "WAKELOCK_NULL");
                }

                // Undoes the in-call audio set by message 2: normal mode, voice-call stream at its
                // maximum, and speakerphone off.
                LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
                LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                if (if_open) {
                    LinphoneMiniActivity.am.setSpeakerphoneOn(false);
                }

                if (getActivity() != null) {
                    // Looks up both panels by the tags given in messages 1 and 2; either, both or
                    // neither may be present.
                    Fragment call_fragment = getFragmentManager().findFragmentByTag("PANEL_CALL");
                    Fragment vid_fragment = getFragmentManager().findFragmentByTag("PANEL_VID");

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    // Each panel found is removed and one back-stack entry is popped;
                    // commitAllowingStateLoss lets this run after the activity has saved its state
                    // without throwing.
                    if (call_fragment != null) {
                        transaction.remove(call_fragment);
                        getFragmentManager().popBackStack();

                        org.linphone.mediastream.Log.i("YES REMOVED *");

                        try {
                            transaction.commitAllowingStateLoss();
                            org.linphone.mediastream.Log.i("COMMIT SUCCESS *");
                        } catch (Exception ex) {
                        }
                    }

                    if (vid_fragment != null) {
                        transaction.remove(vid_fragment);
                        getFragmentManager().popBackStack();

                        org.linphone.mediastream.Log.i("YES REMOVED * 02");

                        try {
                            transaction.commitAllowingStateLoss();
                            org.linphone.mediastream.Log.i("COMMIT SUCCESS * 02");
                        } catch (Exception ex) {
                        }
                    }
                }

                // With no call left, the normal 30-second return to the panel starts again.
                startSleepMode();
            }

            // Media is flowing: show the video panel tagged "PANEL_VID" and switch to
            // communication mode with the music stream at its maximum and the speaker on.
            if (msg.what == 2) {

                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }

                if (getActivity() != null) {
                    PanelVideoFragment nextFrag = new PanelVideoFragment();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relative_root, nextFrag, "PANEL_VID")
                            .addToBackStack(null)
                            .commit();

                    LinphoneMiniActivity.am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                    if (!if_open) {
                        LinphoneMiniActivity.am.setSpeakerphoneOn(true);
                    }
                }

            }

            // Codes 3, 4 and 5 set the registration text and dot: yellow and red both show the
            // not-registered text, and green shows the success text. The views are looked up in
            // getView each time.
            if (msg.what == 3) {
                TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);

                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.yellow48);
            }

            if (msg.what == 4) {
                TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);

                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.red48);
            }

            if (msg.what == 5) {
                TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);

                regis_state.setText("註冊成功");
                regis_dot.setBackgroundResource(R.drawable.green48);
            }

            // Broadcasts START_SOS on the "LIN" action; sosAlarm and the SET_ERR command both post
            // this code after setting their flags.
            if (msg.what == 7) {
                sendMsg("LIN", "COMMAND", "START_SOS");
            }

            // Builds the SOS release dialog from the warn layout: centred, 400 pixels wide and
            // full height, with submit handled by sosFreeOnClickListener.
            if (msg.what == 17) {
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

                sos_submit.setOnClickListener(sosFreeOnClickListener);

                sos_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling clears dialogOn and restarts the idle timer before closing,
                        // so the screen still times out afterwards.
                        dialogOn = false;
                        startSleepMode();
                        warndialog.dismiss();
                    }
                });

                // sosdialog must run before show so the digit fields and keypad are bound to this
                // dialog and not to one shown earlier.
                sosdialog(warndialog);
                warndialog.show();
            }

            // The code-change dialog reuses the warn layout and relabels its title and prompt
            // texts in place.
            if (msg.what == 23) {
                setdialog = new Dialog(getContext());
                setdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setdialog.setContentView(R.layout.warn);

                Window dialogWindow = setdialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                dialogWindow.setGravity(Gravity.CENTER);
                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                dialogWindow.setAttributes(lp);

                TextView sos_name = (TextView) setdialog.findViewById(R.id.sos_name), sos_txt01 = (TextView) setdialog.findViewById(R.id.sos_txt01), sos_txt02 = (TextView) setdialog.findViewById(R.id.sos_txt02);

                sos_name.setText("SOS密碼設定");
                sos_txt01.setText("請輸入目前密碼");
                sos_txt02.setText("");

                Button sos_cancel = (Button) setdialog.findViewById(R.id.sos_cancel);
                Button sos_submit = (Button) setdialog.findViewById(R.id.sos_submit);

                sos_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        setdialog.dismiss();
                    }
                });

                // Submit works in two stages: the first checks the current code, and on a match it
                // replaces its own click listener with one that saves a new code.
                sos_submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();

                        int len_1 = input_1.getText().length();
                        int len_2 = input_2.getText().length();
                        int len_3 = input_3.getText().length();
                        int len_4 = input_4.getText().length();

                        // All four fields must hold a digit; with fewer, the click only restarts
                        // the idle timer.
                        if (len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0) {

                            String key1 = input_1.getText().toString();
                            String key2 = input_2.getText().toString();
                            String key3 = input_3.getText().toString();
                            String key4 = input_4.getText().toString();
                            String input_key = key1 + key2 + key3 + key4;

                            // Calling restoreSosPrefs also loads release_sos when a stored code
                            // exists, and the comparison below depends on that.
                            key_sos = restoreSosPrefs();

                            if (key_sos) {

                                if (release_sos.equals(input_key)) {

                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");

                                    // Swapping the listener on the same button moves the dialog to
                                    // the second stage; that stage saves whatever four digits are
                                    // then in the fields, for example 5, 0, 9, 1 stored as "5091".
                                    sos_submit.setOnClickListener(new OnClickListener() {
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

                                } else {

                                    // On a wrong code the fields are cleared so the user can type
                                    // again, and the first-stage listener stays in place.
                                    showToast("密碼錯誤");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                }
                            } else {

                                // With no stored code, the built-in default is used as the current
                                // code, so it also serves as the first code that can be changed.
                                release_sos = "1234";

                                if (release_sos.equals(input_key)) {

                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");

                                    sos_submit.setOnClickListener(new OnClickListener() {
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
                });

                sosdialog(setdialog);
                setdialog.show();
            }

            // Posted at the end of onCreateView, so it runs only after the view has been returned
            // and getView is non-null for the lookups below.
            if (msg.what == 37) {
                initWebView();
                // Exposes WebAppInterface to page scripts under the name "Android", for example
                // Android.backToPanel().
                manage_web.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
                manage_web.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Once a page finishes loading, the WebView is forced to fill its
                        // RelativeLayout parent.
                        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                });
                manage_web.setWebChromeClient(new WebChromeClient());
                Log.i("url", manage_url);
                manage_web.loadUrl(manage_url);
                // Undoes any global pause of WebView timers that another WebView may have set.
                manage_web.resumeTimers();

                mLed = (ImageView) getView().findViewById(R.id.stateDot);
                backBtn = (ImageView) getView().findViewById(R.id.backBtn);
                // The status dot opens settings: it clears the shared screen flags, cancels the
                // idle timer, broadcasts START_SET, records "SET" as the current activity and
                // broadcasts REV_MANAGE.
                mLed.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        LinphoneMiniActivity.web_status = false;

                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }

                        Log.i("MANAGE_FRAG--", "TO_SET**");
                        sendMsg("LIN", "COMMAND", "START_SET");
                        storeActPrefs("SET");
                        sendCast("LIN", "COMMAND", "REV_MANAGE");
                    }
                });

                // Back returns to the panel only when the core has no current call; if the core
                // does not exist, it returns without checking.
                backBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("MEDIA_BTN-- ", "backBtn");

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

                                Log.i("MANAGE_FRAG--", "End");

                                storeActPrefs("PANEL");
                                sendCast("LIN", "COMMAND", "REV_MANAGE");
                            }
                        } else {

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }

                            Log.i("MANAGE_FRAG--", "End");

                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MANAGE");
                        }

                    }
                });
            }


            super.handleMessage(msg);
        }

    };

    /**
     * Passing null to super drops any saved state, and onSaveInstanceState also clears its bundle,
     * so the fragment always starts fresh. The window gets a translucent status bar, plus a
     * transparent navigation bar on API 21 and above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Log.i("MANAGE_FRAG-- ", "onCreate");
        setRetainInstance(false);
        FRAG = this;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.notification, container, false);

        // A clickable root consumes touches so they do not reach the views behind this fragment's
        // layout.
        view.setClickable(true);

        // Records "NOTIFY" as the current activity and this screen as the broadcast target before
        // anything else runs.
        storeActPrefs("NOTIFY");
        storePrefs("INTENT_FRAG", NOTIFY_RECV);

        Log.i("MANAGE_FRAG-- ", "onCreate");

        root_layout = (RelativeLayout) view.findViewById(R.id.relative_root);
        mLed = (ImageView) view.findViewById(R.id.stateDot);
        backBtn = (ImageView) view.findViewById(R.id.backBtn);

        // The idle timer starts as soon as the view exists, so an untouched screen returns to the
        // panel after 30 seconds.
        startSleepMode();

        // Maps call states to handler codes: IncomingReceived to 1, StreamsRunning to 2, and End
        // or Released to 0. Only one branch matches a given state, so each Message is sent at most
        // once.
        mCoreListener = new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {

            }

            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {

                Message msg = new Message();

                if (state == Call.State.IncomingReceived) {
                    msg.what = 1;
                    manageHandler.sendMessage(msg);
                }

                if (state == Call.State.StreamsRunning) {
                    msg.what = 2;
                    manageHandler.sendMessage(msg);

                }

                if (state.equals(Call.State.OutgoingProgress)) {


                }

                if (state == Call.State.End || state == Call.State.Released) {
                    msg.what = 0;
                    manageHandler.sendMessage(msg);
                }


            }
        };

        // manage_web
        manage_web = (WebView) view.findViewById(R.id.webview);

        // Every touch on the page restarts the idle timer; returning false leaves the event for
        // the WebView to scroll and click.
        manage_web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.i("MANAGE_WEB-- ", "**touch");
                startSleepMode();

                return false;
            }
        });

        // Setup runs through the handler instead of inline so that the view is attached when the
        // code-37 branch calls getView.
        Message msg = new Message();
        msg.what = 37;
        manageHandler.sendMessage(msg);

        //SWIPE_FUNC
        View v = view.findViewById(R.id.relative_root);

        // Either swipe direction returns to the panel when neither isSos nor isInvade is set and
        // there is no current call. The isOnline result picks between two branches that run the
        // same steps.
        v.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeRight() {

                Boolean isOnline = isOnline(getContext());

                if (isOnline) {
                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
                        Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                        if (cCall == null) {

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }

                            Log.i("MANAGE_FRAG--", "End");

                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MANAGE");
                        }
                    }
                } else {
                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {

                        Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                        if (cCall == null) {

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }

                            Log.i("MANAGE_FRAG--", "End");

                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MANAGE");
                        }
                    }
                }
            }

            @Override
            public void onSwipeLeft() {

                Log.i("MANAGE_FRAG--", "onSwipe_Web_Connection_OK");

                Boolean isOnline = isOnline(getContext());

                if (isOnline) {
                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
                        Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                        if (cCall == null) {

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }

                            Log.i("MANAGE_FRAG--", "End");

                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MANAGE");
                        }
                    }
                } else {

                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
                        Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                        if (cCall == null) {

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }

                            Log.i("MANAGE_FRAG--", "End");

                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MANAGE");
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Clearing after super stores nothing, which matches onCreate ignoring saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ON_SAVE_INS_STATE-- ", "START_MAIN_FRAG*");
        outState.clear();
    }

    /**
     * Preference writes mark this screen as active again each time it returns to the foreground,
     * after onPause changed them.
     */
    @Override
    public void onResume() {
        super.onResume();

        storePrefs("INTENT_FRAG", NOTIFY_RECV);
        storeActPrefs("NOTIFY");
        storePrefs("SERV_INTENT", NOTIFY_RECV);

        // The LED is seeded from the proxy's current state; for example, RegistrationState.Ok
        // converts to "Ok" and shows green.
        if (LinphoneMiniActivity.proxyConfig != null) {
            RegistrationState state = LinphoneMiniActivity.proxyConfig.getState();
            updateLed(String.valueOf(state));
        }

        IntentFilter intentFilter = new IntentFilter(NOTIFY_RECV);
        // A new NotifyReceiver is created on every resume, and onPause unregisters that same
        // instance.
        notifyReceiver = new NotifyReceiver();
        getContext().registerReceiver(notifyReceiver, intentFilter);
        getContext().registerReceiver(mConnReceiver, new IntentFilter("com.tc.sipintercom.sipregister"));

    }

    /**
     * Unregisters the two receivers registered in onResume; this pairing must be kept, because
     * unregistering a receiver that is not registered throws.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.i("MANAGE_FRAG-- ", "onPause**");

        // Records this screen under "INTENT" and returns "SERV_INTENT" to "LIN"; the SOS auto-stop
        // reads "INTENT" to decide whether to broadcast RELEASE.
        storePrefs("INTENT", NOTIFY_RECV);
        storePrefs("SERV_INTENT", "LIN");
        getContext().unregisterReceiver(notifyReceiver);
        getContext().unregisterReceiver(mConnReceiver);

        // Cache files are deleted on every pause, so the page reloads from the network next time.
        clearWebViewCache();


        if (LinphoneMiniActivity.sleep_handler != null) {
            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
            LinphoneMiniActivity.sleep_handler = null;
        }
    }

    /**
     * Loads a blank page and clears history before destroy, then nulls the static reference so
     * later code sees no WebView.
     */
    @Override
    public void onDestroy() {
        if (manage_web != null) {
            manage_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            manage_web.clearHistory();
            manage_web.destroy();
            manage_web = null;
        }
        super.onDestroy();
    }


    /**
     * Reports true only when an active network exists and is connected; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Sends a broadcast whose action is tag and whose one string extra is flag=token, through this
     * fragment's own context.
     */
    private void sendMsg(String tag, String flag, String token) {

        Intent intent = new Intent(tag);
        intent.putExtra(flag, token);
        getContext().sendBroadcast(intent);

    }

    /**
     * Methods marked with JavascriptInterface are called from page script on a WebView background
     * thread, which is why UI work is handed to manageHandler as messages.
     */
    public class WebAppInterface {
        Context mContext;

        // Instantiate the interface and set the context
        WebAppInterface(Context c) {
            mContext = c;
        }

        // Show a toast from the web page
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void backToPanel() {

            if (LinphoneMiniManager.mLinphoneCore != null) {
                Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();

                if (cCall == null) {

                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }

                    LinphoneMiniActivity.loc = true;
                    LinphoneMiniActivity.warning = false;
                    LinphoneMiniActivity.host_status = false;

                    Log.i("MANAGE_FRAG--", "End");

                    storeActPrefs("PANEL");
                    sendCast("LIN", "COMMAND", "REV_MANAGE");

                }
            } else {

                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }

                LinphoneMiniActivity.loc = true;
                LinphoneMiniActivity.warning = false;
                LinphoneMiniActivity.host_status = false;

                Log.i("MANAGE_FRAG--", "End");

                storeActPrefs("PANEL");
                sendCast("LIN", "COMMAND", "REV_MANAGE");
            }
        }

        @JavascriptInterface
        public void sosAlarm() {

            if (!LinphoneMiniManager.isSos) {

                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }

                LinphoneMiniActivity.sound_sos = MediaPlayer.create(getContext(), R.raw.alarm);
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

                        // The stop broadcasts RELEASE to NOTIFY_RECV only when "INTENT" holds a
                        // non-empty value; NotifyReceiver handles it by clearing the SOS state.
                        String recv = restorePrefs("INTENT");

                        if (recv != null) {
                            sendMsg("NOTIFY_RECV", "COMMAND", "RELEASE");
                        }

                        LinphoneMiniManager.isSos = false;
                        startSleepMode();

                    }

                };
                // 60000 ms, so the alarm stops on its own one minute after it starts unless a
                // RELEASE command cancels this runnable first.
                LinphoneMiniActivity.sosH.postDelayed(LinphoneMiniActivity.sosRunnable, 60000);

                // isSos is set after scheduling the stop; while it is true, this method, the
                // swipes and the idle timer all do nothing.
                LinphoneMiniManager.isSos = true;
                storeActPrefs("SECURE");

                Message msgSec = new Message();
                // Code 7 broadcasts START_SOS on the "LIN" action.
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
                        Message stateMsg = new Message();
                        stateMsg.what = 23;
                        manageHandler.sendMessage(stateMsg);
                    }
                } else {
                    Message stateMsg = new Message();
                    stateMsg.what = 23;
                    manageHandler.sendMessage(stateMsg);
                }
            }
        }
    }

    /**
     * Configures the WebView before the first load: DOM storage, an app cache capped at 1024 *
     * 1024 * 8 = 8,388,608 bytes, file access, JavaScript, autoplay without a user gesture on API
     * 17 and above, and databases. It does nothing when manage_web is null.
     */
    private void initWebView() {
        if (manage_web != null) {

            WebSettings webSettings = manage_web.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 8m
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);

            webSettings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                webSettings.setMediaPlaybackRequiresUserGesture(false);

            manage_web.getSettings().setJavaScriptEnabled(true);
            manage_web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            manage_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            manage_web.getSettings().setDatabaseEnabled(true);

            // Both the database path and the app-cache path point at the files directory plus
            // "/webcache", the same directory clearWebViewCache removes.
            String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
            Log.i("MANAGE_CACHE--", "cacheDirPath=" + cacheDirPath);
            manage_web.getSettings().setDatabasePath(cacheDirPath);
            manage_web.getSettings().setAppCachePath(cacheDirPath);
        }

    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {

        // Two locations are cleared: the "/webcache" directory under files and a "webviewCache"
        // directory under the cache directory; each is deleted only if it exists.
        File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        Log.e("MANAGE_CACHE-- ", "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e("MANAGE_CACHE-- ", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 遞迴刪除 檔案/資料夾
     *
     */
    public void deleteFile(File file) {
        // Deletes depth-first: children are removed before the directory itself, because
        // File.delete does not remove a directory that still has entries.
        Log.i("MANAGE_CACHE-- ", "delete_file_path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("MANAGE_CACHE-- ", "delete_file_not_exists " + file.getAbsolutePath());
        }
    }

    /**
     * Returns true and copies the values into LinphoneMiniActivity only when USER, DOMAIN, PWD,
     * URL and NUM are all non-empty; RES is copied as well but may be empty.
     */
    private boolean restoreInstPrefs() {

        if (LinphoneMiniActivity.getCtx() != null) {
            SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);


            if (settings.getString("USER", "").equals("") || settings.getString("DOMAIN", "").equals("") || settings.getString("PWD", "").equals("") || settings.getString("URL", "").equals("") || settings.getString("NUM", "").equals("")) {
                return false;
            } else {
                LinphoneMiniActivity.acnt = settings.getString("USER", "");
                LinphoneMiniActivity.domain = settings.getString("DOMAIN", "");
                LinphoneMiniActivity.password = settings.getString("PWD", "");
                LinphoneMiniActivity.web_url = settings.getString("URL", "");
                LinphoneMiniActivity.manage_num = settings.getString("NUM", "");
                LinphoneMiniActivity.resId = settings.getString("RES","");

                return true;
            }

        }
        return false;
    }

    /**
     * Writes the current activity name under "ACT"; commit writes synchronously, so a reader that
     * runs right after sees the new value.
     */
    private void storeActPrefs(String s) {

        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString("ACT", s).commit();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the key is missing or empty, or when no activity context exists, so
     * callers need to test only for null.
     */
    private String restorePrefs(String tag) {

        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                if (!settings.getString(tag, "").equals("")) {
                    return settings.getString(tag, null);

                } else {
                    return null;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void storePrefs(String tag, String v) {

        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString(tag, v).commit();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the activity's static context, so toasts still show from dialog listeners after the
     * fragment is detached.
     */
    public void showToast(String toast) {

        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                Toast.makeText(LinphoneMiniActivity.getCtx(), toast, Toast.LENGTH_LONG).show();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Restarts the 30-second idle timer: any pending runnable is removed first, so only the most
     * recent call counts.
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

                // A null handler means another path already cancelled this timer, so the runnable
                // does nothing.
                if (LinphoneMiniActivity.sleep_handler != null) {
                    // During an SOS or while isInvade is set, the timer is dropped without going
                    // back; it is not re-armed until something calls startSleepMode again.
                    if (LinphoneMiniManager.isSos || LinphoneMiniManager.isInvade) {

                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }

                    } else {

                        if (LinphoneMiniManager.mLinphoneCore != null) {
                            Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                            // A call in progress also drops the timer; message 0 restarts it when
                            // the call ends.
                            if (cCall != null) {

                                if (LinphoneMiniActivity.sleep_handler != null) {
                                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                    LinphoneMiniActivity.sleep_handler = null;
                                }

                            } else {

                                // No call and no alarm: mark the shared state, record "PANEL" and
                                // broadcast REV_MANAGE so the panel screen takes over.
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(this);
                                LinphoneMiniActivity.sleep_handler = null;

                                LinphoneMiniActivity.loc = true;
                                LinphoneMiniActivity.warning = false;
                                LinphoneMiniActivity.host_status = false;

                                Log.i("MANAGE_FRAG--", "End");

                                storeActPrefs("PANEL");
                                sendCast("LIN", "COMMAND", "REV_MANAGE");
                            }
                        } else {

                            LinphoneMiniActivity.sleep_handler.removeCallbacks(this);
                            LinphoneMiniActivity.sleep_handler = null;

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;

                            Log.i("MANAGE_FRAG--", "End");

                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_MANAGE");
                        }
                    }
                }
            }
        };

        // 30000 ms, so the panel returns 30 seconds after the last touch, key press or restart.
        LinphoneMiniActivity.sleep_handler.postDelayed(LinphoneMiniActivity.sleep_runnable, 30000);
    }

    /**
     * Accepts both registration state names and numeric codes as text: "Ok" or "200" shows green,
     * "Failed" or "503" shows red, and "Progress" shows yellow. "None", "Cleared" and any other
     * value leave the dot as it was.
     */
    private void updateLed(String state) {

        Log.i("NOTIFY_REGIS--", "state** " + state);

        switch (state) {
            case "Ok":
            case "200":
                mLed.setImageResource(R.drawable.green_dot);

                break;
            case "Failed":
            case "503":
                mLed.setImageResource(R.drawable.red_dot);

                break;
            case "Progress":
                mLed.setImageResource(R.drawable.yellow_dot);

                break;
            case "None":
                break;
            case "Cleared":

                break;

        }
    }

    /**
     * Returns true and fills release_sos when "RELEASE" holds a non-empty code; otherwise it
     * leaves release_sos unchanged and returns false.
     */
    private boolean restoreSosPrefs() {

        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);

                if (!settings.getString("RELEASE", "").equals("")) {
                    release_sos = settings.getString("RELEASE", "");
                    return true;
                } else {
                    return false;
                }

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the four field texts in order, so fields holding 5, 0, 9, 1 are stored as "5091".
     */
    private void storeSosPrefs() {

        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                String key1 = input_1.getText().toString(), key2 = input_2.getText().toString(), key3 = input_3.getText().toString(), key4 = input_4.getText().toString();
                String input_key = key1 + key2 + key3 + key4;
                settings.edit().putString("RELEASE", input_key).commit();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Release submit: with four digits entered and a match against the stored or default code, it
     * sends the release command to the panel host over a socket, shows a toast and closes the
     * dialog. A mismatch clears the fields.
     */
    View.OnClickListener sosFreeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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

                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("http://", ""), cks_sign = ":";

                        if (cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            int chr_end = chr_index + 1;
                            cks_url = cks_url.substring(0, chr_end - 1);
                            Log.i("PANEL_URL--", cks_url);
                        }

                        // The socket work runs in an AsyncTask because network I/O is not allowed
                        // on the main thread; the port comes from LinphoneMiniActivity.cks_port.
                        MyClientTask myClientTask = new MyClientTask(
                                cks_url,
                                LinphoneMiniActivity.cks_port);
                        myClientTask.execute("#9004$");

                        Log.i("SOCKET--->", "OK_#9004");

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

                    // With no stored code, the built-in default is accepted as the release code.
                    release_sos = "1234";

                    if (release_sos.equals(input_key)) {

                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("http://", ""), cks_sign = ":";

                        if (cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            int chr_end = chr_index + 1;
                            cks_url = cks_url.substring(0, chr_end - 1);
                            Log.i("PANEL_URL--", cks_url);
                        }

                        MyClientTask myClientTask = new MyClientTask(
                                cks_url,
                                LinphoneMiniActivity.cks_port);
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
     * Sends one command string to the given host and port in the background: connect with a 10000
     * ms timeout, write the bytes, flush, then close. A response stream is opened but nothing is
     * read from it.
     */
    public class MyClientTask extends AsyncTask<String, Void, Void> {

        String dstAddress;
        int dstPort;
        String response;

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
                client.connect(isa, 10000);

                BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());
                // getBytes uses the platform default charset; the command string is plain ASCII.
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

    /**
     * Binds the four digit fields and eleven keypad buttons (ten digits and delete) of the given
     * dialog to this fragment's onClick; it must run for each new dialog because the fields are
     * shared.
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

    /*Keypad: put a digit into the first empty field or clear the last filled one*/
    @Override
    public void onClick(View view) {
        // A view whose id is not in the switch leaves sos_num null, so nothing changes apart from
        // the idle timer restart.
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
            default:
                break;
        }
        // input_1 is null until a keypad dialog has been bound, so key presses before that are
        // ignored.
        if (input_1 != null) {

            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if (sos_num != null) {

                if (sos_num.equals("del") || sos_num.equals("submit") || sos_num.equals("cancel")) {

                    // Delete clears the last filled field; for example, with "5", "0" and "9"
                    // entered, the third field is cleared.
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

                    // A digit fills the first empty field; once all four are filled, further
                    // digits are ignored. For example, pressing 5 then 0 fills fields one and two.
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
     * Broadcasts through the activity's static context, so it works from timers and JavaScript
     * callbacks after the fragment has detached; any exception, such as a null context, is caught
     * and the broadcast is skipped.
     */
    private void sendCast(String tag, String flag, String token) {
        try {
            Intent intent = new Intent(tag);
            intent.putExtra(flag, token);
            LinphoneMiniActivity.getCtx().sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    /**
     * STATE extras update the LED through updateLed; COMMAND extras drive SOS release, SET_ERR
     * alarm entry, and the same call codes the core listener uses (INC_CALL to 1, STREAM to 2,
     * END_CALL to 0).
     */
    public class NotifyReceiver extends BroadcastReceiver {
        /**
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String state = intent.getStringExtra("STATE");
            String command = intent.getStringExtra("COMMAND");

            if (state != null) {
                if (state.length() > 0 && state != "") {
                    updateLed(state);
                }
            }

            if (command != null) {
                if (command.length() > 0 && command != "") {

                    // RELEASE ends a local SOS: it clears isSos, cancels the 60-second auto-stop,
                    // stops the alarm sound and restarts the idle timer.
                    if (command.equals("RELEASE")) {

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

                    // SET_ERR acts only the first time while isSec is false: it cancels the idle
                    // timer, sets isSec and isInvade, records "SECURE" and broadcasts START_SOS
                    // through code 7.
                    if (command.equals("SET_ERR")) {

                        if (!LinphoneMiniActivity.isSec) {

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }

                            LinphoneMiniActivity.isSec = true;
                            LinphoneMiniManager.isInvade = true;

                            storeActPrefs("SECURE");

                            Message msgSec = new Message();
                            msgSec.what = 7;
                            manageHandler.sendMessage(msgSec);

                        }
                    }

                    if (command.equals("INC_CALL")) {

                        Log.i("MANAGE_FRAG-- ", "INC_CALL");

                        Message msg = new Message();
                        msg.what = 1;
                        manageHandler.sendMessage(msg);
                    }

                    if (command.equals("STREAM")) {

                        Log.i("MANAGE_FRAG-- ", "STREAM");

                        Message msg = new Message();
                        msg.what = 2;
                        manageHandler.sendMessage(msg);
                    }

                    if (command.equals("END_CALL")) {

                        Log.i("MANAGE_FRAG-- ", "END_CALL");

                        Message msg = new Message();
                        msg.what = 0;
                        manageHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

}
