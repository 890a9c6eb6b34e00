package com.obmeNex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * SIP manager: owns the core, registers the account from the settings, answers or ends the
 * current call when a page sets the flags, and tells the visible page (pref SERV_INTENT) of
 * call and registration events.
 * Building it again keeps the core, restarts its iteration and registers the account anew.
 */
public class LinphoneMiniManager {

    public static Core mLinphoneCore;
    public static boolean isSos, isInvade;

    private static Context mContext;
    private static Handler mHandler;

    public LinphoneMiniManager(Context context) {
        mContext = context.getApplicationContext();
        if (mLinphoneCore == null) {
            mLinphoneCore = Factory.instance().createCore(null, null, mContext);
            mLinphoneCore.addListener(mListener);
        }
        // One iteration loop, on the main looper, one step (20 ms) after the last
        if (mHandler != null) {
            mHandler.removeCallbacks(mIterate);
        }
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(mIterate, 20);

        String acnt = LinphoneMiniActivity.acnt;
        String domain = LinphoneMiniActivity.domain;
        mLinphoneCore.clearProxyConfig();
        mLinphoneCore.clearAllAuthInfo();
        mLinphoneCore.addAuthInfo(Factory.instance().createAuthInfo(acnt, null, LinphoneMiniActivity.password, null, null, domain));
        ProxyConfig cfg = mLinphoneCore.createProxyConfig();
        cfg.setIdentityAddress(Factory.instance().createAddress("sip:" + acnt + "@" + domain));
        cfg.setServerAddr("sip:" + domain);
        cfg.enableRegister(true);
        mLinphoneCore.addProxyConfig(cfg);
        mLinphoneCore.setDefaultProxyConfig(cfg);
        LinphoneMiniActivity.proxyConfig = cfg;
    }

    // Every 20 ms: act on the pages' flags, then let the core deliver its events.
    private static final Runnable mIterate = new Runnable() {
        @Override
        public void run() {
            Call call = mLinphoneCore.getCurrentCall();
            if ("1".equals(LinphoneMiniActivity.end_state) || "0".equals(LinphoneMiniActivity.answer_state)) {
                if (call != null) {
                    call.terminate();
                }
                LinphoneMiniActivity.end_state = "";
                LinphoneMiniActivity.answer_state = "";
            } else if ("1".equals(LinphoneMiniActivity.answer_state) && "2".equals(LinphoneMiniActivity.cs_state)) {
                if (call != null) {
                    call.accept();
                }
                LinphoneMiniActivity.answer_state = "";
                LinphoneMiniActivity.cs_state = "";
            }
            mLinphoneCore.iterate();
            mHandler.postDelayed(this, 20);
        }
    };

    private static final CoreListenerStub mListener = new CoreListenerStub() {
        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
            org.linphone.mediastream.Log.i("REGISTRATION-- ", String.valueOf(state));
            if (state == RegistrationState.Progress) {
                sendCast("IN_PROGRESS", state);
                manageRegis("3");
            } else if (state == RegistrationState.Ok) {
                sendCast("SUCCESS", state);
                manageRegis("5");
            } else if (state == RegistrationState.Failed) {
                sendCast("FAILED", state);
                manageRegis("4");
            }
        }

        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            org.linphone.mediastream.Log.i("CALL_STATE-- ", String.valueOf(state));
            if (state == Call.State.IncomingReceived) {
                LinphoneMiniActivity.address = call.getRemoteAddress();
                sendCast("INC_CALL", null);
            } else if (state == Call.State.OutgoingInit) {
                sendCast("OUT_CALL", null);
            } else if (state == Call.State.StreamsRunning) {
                sendCast("STREAM", null);
            } else if (state == Call.State.End) {
                sendCast("END_CALL", null);
            } else if (state == Call.State.Released) {
                sendCast("CALL_END", null);
            }
        }
    };

    /**
     * Hands the state to the manage page while it is in front (ManageActivity.setRegis); posted,
     * because on "4" the page registers the account again.
     */
    private static void manageRegis(final String rst) {
        final ManageActivity manage = ManageActivity.manage_ins;
        if (manage != null && manage.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    manage.setRegis(rst);
                }
            });
        }
    }

    /**
     * COMMAND (and STATE for registration) to the receiver of the page in front, "LIN" when none.
     */
    private static void sendCast(String command, RegistrationState state) {
        SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        Intent intent = new Intent(settings.getString("SERV_INTENT", "LIN"));
        intent.putExtra("COMMAND", command);
        if (state != null) {
            intent.putExtra("STATE", String.valueOf(state));
        }
        mContext.sendBroadcast(intent);
    }
}
