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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obmeNex.Http_Post;
import com.obmeNex.LinphoneMiniActivity;
import com.obmeNex.LinphoneMiniManager;
import com.obmeNex.OnSwipeTouchListener;
import com.obmeNex.PanelCallFragment;
import com.obmeNex.PanelVideoFragment;
import com.brirolor.board.rs485.RS485Manager;
import com.obmeNex.tool.RelayService;
import com.sipCall.tpx910A.R;
import com.brirolor.board.client.BoardClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public class SecureFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener{
    private static Fragment FRAG;
    public static final String LIN_RECV = "LIN";
    public static final String SEC_RECV = "SEC_RECV";
    private static LayoutInflater inflater;
    private int cam_c;
    public String vid_url = LinphoneMiniActivity.web_url + "/index/backend/webVid.php";
    private static View tmpView = null;
    private static MediaPlayer sound_on, sound_err, sound_invade;
    private static int REQUEST_CODE = 0;
    private static RelativeLayout root;
    private TextView input_1, input_2, input_3, input_4;
    private String release_sos;
    private static Boolean key_sos;
    private static Dialog notidialog;
    private Dialog warndialog, setdialog, dialog;
    private static Boolean isDia = false;
    private static WebView sec_web = null, vid_web;
    private static ImageView setBtn;
    private BroadcastReceiver linReceiver2, secReceiver;
    private TimerTask timerTask;
    private Timer timer;
    private static int sos_clicked;
    private static final int TIMEOUT = 5;
    private Handler delay_handler;
    private Runnable delay_runnable;
    private CoreListenerStub mCoreListener;
    private static Handler invadeH;
    private static Runnable invadeRunnable;

    private TextView[] pts = new TextView[8];
    private TextView[] camTxt = new TextView[4];
    private Button[] camBtn = new Button[4];
    private ImageButton[] mrelay = new ImageButton[12];
    private int[] alarm_state = new int[8];

    String webcam_sn = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Log.i("SEC_FRAG-- ", "onCreate");
        setRetainInstance(false);
        FRAG = this;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        delay_handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.sec_box, container, false);
        view.setClickable(true);
        storePrefs("INTENT_FRAG", SEC_RECV);
        Log.i("SEC_FRAG-- ", "onCreate");

        LinphoneMiniActivity.isSec = true;

        vid_web = (WebView) view.findViewById(R.id.vidWeb);
        storePrefs("SEC_SLEEP", null);
        ButterKnife.bind(view);

        root = (RelativeLayout) view.findViewById(R.id.relative_root);
        if (sec_web == null) {
            sec_web = new WebView(getContext());
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    0

            );
            webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sec_web.setLayoutParams(webViewParams);
            sec_web.setVisibility(View.INVISIBLE);
            root.addView(sec_web, -1);
        }

        view.findViewById(R.id.sosBtn).setOnLongClickListener(this);

        view.findViewById(R.id.sosBtn).setOnClickListener(sosOnClickListener);


        setBtn = (ImageView) view.findViewById(R.id.setBtn);
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSleepMode();
                Long tsLong = System.currentTimeMillis() / 1000;
                String ts = tsLong.toString();
                if (LinphoneMiniActivity.isSetOn) {
                    LinphoneMiniActivity.isSetOn = false;
                    setDia(0);
                    setBtn.setImageResource(R.drawable.set_off_bg);
                    sound_err = MediaPlayer.create(getContext(), R.raw.set_off);
                    sound_err.start();
                    sound_err.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    if (LinphoneMiniManager.isInvade) {
                        if (invadeH != null) {
                            invadeH.removeCallbacks(invadeRunnable);
                            invadeH = null;
                        }
                        if (sound_invade != null) {
                            sound_invade.stop();
                        }
                        LinphoneMiniActivity.siren.setSirenStatus(false);
                        LinphoneMiniManager.isInvade = false;
                    }
                    RelayService.castMsg("SET_OFF_" + ts);
                } else {
                    LinphoneMiniActivity.isSetOn = true;
                    setBtn.setImageResource(R.drawable.set_on_bg);
                    checkState();
                    if (LinphoneMiniActivity.isSetOn) { // checkState may have refused
                        RelayService.castMsg("SET_ON_" + ts);
                    }
                }
            }
        });

        camTxt[0] = (TextView) view.findViewById(R.id.camTxt01);
        camTxt[1] = (TextView) view.findViewById(R.id.camTxt02);
        camTxt[2] = (TextView) view.findViewById(R.id.camTxt03);
        camTxt[3] = (TextView) view.findViewById(R.id.camTxt04);
        camBtn[0] = (Button) view.findViewById(R.id.cam01Btn);
        camBtn[1] = (Button) view.findViewById(R.id.cam02Btn);
        camBtn[2] = (Button) view.findViewById(R.id.cam03Btn);
        camBtn[3] = (Button) view.findViewById(R.id.cam04Btn);

        pts[0] = (TextView) view.findViewById(R.id.pt01);
        pts[1] = (TextView) view.findViewById(R.id.pt02);
        pts[2] = (TextView) view.findViewById(R.id.pt03);
        pts[3] = (TextView) view.findViewById(R.id.pt04);
        pts[4] = (TextView) view.findViewById(R.id.pt05);
        pts[5] = (TextView) view.findViewById(R.id.pt06);
        pts[6] = (TextView) view.findViewById(R.id.pt07);
        pts[7] = (TextView) view.findViewById(R.id.pt08);

        mrelay[0] = (ImageButton) view.findViewById(R.id.lgt01);
        mrelay[1] = (ImageButton) view.findViewById(R.id.lgt02);
        mrelay[2] = (ImageButton) view.findViewById(R.id.lgt03);
        mrelay[3] = (ImageButton) view.findViewById(R.id.lgt04);
        mrelay[4] = (ImageButton) view.findViewById(R.id.lgt05);
        mrelay[5] = (ImageButton) view.findViewById(R.id.lgt06);
        mrelay[6] = (ImageButton) view.findViewById(R.id.lgt07);
        mrelay[7] = (ImageButton) view.findViewById(R.id.lgt08);
        mrelay[8] = (ImageButton) view.findViewById(R.id.lgt09);
        mrelay[9] = (ImageButton) view.findViewById(R.id.lgt10);
        mrelay[10] = (ImageButton) view.findViewById(R.id.lgt11);
        mrelay[11] = (ImageButton) view.findViewById(R.id.lgt12);

        for (int i = 0; i < 3; i++) {
            Map<Byte, Integer> data = BoardClient.getInstance().getLine8Status();
            byte line = (byte) (i + 1);
            Log.i("msg", "line Status**" + line + ":" + String.valueOf(data.get(line)));
            int color = Color.parseColor("#29abe2");
            int source = 0;
            if (data.get(line) != null) {
                if (data.get(line) == 0) {
                    source = R.drawable.err_box220;
                    color = Color.parseColor("#FFFFFF");
                } else {
                    source = R.drawable.acc_box220;
                    color = Color.parseColor("#FFFFFF");
                }

            } else {
                source = R.drawable.pt_box220;
                color = Color.parseColor("#FFFFFF");
            }

            if (source != 0) {
                pts[i].setBackgroundResource(source);
                pts[i].setTextColor(color);
            }
        }

        // Lines 4-8 are inverted, except line 7
        for (int i = 3; i < 8; i++) {
            Map<Byte, Integer> data = BoardClient.getInstance().getLine8Status();
            byte line = (byte) (i + 1);
            Log.i("msg", "line Status**" + line + ":" + String.valueOf(data.get(line)));
            int color = Color.parseColor("#29abe2");
            int source = 0;
            if (data.get(line) != null) {
                if (i == 6) {
                    if (data.get(line) == 0) {
                        source = R.drawable.err_box220;
                        color = Color.parseColor("#FFFFFF");
                    } else {
                        source = R.drawable.acc_box220;
                        color = Color.parseColor("#FFFFFF");
                    }
                } else {
                    if (data.get(line) == 0) {
                        source = R.drawable.acc_box220;
                        color = Color.parseColor("#FFFFFF");
                    } else {
                        source = R.drawable.err_box220;
                        color = Color.parseColor("#FFFFFF");
                    }
                }


            } else {
                source = R.drawable.pt_box220;
                color = Color.parseColor("#FFFFFF");
            }

            if (source != 0) {
                pts[i].setBackgroundResource(source);
                pts[i].setTextColor(color);
            }
        }

        for (int i = 0; i < 8; i++) {
            Map<Byte, Integer> data = BoardClient.getInstance().getLine8Status();
            byte line = (byte) (i + 1);
            Log.i("msg", "line Status~~" + line + ":" + String.valueOf(data.get(line)));
        }

        for (int cnt = 0; cnt < 4; cnt++) {
            final int finalCnt = cnt;
            camBtn[cnt].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] tmpstrarr = LinphoneMiniActivity.camAry[finalCnt].split("&");
                    webcam_sn = tmpstrarr[1];
                    Message msg = new Message();
                    msg.what = 13;
                    secHandler.sendMessage(msg);

                }
            });
        }

        if (LinphoneMiniActivity.isSetOn) {
            setBtn.setImageResource(R.drawable.set_on_bg);
            if(LinphoneMiniManager.isInvade){
                if(sound_invade!=null){
                    if(!sound_invade.isPlaying()){
                        invadeDia(1);
                    }
                }else{
                    invadeDia(1);
                }

            }else{
                startCheckState();
            }
        } else {
            setBtn.setImageResource(R.drawable.set_off_bg);
        }

        for (int cnt = 0; cnt < 12; cnt++) {
            if (cnt == 0) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt01) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 1) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt02) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 2) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt03) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 3) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt04) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 4) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt05) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 5) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt06) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 6) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt07) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 7) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt08) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }

            if (cnt == 8) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt09) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }

            if (cnt == 9) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt10) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }

            if (cnt == 10) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt11) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
            if (cnt == 11) {
                int source;
                int state;
                if (LinphoneMiniActivity.swt12) {
                    state = 1;
                    source = R.drawable.lgt00t_bg;
                } else {
                    state = 0;
                    source = R.drawable.lgt00f_bg;
                }
                setState(state, cnt, source, mrelay[cnt]);
            }
        }

        mrelay[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt01 == false) {
                    LinphoneMiniActivity.swt01 = true;
                    startSleepMode();
                    mrelay[0].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b001FF01$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0010001$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt01 = false;
                    startSleepMode();
                    mrelay[0].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0010001$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b001FF01$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt02 == false) {
                    LinphoneMiniActivity.swt02 = true;
                    startSleepMode();
                    mrelay[1].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b001FF02$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0010002$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt02 = false;
                    startSleepMode();
                    mrelay[1].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0010002$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b001FF02$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt03 == false) {
                    LinphoneMiniActivity.swt03 = true;
                    startSleepMode();
                    mrelay[2].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b001FF03$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0010003$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt03 = false;
                    startSleepMode();
                    mrelay[2].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0010003$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b001FF03$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt04 == false) {
                    LinphoneMiniActivity.swt04 = true;
                    startSleepMode();
                    mrelay[3].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b001FF04$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0010004$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt04 = false;
                    startSleepMode();
                    mrelay[3].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0010004$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b001FF04$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt05 == false) {
                    LinphoneMiniActivity.swt05 = true;
                    startSleepMode();
                    mrelay[4].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b002FF01$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0020001$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt05 = false;
                    startSleepMode();
                    mrelay[4].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0020001$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b002FF01$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt06 == false) {
                    LinphoneMiniActivity.swt06 = true;
                    startSleepMode();
                    mrelay[5].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b002FF02$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0020002$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt06 = false;
                    startSleepMode();
                    mrelay[5].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0020002$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b002FF02$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt07 == false) {
                    LinphoneMiniActivity.swt07 = true;
                    startSleepMode();
                    mrelay[6].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b002FF03$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0020003$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt07 = false;
                    startSleepMode();
                    mrelay[6].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0020003$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b002FF03$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt08 == false) {
                    LinphoneMiniActivity.swt08 = true;
                    startSleepMode();
                    mrelay[7].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b002FF04$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0020004$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt08 = false;
                    startSleepMode();
                    mrelay[7].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0020004$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b002FF04$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt09 == false) {
                    LinphoneMiniActivity.swt09 = true;
                    startSleepMode();
                    mrelay[8].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b003FF01$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0030001$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt09 = false;
                    startSleepMode();
                    mrelay[8].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0030001$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b003FF01$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt10 == false) {
                    LinphoneMiniActivity.swt10 = true;
                    startSleepMode();
                    mrelay[9].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b003FF02$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0030002$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt10 = false;
                    startSleepMode();
                    mrelay[9].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0030002$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b003FF02$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt11 == false) {
                    LinphoneMiniActivity.swt11 = true;
                    startSleepMode();
                    mrelay[10].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b003FF03$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0030003$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt11 = false;
                    startSleepMode();
                    mrelay[10].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0030003$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b003FF03$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });
        mrelay[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LinphoneMiniActivity.swt12 == false) {
                    LinphoneMiniActivity.swt12 = true;
                    startSleepMode();
                    mrelay[11].setImageResource(R.drawable.lgt00t_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b003FF04$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b0030004$".getBytes());
                    }
                } else {
                    LinphoneMiniActivity.swt12 = false;
                    startSleepMode();
                    mrelay[11].setImageResource(R.drawable.lgt00f_bg);
                    if (LinphoneMiniActivity.nonc.equals("false")) {
                        RS485Manager.getInstance().sendMsg("#b0030004$".getBytes());
                    } else if (LinphoneMiniActivity.nonc.equals("true")) {
                        RS485Manager.getInstance().sendMsg("#b003FF04$".getBytes());
                    }
                }
                pushmag("UpdateRemote", "UpdateRemote");

            }
        });

        mCoreListener = new CoreListenerStub() {

            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
            }

            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                Message msg = new Message();
                if (state == Call.State.IncomingReceived) {
                    Log.i("SEC_FRAG-- ", "INC_CALL");
                    msg.what = 1;
                    secHandler.sendMessage(msg);
                }
                if (state == Call.State.StreamsRunning) {
                    msg.what = 2;
                    secHandler.sendMessage(msg);
                }
                if (state.equals(Call.State.OutgoingProgress)) {
                }
                if (state == Call.State.End || state == Call.State.Released) {
                    msg.what = 0;
                    secHandler.sendMessage(msg);
                }
            }

        };

        View v = view.findViewById(R.id.relative_root);
        v.setOnTouchListener(new OnSwipeTouchListener(getContext()) {

            public void onSwipeLeft() {
                Log.i("NN: Main--", "onSwipe Web_Connection OK");

                if (isOnline(getContext())) {

                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                        Log.i("NN: Main--", "End");

                        storeActPrefs("PANEL");
                        sendCast(LIN_RECV, "COMMAND", "REV_SEC");
                    }
                } else {
                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                        Log.i("NN: Main--", "End");

                        storeActPrefs("PANEL");
                        sendCast(LIN_RECV, "COMMAND", "REV_SEC");
                    }
                }


            }

            public void onSwipeRight() {
                if (isOnline(getContext())) {
                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                        Log.i("NN: Main--", "End");

                        storeActPrefs("PANEL");
                        sendCast(LIN_RECV, "COMMAND", "REV_SEC");
                    }
                } else {
                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                        Log.i("NN: Main--", "End");

                        storeActPrefs("PANEL");
                        sendCast(LIN_RECV, "COMMAND", "REV_SEC");
                    }
                }


            }
        });

        if (LinphoneMiniActivity.camAry != null) {
            for (int cnt = 0; cnt < LinphoneMiniActivity.camAry.length; cnt++) {
                String[] tmpstrarr = LinphoneMiniActivity.camAry[cnt].split("&");
                Log.i("msgmsg", tmpstrarr[0]);

                camTxt[cnt].setText(tmpstrarr[0]);
                if (cnt == 0) {
                    webcam_sn = tmpstrarr[1];
                }
            }
        }

        if (LinphoneMiniActivity.ptsAry != null) {
            Message ptsMsg = new Message();
            ptsMsg.what = 11;
            Bundle msgBundle = new Bundle();
            msgBundle.putStringArray("ARY", LinphoneMiniActivity.ptsAry);
            ptsMsg.setData(msgBundle);
            secHandler.sendMessage(ptsMsg);
        }

        Message vidMsg = new Message();
        vidMsg.what = 47;
        secHandler.sendMessage(vidMsg);
        Message webMsg = new Message();
        webMsg.what = 37;
        secHandler.sendMessage(webMsg);

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LinphoneMiniActivity.swt01 == true) {
                            mrelay[0].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[0].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt02 == true) {
                            mrelay[1].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[1].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt03 == true) {
                            mrelay[2].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[2].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt04 == true) {
                            mrelay[3].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[3].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt05 == true) {
                            mrelay[4].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[4].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt06 == true) {
                            mrelay[5].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[5].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt07 == true) {
                            mrelay[6].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[6].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt08 == true) {
                            mrelay[7].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[7].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt09 == true) {
                            mrelay[8].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[8].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt10 == true) {
                            mrelay[9].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[9].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt11 == true) {
                            mrelay[10].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[10].setImageResource(R.drawable.lgt00f_bg);
                        }
                        if (LinphoneMiniActivity.swt12 == true) {
                            mrelay[11].setImageResource(R.drawable.lgt00t_bg);
                        } else {
                            mrelay[11].setImageResource(R.drawable.lgt00f_bg);
                        }
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1 * 1000);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ON_SAVE_INS_STATE-- ", "START_MAIN_FRAG*");
        outState.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        storePrefs("INTENT_FRAG", SEC_RECV);
        if (LinphoneMiniActivity.am != null) {
            LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
            Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
            if (if_open) {
                LinphoneMiniActivity.am.setSpeakerphoneOn(false);
            }
        }
        IntentFilter filter = new IntentFilter(SEC_RECV);
        ContextCompat.registerReceiver(getContext(), mInputReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter extFilter = new IntentFilter("android.intent.action.ExtInput");
        getContext().registerReceiver(mInputReceiver, extFilter);

        IntentFilter intentFilter = new IntentFilter(LIN_RECV);
        linReceiver2 = new LinReceiver();
        ContextCompat.registerReceiver(getContext(), linReceiver2, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilter2 = new IntentFilter(SEC_RECV);
        secReceiver = new SecReceiver();
        ContextCompat.registerReceiver(getContext(), secReceiver, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        storeActPrefs("SECURE");
        storePrefs("SERV_INTENT", SEC_RECV);

        vid_web = (WebView) getView().findViewById(R.id.vidWeb);

        Message vidMsg = new Message();
        vidMsg.what = 47;
        secHandler.sendMessage(vidMsg);

        if (LinphoneMiniManager.isSos) {
            if (notidialog != null) {
                if (!notidialog.isShowing()) {

                    showDialog();
                }
            } else {

                showDialog();
            }
        }
        if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
            startSleepMode();
        } else {
            if (LinphoneMiniActivity.sleep_handler != null) {
                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                LinphoneMiniActivity.sleep_handler = null;
            }

            if(LinphoneMiniManager.isInvade){
                invadeDialog(11);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mInputReceiver);
        getContext().unregisterReceiver(linReceiver2);
        getContext().unregisterReceiver(secReceiver);
        linReceiver2 = null;
        Log.i("SEC_FRAG-- ", "onPause**");
        storePrefs("INTENT", SEC_RECV);
        storePrefs("SERV_INTENT", LIN_RECV);
        LinphoneMiniActivity.isSec = false;

        if (LinphoneMiniActivity.sleep_handler != null) {
            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
            LinphoneMiniActivity.sleep_handler = null;
        }

        if (sec_web != null) {
            sec_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            sec_web.clearHistory();
            root.removeView(sec_web);
            sec_web.destroy();
            sec_web = null;
        }

        if (vid_web != null) {
            vid_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            vid_web.clearHistory();
            vid_web = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (sec_web != null) {
            sec_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            sec_web.clearHistory();
            root.removeView(sec_web);
            sec_web.destroy();
            sec_web = null;
        }

        if (vid_web != null) {
            vid_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            vid_web.clearHistory();
            vid_web = null;
        }
        super.onDestroy();
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void startCheckState(){
        int cks = 0;
        for (int i = 0; i < 3; i++) {
            Map<Byte, Integer> data = BoardClient.getInstance().getLine8Status();
            byte line = (byte) (i + 1);
            Log.i("msg", "line Status" + line + ":" + String.valueOf(data.get(line)));

            if (data.get(line) != null) {
                if (data.get(line) == 0) {
                    cks++;
                }
            } else {
                cks++;
            }
        }

        if (cks > 0 ) {
            if(!LinphoneMiniManager.isInvade){
                invadeDia(cks);
            }

        }

    }

    private void checkState() {
        int cks = 0;
        for (int i = 0; i < 3; i++) {
            Map<Byte, Integer> data = BoardClient.getInstance().getLine8Status();
            byte line = (byte) (i + 1);
            Log.i("msg", "line Status" + line + ":" + String.valueOf(data.get(line)));

            if (data.get(line) != null) {
                if (data.get(line) == 0) {
                    cks++;
                }
            } else {
                cks++;
            }
        }

        stateDia(cks);
    }

    private void stateDia(int cks) {
        if (cks > 0) { // ERROR
            LinphoneMiniActivity.isSetOn = false;
            setDia(7);
            setBtn.setImageResource(R.drawable.set_off_bg);
            sound_err = MediaPlayer.create(getContext(), R.raw.set_err);
            sound_err.start();
            sound_err.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } else {
            LinphoneMiniActivity.isSetOn = true;
            setDia(1);
            sound_on = MediaPlayer.create(getContext(), R.raw.set_on);
            sound_on.start();
            sound_on.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            setBtn.setImageResource(R.drawable.set_on_bg);
        }

    }

    private void invadeDia(int cks) {
        if (cks > 0) {
            LinphoneMiniManager.isInvade = true;
            invadeDialog(11);
            LinphoneMiniManager.mLinphoneCore.terminateAllCalls(); // as RelayService's intrusion
            if (LinphoneMiniActivity.getCtx() != null) {
                sound_invade = MediaPlayer.create(LinphoneMiniActivity.getCtx(), R.raw.set_invade);
                sound_invade.setLooping(true);
                sound_invade.start();
                LinphoneMiniActivity.siren.setSirenStatus(true);
                invadeH = new Handler();
                invadeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.i("CLOSE_SOS--", "SOS_OFF");
                        if (sound_invade != null) {
                            sound_invade.stop();
                        }
                        LinphoneMiniActivity.siren.setSirenStatus(false);
                        LinphoneMiniManager.isInvade = false;
                        startSleepMode();
                    }
                };
                invadeH.postDelayed(invadeRunnable, 60 * 1000);
                LinphoneMiniManager.isInvade = true;

            }
        }
    }

    private final BroadcastReceiver mInputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("COMMAND");
            String name = intent.getStringExtra("name");
            int state = intent.getIntExtra("state", 0);
            Log.i("msg", "onRecover" + name);
            if (SEC_RECV.equals(intent.getAction()) && command != null && command.length() > 0 && command != "") {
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
                if (command.equals("SLEEP_MODE")) {
                    startSleepMode();
                }
            }
        }
    };

    private void sendMsg(String tag, String flag, String token) {
        if (LinphoneMiniActivity.getCtx() != null) {
            Intent intent = new Intent(tag);
            intent.putExtra(flag, token);
            LinphoneMiniActivity.getCtx().sendBroadcast(intent);
        }
    }


    View.OnClickListener sosOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            {
                Log.i("SOS_BTN-- ", "START**");
                sos_clicked = sos_clicked + 1;
                LinphoneMiniActivity.HP = new Http_Post();
                LinphoneMiniActivity.HP.Post("mode&sendalert,device_sn&" + LinphoneMiniActivity.manage_num + ",alertpoint&" + 0, LinphoneMiniActivity.web_url + "/api/api_tablet.php");
            }

            if (LinphoneMiniManager.isSos) { // RELEASE
                Log.i("SOS_BTN-- ", "isSos**");
                Message msg = new Message();
                msg.what = 17;
                secHandler.sendMessage(msg);
                sos_clicked = 0;
            } else { // START SOS
                Log.i("SOS_BTN-- ", "START_SOS**");
                showDialog();
                Message msg = new Message();
                msg.what = 15;
                secHandler.sendMessage(msg);


                if (LinphoneMiniActivity.getCtx() != null) {
                    LinphoneMiniActivity.sound_sos = MediaPlayer.create(LinphoneMiniActivity.getCtx(), R.raw.alarm);
                    LinphoneMiniActivity.sound_sos.setLooping(true);
                    LinphoneMiniActivity.sound_sos.start();
                    LinphoneMiniActivity.siren.setSirenStatus(true);
                    LinphoneMiniActivity.sosH = new Handler();
                    LinphoneMiniActivity.sosRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.i("CLOSE_SOS--", "SOS_OFF");
                            if (LinphoneMiniActivity.sound_sos != null) {
                                LinphoneMiniActivity.sound_sos.stop();
                            }
                            LinphoneMiniActivity.siren.setSirenStatus(false);
                            sos_clicked = 0;
                            LinphoneMiniManager.isSos = false;
                            startSleepMode();
                        }
                    };
                    LinphoneMiniActivity.sosH.postDelayed(LinphoneMiniActivity.sosRunnable, 60 * 1000);
                    LinphoneMiniManager.isSos = true;
                }
            }

        }

    };

    public Handler secHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
                if (getActivity() != null) {
                    LinphoneMiniActivity.pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    LinphoneMiniActivity.wl = LinphoneMiniActivity.pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "blk:bright");
                    LinphoneMiniActivity.wl.acquire();
                    PanelCallFragment nextFrag = new PanelCallFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.relative_root, nextFrag, "PANEL_CALL").addToBackStack(null).commit();
                }
                Log.i("SEC_H-- ", "INC_CALL**");
            }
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
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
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
                        org.linphone.mediastream.Log.i("YES REMOVED * " + "02");
                        try {
                            transaction.commitAllowingStateLoss();
                            org.linphone.mediastream.Log.i("COMMIT SUCCESS * " + "02");
                        } catch (Exception ex) {
                        }
                    }
                }
                startSleepMode();
            }
            if (msg.what == 2) {
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }
                if (getActivity() != null) {
                    PanelVideoFragment nextFrag = new PanelVideoFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.relative_root, nextFrag, "PANEL_VID").addToBackStack(null).commit();
                    LinphoneMiniActivity.am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                    if (!if_open) {
                        LinphoneMiniActivity.am.setSpeakerphoneOn(true);
                    }
                }
            }

            if (msg.what == 3) {
                Log.i("msgmsg","in 3");
                final TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                final ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);
                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.yellow48);
            }

            if (msg.what == 4) {
                Log.i("msgmsg","in 4");
                final TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                final ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);
                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.red48);
            }

            if (msg.what == 5) {
                Log.i("msgmsg","in 5");
                final TextView regis_state = (TextView) getView().findViewById(R.id.regis_state);
                final ImageView regis_dot = (ImageView) getView().findViewById(R.id.state_dot);
                regis_state.setText("註冊成功");
                regis_dot.setBackgroundResource(R.drawable.green48);
            }

            if (msg.what == 7) {
                Log.i("msgmsg","in 7");
                setBtn.setImageResource(R.drawable.set_on_bg);
            }

            if (msg.what == 21) {
                Log.i("msgmsg","in 21");
                if (LinphoneMiniManager.isInvade) {
                    if (invadeH != null) {
                        invadeH.removeCallbacks(invadeRunnable);
                        invadeH = null;
                    }
                    if (sound_invade != null) {
                        sound_invade.stop();
                    }
                    LinphoneMiniActivity.siren.setSirenStatus(false);
                    LinphoneMiniManager.isInvade = false;
                }

                setBtn.setImageResource(R.drawable.set_off_bg);
            }

            if (msg.what == 11) {
                Log.i("msgmsg","in 11");
                String[] ary = msg.getData().getStringArray("ARY");
                for (int cnt = 0; cnt < ary.length; cnt++) {
                    if (pts[cnt] != null) {
                        pts[cnt].setText(ary[cnt]);
                    }
                }
            }



            if (msg.what == 13) {
                Log.i("msgmsg","in 13");
                if (vid_web != null) {
                    WebSettings webSettings = vid_web.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                    }

                    vid_web.addJavascriptInterface(new WebAppInterface(LinphoneMiniActivity.ctx), "Android");
                    vid_web.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            Log.i("WEB_VID-- ", "onPage**");
                            Log.i("msgmsg", "javascript:sendVidSource('" + LinphoneMiniActivity.web_url + "/api/api_tablet.php?webcam_sn=" + webcam_sn + "')");
                            final String vid_act = "javascript:sendVidSource('" + LinphoneMiniActivity.web_url + "/api/api_tablet.php?webcam_sn=" + webcam_sn + "')";
                            if (vid_web != null) {
                                vid_web.loadUrl(vid_act);
                            }
                        }

                    });
                    vid_web.setWebChromeClient(new WebChromeClient());
                    vid_web.loadUrl(LinphoneMiniActivity.web_url + "/webVid.php");
                    vid_web.resumeTimers();

                }
            }

            if (msg.what == 15) {
                Log.i("msgmsg","in 15");
                Log.i("SOS_15-- ", "javascript:actSos(\"" + LinphoneMiniActivity.resId + "\")");
                final String js_act = "javascript:actSos(\"" + LinphoneMiniActivity.resId + "\")";
                if (sec_web != null) {
                    sec_web.loadUrl(js_act);
                }
            }

            if (msg.what == 19) {
                Log.i("msgmsg","in 19");
                Log.i("SOS_FREE_19-- ", "javascript:releaseSos(\"" + LinphoneMiniActivity.resId + "\")");
                final String js_act = "javascript:releaseSos(\"" + LinphoneMiniActivity.resId + "\")";
                if (sec_web != null) {
                    sec_web.loadUrl(js_act);
                }
            }

            if (msg.what == 17) {
                Log.i("msgmsg","in 17");
                if (LinphoneMiniActivity.sleep_handler != null) {
                    LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                    LinphoneMiniActivity.sleep_handler = null;
                }

                warndialog = new Dialog(getContext());
                warndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                warndialog.setContentView(R.layout.warn);
                Window dialogWindow = warndialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                Button sos_cancel = warndialog.findViewById(R.id.sos_cancel);
                Button sos_submit = warndialog.findViewById(R.id.sos_submit);

                // 取消
                sos_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        warndialog.dismiss();
                    }
                });
                sos_submit.setOnClickListener(sosFreeOnClickListener);
                sosdialog(warndialog);

                warndialog.show();
            }

            if (msg.what == 23) {//SOS SETTING
                Log.i("msgmsg","in 23");
                startSleepMode();
                setdialog = new Dialog(getContext());
                setdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setdialog.setContentView(R.layout.warn);
                Window dialogWindow = setdialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                lp.width = 400;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                final TextView sos_name = setdialog.findViewById(R.id.sos_name);
                final TextView sos_txt01 = setdialog.findViewById(R.id.sos_txt01);
                final TextView sos_txt02 = setdialog.findViewById(R.id.sos_txt02);
                sos_name.setText("SOS密碼設定");
                sos_txt01.setText("請輸入目前密碼");
                sos_txt02.setText("");
                Button sos_cancel = setdialog.findViewById(R.id.sos_cancel);
                final Button sos_submit = setdialog.findViewById(R.id.sos_submit);

                // 取消
                sos_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSleepMode();
                        setdialog.dismiss();
                    }
                });
                sos_submit.setOnClickListener(new View.OnClickListener() {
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
                            String input_key = key1 + key2 + key3 + key4;

                            key_sos = restoreSosPrefs();
                            if (key_sos == true) {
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
                            } else {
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


            if (msg.what == 37) {
                Log.i("msgmsg", "in 37");
                if (sec_web != null) {
                    WebSettings webSettings = sec_web.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                    }

                    sec_web.addJavascriptInterface(new WebAppInterface(LinphoneMiniActivity.ctx), "Android");
                    sec_web.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                        }

                    });
                    sec_web.setWebChromeClient(new WebChromeClient());
                    sec_web.loadUrl(LinphoneMiniActivity.web_url);
                    sec_web.resumeTimers();
                }
            }

            if (msg.what == 47) {
                Log.i("msgmsg", "in 47");
                if (vid_web != null) {
                    WebSettings webSettings = vid_web.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                    }

                    vid_web.addJavascriptInterface(new WebAppInterface(LinphoneMiniActivity.ctx), "Android");
                    vid_web.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            Log.i("WEB_VID-- ", "onPage**");
                            final String vid_act = "javascript:sendVidSource('" + LinphoneMiniActivity.web_url + "/api/api_tablet.php?webcam_sn=" + webcam_sn + "')";
                            if (vid_web != null) {
                                vid_web.loadUrl(vid_act);
                            }
                        }

                    });
                    vid_web.setWebChromeClient(new WebChromeClient());
                    vid_web.loadUrl(LinphoneMiniActivity.web_url + "/webVid.php");
                    vid_web.resumeTimers();
                    Log.i("msgmsg", "LOAD_VID:" + LinphoneMiniActivity.web_url + "/webVid.php");
                }
            }



            if (msg.what == 131) {
                LinphoneMiniActivity.swt01 = true;
                mrelay[0].setImageResource(R.drawable.lgt00t_bg);
            }

            if (msg.what == 132) {
                LinphoneMiniActivity.swt02 = true;
                mrelay[1].setImageResource(R.drawable.lgt00t_bg);
            }

            if (msg.what == 133) {
                LinphoneMiniActivity.swt03 = true;
                mrelay[2].setImageResource(R.drawable.lgt03t_bg);
            }

            if (msg.what == 134) {
                LinphoneMiniActivity.swt04 = true;
                mrelay[3].setImageResource(R.drawable.lgt04t_bg);
            }

            if (msg.what == 135) {
                LinphoneMiniActivity.swt01 = false;
                mrelay[0].setImageResource(R.drawable.lgt01f_bg);
            }

            if (msg.what == 136) {
                LinphoneMiniActivity.swt02 = false;
                mrelay[1].setImageResource(R.drawable.lgt02f_bg);
            }

            if (msg.what == 137) {
                LinphoneMiniActivity.swt03 = false;
                mrelay[2].setImageResource(R.drawable.lgt03f_bg);
            }

            if (msg.what == 138) {
                LinphoneMiniActivity.swt04 = false;
                mrelay[3].setImageResource(R.drawable.lgt04f_bg);
            }

            super.handleMessage(msg);
        }
    };

    View.OnClickListener sosFreeOnClickListener = new View.OnClickListener() {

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
                if (key_sos == true) {
                    if (release_sos.equals(input_key)) {

                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("http://", "");
                        String cks_sign = ":";
                        if (cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            final int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, chr_index + 1 - 1);
                            Log.i("Main Release Url--", "" + cks_url);

                        }

                        {
                            Message msg = new Message();
                            msg.what = 19;
                            secHandler.sendMessage(msg);

                            String recv = restorePrefs("INTENT");
                            if (recv != null) {
                                sendMsg(recv, "COMMAND", "RELEASE");
                            }
                            if (LinphoneMiniActivity.sosH != null) {
                                LinphoneMiniActivity.sosH.removeCallbacks(LinphoneMiniActivity.sosRunnable);
                                LinphoneMiniActivity.sosH = null;
                            }
                            if (LinphoneMiniActivity.sound_sos != null) {
                                LinphoneMiniActivity.sound_sos.stop();
                            }
                            LinphoneMiniActivity.siren.setSirenStatus(false);
                            LinphoneMiniManager.isSos = false;
                            sos_clicked = 0;
                            startSleepMode();


                            String viewId = restorePrefs("SOS_VIEW");
                            if (viewId != null) {
                                root.removeView(getView().findViewById(Integer.parseInt(viewId)));
                            }

                            showToast("SOS解除");

                            warndialog.dismiss();
                        }
                    } else {
                        showToast("密碼錯誤");
                        startSleepMode();
                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");
                    }
                } else {
                    release_sos = "1234";
                    if (release_sos.equals(input_key)) {

                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("http://", "");
                        String cks_sign = ":";
                        if (cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            final int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, chr_index + 1 - 1);
                            Log.i("Main Release Url--", "" + cks_url);

                        }

                        {
                            Message msg = new Message();
                            msg.what = 19;
                            secHandler.sendMessage(msg);

                            String recv = restorePrefs("INTENT");
                            if (recv != null) {
                                sendMsg(recv, "COMMAND", "RELEASE");
                            }
                            if (LinphoneMiniActivity.sosH != null) {
                                LinphoneMiniActivity.sosH.removeCallbacks(LinphoneMiniActivity.sosRunnable);
                                LinphoneMiniActivity.sosH = null;
                            }
                            if (LinphoneMiniActivity.sound_sos != null) {
                                LinphoneMiniActivity.sound_sos.stop();
                            }
                            LinphoneMiniActivity.siren.setSirenStatus(false);
                            LinphoneMiniManager.isSos = false;
                            sos_clicked = 0;
                            startSleepMode();


                            String viewId = restorePrefs("SOS_VIEW");
                            if (viewId != null) {
                                root.removeView(getView().findViewById(Integer.parseInt(viewId)));
                            }

                            showToast("SOS解除");

                            warndialog.dismiss();
                        }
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


    public class SecReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("STATE");
            String command = intent.getStringExtra("COMMAND");
            if (state != null) {
                state.length();
            }
            if (command != null && command.length() > 0 && command != "") {
                if (command.equals("START_SOS")) {
                    Message msg = new Message();
                    msg.what = 15;
                    secHandler.sendMessage(msg);

                }

                if (command.equals("FREE_SOS")) {
                    Message msg = new Message();
                    msg.what = 19;
                    secHandler.sendMessage(msg);
                }

                if (command.equals("INC_CALL")) {
                    Log.i("SEC_FRAG-- ", "INC_CALL");
                    Message msg = new Message();
                    msg.what = 1;
                    secHandler.sendMessage(msg);
                }

                if (command.equals("STREAM")) {
                    Log.i("SEC_FRAG-- ", "STREAM");
                    Message msg = new Message();
                    msg.what = 2;
                    secHandler.sendMessage(msg);
                }

                if (command.equals("END_CALL")) {
                    Log.i("SEC_FRAG-- ", "END_CALL");
                    Message msg = new Message();
                    msg.what = 0;
                    secHandler.sendMessage(msg);
                }

                if (command.equals("SET_ON")) {
                    Log.i("SEC_FRAG-- ", "SET_ON");
                    Message msg = new Message();
                    msg.what = 7;
                    secHandler.sendMessage(msg);
                }

                if (command.equals("SET_OFF")) {
                    Log.i("SEC_FRAG-- ", "SET_OFF");
                    Message msg = new Message();
                    msg.what = 21;
                    secHandler.sendMessage(msg);
                }


            }

        }
    }

    public class LinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("COMMAND");
            Log.i("LIN_RECV--", "PANEL**!! " + command);

            if (command != null && command.length() > 0 && command != "") {
                if (command.equals("CHANGE")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int cks = 0;
                            for (int i = 0; i < 3; i++) {
                                Map<Byte, Integer> data = BoardClient.getInstance().getLine8Status();
                                byte line = (byte) (i + 1);
                                int color = Color.parseColor("#29abe2");
                                int source = 0;
                                if (data.get(line) != null) {
                                    if (data.get(line) == 0) {
                                        source = R.drawable.err_box220;
                                        color = Color.parseColor("#FFFFFF");
                                        cks++;
                                    } else {
                                        source = R.drawable.acc_box220;
                                        color = Color.parseColor("#FFFFFF");
                                    }

                                } else {
                                    source = R.drawable.pt_box220;
                                    color = Color.parseColor("#FFFFFF");
                                }

                                if (source != 0) {
                                    pts[i].setBackgroundResource(source);
                                    pts[i].setTextColor(color);
                                }
                            }

                            if (LinphoneMiniActivity.isSetOn && !LinphoneMiniManager.isInvade) {
                                invadeDia(cks);
                            }


                            for (int i = 3; i < 8; i++) {
                                Map<Byte, Integer> data = BoardClient.getInstance().getLine8Status();
                                byte line = (byte) (i + 1);
                                int color = Color.parseColor("#29abe2");
                                int source = 0;
                                if (data.get(line) != null) {
                                    if (i == 6) {

                                        if (data.get(line) == 0) {
                                            source = R.drawable.err_box220;
                                            color = Color.parseColor("#FFFFFF");
                                        } else {
                                            source = R.drawable.acc_box220;
                                            color = Color.parseColor("#FFFFFF");
                                        }
                                    } else {
                                        if (data.get(line) == 0) {
                                            source = R.drawable.acc_box220;
                                            color = Color.parseColor("#FFFFFF");
                                        } else {
                                            source = R.drawable.err_box220;
                                            color = Color.parseColor("#FFFFFF");
                                        }
                                    }

                                } else {
                                    source = R.drawable.pt_box220;
                                    color = Color.parseColor("#FFFFFF");
                                }

                                if (source != 0) {
                                    pts[i].setBackgroundResource(source);
                                    pts[i].setTextColor(color);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    public class MyClientTask extends AsyncTask<String, Void, Void> {

        String dstAddress;
        int dstPort;
        String response = "";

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

                client.connect(isa, 1_0000);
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

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void ptInfo(String[] ary) {
            for (int cnt = 0; cnt < ary.length; cnt++) {
                Log.i("ARY_itm" + cnt + "-- ", "**" + ary[cnt]);
            }

            Message msg = new Message();
            msg.what = 11;
            Bundle msgBundle = new Bundle();
            msgBundle.putStringArray("ARY", ary);
            msg.setData(msgBundle);
            secHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void camInfo(String[] ary) {
            for (int cnt = 0; cnt < ary.length; cnt++) {
                try {
                    JSONObject obj = new JSONObject(ary[cnt]);
                    final String name = obj.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("ARY_itm" + cnt + "-- ", "**" + ary[cnt]);
            }
        }

        @JavascriptInterface
        public void swLeave() {
            LinphoneMiniActivity.loc = true;
            LinphoneMiniActivity.warning = false;
            LinphoneMiniActivity.host_status = false;

            if (LinphoneMiniActivity.sleep_handler != null) {
                LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                LinphoneMiniActivity.sleep_handler = null;
            }

            Log.i("NN: SEC--", "End");

            storeActPrefs("PANEL");
            sendCast(LIN_RECV, "COMMAND", "REV_SEC");

        }

        @JavascriptInterface
        public String callReady() {
            return LinphoneMiniActivity.vid_source;
        }

        @JavascriptInterface
        public void lgtState(int itm, final int lgt_state) {
            Message msg = new Message();
            if (lgt_state > 0) {
                if (itm == 1) {
                    msg.what = 131;
                }

                if (itm == 2) {
                    msg.what = 132;
                }

                if (itm == 3) {
                    msg.what = 133;
                }

                if (itm == 4) {
                    msg.what = 134;
                }
                secHandler.sendMessage(msg);
            } else {
                if (itm == 1) {
                    msg.what = 135;
                }

                if (itm == 2) {
                    msg.what = 136;
                }

                if (itm == 3) {
                    msg.what = 137;
                }

                if (itm == 4) {
                    msg.what = 138;
                }
                secHandler.sendMessage(msg);
            }


        }
    }

    private void setState(int t, int cnt, int source, ImageButton relay_lgt) {
        if (t == 1) {
            relay_lgt.setImageResource(source);
        } else {
            relay_lgt.setImageResource(source);
        }
    }

    private void storeActPrefs(String n) {
        try {
            SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
            settings.edit().putString("ACT", n).commit();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private String restorePrefs(String tag) {
        try {
            SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
            if (!settings.getString(tag, "").equals("")) {
                return settings.getString(tag, "");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void storePrefs(String tag, String n) {
        try {
            SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
            settings.edit().putString(tag, n).commit();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showToast(String toast) {
        try {
            Toast.makeText(LinphoneMiniActivity.getCtx(), toast, Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public void sosdialog(Dialog dialog) {
        input_1 = dialog.findViewById(R.id.input_1); // 鍵盤輸入位置1
        input_2 = dialog.findViewById(R.id.input_2);
        input_3 = dialog.findViewById(R.id.input_3);
        input_4 = dialog.findViewById(R.id.input_4);

        Button del = dialog.findViewById(R.id.sos_del); // 刪除
        del.setOnClickListener(this);

        Button sos_zero = dialog.findViewById(R.id.sos0); // 0
        sos_zero.setOnClickListener(this);
        Button sos_ein = dialog.findViewById(R.id.sos1); // 1
        sos_ein.setOnClickListener(this);
        Button sos_two = dialog.findViewById(R.id.sos2); // 2
        sos_two.setOnClickListener(this);
        Button sos_drei = dialog.findViewById(R.id.sos3); // 3
        sos_drei.setOnClickListener(this);
        Button sos_four = dialog.findViewById(R.id.sos4); // 4
        sos_four.setOnClickListener(this);
        Button sos_five = dialog.findViewById(R.id.sos5); // 5
        sos_five.setOnClickListener(this);
        Button sos_six = dialog.findViewById(R.id.sos6); // 6
        sos_six.setOnClickListener(this);
        Button sos_seven = dialog.findViewById(R.id.sos7); // 7
        sos_seven.setOnClickListener(this);
        Button sos_acht = dialog.findViewById(R.id.sos8); // 8
        sos_acht.setOnClickListener(this);
        Button sos_neun = dialog.findViewById(R.id.sos9); // 9
        sos_neun.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        String sos_num = null;
        switch (view.getId()) {
            case R.id.sos_del:
                sos_num = "del";
                break;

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


        }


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

    private void showDialog() {
        try {
            Message msg = new Message();
            msg.what = 15;
            secHandler.sendMessage(msg);

            if (LinphoneMiniActivity.getCtx() != null) {
                inflater = LayoutInflater.from(LinphoneMiniActivity.getCtx());
                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.notify, null, false);
                final int viewId = ViewCompat.generateViewId();
                layout.setId(viewId);
                storePrefs("SOS_VIEW", String.valueOf(viewId));
                root.addView(layout);

                if (root != null) {
                    final View diaView = root.findViewById(viewId);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diaView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                    diaView.setLayoutParams(layoutParams);

                    diaView.findViewById(R.id.releaseSOSBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String recv = restorePrefs("INTENT");
                            if (recv != null) {
                                Log.i("RECV--", "** " + recv);
                                sendMsg(recv, "COMMAND", "RELEASE");
                            } else {
                                Log.i("RECV--", "EMP");
                            }
                            root.removeView(getView().findViewById(viewId));
                            if (LinphoneMiniActivity.sosH != null) {
                                LinphoneMiniActivity.sosH.removeCallbacks(LinphoneMiniActivity.sosRunnable);
                                LinphoneMiniActivity.sosH = null;
                            }
                            if (LinphoneMiniActivity.sound_sos != null) {
                                LinphoneMiniActivity.sound_sos.stop();
                            }
                            LinphoneMiniActivity.siren.setSirenStatus(false);
                            LinphoneMiniManager.isSos = false;
                            sos_clicked = 0;

                            startSleepMode();

                            sendMsg("LIN", "COMMAND", "RELEASE");

                            Message msg = new Message();
                            msg.what = 19;
                            secHandler.sendMessage(msg);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("INVADE_DOOR_ACCESS--", "Relay_OFF");
                                }
                            }, 3000);
                        }
                    });
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setDia(int mode) {
        int rect = 0;
        int str = 0;
        if (mode == 0) {
            rect = R.drawable.rect_blue;
            str = R.string.set_off;
        }

        if (mode == 7) {
            rect = R.drawable.rect_blue;
            str = R.string.set_err;
        }
        if (mode == 1) {
            rect = R.drawable.rect_red;
            str = R.string.set_on;
        }

        if (mode == 11) {
            rect = R.drawable.rect_red;
            str = R.string.set_invade;
        }


        try {

            if (LinphoneMiniActivity.getCtx() != null) {
                inflater = LayoutInflater.from(LinphoneMiniActivity.getCtx());
                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.set_dia, null, false);
                layout.setBackgroundResource(rect);


                final int viewId = ViewCompat.generateViewId();
                layout.setId(viewId);
                root.addView(layout);

                if (root != null) {
                    final View diaView = root.findViewById(viewId);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diaView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    diaView.setLayoutParams(layoutParams);

                    TextView cxtTxt = diaView.findViewById(R.id.cxtTxt);
                    cxtTxt.setText(str);
                    diaView.findViewById(R.id.releaseSetBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            root.removeView(getView().findViewById(viewId));
                        }
                    });
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void invadeDialog(int mode) {
        int rect = 0;
        int str = 0;

        if(mode ==11){
            rect = R.drawable.rect_red;
            str = R.string.set_invade;
        }
        try {
            Message msg = new Message();
            msg.what = 15;
            secHandler.sendMessage(msg);
            Handler diaH = new Handler();
            final int finalRect = rect;
            final int finalStr = str;
            Runnable diaRunnable = new Runnable() {
                @Override
                public void run() {
                    if (LinphoneMiniActivity.getCtx() != null && !isDia) {

                        inflater = LayoutInflater.from(LinphoneMiniActivity.getCtx());
                        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.set_dia, null, false);
                        layout.setBackgroundResource(finalRect);

                        final int viewId = ViewCompat.generateViewId();
                        layout.setId(viewId);
                        storePrefs("INVADE_ID", String.valueOf(viewId));
                        root.addView(layout);
                        if (root != null) {
                            final View diaView = root.findViewById(viewId);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diaView.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                            diaView.setLayoutParams(layoutParams);

                            TextView cxtTxt = diaView.findViewById(R.id.cxtTxt);
                            cxtTxt.setText(finalStr);
                            diaView.findViewById(R.id.releaseSetBtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (invadeH != null) {
                                        invadeH.removeCallbacks(invadeRunnable);
                                        invadeH = null;
                                    }
                                    if (sound_invade != null) {
                                        sound_invade.stop();
                                    }
                                    LinphoneMiniActivity.siren.setSirenStatus(false);
                                    LinphoneMiniManager.isInvade = false;
                                    isDia = false;
                                    root.removeView(root.findViewById(viewId));
                                    storePrefs("INVADE_ID",null);

                                    startSleepMode();
                                    Message msg = new Message();
                                    msg.what = 19;
                                    secHandler.sendMessage(msg);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("INVADE_DOOR_ACCESS--", "Relay_OFF");
                                        }
                                    }, 3000);
                                }
                            });
                            isDia = true;
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("INVADE_DOOR_ACCESS--", "Relay_OFF");
                            }
                        }, 3000);
                    }
                }
            };
            diaH.postDelayed(diaRunnable, 2000);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void startSleepMode() {
        if (LinphoneMiniActivity.sleep_handler != null) {
            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
            LinphoneMiniActivity.sleep_handler = null;
        }


        LinphoneMiniActivity.sleep_handler = new Handler();
        LinphoneMiniActivity.sleep_runnable = new Runnable() {
            @Override
            public void run() {
                if (LinphoneMiniActivity.sleep_handler != null) {

                    if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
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
                                sendCast(LIN_RECV, "COMMAND", "REV_SEC");

                            }
                        } else {

                            LinphoneMiniActivity.sleep_handler.removeCallbacks(this);
                            LinphoneMiniActivity.sleep_handler = null;
                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;

                            Log.i("NN: Main--", "End");

                            storeActPrefs("PANEL");
                            sendCast(LIN_RECV, "COMMAND", "REV_SEC");

                        }
                    } else {

                        if (LinphoneMiniActivity.sleep_handler != null) {
                            LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
                            LinphoneMiniActivity.sleep_handler = null;
                        }
                    }
                }
            }
        };
        LinphoneMiniActivity.sleep_handler.postDelayed(LinphoneMiniActivity.sleep_runnable, 1 * 30000);
    }

    private boolean restoreSosPrefs() {
        try {
            SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
            if (settings.getString("RELEASE", "").equals("")) {
                return false;
            }
            release_sos = settings.getString("RELEASE", "");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void storeSosPrefs() {
        SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        String key1 = input_1.getText().toString();
        String key2 = input_2.getText().toString();
        String key3 = input_3.getText().toString();
        String key4 = input_4.getText().toString();
        String input_key = key1 + key2 + key3 + key4;
        settings.edit().putString("RELEASE", input_key).commit();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {


            case R.id.sosBtn://SOS SETTING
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
                break;
        }
        return true;
    }

    private void putContent(final String[] ary) {

        delay_runnable = new Runnable() {
            @Override
            public void run() {
                Log.i("RECON_", "DO_CONNECT**");
                if (delay_handler != null) {
                    if (getView() != null) {

                        Message ptsMsg = new Message();
                        ptsMsg.what = 11;
                        Bundle msgBundle = new Bundle();
                        msgBundle.putStringArray("ARY", ary);
                        ptsMsg.setData(msgBundle);
                        secHandler.sendMessage(ptsMsg);

                        delay_handler.removeCallbacks(delay_runnable);
                    } else {
                        delay_handler.removeCallbacks(delay_runnable);
                        delay_handler.postDelayed(delay_runnable, 5 * 1000);
                    }
                }
            }
        };
        delay_handler.postDelayed(delay_runnable, 5 * 1000);
    }

    private void sendCast(String mAction, String flag, String token) {
        try {
            Intent impl_intent = new Intent(mAction);
            impl_intent.putExtra(flag, token);
            LinphoneMiniActivity.getCtx().sendBroadcast(impl_intent);
        } catch (Exception e) {

        }
    }

    private void pushmag(String msg, String type) {
        Intent m_Intent = new Intent();
        m_Intent.setAction(type);
        m_Intent.putExtra("msg", msg);
        LinphoneMiniActivity.getCtx().sendBroadcast(m_Intent);
    }
}
