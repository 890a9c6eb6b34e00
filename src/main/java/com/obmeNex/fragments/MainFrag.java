/*
 * Runs the main dialing screen of a SIP video intercom panel. A keypad builds a number that
 * callVid turns into a sip: address and invites through the shared Linphone core, while
 * speed-dial, manager, door and SOS buttons give fixed actions. Broadcasts carrying a COMMAND
 * extra reach MainReceiver, which forwards them as numbered messages to mainH (registration
 * display and SOS dialogs) or callH (incoming, streaming, outgoing and ended calls). An idle timer
 * kept in static fields of LinphoneMiniActivity is restarted by most touches and, after 30 seconds
 * with no current call, stores PANEL as the activity name and broadcasts REV_SIP to leave the
 * screen. Settings, speed-dial numbers and the SOS release code live in the PREF_DATA shared
 * preferences.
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
import android.net.Uri;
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
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmeNex.LinphoneMiniActivity;
import com.obmeNex.LinphoneMiniManager;
import com.obmeNex.OnSwipeTouchListener;
import com.obmeNex.PanelCallFragment;
import com.obmeNex.PanelVideoFragment;
import com.obmeNex.PhoneInfo;
import com.sipCall.tpx910A.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.TimerTask;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

/**
 * Implements both listener interfaces so that keypad digits, the delete key, the SOS dialog digits
 * and the mainPage view all share onClick, while the speed-dial and SOS buttons share onLongClick;
 * each handler tells the sources apart by view id.
 */
public class MainFrag extends Fragment implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Intent action for MainReceiver, which onResume registers, and also the target that
     * sosFreeOnClickListener uses to broadcast RELEASE back to this screen.
     */
    public static final String MAIN_RECV = "MAIN_FRAG";
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Starts as the layout's videoSurface and is replaced by whatever surface
     * AndroidVideoWindowImpl reports as ready for rendering.
     */
    public SurfaceView mVideoView;
    public SurfaceView mCaptureView;
    public AndroidVideoWindowImpl androidVideoWindowImpl;
    /**
     * Handles UI work by message code: 1 shows the receive overlay and PanelCallFragment, 3, 4 and
     * 5 update the registration text and dot, 7 shows the overlay and SecureFragment, 73 cancels
     * the timer tasks, 17 opens the SOS release dialog and 23 opens the SOS code change dialog.
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so these
     * UI calls run there.
     */
    public Handler mainH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The bright-screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the display on; it
                // is kept in a static field so that callH's end-of-call branch (code 0) can
                // release it.
                LinphoneMiniActivity.pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                LinphoneMiniActivity.wl = LinphoneMiniActivity.pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "blk:bright");
                LinphoneMiniActivity.wl.acquire();
                final LayoutInflater inflater = getLayoutInflater();
                // The receive layout is added on top of the window's existing content at full
                // size, and the kept reference in tmpView is static, so it outlives this fragment
                // instance.
                tmpView = inflater.inflate(R.layout.receive, null);
                Log.i("INFLATE**", "OK");
                getActivity().getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                PanelCallFragment panelCallFragment = new PanelCallFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, panelCallFragment, "TAG");
                // commitAllowingStateLoss lets the replacement go through even after the activity
                // has saved its state, where a plain commit would throw; any other exception is
                // dropped, so the panel may simply not appear.
                try {
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }

            // Codes 3, 4 and 5 come from MainReceiver's IN_PROGRESS, FAILED and SUCCESS commands;
            // the views are looked up through getView() each time, so the fragment's view must
            // exist when the message is handled.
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

            if (msg.what == 7) {
                final LayoutInflater inflater = getLayoutInflater();
                tmpView = inflater.inflate(R.layout.receive, null);
                Log.i("INFLATE**", "OK");
                getActivity().getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                SecureFragment secureFragment = new SecureFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, secureFragment, "SEC");
                try {
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }

            // Cancels whichever of the three TimerTasks are set; a null check guards each, so the
            // message does nothing for tasks never assigned.
            if (msg.what == 73) {
                if (cTask != null) {
                    cTask.cancel();
                }
                if (cntTask != null) {
                    cntTask.cancel();
                }
                if (callTask != null) {
                    callTask.cancel();
                }
            }

            // Code 17 is sent by a second SOS press while the alarm is active; the idle timer is
            // removed first so the screen does not leave while the release code is being entered,
            // and cancelling the dialog restarts the timer.
            if (msg.what == 17) {
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }

                warndialog = new Dialog(getContext());
                warndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                warndialog.setContentView(R.layout.warn);
                Window dialogWindow = warndialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                // Fixed 400-pixel width and full window height, centred, for both SOS dialogs.
                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                Button sos_cancel = (Button) warndialog.findViewById(R.id.sos_cancel);
                Button sos_submit = (Button) warndialog.findViewById(R.id.sos_submit);

                sos_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        warndialog.dismiss();
                    }
                });

                // Submission is checked by sosFreeOnClickListener. sosdialog must run before show
                // so that input_1 to input_4 point at this dialog's boxes, which both the digit
                // keys in onClick and the submit listener read.
                sos_submit.setOnClickListener(sosFreeOnClickListener);
                sosdialog(warndialog);
                warndialog.show();
            }

            // Code 23 comes from a long press on SOS with an empty dial field; it reuses the warn
            // layout, relabels it for changing the code and runs a two-stage flow: check the
            // current code, then store a new one.
            if (msg.what == 23) {
                startSleepMode();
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

                // First stage: compares the four boxes with the current code; on a match the
                // listener replaces itself with a second-stage listener, so the same button then
                // saves a new code.
                sos_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        int len_1 = input_1.getText().length();
                        int len_2 = input_2.getText().length();
                        int len_3 = input_3.getText().length();
                        int len_4 = input_4.getText().length();

                        // Only acts once all four boxes hold a digit; a press with any empty box
                        // is ignored without a message.
                        if ((len_1 > 0) && (len_2 > 0) && (len_3 > 0) && (len_4 > 0)) {
                            String key1 = input_1.getText().toString();
                            String key2 = input_2.getText().toString();
                            String key3 = input_3.getText().toString();
                            String key4 = input_4.getText().toString();
                            String input_key = key1 + key2 + key3 + key4;

                            // restoreSosPrefs sets release_sos and returns true when a code is
                            // stored under RELEASE; otherwise the built-in default code is used
                            // for the comparison.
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
                                    // Second stage: once all four boxes are filled again,
                                    // storeSosPrefs writes their concatenation under RELEASE, and
                                    // the idle timer restarts before the dialog closes.
                                    sos_submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (input_1.getText().length() > 0 && input_2.getText().length() > 0 && input_3.getText().length() > 0 && input_4.getText().length() > 0) {
                                                storeSosPrefs();
                                                showToast("密碼修改完成。");
                                                startSleepMode();
                                                setdialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    // A wrong code clears all boxes and keeps the first-stage
                                    // listener, so the user can retry any number of times.
                                    showToast("密碼錯誤");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                }

                            } else {
                                // With no stored code, the comparison uses the built-in default,
                                // and the second stage works the same as in the stored-code
                                // branch.
                                release_sos = "1234";
                                if (release_sos.equals(input_key)) {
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
                                                storeSosPrefs();
                                                showToast("密碼修改完成。");
                                                startSleepMode();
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
            super.handleMessage(msg);
        }
    };
    /**
     * Created anew on each onResume and unregistered in onPause, so commands are handled only
     * while the fragment is resumed.
     */
    private BroadcastReceiver mainReceiver;
    private Button buttonVid;
    private ImageView buttonRegis;
    private LinphoneMiniManager mManager;
    private LinearLayout linearLayout;
    private Button direct01;
    private Button direct02;
    private ImageView num_del;
    private TextView dial_num;
    public ConstraintLayout txt_wrapper;
    private TimerTask callTask;
    private View answerView;
    private View declineView;
    private View vidView;
    /**
     * Ids assigned to the buttons created in code; callH looks up vidBtnId to learn whether the
     * call button is already in the button row.
     */
    private int answerBtnId = 1005;
    private int declineBtnId = 1006;
    private int vidBtnId = 1007;
    private Uri ringtoneUri;
    private MediaPlayer mMediaPlayer;
    private Dialog warndialog;
    private Dialog setdialog;
    /**
     * The four code boxes of whichever SOS dialog sosdialog last wired; they stay null until the
     * first dialog opens, which onClick tests before handling SOS digits.
     */
    private TextView input_1;
    private TextView input_2;
    private TextView input_3;
    private TextView input_4;
    private static boolean lock = false;
    /**
     * Holds the code to match, loaded by restoreSosPrefs or set to the built-in default when none
     * is stored.
     */
    private String release_sos;
    /**
     * Static reference to the latest instance, set in onCreate.
     */
    private static Fragment FRAG = null;
    private static Boolean incoming_this = false;
    /**
     * Result of the last restoreSosPrefs call, telling whether a stored code was found.
     */
    private static Boolean key_sos;
    /**
     * Number of the last outgoing call; callVid sets it and callH shows it on the calling screen.
     */
    private static String dial_this;
    /**
     * Cached speed-dial numbers; restoreInstPrefs replaces them only with non-empty stored values,
     * so they remain null until a number has been saved.
     */
    private static String direct01_call;
    private static String direct02_call;
    private static View tmpView;
    /**
     * Counts SOS taps; both release paths reset it to zero.
     */
    private static int sos_clicked = 0;
    /**
     * Static, so the code-73 message and the swipe handlers cancel the same tasks across fragment
     * instances.
     */
    private static TimerTask cTask;
    private static TimerTask cntTask;
    private static Button btnDecline;
    private static Button btnSos;
    private static Button btnAnswer;
    private static Button btnManage;
    private static ImageView mLed;
    private static TextView regisTxt;
    private static LinearLayout root;

    /**
     * Passes null to super.onCreate, which together with onSaveInstanceState clearing its bundle
     * means nothing saved is restored into this fragment. It records this screen as active
     * (host_status and ACT set to MAIN) and starts the idle timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setRetainInstance(false);
        Log.i("MAIN_FRAG-- ", "onCreate");
        FRAG = this;
        // The translucent status bar applies on every version; the navigation bar colour call is
        // guarded because setNavigationBarColor exists only from Lollipop on.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);                           //狀態列設為半透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);                                         //將Navigation bar設為透明
        }
        LinphoneMiniActivity.host_status = true;
        Factory.instance().setDebugMode(true, "main");
        storeActPrefs("MAIN");
        startSleepMode();

    }

    /**
     * Inflates sip_frame, prepares audio and the video window, creates the call button in code,
     * and wires every button, the swipe handling and the idle timer. firstLayer repeats most of
     * this wiring against getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.sip_frame, container, false);
        view.setClickable(true);
        Log.i("MAIN_FRAG--", "onCreateView**");
        // Puts audio into normal mode and raises the voice-call stream to its maximum volume; flag
        // 0 changes the volume without showing the system volume UI.
        LinphoneMiniActivity.am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
        LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

        // The remote video surface stays hidden here, and with no capture view no local preview is
        // drawn.
        mVideoView = (SurfaceView) view.findViewById(R.id.videoSurface);
        mVideoView.setVisibility(View.INVISIBLE);
        mCaptureView = null;

        // When the rendering surface is ready, the Linphone core is told to draw into it; when it
        // is destroyed the core is detached, but only if it still exists, since it may already be
        // gone during shutdown.
        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, new AndroidVideoWindowImpl.VideoWindowListener() {
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {

                LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(vw);
                mVideoView = surface;
            }

            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                if (LinphoneMiniManager.mLinphoneCore != null) {
                    LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(null);
                }
            }

            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
            }

            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
            }
        });

        // mLed and regisTxt are static and are what updateLed changes; mLed is looked up again
        // just below with the same id.
        mLed = (ImageView) view.findViewById(R.id.state_dot);
        regisTxt = (TextView) view.findViewById(R.id.regis_state);
        txt_wrapper = view.findViewById(R.id.txt_wrapper);

        mLed = (ImageView) view.findViewById(R.id.state_dot);
        mLed.setEnabled(true);
        // Tapping the status dot opens settings: it asks LIN to start the settings screen, stores
        // SET as the current activity and broadcasts REV_SIP.
        mLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("MAIN_FRAG--", "TO_SET**");
                sendMsg("LIN", "COMMAND", "START_SET");
                storeActPrefs("SET");
                sendCast("LIN", "COMMAND", "REV_SIP");
            }
        });

        startListen();

        // root is kept statically so that callH's outgoing-call branch can find the call
        // information text views.
        root = (LinearLayout) view.findViewById(R.id.mainPage);
        linearLayout = (LinearLayout) view.findViewById(R.id.main_btn_area);
        declineView = btnDecline;

        // Answer, decline and call buttons are built in code with pixel sizes (210 by 140 and 300
        // by 120); of these, only the call button (vidView) is added to the button row.
        answerView = btnAnswer = new Button(getContext());
        btnAnswer.setId(answerBtnId);
        btnAnswer.setBackgroundResource(R.drawable.answer_bg);
        btnAnswer.setLayoutParams(new LinearLayout.LayoutParams(210, 140));
        declineView = btnDecline = new Button(getContext());
        btnDecline.setId(declineBtnId);
        btnDecline.setBackgroundResource(R.drawable.decline_bg);
        btnDecline.setLayoutParams(new LinearLayout.LayoutParams(210, 140));
        vidView = buttonVid = new Button(getContext());
        buttonVid.setId(vidBtnId);
        buttonVid.setBackgroundResource(R.drawable.call_btn_bg);
        buttonVid.setLayoutParams(new LinearLayout.LayoutParams(300, 120));
        buttonVid.setEnabled(true);
        // Passing "1" makes callVid read the number from the dials text view. The idle timer is
        // then removed so the screen does not leave while the call is being set up.
        buttonVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVid("1");
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
            }
        });


        // Dials the manager number that restoreSetPrefs loads from the NUM preference.
        btnManage = (Button) view.findViewById(R.id.managerBtn);
        btnManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVid(LinphoneMiniActivity.manage_num);
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
            }
        });

        linearLayout.addView(vidView);

        num_del = (ImageView) view.findViewById(R.id.num_del);
        num_del.setOnClickListener(this);           //刪除撥號
        // A long press on a speed-dial button saves the current dial text through onLongClick,
        // while a tap calls the saved number.
        direct01 = (Button) view.findViewById(R.id.direct01Btn);
        direct01.setOnLongClickListener(this);
        direct02 = (Button) view.findViewById(R.id.direct02Btn);
        direct02.setOnLongClickListener(this);

        direct01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads DIRC1 before dialing; if nothing was ever saved direct01_call stays null
                // and only a toast appears.
                restoreInstPrefs(1);
                if (direct01_call != null) {
                    callVid(direct01_call);
                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }
                } else {
                    showToast("未儲存號碼。");
                }
                org.linphone.mediastream.Log.i("INST 1 ** " + direct01_call);
            }
        });

        direct02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreInstPrefs(2);
                if (direct02_call != null) {
                    callVid(direct02_call);
                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }
                } else {
                    showToast("未儲存號碼。");
                }
                org.linphone.mediastream.Log.i("INST 2 ** " + direct02_call);
            }
        });

        // A tap starts or handles the SOS alarm through sosOnClickListener; a long press with an
        // empty dial field opens the code change dialog through onLongClick.
        btnSos = (Button) view.findViewById(R.id.sosBtn);
        btnSos.setOnLongClickListener(this);

        btnSos.setOnClickListener(sosOnClickListener);

        // Every keypad digit goes to onClick, which appends it to the dial text and sends it as
        // DTMF when a call is up.
        Button zero = (Button) view.findViewById(R.id.btn00);
        zero.setOnClickListener(this);           //數字鍵盤(0)

        Button ein = (Button) view.findViewById(R.id.btn01);
        ein.setOnClickListener(this);           //數字鍵盤(1)

        Button two = (Button) view.findViewById(R.id.btn02);
        two.setOnClickListener(this);

        Button drei = (Button) view.findViewById(R.id.btn03);
        drei.setOnClickListener(this);

        Button four = (Button) view.findViewById(R.id.btn04);
        four.setOnClickListener(this);

        Button five = (Button) view.findViewById(R.id.btn05);
        five.setOnClickListener(this);

        Button six = (Button) view.findViewById(R.id.btn06);
        six.setOnClickListener(this);

        Button seven = (Button) view.findViewById(R.id.btn07);
        seven.setOnClickListener(this);

        Button acht = (Button) view.findViewById(R.id.btn08);
        acht.setOnClickListener(this);

        Button neun = (Button) view.findViewById(R.id.btn09);
        neun.setOnClickListener(this);

        Button star = (Button) view.findViewById(R.id.btnstar);
        star.setOnClickListener(this);

        Button hash = (Button) view.findViewById(R.id.btnhash);
        hash.setOnClickListener(this);

        // Door button, active only during a current call: reloads settings, restarts the idle
        // timer, plays the door sound (released when it finishes) and sends two '#' DTMF tones to
        // the far end. The runnable posted for three seconds later only writes a log line.
        view.findViewById(R.id.lockBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniManager.mLinphoneCore != null) {
                    final Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                    if (cCall != null)                                      //通話中開門
                    {
                        restoreSetPrefs();
                        startSleepMode();
                        MediaPlayer sound_open = MediaPlayer.create(getContext(), R.raw.door_open);
                        sound_open.start();
                        sound_open.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("DOOR_ACCESS--", "Relay_OFF");

                            }
                        }, 3000);
                        cCall.sendDtmf('#');
                        cCall.sendDtmf('#');
                    }
                }
            }
        });

        View v = view.findViewById(R.id.mainPage);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("MAIN_ROOT-- ", "**touch");
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
                startSleepMode();
                return false;
            }
        });
        // A click on the page goes to onClick, whose switch matches no case for this id, so its
        // effect is to restart the idle timer.
        v.setOnClickListener(this);

        //主選單左右滑動事件 **********************************************************************************************************
        v.setOnTouchListener(new OnSwipeTouchListener(getContext()) {

            // Swiping left or right leaves for the panel screen. When online with a Linphone core,
            // it only does so if no call is current; when offline, or online with no core, it
            // always leaves. Leaving sets loc, clears warning and host_status, cancels the timer
            // tasks and idle timer, stores PANEL and broadcasts REV_SIP.
            @Override
            public void onSwipeLeft() {
                startSleepMode();
                Log.i("NN: Main--", "onSwipe Web_Connection OK");

                if (isOnline(getContext())) {
                    if (LinphoneMiniManager.mLinphoneCore != null) {
                        final Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                        if (cCall == null) {
                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;
                            if (cTask != null) {
                                cTask.cancel();
                            }

                            if (cntTask != null) {
                                cntTask.cancel();
                            }

                            if (callTask != null) {
                                callTask.cancel();
                            }

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }
                            Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_SIP");
                        }
                    } else {
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (cTask != null) {
                            cTask.cancel();
                        }

                        if (cntTask != null) {
                            cntTask.cancel();
                        }

                        if (callTask != null) {
                            callTask.cancel();
                        }

                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                        Log.i("NN: Main--", "End");
                        storeActPrefs("PANEL");
                        sendCast("LIN", "COMMAND", "REV_SIP");
                    }
                } else {
                    LinphoneMiniActivity.loc = true;
                    LinphoneMiniActivity.warning = false;
                    LinphoneMiniActivity.host_status = false;
                    if (cTask != null) {
                        cTask.cancel();
                    }

                    if (cntTask != null) {
                        cntTask.cancel();
                    }

                    if (callTask != null) {
                        callTask.cancel();
                    }

                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }
                    Log.i("NN: Main--", "End");
                    storeActPrefs("PANEL");
                    sendCast("LIN", "COMMAND", "REV_SIP");
                }
            }

            // Same rules as onSwipeLeft: with the network up, a core present and a call in
            // progress, the swipe only restarts the idle timer.
            @Override
            public void onSwipeRight() {
                startSleepMode();
                Log.i("NN: Main--", "onSwipe Web_Connection OK");

                if (isOnline(getContext())) {
                    if (LinphoneMiniManager.mLinphoneCore != null) {
                        final Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                        if (cCall == null) {
                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;
                            if (cTask != null) {
                                cTask.cancel();
                            }

                            if (cntTask != null) {
                                cntTask.cancel();
                            }

                            if (callTask != null) {
                                callTask.cancel();
                            }

                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }
                            Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_SIP");
                        }
                    } else {
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (cTask != null) {
                            cTask.cancel();
                        }

                        if (cntTask != null) {
                            cntTask.cancel();
                        }

                        if (callTask != null) {
                            callTask.cancel();
                        }

                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                        Log.i("NN: Main--", "End");
                        storeActPrefs("PANEL");
                        sendCast("LIN", "COMMAND", "REV_SIP");
                    }
                } else {
                    LinphoneMiniActivity.loc = true;
                    LinphoneMiniActivity.warning = false;
                    LinphoneMiniActivity.host_status = false;
                    if (cTask != null) {
                        cTask.cancel();
                    }

                    if (cntTask != null) {
                        cntTask.cancel();
                    }

                    if (callTask != null) {
                        callTask.cancel();
                    }

                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }
                    Log.i("NN: Main--", "End");
                    storeActPrefs("PANEL");
                    sendCast("LIN", "COMMAND", "REV_SIP");
                }
            }
        });
        //主選單左右滑動事件_end **********************************************************************************************************

        startSleepMode();

        return view;
    }


    /**
     * Empties the bundle after the superclass has filled it, so this fragment carries no saved
     * state into a recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ON_SAVE_INS_STATE-- ", "START_MAIN_FRAG*");
        outState.clear();
    }

    /**
     * Marks this screen active again: clears isSec (which re-arms SET_ERR), stores MAIN and
     * SERV_INTENT, and refreshes the status dot from the proxy's registration state.
     * String.valueOf gives the enum name that updateLed matches, such as Ok or Failed.
     */
    @Override
    public void onResume() {
        super.onResume();
        startSleepMode();

        LinphoneMiniActivity.isSec = false;
        LinphoneMiniActivity.host_status = true;
        Log.i("MAIN_FRAG-- ", "onResume**");
        Factory.instance().setDebugMode(true, "main");
        storeActPrefs("MAIN");
        storePrefs("SERV_INTENT", "MAIN_FRAG");
        if (LinphoneMiniActivity.proxyConfig != null) {
            RegistrationState state = LinphoneMiniActivity.proxyConfig.getState();
            updateLed(String.valueOf(state));
        }

        try {
            IntentFilter intentFilter = new IntentFilter(MAIN_RECV);
            mainReceiver = new MainReceiver();
            // Registers as not exported, so only this app's broadcasts reach MainReceiver;
            // IllegalArgumentException is caught and logged.
            ContextCompat.registerReceiver(getContext(), mainReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the stored activity name. The idle timer is cancelled only if it is still MAIN; when
     * another screen has already stored its name, the timer is left alone. INTENT is set to
     * MAIN_FRAG here, which the SOS auto-release later reads as its broadcast target.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("MAIN_FRAG-- ", "onPause**");
        PhoneInfo.restoreActPrefs();
        storePrefs("INTENT", "MAIN_FRAG");
        storePrefs("SERV_INTENT", "LIN");
        if (PhoneInfo.act.equals("MAIN")) {
            if (LinphoneMiniActivity.sleep_handler != null) {
                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                LinphoneMiniActivity.sleep_handler = null;
            }
        }
        org.linphone.mediastream.Log.i("NN: Main--", "Pause");

        try {
            // Pairs with the registration in onResume; IllegalArgumentException from a receiver
            // that is not registered is caught.
            getContext().unregisterReceiver(mainReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the call button and rewires the keypad, speed-dial, manager and SOS buttons from
     * the current view, as onCreateView does. It needs getView() non-null, and each call adds a
     * further call button to the row.
     */
    public void firstLayer() {

        linearLayout = (LinearLayout) getView().findViewById(R.id.main_btn_area);
        declineView = btnDecline;

        answerView = btnAnswer = new Button(getContext());
        btnAnswer.setId(answerBtnId);
        btnAnswer.setBackgroundResource(R.drawable.answer_bg);
        btnAnswer.setLayoutParams(new LinearLayout.LayoutParams(210, 140));
        declineView = btnDecline = new Button(getContext());
        btnDecline.setId(declineBtnId);
        btnDecline.setBackgroundResource(R.drawable.decline_bg);
        btnDecline.setLayoutParams(new LinearLayout.LayoutParams(210, 140));
        vidView = buttonVid = new Button(getContext());
        buttonVid.setId(vidBtnId);
        buttonVid.setBackgroundResource(R.drawable.call_btn_bg);
        buttonVid.setLayoutParams(new LinearLayout.LayoutParams(300, 120));
        buttonVid.setEnabled(true);
        buttonVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVid("1");
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
            }
        });

        btnManage = (Button) getView().findViewById(R.id.managerBtn);
        btnManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVid(LinphoneMiniActivity.manage_num);
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
            }
        });


        linearLayout.addView(vidView);


        num_del = (ImageView) getView().findViewById(R.id.num_del);
        num_del.setOnClickListener(this);           //刪除
        direct01 = (Button) getView().findViewById(R.id.direct01Btn);
        direct01.setOnLongClickListener(this);
        direct02 = (Button) getView().findViewById(R.id.direct02Btn);
        direct02.setOnLongClickListener(this);

        direct01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreInstPrefs(1);
                if (direct01_call != null) {
                    callVid(direct01_call);
                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }
                } else {
                    showToast("未儲存號碼。");
                }
                org.linphone.mediastream.Log.i("INST 1 ** " + direct01_call);
            }
        });

        direct02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreInstPrefs(2);
                if (direct02_call != null) {
                    callVid(direct02_call);
                    if (LinphoneMiniActivity.sleep_handler != null) {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                        LinphoneMiniActivity.sleep_handler = null;
                    }
                } else {
                    showToast("未儲存號碼。");
                }
                org.linphone.mediastream.Log.i("INST 2 ** " + direct02_call);
            }
        });

        btnSos = (Button) getView().findViewById(R.id.sosBtn);
        btnSos.setOnLongClickListener(this);
        btnSos.setOnClickListener(sosOnClickListener);

        Button zero = (Button) getView().findViewById(R.id.btn00);
        zero.setOnClickListener(this);           //數字鍵盤(0)

        Button ein = (Button) getView().findViewById(R.id.btn01);
        ein.setOnClickListener(this);           //數字鍵盤(1)
        Button two = (Button) getView().findViewById(R.id.btn02);
        two.setOnClickListener(this);
        Button drei = (Button) getView().findViewById(R.id.btn03);
        drei.setOnClickListener(this);

        Button four = (Button) getView().findViewById(R.id.btn04);
        four.setOnClickListener(this);
        Button five = (Button) getView().findViewById(R.id.btn05);
        five.setOnClickListener(this);
        Button six = (Button) getView().findViewById(R.id.btn06);
        six.setOnClickListener(this);

        Button seven = (Button) getView().findViewById(R.id.btn07);
        seven.setOnClickListener(this);
        Button acht = (Button) getView().findViewById(R.id.btn08);
        acht.setOnClickListener(this);
        Button neun = (Button) getView().findViewById(R.id.btn09);
        neun.setOnClickListener(this);

        Button star = (Button) getView().findViewById(R.id.btnstar);
        star.setOnClickListener(this);

        Button hash = (Button) getView().findViewById(R.id.btnhash);
        hash.setOnClickListener(this);
    }

    /**
     * Resolves the number (the "1" marker means take it from the dial field), builds "sip:" +
     * number + "@" + domain, for example 201 with domain D gives sip:201@D, and invites with
     * video. It needs mLinphoneCore non-null, since the core is used without a check.
     */
    public synchronized void callVid(String numbers) {

        if(numbers == "1"){
            dial_num = (TextView) getView().findViewById(R.id.dials);
            dial_this = dial_num.getText().toString();
        }
        else {
            dial_this = numbers;
        }
        org.linphone.mediastream.Log.i("CALL_VID-- ", dial_this );
        // detection is cleared before dialing; callEnd sets it back to true.
        LinphoneMiniActivity.detection = false;
        org.linphone.mediastream.Log.i("CALL_VID-- ", "Bright" );

        String to =  "sip:"+dial_this+"@"+LinphoneMiniActivity.domain;

        ProxyConfig lpc = LinphoneMiniManager.mLinphoneCore.getDefaultProxyConfig();
        Address toAddress = Factory.instance().createAddress(to);
        // Logs the proxy's server address when one is configured.
        if (lpc != null) {
            org.linphone.mediastream.Log.i("IDENTITY: ", lpc.getServerAddr() );
        }

        // The invite is sent only when the network is reachable, a default proxy exists, the
        // number is not empty and the target differs from this device's own identity URI; other
        // cases only log.
        if (LinphoneMiniManager.mLinphoneCore.isNetworkReachable()) {
            if (lpc != null) {
                if (!dial_this.equals("") && !toAddress.asStringUriOnly().equals(lpc.getIdentityAddress().asStringUriOnly())) {
                    // Call parameters turn on video at the "vga" preferred size and set the
                    // in-call timeout and audio bandwidth limit before inviting.
                    CallParams params = LinphoneMiniManager.mLinphoneCore.createCallParams(null);
                    LinphoneMiniManager.mLinphoneCore.enableVideoDisplay(true);
                    LinphoneMiniManager.mLinphoneCore.setPreferredVideoSizeByName("vga");
                    LinphoneMiniManager.mLinphoneCore.setInCallTimeout(36000);
                    params.enableVideo(true);
                    params.setAudioBandwidthLimit(200);
                    LinphoneMiniManager.mLinphoneCore.inviteAddressWithParams(toAddress, params);
                    org.linphone.mediastream.Log.i("NN: Main Call**", "Invited");
                } else {
                    org.linphone.mediastream.Log.i("ERROE VID CALL");
                }
            }
        }
        else {
            org.linphone.mediastream.Log.e("NN: Main Error-- no network");
        }
    }
    /**
     * Only updates the shared state strings (answer_state "0", end_state "1") for other code to
     * read.
     */
    public synchronized void callsDecline() {
        LinphoneMiniActivity.answer_state = "0";
        LinphoneMiniActivity.end_state = "1";
        org.linphone.mediastream.Log.i("NN: Main--", "Decline Call");
    }

    /**
     * Only sets answer_state to "1" and cs_state to "2" in the shared activity state.
     */
    public void callAnswer(){
        LinphoneMiniActivity.answer_state = "1";
        LinphoneMiniActivity.cs_state = "2";
        org.linphone.mediastream.Log.i("NN: Main--", "Answer Call");
    }

    /**
     * Sets detection and the end flags in shared state, then turns the end button back into a call
     * button that dials the typed number. Removing and re-adding vidView places it last in the
     * row. The calling texts are cleared through getView(), so the view must exist.
     */
    public synchronized void callEnd() {
        LinphoneMiniActivity.detection = true;
        LinphoneMiniActivity.answer_state = "0";
        LinphoneMiniActivity.end_state = "1";
        buttonVid.setBackgroundResource(R.drawable.call_btn_bg);
        buttonVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVid("1");
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
            }
        });

        linearLayout.removeView(vidView);
        linearLayout.addView(vidView);

        org.linphone.mediastream.Log.i("NN: Main--", "End Call");

        TextView call_info = (TextView) getView().findViewById(R.id.callInfo);
        TextView txt = (TextView) getView().findViewById(R.id.nameTxt);
        TextView txts = (TextView) getView().findViewById(R.id.txts);
        call_info.setText("");
        txt.setText("");
        txts.setText("");

    }

    /**
     * True only when an active network exists and reports being connected.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Matches registration state names: Ok shows the green dot, Failed red, Progress yellow, each
     * clearing the text; None, Cleared and any other name leave the LED unchanged.
     */
    private void updateLed(String state) {
        Log.i("MAIN_REGIS--", "state** "+ state);
        //change led color according to the registration state
        switch (state) {
            case "Ok":     //"Registered"註冊成功
                mLed.setImageResource(R.drawable.green_dot);
                regisTxt.setText("");
                break;
            case "Failed":     //"NOT Registered"沒有註冊
                mLed.setImageResource(R.drawable.red_dot);
                regisTxt.setText("");
                break;
            case "Progress":     //"Progress"註冊中
                mLed.setImageResource(R.drawable.yellow_dot);
                regisTxt.setText("");
                break;
            case "None":        // Cleared 未註冊
            case "Cleared":
            default:
                break;
        }
    }

    //idle時間計算
    private void startSleepMode() {

        // Any pending idle timer is cancelled first, so repeated calls restart the 30-second
        // countdown rather than stack timers.
        if (LinphoneMiniActivity.sleep_handler != null) {
            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
            LinphoneMiniActivity.sleep_handler = null;
        }

        // A new Handler on the calling thread, whose presence in sleep_handler is what marks the
        // timer as live.
        LinphoneMiniActivity.sleep_handler = new Handler();

        LinphoneMiniActivity.sleep_runnable = new Runnable() {
            @Override
            public void run() {
                // A cancelled timer leaves sleep_handler null, so a run that slips through after
                // cancellation does nothing.
                if (LinphoneMiniActivity.sleep_handler != null) {

                    if (LinphoneMiniManager.mLinphoneCore != null) {
                        final Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                        // With a call in progress the timer is just dropped and nothing else
                        // happens; the screen stays until a later startSleepMode call.
                        if (cCall != null)                 //有進線
                        {
                            if (LinphoneMiniActivity.sleep_handler != null) {
                                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                                LinphoneMiniActivity.sleep_handler = null;
                            }
                        } else {                                        //在主選單
                            // No current call: clears the timer, sets loc, clears warning and
                            // host_status, stores PANEL and broadcasts REV_SIP to leave the
                            // screen; the no-core branch below does the same.
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(this);
                            LinphoneMiniActivity.sleep_handler = null;
                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;
                            Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            sendCast("LIN", "COMMAND", "REV_SIP");
                        }
                    } else {
                        LinphoneMiniActivity.sleep_handler.removeCallbacks(this);
                        LinphoneMiniActivity.sleep_handler = null;
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        Log.i("NN: Main--", "End");
                        storeActPrefs("PANEL");
                        sendCast("LIN", "COMMAND", "REV_SIP");
                    }
                }
            }
        };

        // The idle limit is 30000 ms, that is 30 seconds from the latest restart.
        LinphoneMiniActivity.sleep_handler.postDelayed(LinphoneMiniActivity.sleep_runnable, 30000);
    }

    /**
     * Saves the dial text under DIRC1 with a synchronous commit, reads it back and toasts on a
     * non-empty result; onLongClick calls this only with a non-empty dial text.
     */
    private void storeInstEinsPrefs() {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString("DIRC1", dial_num.getText().toString()).commit();
                String pref_inst01_call = settings.getString("DIRC1", "");
                if (!pref_inst01_call.equals("")) {
                    showToast("速撥01儲存成功");
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as storeInstEinsPrefs but for the second speed-dial slot, key DIRC2.
     */
    private void storeInstTweiPrefs() {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString("DIRC2", dial_num.getText().toString()).commit();
                String pref_inst02_call = settings.getString("DIRC2", "");
                if (!pref_inst02_call.equals("")) {
                    showToast("速撥02儲存成功");
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * item 1 reads DIRC1 and item 2 reads DIRC2; an empty stored value leaves the cached number
     * unchanged, and other item values do nothing.
     */
    private void restoreInstPrefs(int item) {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                if (item == 1) {
                    String pref_inst01_call = settings.getString("DIRC1", "");
                    if (!pref_inst01_call.equals("")) {
                        direct01_call = pref_inst01_call;
                    }
                }
                if (item == 2) {
                    String pref_inst02_call = settings.getString("DIRC2", "");
                    if (!pref_inst02_call.equals("")) {
                        direct02_call = pref_inst02_call;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies account settings into LinphoneMiniActivity only when USER, DOMAIN, PWD and URL are
     * all non-empty, then also NUM and RES, which may be empty, and returns true. Otherwise it
     * returns false and changes nothing.
     */
    private boolean restoreSetPrefs() {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                String pref_user = settings.getString("USER", "");
                String pref_domain = settings.getString("DOMAIN", "");
                String pref_pwd = settings.getString("PWD", "");
                String pref_url = settings.getString("URL", "");
                if (!(pref_user.equals("") || pref_domain.equals("") || pref_pwd.equals("") || pref_url.equals(""))) {
                    LinphoneMiniActivity.acnt = pref_user;
                    LinphoneMiniActivity.domain = pref_domain;
                    LinphoneMiniActivity.password = pref_pwd;
                    LinphoneMiniActivity.web_url = pref_url;
                    LinphoneMiniActivity.manage_num = settings.getString("NUM", "");
                    LinphoneMiniActivity.resId = settings.getString("RES", "");
                    return true;
                } else {
                    return false;       //設定錯誤
                }
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the name of the active screen under ACT, which PhoneInfo.restoreActPrefs reads in
     * onPause.
     */
    private void storeActPrefs(String act) {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString("ACT", act).commit();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value for tag, or null when it is missing, empty or no context is
     * available.
     */
    private String restorePrefs(String tag) {
        String intent = null;
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                String pref_intent = settings.getString(tag, "");
                if (!pref_intent.equals("")) {
                    intent = settings.getString(tag, "");
                }
                return intent;
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * First tap (isSos false) starts a looping alarm, schedules an automatic release after 60
     * seconds, stops the idle timer, sets isSos, stores SECURE and asks LIN to start SOS. A tap
     * while isSos is set posts message 17 to open the release dialog.
     */
    View.OnClickListener sosOnClickListener = new View.OnClickListener() {               //發SOS_START
        public void onClick(View v) {
            sos_clicked++;

            if (LinphoneMiniManager.isSos) {
                org.linphone.mediastream.Log.i("SOS clicked--", "SECOND");

                Message msg = new Message();
                msg.what = 17;
                mainH.sendMessage(msg);
                sos_clicked = 0;
            } else {

                // The player and handler are static so that MainReceiver's RELEASE branch can stop
                // the alarm and cancel the automatic release.
                LinphoneMiniActivity.sound_sos = MediaPlayer.create(getContext(), R.raw.alarm);
                LinphoneMiniActivity.sound_sos.setLooping(true);
                LinphoneMiniActivity.sound_sos.start();
                LinphoneMiniActivity.sosH = new Handler();
                LinphoneMiniActivity.sosRunnable = new Runnable() {
                    @Override
                    public void run() {
                        org.linphone.mediastream.Log.i("CLOSE_SOS--", "SOS_OFF");
                        if (LinphoneMiniActivity.sound_sos != null) {
                            LinphoneMiniActivity.sound_sos.stop();
                        }

                        // The target is the INTENT preference; onPause sets it to MAIN_FRAG, which
                        // equals MAIN_RECV, so MainReceiver's RELEASE branch runs if it is
                        // registered at that moment.
                        String recv = restorePrefs("INTENT");
                        if (recv != null) {
                            sendMsg(recv, "COMMAND", "RELEASE");                        //sos off
                        }
                        sos_clicked = 0;
                        LinphoneMiniManager.isSos = false;
                        startSleepMode();
                    }
                };
                // 60000 ms, so the alarm releases itself after one minute if no code is entered.
                LinphoneMiniActivity.sosH.postDelayed(LinphoneMiniActivity.sosRunnable, 60000);

                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }

                LinphoneMiniManager.isSos = true;
                storeActPrefs("SECURE");
                sendMsg("LIN", "COMMAND", "START_SOS");                                    //sos on
            }
        }
    };

    /**
     * Same lookup as restorePrefs: returns null for a missing or empty value or when no context is
     * available.
     */
    private String restoreSetPrefs(String tag) {
        String intent = null;
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                String pref_intent = settings.getString(tag, "");
                if (!pref_intent.equals("")) {
                    intent = settings.getString(tag, "");
                }
                return intent;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Writes one string preference with a synchronous commit; does nothing without a context.
     */
    private void storePrefs(String tag, String act) {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                settings.edit().putString(tag, act).commit();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the SOS code from RELEASE into release_sos and returns true when it is non-empty;
     * returns false otherwise, leaving release_sos untouched.
     */
    private boolean restoreSosPrefs() {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                String pref_release = settings.getString("RELEASE", "");
                if (!pref_release.equals("")) {
                    release_sos = settings.getString("RELEASE", "");
                    return true;
                } else {
                    return false;       //設定錯誤
                }
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the four boxes in order, for example 5, 0, 7 and 1 give "5071", and commits that under
     * RELEASE.
     */
    private void storeSosPrefs() {
        try {
            if (LinphoneMiniActivity.getCtx() != null) {
                SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                String key1 = input_1.getText().toString();
                String key2 = input_2.getText().toString();
                String key3 = input_3.getText().toString();
                String key4 = input_4.getText().toString();

                String input_key = key1 + key2 + key3 + key4;
                settings.edit().putString("RELEASE", input_key).commit();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every click here first restarts the idle timer. It reads the dial field and the current call
     * through getView() and mLinphoneCore, so both must exist even when the click comes from an
     * SOS dialog digit.
     */
    @Override
    public void onClick(View v) {
        String num_txt;
        String sos_num = null;
        dial_num = (TextView) getView().findViewById(R.id.dials);
        num_txt = dial_num.getText().toString();

        final Call mCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
        startSleepMode();

        switch (v.getId()) {
            // Each keypad key appends its character to the dial text and, when a call is current,
            // also sends it as a DTMF tone, so the same keypad dials and drives in-call menus.
            case R.id.btn00:          // 0
                String nums = "0";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('0');
                }
                break;
            case R.id.btn01:          // 1
                nums = "1";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('1');
                }
                break;
            case R.id.btn02:          // 2
                nums = "2";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('2');
                }
                break;
            case R.id.btn03:          // 3
                nums = "3";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('3');
                }
                break;
            case R.id.btn04:          // 4
                nums = "4";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('4');
                }
                break;
            case R.id.btn05:          // 5
                nums = "5";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('5');
                }
                break;
            case R.id.btn06:          // 6
                nums = "6";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('6');
                }
                break;
            case R.id.btn07:          // 7
                nums = "7";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('7');
                }
                break;
            case R.id.btn08:          // 8
                nums = "8";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('8');
                }
                break;
            case R.id.btn09:          // 9
                nums = "9";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('9');
                }
                break;
            case R.id.btnhash:          // #
                nums = "#";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('#');
                }
                break;
            case R.id.btnstar:          // *
                nums = "*";
                dial_num.append(nums);
                if (mCall != null) {
                    mCall.sendDtmf('*');
                }
                break;




            // Drops the last character using the text read before the switch; for example "1234"
            // becomes "123", and an empty field is left as is.
            case R.id.num_del:          //刪除
                int len = dial_num.getText().length();
                if (len > 0) {
                    String del_txt = num_txt.substring(0, len - 1);
                    dial_num.setText(del_txt);
                }

                break;

            // SOS dialog digits only choose sos_num here; they are placed into the boxes after the
            // switch.
            case R.id.sos0:          // 0
                sos_num = "0";
                break;
            case R.id.sos1:          // 1
                sos_num = "1";
                break;
            case R.id.sos2:          // 2
                sos_num = "2";
                break;
            case R.id.sos3:          // 3
                sos_num = "3";
                break;
            case R.id.sos4:          // 4
                sos_num = "4";
                break;
            case R.id.sos5:          // 5
                sos_num = "5";
                break;
            case R.id.sos6:          // 6
                sos_num = "6";
                break;
            case R.id.sos7:          // 7
                sos_num = "7";
                break;
            case R.id.sos8:          // 8
                sos_num = "8";
                break;
            case R.id.sos9:          // 9
                sos_num = "9";
                break;
            case R.id.sos_del:          //刪除
                sos_num = "del";
                break;
        }

        // input_1 is null until an SOS dialog has been wired, so SOS digits are ignored before
        // that.
        if(input_1 != null) {
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if ((sos_num != null)) {
                if ((sos_num.equals("del") || sos_num.equals("submit") || sos_num.equals("cancel"))) {

                    // Delete clears the last filled box, working from box 4 back to box 1; for
                    // example boxes 3, 7, empty, empty become 3, empty, empty, empty.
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
                } else {            //輸入1~4碼
                    // A digit fills the first empty box; when all four are full, further digits
                    // are ignored.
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
     * With dial text present, a long press on a speed-dial button saves it. With an empty field, a
     * long press on SOS opens the code change dialog unless the release dialog is showing; other
     * combinations do nothing. Returning true consumes the long press, so the button's click
     * listener does not also fire.
     */
    @Override
    public boolean onLongClick(View view) {
        String txt;
        dial_num = (TextView) getView().findViewById(R.id.dials);
        txt = dial_num.getText().toString();

        if (txt.length() > 0) {
            switch (view.getId()) {
                case R.id.direct01Btn:
                    storeInstEinsPrefs();
                    break;
                case R.id.direct02Btn:
                    storeInstTweiPrefs();
                    break;
            }
        } else {
            switch (view.getId()) {
                case R.id.sosBtn:
                    if (warndialog != null) {
                        if (!warndialog.isShowing()) {
                            Message msg = new Message();
                            msg.what = 23;
                            mainH.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 23;
                        mainH.sendMessage(msg);
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Uses the application context and the long duration; an IllegalArgumentException is caught
     * and logged.
     */
    public void showToast(String toast) {
        try {
            Toast.makeText(getContext().getApplicationContext(), toast, Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a broadcast whose action is target and whose single extra maps catalog to msg, through
     * the context LinphoneMiniActivity provides.
     */
    private void sendMsg(String target, String catalog, String msg) {
        try {
            Intent intent = new Intent(target);
            intent.putExtra(catalog, msg);
            LinphoneMiniActivity.getCtx().sendBroadcast(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an ACTION broadcast both system-wide and through LocalBroadcastManager, so receivers
     * registered either way get it.
     */
    private void sendServMsg(String catalog, String msg) {
        Log.i("MAIN--", "sendServMsg");

        try {
            Intent intent = new Intent("ACTION");
            intent.putExtra(catalog, msg);
            getContext().sendBroadcast(intent);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like sendServMsg but with a caller-chosen action, again sent on both the system and local
     * broadcast paths.
     */
    private void sendCastMsg(String target, String catalog, String msg) {
        Log.i("MAIN--", "sendServMsg");

        try {
            Intent intent = new Intent(target);
            intent.putExtra(catalog, msg);
            getContext().sendBroadcast(intent);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points input_1 to input_4 at the given dialog's boxes and routes its delete and ten digit
     * buttons to onClick; it must run after the dialog's content view is set.
     */
    public void sosdialog(Dialog dialog) {
        org.linphone.mediastream.Log.i("SOS_DIAL--", "DIALOG" );
        input_1 = (TextView) dialog.findViewById(R.id.input_1);
        input_2 = (TextView) dialog.findViewById(R.id.input_2);
        input_3 = (TextView) dialog.findViewById(R.id.input_3);
        input_4 = (TextView) dialog.findViewById(R.id.input_4);

        Button del = (Button) dialog.findViewById(R.id.sos_del);
        del.setOnClickListener(this);           //刪除
        Button sos_zero = (Button) dialog.findViewById(R.id.sos0);
        sos_zero.setOnClickListener(this);           //數字鍵盤(0)

        Button sos_ein = (Button) dialog.findViewById(R.id.sos1);
        sos_ein.setOnClickListener(this);           //數字鍵盤(1)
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
     * Same broadcast as sendMsg, but every exception is swallowed, so a failure leaves no trace.
     */
    private void sendCast(String target, String catalog, String msg) {
        try {
            Intent intent = new Intent(target);
            intent.putExtra(catalog, msg);
            LinphoneMiniActivity.getCtx().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    private void startListen() {
    }

    /**
     * One-shot TCP sender run off the main thread: connects to dstAddress and dstPort, writes
     * params[0] as bytes, then closes the streams and the socket.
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
            org.linphone.mediastream.Log.i("Background--", "YES");

            Socket client = new Socket();

            InetSocketAddress isa = new InetSocketAddress(dstAddress, dstPort);

            try {
                org.linphone.mediastream.Log.i("SOCKET--->", "Try Connect");
                // Gives up on connecting after 10000 ms, 10 seconds; failures are printed and the
                // task ends.
                client.connect(isa, 10000);
                BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());
                out.write(params[0].getBytes());
                out.flush();

                // A reader is opened on the reply stream and closed together with the socket.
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
     * Turns COMMAND extras into handler messages or direct state changes; it is registered only
     * between onResume and onPause.
     */
    public class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("COMMAND");
            Log.i("MAIN_RECV--", "main** " + command);
            // Ignores intents with no COMMAND or an empty one.
            if ((command != null) && (command.length() > 0) && (command != "")) {

                //有來電時，執行此段
                if (command.equals("INC_CALL")) {
                    Log.i("MAIN_RECV-- ", "INC_CALL**");
                    Message msg = new Message();
                    msg.what = 1;
                    callH.sendMessage(msg);
                }

                if (command.equals("STREAM")) {
                    Log.i("MAIN_RECV-- ", "STREAM**");
                    Message msg = new Message();
                    msg.what = 2;
                    callH.sendMessage(msg);
                }

                if (command.equals("OUT_CALL")) {
                    Log.i("MAIN_RECV-- ", "OUT_CALL**");
                    Message msg = new Message();
                    msg.what = 3;
                    callH.sendMessage(msg);
                }

                if (command.equals("END_CALL")) {                           //掛斷電話
                    Log.i("MAIN_RECV-- ", "END_CALL**");
                    Message msg = new Message();
                    msg.what = 0;
                    callH.sendMessage(msg);

                }

                // IN_PROGRESS, FAILED and SUCCESS become mainH codes 3, 4 and 5, which set the
                // registration text and dot colour.
                if (command.equals("IN_PROGRESS")) {
                    Message msg = new Message();
                    msg.what = 3;
                    mainH.sendMessage(msg);
                }

                if (command.equals("FAILED")) {
                    Message msg = new Message();
                    msg.what = 4;
                    mainH.sendMessage(msg);
                }

                if (command.equals("SUCCESS")) {
                    Message msg = new Message();
                    msg.what = 5;
                    mainH.sendMessage(msg);

                }

                // Cancels the pending one-minute automatic release, stops the alarm, clears isSos
                // and the tap counter, and restarts the idle timer.
                if (command.equals("RELEASE")) {
                    if (LinphoneMiniActivity.sosH != null) {
                        LinphoneMiniActivity.sosH.removeCallbacks(LinphoneMiniActivity.sosRunnable);
                        LinphoneMiniActivity.sosH = null;
                    }

                    if (LinphoneMiniActivity.sound_sos != null) {
                        LinphoneMiniActivity.sound_sos.stop();
                    }
                    LinphoneMiniManager.isSos = false;
                    sos_clicked = 0;
                    startSleepMode();
                }

                if (command.equals("CALL_END")) {
                    Log.i("MAIN_FRAG-- ", "MAIN_CALL_END**");
                    startSleepMode();
                }

                // Acts once per resume: isSec blocks repeats until onResume clears it. It sets
                // isInvade, stores SECURE and stops the idle timer so this screen does not time
                // out.
                if (command.equals("SET_ERR")) {
                    if(!LinphoneMiniActivity.isSec) {
                        LinphoneMiniActivity.isSec = true;
                        LinphoneMiniManager.isInvade = true;
                        storeActPrefs("SECURE");
                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                    }
                }

                if (command.equals("SLEEP_MODE")) {
                    Log.i("MAIN_FRAG-- ", "MAIN_SLEEP_MODE**");
                    startSleepMode();
                }
            }
        }
    }

    /**
     * Checks the entered code against the stored one or the built-in default. On a match it
     * derives the host from web_url, sends a fixed command to it on cks_port in the background,
     * broadcasts RELEASE to this screen, shows a toast and closes the dialog. On a mismatch it
     * clears the boxes.
     */
    View.OnClickListener sosFreeOnClickListener = new View.OnClickListener() {           //SOS解除密碼確認
        public void onClick(View arg0) {
            startSleepMode();
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if ((len_1 > 0) && (len_2 > 0) && (len_3 > 0) && (len_4 > 0)) {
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

                        if (cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            // chr_index + 1 - 1 equals chr_index, so the substring ends just
                            // before the colon.
                            cks_url = cks_url.substring(0, chr_index + 1 - 1);

                            Log.i("Main Release Url--", cks_url);
                        }

                        MainFrag.MyClientTask myfreeTask = new MainFrag.MyClientTask(cks_url, LinphoneMiniActivity.cks_port);
                        myfreeTask.execute("#9004$");
                        sendMsg(MAIN_RECV, "COMMAND", "RELEASE");      // the page's RELEASE stops the alarm
                        org.linphone.mediastream.Log.i("SOCKET Release--->", "OK #9004");
                        showToast("SOS解除");
                        startSleepMode();
                        warndialog.dismiss();
                    } else {
                        showToast("密碼錯誤");
                        startSleepMode();
                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");
                    }
                } else {
                    // With no stored code the default is used, and the rest of the flow matches
                    // the stored-code branch.
                    release_sos = "1234";
                    if (release_sos.equals(input_key)) {

                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("http://", "");
                        String cks_sign = ":";

                        if (cks_url.contains(cks_sign)) {

                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, chr_index + 1 - 1);

                            Log.i("Main_Release_Url--", cks_url);
                        }

                        MainFrag.MyClientTask myfreeTask = new MainFrag.MyClientTask(cks_url, LinphoneMiniActivity.cks_port);
                        myfreeTask.execute("#9004$");
                        sendMsg(MAIN_RECV, "COMMAND", "RELEASE");      // the page's RELEASE stops the alarm
                        org.linphone.mediastream.Log.i("SOCKET--->", "OK #9004");
                        showToast("SOS解除");
                        startSleepMode();
                        warndialog.dismiss();
                    } else {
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

    /**
     * Handles call screen changes by message code from MainReceiver: 1 incoming call, 2 video
     * streaming, 3 outgoing call, 0 call ended.
     */
    Handler callH = new Handler() {
        public void handleMessage(Message msg) {
            // Incoming call: stops the idle timer, wakes the screen with the bright wake lock and
            // puts PanelCallFragment into relative_root under tag PANEL_CALL on the back stack;
            // nothing happens if the fragment is detached.
            if (msg.what == 1) {
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
                if (getActivity() != null) {
                    LinphoneMiniActivity.pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    LinphoneMiniActivity.wl = LinphoneMiniActivity.pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "blk:bright");
                    LinphoneMiniActivity.wl.acquire();
                    Fragment nextFrag = new PanelCallFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.relative_root, nextFrag, "PANEL_CALL")
                            .addToBackStack(null)
                            .commit();
                    Log.i("MAIN_H-- ", "INC_CALL**");
                }
            }               //"INC_CALL"

            // Call ended: releases the wake lock (errors from an already released lock are
            // ignored), returns audio to normal with the speaker off, removes the PANEL_CALL and
            // PANEL_VID fragments and pops the back stack, then restarts the idle timer.
            if (msg.what == 0) {
                if (LinphoneMiniActivity.wl != null) {
                    Log.v("SCREEN_LGT--", "RELEASE_WAKELOCK**");
                    try {
                        LinphoneMiniActivity.wl.release();
                    } catch (Throwable th) {
                        // ignoring this exception, probably wakeLock was already released
                    }
                } else {
                    Log.e("SCREEN_LGT", "WAKELOCK_NULL");
                }

                LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
                LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                if (if_open) {
                    LinphoneMiniActivity.am.setSpeakerphoneOn(false);
                }

                if (getActivity() != null) {
                    Fragment call_fragment = getFragmentManager().findFragmentByTag("PANEL_CALL");
                    Fragment vid_fragment = getFragmentManager().findFragmentByTag("PANEL_VID");
                    // Both removals use one transaction, and each is followed by a popBackStack
                    // for the entry added with that fragment.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    if (call_fragment != null) {
                        transaction.remove(call_fragment);
                        getFragmentManager().popBackStack();
                        org.linphone.mediastream.Log.i("YES REMOVED *");
                        try {
                            transaction.commitAllowingStateLoss();
                            org.linphone.mediastream.Log.i("COMMIT SUCCESS *");
                        } catch (Exception e) {
                        }
                    }
                    if (vid_fragment != null) {
                        transaction.remove(vid_fragment);
                        getFragmentManager().popBackStack();
                        org.linphone.mediastream.Log.i("YES REMOVED * 02");
                        try {
                            transaction.commitAllowingStateLoss();
                            org.linphone.mediastream.Log.i("COMMIT SUCCESS * 02");
                        } catch (Exception e) {
                        }
                    }
                }
                startSleepMode();
            }           //"END_CALL"

            // Video streaming: stops the idle timer, shows PanelVideoFragment under tag PANEL_VID,
            // switches audio to communication mode with the music stream at maximum and turns the
            // speaker on.
            if (msg.what == 2) {
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
                if (getActivity() != null) {
                    Fragment nextFrag = new PanelVideoFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.relative_root, nextFrag, "PANEL_VID")
                            .addToBackStack(null)
                            .commit();
                    LinphoneMiniActivity.am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                    if (!if_open) {
                        LinphoneMiniActivity.am.setSpeakerphoneOn(true);
                    }
                    Log.i("MAIN_H-- ", "STREAM**");
                }
            }

            // Outgoing call: shows the text area, wakes the screen, shows the dialed number and a
            // calling text, and turns the call button into an end button whose click runs callEnd
            // and restarts the idle timer.
            if (msg.what == 3) {
                txt_wrapper.setVisibility(View.VISIBLE);

                LinphoneMiniActivity.pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                LinphoneMiniActivity.wl = LinphoneMiniActivity.pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "blk:bright");
                LinphoneMiniActivity.wl.acquire();

                if (root != null) {
                    TextView call_info = (TextView) root.findViewById(R.id.callInfo);
                    TextView txt = (TextView) root.findViewById(R.id.nameTxt);
                    TextView txts = (TextView) root.findViewById(R.id.txts);
                    txt.setText("撥出號碼: " + dial_this);
                    txts.setText("Calling...");
                    call_info.setText("SIP / Freephone: " + dial_this);

                    // When the button is already in the row it is removed before being added,
                    // because adding a view that still has a parent throws; the net effect is that
                    // the button ends up last.
                    View vc = linearLayout.findViewById(vidBtnId);
                    if (vc != null) {
                        linearLayout.removeView(vidView);
                    }
                    linearLayout.addView(vidView);
                    buttonVid.setBackgroundResource(R.drawable.end_btn_bg);
                    buttonVid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callEnd();
                            startSleepMode();
                        }
                    });
                }
            }

            super.handleMessage(msg);
        }
    };
}
