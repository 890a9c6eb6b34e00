package com.obmeNex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.Siren;
import com.obmeNex.fragments.MainFrag;
import com.obmeNex.fragments.MediaFragment;
import com.obmeNex.fragments.NotifyFragment;
import com.obmeNex.fragments.SecureFragment;
import com.obmeNex.tool.RelayService;
import com.obmeNex.tool.SleepActivity;
import com.sipCall.tpx910A.R;

import java.io.File;

import org.linphone.core.Address;
import org.linphone.core.ProxyConfig;

/**
 * The launcher: holds the state the pages share, starts the SIP manager, services and background
 * links, and shows the base screen (ACT "PANEL") with the pages in frameContainer.
 */
public class LinphoneMiniActivity extends AppCompatActivity {

    // SIP account and backend (prefs USER, DOMAIN, PWD, URL, NUM, RES)
    public static String acnt;
    public static String domain;
    public static String password;
    public static String web_url;
    public static String manage_num;
    public static String resId;

    // settings added for this launcher (prefs NONC, CKS_PORT, CAM, PTS, SET_VID_IP)
    public static String nonc;
    public static int cks_port;
    public static String[] camAry;
    public static String[] ptsAry;
    public static String vid_source;

    public static Context ctx;
    public static Context instance;
    public static AudioManager am;
    public static PowerManager pm;
    public static PowerManager.WakeLock wl;
    public static Siren siren;
    public static Http_Post HP;

    // call state shared with LinphoneMiniManager
    public static Address address;
    public static ProxyConfig proxyConfig;
    public static String answer_state;
    public static String cs_state;
    public static String end_state;
    public static boolean detection;
    public static String dotS;

    // page state
    public static boolean host_status;
    public static boolean loc;
    public static boolean warning;
    public static boolean web_status;
    public static boolean isSec;
    public static boolean isSetOn;
    public static boolean swt01, swt02, swt03, swt04, swt05, swt06, swt07, swt08, swt09, swt10, swt11, swt12;

    // idle timer and SOS, shared by every page
    public static Handler sleep_handler;
    public static Runnable sleep_runnable;
    public static Handler sosH;
    public static Runnable sosRunnable;
    public static MediaPlayer sound_sos;

    // FetchImg
    public static String path;
    public static File directory;
    public static File directory_mutter;
    public static File[] files;
    public static File[] files_mutter;

    private static final String LIN_RECV = "LIN";

    private LinphoneMiniManager mManager;
    private MyTtsTalker talker;
    private WarnTask warnTask;
    private ClientSocketThread socketThread;
    private BroadcastReceiver linReceiver;
    private BroadcastReceiver linkReceiver;
    private boolean incCall;

    public static Context getCtx() {
        return ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = instance = this;

        // Before any page, ManageActivity or Config reads web_url
        restoreSetPrefs(this);
        dotS = "red";
        path = "/storage";
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        siren = new Siren();
        siren.init();

        setContentView(R.layout.start);
        pageButton(R.id.btnMain, "MAIN");
        pageButton(R.id.btnSecure, "SECURE");
        pageButton(R.id.btnMedia, "MEDIA");
        pageButton(R.id.btnNotify, "NOTIFY");
        pageButton(R.id.btnManage, "MANAGE");
        pageButton(R.id.btnSet, "SET");

        linReceiver = new LinReceiver();
        ContextCompat.registerReceiver(this, linReceiver, new IntentFilter(LIN_RECV), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter linkFilter = new IntentFilter("systemtoast");
        linkFilter.addAction("UpdateRemote");
        linkFilter.addAction(OurBoardService.ACTION_CUSTOM_BROADCAST);
        linkReceiver = new LinkReceiver();
        ContextCompat.registerReceiver(this, linkReceiver, linkFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mManager = new LinphoneMiniManager(this);
        ContextCompat.startForegroundService(this, new Intent(this, OurBoardService.class));
        startService(new Intent(this, YourService.class));
        startService(new Intent(this, RelayService.class));
        NetworkService.startNetworkService(this);

        // The fetched warning is spoken once the speech engine is ready: when the fetch ends, or
        // when the engine reports after it (speak drops text before that).
        warnTask = new WarnTask() {
            @Override
            protected void onPostExecute(Void result) {
                if (warning) {
                    talker.speak(WarnTask.warn, true);
                }
            }
        };
        talker = new MyTtsTalker(this) {
            @Override
            public void onInit(int initStatus) {
                super.onInit(initStatus);
                if (warning && warnTask.getStatus() == AsyncTask.Status.FINISHED) {
                    speak(WarnTask.warn, true);
                }
            }
        };
        warnTask.execute();

        // Can block for about 20 s
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("NN: Page--", "backend " + PageConnection.checkPageConnection(LinphoneMiniActivity.this));
            }
        }).start();

        // The cloud link runs only when its server is set
        String server_ip = restorePrefs("SERVER_IP");
        String server_port = restorePrefs("SERVER_PORT");
        if (server_ip != null && server_port != null) {
            socketThread = new ClientSocketThread(server_ip, server_port, restorePrefs("READER_ID"), "");
            socketThread.setContext(this);
            socketThread.start();
        }

        PhoneInfo.restoreActPrefs();
        showPage(PhoneInfo.act);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPanel()) {
            startSleepMode();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A call that rang while another screen was in front: MAIN is resumed and listens now
        if (incCall) {
            incCall = false;
            if (LinphoneMiniManager.mLinphoneCore.getCurrentCall() != null) {
                sendBroadcast(new Intent(MainFrag.MAIN_RECV).putExtra("COMMAND", "INC_CALL"));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPanel()) {
            stopSleepMode();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(linReceiver);
        unregisterReceiver(linkReceiver);
        talker.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isPanel()) {
            startSleepMode();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pageButton(int id, final String act) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(act);
            }
        });
    }

    /**
     * Shows the page that an ACT value names; PANEL or anything else leaves the base screen.
     */
    private void showPage(String act) {
        switch (act) {
            case "MAIN":
                showFrag(new MainFrag(), act);
                break;
            case "SECURE":
                showFrag(new SecureFragment(), act);
                break;
            case "MEDIA":
                showFrag(new MediaFragment(), act);
                break;
            case "NOTIFY":
                showFrag(new NotifyFragment(), act);
                break;
            case "MANAGE":
                stopSleepMode();
                startActivity(new Intent(this, ManageActivity.class));
                break;
            case "SET":
                stopSleepMode();
                startActivity(new Intent(this, SetActivity.class));
                break;
            default:
                break;
        }
    }

    private void showFrag(Fragment fragment, String tag) {
        stopSleepMode();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Removes the page with this tag and shows PANEL. Done at once, because the pages cancel the
     * idle timer in onPause and the PANEL timer starts after that.
     */
    private void backToPanel(String tag) {
        Fragment page = getSupportFragmentManager().findFragmentByTag(tag);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
        }
        if (isPanel() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            startSleepMode();
        }
    }

    private boolean isPanel() {
        return getSupportFragmentManager().findFragmentById(R.id.frameContainer) == null;
    }

    public class LinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("COMMAND");
            Log.i("LIN_RECV--", "launcher** " + command);
            if (command == null) {
                return;
            }
            switch (command) {
                case "REV_SIP":
                    backToPanel("MAIN");
                    break;
                case "REV_SEC":
                    backToPanel("SECURE");
                    break;
                case "REV_MEDIA":
                    backToPanel("MEDIA");
                    break;
                case "REV_NOTIFY":
                    backToPanel("NOTIFY");
                    break;
                case "REV_MANAGE":
                    backToPanel("MANAGE");
                    break;
                case "REV_CALL":
                    // A page removes its own call panels on END_CALL; these are left over PANEL
                    // when the page was left during the call. Behind another screen they stay.
                    if (isPanel() && !getSupportFragmentManager().isStateSaved()) {
                        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        startSleepMode();
                    }
                    break;
                case "INC_CALL":
                    // No page shows the call on PANEL: MAIN takes it once resumed. Behind the
                    // sleep screen or the settings the launcher comes to the front first.
                    if (isPanel()) {
                        showPage("MAIN");
                        getSupportFragmentManager().executePendingTransactions();
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            sendBroadcast(new Intent(MainFrag.MAIN_RECV).putExtra("COMMAND", "INC_CALL"));
                        } else {
                            incCall = true;
                            startActivity(new Intent(LinphoneMiniActivity.this, LinphoneMiniActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                    }
                    break;
                case "START_SET":
                    showPage("SET");
                    break;
                case "START_SOS":
                    showPage("SECURE");
                    break;
                case "SET_ERR":
                    if (!isSec) {
                        isSec = true;
                        LinphoneMiniManager.isInvade = true;
                        storeActPrefs("SECURE");
                        showPage("SECURE");
                    }
                    break;
                case "RELEASE":
                    LinphoneMiniManager.isSos = false;
                    if (sosH != null) {
                        sosH.removeCallbacks(sosRunnable);
                        sosH = null;
                    }
                    if (sound_sos != null) {
                        sound_sos.stop();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Broadcasts of the cloud link, SecureFragment's relay changes and OurBoardService.
     */
    public class LinkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("systemtoast".equals(action)) {
                Toast.makeText(LinphoneMiniActivity.this, intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
            } else if ("UpdateRemote".equals(action)) {
                if (socketThread != null) {
                    socketThread.sendwhatget(intent.getStringExtra("msg"));
                }
            } else {
                Log.i("BOARD--", "" + intent.getStringExtra("message"));
            }
        }
    }

    // Idle time on PANEL as on the pages: 30 s with no call shows the sleep screen
    private void startSleepMode() {
        stopSleepMode();

        sleep_handler = new Handler();

        sleep_runnable = new Runnable() {
            @Override
            public void run() {
                if (sleep_handler != null) {
                    sleep_handler.removeCallbacks(this);
                    sleep_handler = null;
                    if (LinphoneMiniManager.mLinphoneCore == null
                            || LinphoneMiniManager.mLinphoneCore.getCurrentCall() == null) {
                        startActivity(new Intent(LinphoneMiniActivity.this, SleepActivity.class));
                    }
                }
            }
        };

        sleep_handler.postDelayed(sleep_runnable, 30000);
    }

    private void stopSleepMode() {
        if (sleep_handler != null) {
            sleep_handler.removeCallbacks(sleep_runnable);
            sleep_handler = null;
        }
    }

    /**
     * The account fields as MainFrag restores them (only when USER, DOMAIN, PWD and URL are all
     * set), then the launcher's own settings with their defaults.
     */
    static void restoreSetPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        String pref_user = settings.getString("USER", "");
        String pref_domain = settings.getString("DOMAIN", "");
        String pref_pwd = settings.getString("PWD", "");
        String pref_url = settings.getString("URL", "");
        if (!(pref_user.equals("") || pref_domain.equals("") || pref_pwd.equals("") || pref_url.equals(""))) {
            acnt = pref_user;
            domain = pref_domain;
            password = pref_pwd;
            web_url = pref_url;
            manage_num = settings.getString("NUM", "");
            resId = settings.getString("RES", "");
        }

        nonc = settings.getString("NONC", "false");
        String port = settings.getString("CKS_PORT", "");
        cks_port = port.equals("") ? 9004 : Integer.parseInt(port);
        // "name&webcam_sn" for each of SecureFragment's four camera buttons (MediaFragment reads
        // the first); an unset one is "cam0N&0"
        String cam = settings.getString("CAM", "");
        String[] cams = cam.equals("") ? new String[0] : cam.split(",");
        camAry = new String[4];
        for (int i = 0; i < camAry.length; i++) {
            camAry[i] = i < cams.length ? cams[i] : "cam0" + (i + 1) + "&0";
        }
        String pts = settings.getString("PTS", "");
        ptsAry = pts.equals("") ? null : pts.split(",");
        vid_source = settings.getString("SET_VID_IP", "");
    }

    private String restorePrefs(String key) {
        String value = null;
        SharedPreferences settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if (!settings.getString(key, "").equals("")) {
            value = settings.getString(key, "");
        }
        return value;
    }

    private void storeActPrefs(String act) {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString("ACT", act).commit();
    }
}
