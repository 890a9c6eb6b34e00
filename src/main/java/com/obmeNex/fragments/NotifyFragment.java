/*
 * Runs the notification screen: it loads the page at web_url plus panel.php#notify into a WebView
 * and exposes WebAppInterface to that page. It goes back to the panel by broadcasting REV_NOTIFY
 * on the LIN action after 30 idle seconds, a swipe, the back button or a call from page script.
 * Call states from a Linphone CoreListenerStub and commands on the NOTIFY_RECV receiver become
 * numbered messages for notifyHandler, which swaps in call or video fragments, sets audio routing
 * and builds the SOS PIN dialogs; a second receiver feeds SIP register codes straight to
 * updateLed. State is shared through static fields of LinphoneMiniActivity and LinphoneMiniManager
 * and through the PREF_DATA preferences, whose ACT, INTENT and SERV_INTENT keys tell other
 * components which screen is active. Receivers live from onResume to onPause, and message 37 must
 * configure the WebView before its page loads.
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

import static com.obmeNex.LinphoneMiniActivity.acnt;
import static com.obmeNex.LinphoneMiniActivity.am;
import static com.obmeNex.LinphoneMiniActivity.cks_port;
import static com.obmeNex.LinphoneMiniActivity.domain;
import static com.obmeNex.LinphoneMiniActivity.dotS;
import static com.obmeNex.LinphoneMiniActivity.host_status;
import static com.obmeNex.LinphoneMiniActivity.isSec;
import static com.obmeNex.LinphoneMiniActivity.loc;
import static com.obmeNex.LinphoneMiniActivity.manage_num;
import static com.obmeNex.LinphoneMiniActivity.password;
import static com.obmeNex.LinphoneMiniActivity.pm;
import static com.obmeNex.LinphoneMiniActivity.proxyConfig;
import static com.obmeNex.LinphoneMiniActivity.resId;
import static com.obmeNex.LinphoneMiniActivity.sleep_handler;
import static com.obmeNex.LinphoneMiniActivity.sleep_runnable;
import static com.obmeNex.LinphoneMiniActivity.sosH;
import static com.obmeNex.LinphoneMiniActivity.sosRunnable;
import static com.obmeNex.LinphoneMiniActivity.sound_sos;
import static com.obmeNex.LinphoneMiniActivity.warning;
import static com.obmeNex.LinphoneMiniActivity.web_status;
import static com.obmeNex.LinphoneMiniActivity.web_url;
import static com.obmeNex.LinphoneMiniActivity.wl;

/**
 * Implements View.OnClickListener so that the delete key and digit keys 0 to 9, wired in
 * sosdialog, all end up in this fragment's onClick.
 */
public class NotifyFragment extends Fragment implements View.OnClickListener {
	private static int REQUEST_CODE = 0;
	private static RelativeLayout root_layout;
	/**
	 * Static, so the page-finished callback and onDestroy see the same WebView; onDestroy sets it
	 * to null, and the callback checks for null before it injects script.
	 */
	private static WebView notify_web;
	private static LayoutInflater inflater;
	private static View tmpView;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	private static Fragment FRAG;
	private static Handler invadeH;
	private static Runnable invadeRunnable;
	/**
	 * Broadcast action this fragment listens on while resumed. It is also the value written into
	 * the INTENT_FRAG, SERV_INTENT and INTENT preference keys, so other components know where to
	 * send commands.
	 */
	public static final String NOTIFY_RECV = "NOTIFY_RECV";
	/**
	 * Appended to the app files directory: initWebView points the WebView database and app cache
	 * there, and clearWebViewCache deletes that folder on every pause.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/**
	 * Reset to false whenever the SOS release dialog is closed by cancel or by a correct PIN.
	 */
	private static Boolean dialogOn = false;
	private ImageView mLed;
	private ImageView backBtn;
	/**
	 * Built in onCreateView; it turns Linphone call state changes into notifyHandler messages
	 * instead of touching views directly.
	 */
	private CoreListenerStub mCoreListener;
	private static MediaPlayer sound_on;
	private static MediaPlayer sound_err;
	private static MediaPlayer sound_invade;
	private BroadcastReceiver notifyReceiver;
	/**
	 * warndialog is the SOS release PIN dialog built by message 17, and setdialog the PIN change
	 * dialog built by message 23; both inflate the same warn layout.
	 */
	private Dialog setdialog;
	private Dialog warndialog;
	/**
	 * The four one-digit PIN cells of whichever dialog sosdialog wired last. The keypad, both
	 * submit handlers and storeSosPrefs read these fields, so opening the other dialog rebinds
	 * them.
	 */
	private TextView input_1, input_2, input_3, input_4;
	/**
	 * Result of the latest restoreSosPrefs call: true when a RELEASE PIN is stored.
	 */
	private static Boolean key_sos;
	/**
	 * PIN to compare against: the stored RELEASE value loaded by restoreSosPrefs, or the built-in
	 * default when none is stored.
	 */
	private String release_sos;

	/**
	 * Built when the instance is constructed, so a later change to web_url only affects fragments
	 * created after it.
	 */
	private String notify_url = LinphoneMiniActivity.web_url + "/index/backend/panel.php#notify";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes null rather than savedInstanceState so no saved fragment state is restored;
		// onSaveInstanceState also empties its bundle for the same reason.
		super.onCreate(null);
		Log.i("NOTIFY_FRAG-- ", "onCreate");
		setRetainInstance(false);
		FRAG = this;
		// The translucent status bar, plus a transparent navigation bar on API 21 and up where
		// setNavigationBarColor exists, lets the layout draw under both system bars.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.notification, container, false);
		// A clickable root consumes touches, so they do not fall through to any view stacked
		// beneath this fragment.
		view.setClickable(true);
		// Record in PREF_DATA that the notify screen is active and that commands for it go to
		// NOTIFY_RECV.
		storeActPrefs("NOTIFY");
		storePrefs("INTENT_FRAG", NOTIFY_RECV);
		Log.i("NOTIFY_FRAG-- ", "onCreate");

		root_layout = (RelativeLayout) view.findViewById(R.id.relative_root);
		mLed = (ImageView) view.findViewById(R.id.stateDot);
		backBtn = (ImageView) view.findViewById(R.id.backBtn);
		// Arms the 30-second idle timer as soon as the view exists.
		startSleepMode();

		// Maps call states to handler messages: 1 for an incoming call, 2 once media streams run,
		// and 0 when the call ends or is released. All other states send nothing.
		mCoreListener = new CoreListenerStub() {
			@Override
			public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
			}

			@Override
			public void onCallStateChanged(Core core, Call call, Call.State state, String message) {

				// A fresh Message per callback, because a Message already handed to a Handler
				// cannot be sent again.
				Message msg = new Message();
				if (state == Call.State.IncomingReceived) {
					msg.what = 1;
					notifyHandler.sendMessage(msg);
				}

				if (state == Call.State.StreamsRunning) {
					msg.what = 2;
					notifyHandler.sendMessage(msg);
				}
				if (state.equals(Call.State.OutgoingProgress)) {
				}

				// End and Released both send 0, so one call normally produces two end messages;
				// message 0 tolerates the repeat.
				if (state == Call.State.End || state == Call.State.Released) {
					msg.what = 0;
					notifyHandler.sendMessage(msg);
				}
			}
		};

		notify_web = (WebView) view.findViewById(R.id.webview);
		// Every touch on the page restarts the idle timer. Returning false leaves the event to the
		// WebView, so scrolling and links still work.
		notify_web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("NOTIFY_WEB-- ", "**touch");
				startSleepMode();
				return false;
			}
		});

		// Message 37 configures and loads the WebView. handleMessage runs later on the main
		// looper, after onCreateView has returned, which is why getView() is usable there.
		Message msg = new Message();
		msg.what = 37;
		notifyHandler.sendMessage(msg);

		View v = view.findViewById(R.id.relative_root);
		// A swipe in either direction returns to the panel. The online and offline branches run
		// the same steps.
		v.setOnTouchListener(new OnSwipeTouchListener(getContext()) {

			@Override
			public void onSwipeRight() {

				if (isOnline(getContext())) {
					// Leaving is refused while isSos or isInvade is set or a call exists.
					// Otherwise the idle timer is cancelled, loc, warning and host_status are
					// reset, ACT becomes PANEL, and REV_NOTIFY is broadcast on LIN.
					if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
						Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
						if (cCall == null) {
							loc = true;
							warning = false;
							host_status = false;
							if (sleep_handler != null) {
								sleep_handler.removeCallbacks(sleep_runnable);
								sleep_handler = null;
							}
							Log.i("NOTIFY_FRAG--", "End");
							storeActPrefs("PANEL");
							sendCast("LIN", "COMMAND", "REV_NOTIFY");
						}
					}

				} else {
					if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
						Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
						if (cCall == null) {
							loc = true;
							warning = false;
							host_status = false;
							if (sleep_handler != null) {
								sleep_handler.removeCallbacks(sleep_runnable);
								sleep_handler = null;
							}
							Log.i("NOTIFY_FRAG--", "End");
							storeActPrefs("PANEL");
							sendCast("LIN", "COMMAND", "REV_NOTIFY");
						}
					}
				}
			}

			// Same steps as onSwipeRight.
			@Override
			public void onSwipeLeft() {
				Log.i("NOTIFY_FRAG--", "onSwipe Web_Connection OK");
				if (isOnline(getContext())) {
					if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
						Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
						if (cCall == null) {
							loc = true;
							warning = false;
							host_status = false;
							if (sleep_handler != null) {
								sleep_handler.removeCallbacks(sleep_runnable);
								sleep_handler = null;
							}
							Log.i("NOTIFY_FRAG--", "End");
							storeActPrefs("PANEL");
							sendCast("LIN", "COMMAND", "REV_NOTIFY");
						}
					}

				} else {
					if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
						Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
						if (cCall == null) {
							loc = true;
							warning = false;
							host_status = false;
							if (sleep_handler != null) {
								sleep_handler.removeCallbacks(sleep_runnable);
								sleep_handler = null;
							}
							Log.i("NOTIFY_FRAG--", "End");
							storeActPrefs("PANEL");
							sendCast("LIN", "COMMAND", "REV_NOTIFY");
						}
					}
				}
			}
		});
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
		// These routing keys are written again on every resume because onPause hands SERV_INTENT
		// back to LIN.
		storePrefs("INTENT_FRAG", NOTIFY_RECV);
		storeActPrefs("NOTIFY");
		storePrefs("SERV_INTENT", NOTIFY_RECV);
		// dotS is the last cached status colour: green maps to Ok, red to Failed, and any other
		// value to Progress.
		if (dotS != "") {
			switch (dotS) {
				case "green":
					updateLed("Ok");
					break;
				case "red":
					updateLed("Failed");
					break;
				default:
					updateLed("Progress");
					break;
			}
		}
		// When a proxy config exists, its live registration state overrides the cached colour. The
		// state's string form, such as Ok or Failed, goes to updateLed.
		if (proxyConfig != null) {
			RegistrationState registrationState = proxyConfig.getState();
			updateLed(String.valueOf(registrationState));
		}
		// Both receivers are registered here and unregistered in onPause, so they only fire while
		// the fragment is resumed. The second receiver takes the SIP register broadcast that
		// carries a numeric code.
		IntentFilter intentFilter = new IntentFilter(NOTIFY_RECV);
		notifyReceiver = new NotifyReceiver();
		getContext().registerReceiver(notifyReceiver, intentFilter);
		getContext().registerReceiver(mConnReceiver, new IntentFilter("com.tc.sipintercom.sipregister"));
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("NOTIFY_FRAG-- ", "onPause**");
		// INTENT keeps NOTIFY_RECV so the SOS timeout in WebAppInterface still finds a target for
		// its RELEASE broadcast, while SERV_INTENT hands routing back to LIN.
		storePrefs("INTENT", NOTIFY_RECV);
		storePrefs("SERV_INTENT", "LIN");
		getContext().unregisterReceiver(notifyReceiver);
		getContext().unregisterReceiver(mConnReceiver);
		// The WebView cache folders are deleted on every pause.
		clearWebViewCache();
		// Cancels the idle timer so it cannot fire while the fragment is in the background.
		if (sleep_handler != null) {
			sleep_handler.removeCallbacks(sleep_runnable);
			sleep_handler = null;
		}
	}

	@Override
	public void onDestroy() {
		if (notify_web != null) {
			// Loads an empty document and clears history before destroy, then nulls the static
			// reference so the page-finished callback skips script injection.
			notify_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			notify_web.clearHistory();
			notify_web.destroy();
			notify_web = null;
		}
		super.onDestroy();
	}

	/**
	 * True only when an active network exists and reports connected; getActiveNetworkInfo returns
	 * null when there is no network at all.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected());
	}

	/**
	 * Broadcasts an intent whose action is id, with one string extra. It goes through the
	 * activity's static context rather than this fragment's, and it only catches
	 * IllegalArgumentException.
	 */
	private void sendMsg(String id, String key, String values) {
		try {
			Intent i = new Intent(id);
			i.putExtra(key, values);
			LinphoneMiniActivity.getCtx().sendBroadcast(i);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main-thread dispatcher keyed by msg.what: 0 call ended, 1 incoming call, 2 streams running,
	 * 3 to 5 registration label, 7 start SOS, 17 release dialog, 23 PIN change dialog, 37 WebView
	 * setup. Each branch is a separate if, so a message runs only its own branch. Receivers and
	 * the page bridge post here so view work happens on the thread that created the handler.
	 */
	public Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// Incoming call: stop the idle timer and take a wake lock that turns the screen on
				// bright. The call fragment then replaces relative_root with a back-stack entry,
				// so the end-call branch can pop it.
				if (sleep_handler != null) {
					sleep_handler.removeCallbacks(sleep_runnable);
					sleep_handler = null;
				}
				if (getActivity() != null) {
					pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
					// Kept in the shared wl field so that message 0 can release it.
					wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "blk:bright");
					wl.acquire();
					PanelCallFragment nextFrag = new PanelCallFragment();
					getActivity().getSupportFragmentManager().beginTransaction()
								 .replace(R.id.relative_root, nextFrag, "PANEL_CALL")
								 .addToBackStack(null)
								 .commit();
				}
				Log.i("SEC_H-- ", "INC_CALL**");
			}

			// Call end: release the wake lock, then reset audio to normal mode with the voice-call
			// stream at maximum and the speaker off. Any call or video fragment is popped, and the
			// idle timer is restarted.
			if (msg.what == 0) {
				if (wl != null) {
					Log.v("SCREEN_LGT--", "RELEASE_WAKELOCK**");
					try {
						// release throws when the lock is no longer held, as on the second of the
						// End and Released messages. Any throwable is swallowed here.
						wl.release();
					} catch (Throwable th) {
					}
				} else {
					Log.e("SCREEN_LGT", "WAKELOCK_NULL");
				}

				am.setMode(AudioManager.MODE_NORMAL);
				am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
				Boolean if_open = am.isSpeakerphoneOn();
				if (if_open) {
					am.setSpeakerphoneOn(false);
				}

				if (getActivity() != null) {
					Fragment call_fragment = getFragmentManager().findFragmentByTag("PANEL_CALL");
					Fragment vid_fragment = getFragmentManager().findFragmentByTag("PANEL_VID");
					// One transaction serves both removals, and each branch pops the back stack
					// once for the entry added when that fragment was shown.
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
			}

			// Streams running: show the video fragment and switch audio to communication mode,
			// with the music stream at maximum and the speaker turned on.
			if (msg.what == 2) {

				if (sleep_handler != null) {
					sleep_handler.removeCallbacks(sleep_runnable);
					sleep_handler = null;
				}

				if (getActivity() != null) {
					PanelVideoFragment nextFrag = new PanelVideoFragment();
					getActivity().getSupportFragmentManager().beginTransaction()
								 .replace(R.id.relative_root, nextFrag, "PANEL_VID")
								 .addToBackStack(null)
								 .commit();
					am.setMode(AudioManager.MODE_IN_COMMUNICATION);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					Boolean if_open = am.isSpeakerphoneOn();
					if (!if_open) {
						am.setSpeakerphoneOn(true);
					}
				}
			}

			// Messages 3, 4 and 5 set the registration label and dot: 3 and 4 show the
			// not-registered text with a yellow or red dot, and 5 shows the success text with a
			// green dot.
			if (msg.what == 3) {
				TextView regis_state = (TextView) NotifyFragment.this.getView().findViewById(R.id.regis_state);
				ImageView regis_dot = (ImageView) NotifyFragment.this.getView().findViewById(R.id.state_dot);
				regis_state.setText("未註冊");
				regis_dot.setBackgroundResource(R.drawable.yellow48);
			}

			if (msg.what == 4) {
				TextView regis_state = (TextView) NotifyFragment.this.getView().findViewById(R.id.regis_state);
				ImageView regis_dot = (ImageView) NotifyFragment.this.getView().findViewById(R.id.state_dot);
				regis_state.setText("未註冊");
				regis_dot.setBackgroundResource(R.drawable.red48);
			}

			if (msg.what == 5) {
				TextView regis_state = (TextView) NotifyFragment.this.getView().findViewById(R.id.regis_state);
				ImageView regis_dot = (ImageView) NotifyFragment.this.getView().findViewById(R.id.state_dot);
				regis_state.setText("註冊成功");
				regis_dot.setBackgroundResource(R.drawable.green48);
			}

			// Message 7 asks the LIN receiver to start SOS. sosAlarm sends it, and so does the
			// first SET_ERR command.
			if (msg.what == 7) {
				sendMsg("LIN", "COMMAND", "START_SOS");
			}

			// Message 17 builds the SOS release dialog, 400 px wide, full height and centred.
			// Submit goes to sosFreeOnClickListener; cancel restarts the idle timer.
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

				sos_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogOn = false;
						startSleepMode();
						warndialog.dismiss();
					}
				});
				// sosdialog has to run before show so the keypad and input cells are bound to this
				// dialog.
				sosdialog(warndialog);
				warndialog.show();
			}

			// Message 23 builds the PIN change dialog on the same layout with retitled labels. Its
			// submit works in two stages by replacing its own click listener.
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
				TextView sos_name = (TextView) setdialog.findViewById(R.id.sos_name);
				TextView sos_txt01 = (TextView) setdialog.findViewById(R.id.sos_txt01);
				TextView sos_txt02 = (TextView) setdialog.findViewById(R.id.sos_txt02);
				sos_name.setText("SOS密碼設定");
				sos_txt01.setText("請輸入目前密碼");
				sos_txt02.setText("");

				Button sos_cancel = (Button) setdialog.findViewById(R.id.sos_cancel);
				Button sos_submit = (Button) setdialog.findViewById(R.id.sos_submit);

				// cancel dialog
				sos_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSleepMode();
						setdialog.dismiss();
					}
				});

				// check the current key, then submit the new one
				sos_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// First stage: once all four cells are filled, the typed PIN is checked
						// against the stored RELEASE value, or against the default when none is
						// stored.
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
									showToast("密碼正確。");
									// 進入新密碼設定
									sos_txt01.setText("請輸入新密碼");
									sos_txt02.setText("");
									input_1.setText("");
									input_2.setText("");
									input_3.setText("");
									input_4.setText("");
									// Replacing the listener makes the next submit the second
									// stage. That stage saves the four new digits through
									// storeSosPrefs once all are filled; with any cell empty the
									// tap does nothing and the dialog stays open.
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

								} else {
									// Wrong PIN: clear the cells and keep the first-stage listener
									// so the user can retry.
									showToast("密碼錯誤");
									input_1.setText("");
									input_2.setText("");
									input_3.setText("");
									input_4.setText("");
								}
							} else {
								// No PIN stored yet, so the default goes into release_sos and the
								// same two-stage flow follows.
								release_sos = "1234";
								if (release_sos.equals(input_key)) {
									showToast("密碼正確。");
									// 進入新密碼設定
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

			// Settings must be applied before loading. The bridge is exposed to page script under
			// the name Android, and then the notify page is loaded.
			if (msg.what == 37) {

				initWebView();
				notify_web.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
				// Only the second client, set next, stays in effect.
				notify_web.setWebViewClient(new WebViewClient());
				notify_web.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// Once each page finishes loading, the shared resId is handed to the
						// page's setResId function. For example, resId A12 gives
						// javascript:setResId("A12").
						String js_act = "javascript:setResId(\"" + resId + "\")";
						if (notify_web != null) {
							notify_web.loadUrl(js_act);
						}
					}
				});
				notify_web.setWebChromeClient(new WebChromeClient());
				notify_web.loadUrl(notify_url);
				// resumeTimers affects JavaScript timers of every WebView in the process, not just
				// this one.
				notify_web.resumeTimers();

				// Looked up again from the attached view, because this runs after onCreateView has
				// returned.
				mLed = (ImageView) getView().findViewById(R.id.stateDot);
				backBtn = (ImageView) getView().findViewById(R.id.backBtn);
				// Tapping the status dot leaves for settings: it stops the idle timer, also clears
				// web_status, asks LIN to START_SET, sets ACT to SET and sends REV_NOTIFY.
				mLed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loc = true;
						warning = false;
						host_status = false;
						web_status = false;
						if (sleep_handler != null) {
							sleep_handler.removeCallbacks(sleep_runnable);
							sleep_handler = null;
						}
						Log.i("NOTIFY_FRAG--", "TO_SET**");
						sendMsg("LIN", "COMMAND", "START_SET");
						storeActPrefs("SET");
						sendCast("LIN", "COMMAND", "REV_NOTIFY");
					}
				});

				// Back returns to the panel unless a call is active; when the core is null it
				// returns regardless.
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("MEDIA_BTN-- ", "backBtn");
						if (LinphoneMiniManager.mLinphoneCore != null) {
							Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
							if (cCall == null) {
								loc = true;
								warning = false;
								host_status = false;
								if (sleep_handler != null) {
									sleep_handler.removeCallbacks(sleep_runnable);
									sleep_handler = null;
								}
								Log.i("NOTIFY_FRAG--", "End");
								storeActPrefs("PANEL");
								sendCast("LIN", "COMMAND", "REV_NOTIFY");
							}
						} else {
							loc = true;
							warning = false;
							host_status = false;
							if (sleep_handler != null) {
								sleep_handler.removeCallbacks(sleep_runnable);
								sleep_handler = null;
							}
							Log.i("NOTIFY_FRAG--", "End");
							storeActPrefs("PANEL");
							sendCast("LIN", "COMMAND", "REV_NOTIFY");
						}
					}
				});
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles NOTIFY_RECV broadcasts. A STATE extra updates the dot; a COMMAND extra releases SOS,
	 * escalates on SET_ERR, or forwards call events as messages 1, 2 and 0.
	 */
	public class NotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("STATE");
			String command = intent.getStringExtra("COMMAND");

			if (state != null && state.length() > 0 && state != "") {
				updateLed(state);
			}
			if (command != null && command.length() > 0 && command != "") {
				// RELEASE clears isSos, cancels the pending 60-second SOS timeout and stops the
				// alarm sound, then restarts the idle timer.
				if (command.equals("RELEASE")) {
					LinphoneMiniManager.isSos = false;
					if (sosH != null) {
						sosH.removeCallbacks(sosRunnable);
						sosH = null;
					}
					if (sound_sos != null) {
						sound_sos.stop();
					}
					startSleepMode();
				}

				if (command.equals("SET_ERR")) {
					// isSec makes SET_ERR act only once: the first one sets isInvade and triggers
					// message 7, and later ones do nothing while isSec stays true.
					if (!isSec) {
						if (sleep_handler != null) {
							sleep_handler.removeCallbacks(sleep_runnable);
							sleep_handler = null;
						}
						isSec = true;
						LinphoneMiniManager.isInvade = true;
						Message msgSec = new Message();
						msgSec.what = 7;
						notifyHandler.sendMessage(msgSec);
					}
				}

				if (command.equals("INC_CALL")) {
					// execute INCOMING PHONE CALL COMMAND
					Log.i("NOTIFY_FRAG-- ", "INC_CALL");
					Message msg = new Message();
					msg.what = 1;
					notifyHandler.sendMessage(msg);

				}
				if (command.equals("STREAM")) {
					// execute STREAM COMMAND !!
					Log.i("NOTIFY_FRAG-- ", "STREAM");
					Message msg = new Message();
					msg.what = 2;
					notifyHandler.sendMessage(msg);

				}
				if (command.equals("END_CALL")) {
					// execute ENDCALL COMMAND !!
					Log.i("NOTIFY_FRAG-- ", "END_CALL");
					Message msg = new Message();
					msg.what = 0;
					notifyHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Background TCP sender: it connects to dstAddress and dstPort with a 10-second timeout,
	 * writes the first parameter once and closes. No reply is read.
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
			BufferedReader br;
			// InetSocketAddress resolves the host name here, on the background thread, before
			// connect.
			java.net.InetSocketAddress isa = new InetSocketAddress(dstAddress, dstPort);
			try {
				org.linphone.mediastream.Log.i("SOCKET--->", "Try Connect");
				client.connect(isa, 10000);
				BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());
				// Only params[0] is sent, encoded with the platform default charset.
				out.write(params[0].getBytes());
				out.flush();

				br = new BufferedReader(new InputStreamReader(client.getInputStream()));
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
	 * Object that page script calls as Android. Its methods run on a WebView thread, so view
	 * changes go through notifyHandler.
	 */
	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Starts the SOS alarm: it loops the alarm sound and schedules a 60-second timeout that
		 * stops it. It also sets isSos and ACT to SECURE and posts message 7. A call while isSos
		 * is already true does nothing.
		 */
		@JavascriptInterface
		public void sosAlarm() {
			if (!LinphoneMiniManager.isSos) {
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
						Log.i("CLOSE_SOS--", "SOS_OFF");
						if (sound_sos != null) {
							sound_sos.stop();
						}
						// restorePrefs gives null when INTENT is missing or empty, and then no
						// RELEASE broadcast is sent.
						String recv = restorePrefs("INTENT");
						if (recv != null) {
							sendMsg(NOTIFY_RECV, "COMMAND", "RELEASE");
						}
						LinphoneMiniManager.isSos = false;
						startSleepMode();
					}
				};
				sosH.postDelayed(sosRunnable, 60000);
				// While isSos is true, swipes, the back button and the idle timer cannot leave
				// this screen.
				LinphoneMiniManager.isSos = true;
				storeActPrefs("SECURE");
				Message msgSec = new Message();
				msgSec.what = 7;
				notifyHandler.sendMessage(msgSec);
			}
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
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
						notifyHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 23;
					notifyHandler.sendMessage(msg);
				}
			}
		}

		@JavascriptInterface
		public void backToPanel() {
			if (LinphoneMiniManager.mLinphoneCore != null) {
				Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
				if (cCall == null) {
					if (sleep_handler != null) {
						sleep_handler.removeCallbacks(sleep_runnable);
						sleep_handler = null;
					}
					loc = true;
					warning = false;
					host_status = false;
					Log.i("NOTIFY_FRAG--", "End");
					storeActPrefs("PANEL");
					sendCast("LIN", "COMMAND", "REV_NOTIFY");
				}
			} else {
				if (sleep_handler != null) {
					sleep_handler.removeCallbacks(sleep_runnable);
					sleep_handler = null;
				}
				loc = true;
				warning = false;
				host_status = false;
				Log.i("NOTIFY_FRAG--", "End");
				storeActPrefs("PANEL");
				sendCast("LIN", "COMMAND", "REV_NOTIFY");
			}
		}
	}

	/**
	 * Enables JavaScript, DOM storage and the database, and sets an app cache under
	 * files/webcache. Media may autoplay without a user gesture on API 17 and up.
	 */
	private void initWebView() {
		final WebSettings webSettings = notify_web.getSettings();
		webSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB app cache limit.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		notify_web.getSettings().setJavaScriptEnabled(true);
		notify_web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		notify_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		notify_web.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		Log.i("NOTIFY_CACHE--", "cacheDirPath=" + cacheDirPath);
		// Specify the path of the database
		notify_web.getSettings().setDatabasePath(cacheDirPath);
		notify_web.getSettings().setAppCachePath(cacheDirPath);
	}

	// removeCache
	public void clearWebViewCache() {
		try {
			File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
			Log.e("NOTIFY_CACHE-- ", "appCacheDir path=" + appCacheDir.getAbsolutePath());
			File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath() + "/webviewCache");
			Log.e("NOTIFY_CACHE-- ", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
			if (webviewCacheDir.exists()) {
				deleteFile(webviewCacheDir);
			}
			if (appCacheDir.exists()) {
				deleteFile(appCacheDir);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first delete: children go first, then the directory itself, since File.delete fails on
	 * a non-empty directory. For a plain file the second delete call just returns false.
	 */
	public void deleteFile(java.io.File file) {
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

	// SharedPreferences
	private boolean restoreInstPrefs() {
		try {
			if (LinphoneMiniActivity.getCtx() != null) {
				SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
				if (!settings.getString("USER", "").equals("") && !settings.getString("DOMAIN", "").equals("")
						&& !settings.getString("PWD", "").equals("") && !settings.getString("URL", "").equals("") && !settings.getString("NUM", "").equals("")) {
					acnt = settings.getString("USER", "");
					domain = settings.getString("DOMAIN", "");
					password = settings.getString("PWD", "");
					web_url = settings.getString("URL", "");
					manage_num = settings.getString("NUM", "");
					resId = settings.getString("RES", "");
					return true;
				}
				return false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * commit writes synchronously, so a component reading ACT right after this sees the new screen
	 * name.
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
	 * Returns the stored string, or null when the key is absent, empty, or the static context is
	 * null.
	 */
	private String restorePrefs(String tag) {
		String values = null;
		try {
			if (LinphoneMiniActivity.getCtx() != null) {
				SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
				if (!settings.getString(tag, "").equals("")) {
					values = settings.getString(tag, "");
					return values;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return values;
		}
		return values;
	}

	/**
	 * Same synchronous commit as storeActPrefs, for any key.
	 */
	private void storePrefs(String key, String act) {
		try {
			if (LinphoneMiniActivity.getCtx() != null) {
				SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
				settings.edit().putString(key, act).commit();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long toast through the activity's static context; nothing is shown when that context is
	 * null.
	 */
	public void showToast(String showMsg) {
		try {
			if (LinphoneMiniActivity.getCtx() != null) {
				Toast.makeText(LinphoneMiniActivity.getCtx(), showMsg, Toast.LENGTH_LONG).show();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the idle timer: any pending runnable is cancelled and a fresh one is posted 30
	 * seconds out. When it fires with no SOS, no isInvade and no current call, it returns to the
	 * panel; otherwise it only drops the timer.
	 */
	private void startSleepMode() {
		if (sleep_handler != null) {
			sleep_handler.removeCallbacks(sleep_runnable);
			sleep_handler = null;
		}
		sleep_handler = new Handler();
		sleep_runnable = new Runnable() {
			@Override
			public void run() {
				// A null sleep_handler means the timer was cancelled after posting, so the
				// runnable does nothing.
				if (sleep_handler != null) {
					if (!LinphoneMiniManager.isSos && !LinphoneMiniManager.isInvade) {
						// during a call, don't go back to the panel, just remove sleep_handler
						if (LinphoneMiniManager.mLinphoneCore != null) {
							Call cCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
							// A call in progress keeps this screen. The timer is dropped, not
							// re-armed, and message 0 restarts it when the call ends.
							if (cCall != null) {
								if (sleep_handler != null) {
									sleep_handler.removeCallbacks(sleep_runnable);
									sleep_handler = null;
								}
							} else {
								sleep_handler.removeCallbacks(this);
								sleep_handler = null;
								loc = true;
								warning = false;
								host_status = false;
								Log.i("NOTIFY_FRAG--", "End");
								storeActPrefs("PANEL");
								sendCast("LIN", "COMMAND", "REV_NOTIFY");

							}
						} else { // mLinphoneCore is off
							sleep_handler.removeCallbacks(this);
							sleep_handler = null;
							loc = true;
							warning = false;
							host_status = false;
							Log.i("NOTIFY_FRAG--", "End");
							storeActPrefs("PANEL");
							sendCast("LIN", "COMMAND", "REV_NOTIFY");
						}

					} else {
						// While SOS or isInvade is set the timer is dropped; a RELEASE command or
						// the SOS timeout restarts it.
						if (sleep_handler != null) {
							sleep_handler.removeCallbacks(sleep_runnable);
							sleep_handler = null;
						}
					}
				}

			}
		};
		// 30000 ms: with no touch or keypad press for 30 seconds, the screen returns to the panel.
		sleep_handler.postDelayed(sleep_runnable, 30000);
	}

	/**
	 * Takes both registration state names and SIP response codes: Ok or 200 give green, 503 or
	 * Failed red, Progress yellow. None, Cleared and any other value leave the dot unchanged; for
	 * example, register code 0 changes nothing.
	 */
	private void updateLed(String state) {
		Log.i("NOTIFY_REGIS--", "state** " + state);
		switch (state) {
			case "Ok":
			case "200":
				mLed.setImageResource(R.drawable.green_dot);
				break;
			case "503":
			case "Failed":
				mLed.setImageResource(R.drawable.red_dot);
				break;
			case "Progress":
				mLed.setImageResource(R.drawable.yellow_dot);
				break;
			case "None":
			case "Cleared":
			default:
				break;
		}
	}

	/**
	 * Loads the RELEASE PIN into release_sos and returns true only when one is stored; on false,
	 * release_sos keeps whatever it held before.
	 */
	private boolean restoreSosPrefs() {
		try {
			if (LinphoneMiniActivity.getCtx() != null) {
				SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
				if (!settings.getString("RELEASE", "").equals("")) {
					release_sos = settings.getString("RELEASE", "");
					return true;
				}
				return false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return false;

	}

	/**
	 * Saves the four cells joined in order as the RELEASE PIN, so cells 5, 0, 7 and 1 give 5071.
	 * Callers check that all four are filled first.
	 */
	private void storeSosPrefs() {
		try {
			if (LinphoneMiniActivity.getCtx() != null) {
				SharedPreferences settings = LinphoneMiniActivity.getCtx().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
				// 輸入的密碼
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
	 * Binds the four input cells to the given dialog and points its delete key and digit keys 0 to
	 * 9 at this fragment's onClick.
	 */
	public void sosdialog(final Dialog dialog) {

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
		startSleepMode();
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
			default:
				break;
		}
		// input_1 is null until a PIN dialog has been opened, and in that case taps are ignored.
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
	 * Submit of the SOS release dialog. With all four cells filled and a PIN matching the stored
	 * or default one, it sends the command string to the panel host over TCP, shows a toast and
	 * closes the dialog. A wrong PIN clears the cells.
	 */
	View.OnClickListener sosFreeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			startSleepMode();
			String cks_sign = ":";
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
						String cks_url = web_url.replaceFirst("http://", "");
						// strip the port from the host
						if (cks_url.contains(cks_sign)) {
							System.out.println("Eureka we've found Java!");
							int chr_index = cks_url.indexOf(cks_sign);
							// chr_index + 1 - 1 equals chr_index, so the colon itself is excluded.
							cks_url = cks_url.substring(0, (chr_index + 1 - 1));
							Log.i("PANEL_URL--", cks_url);
						}
						// send #9004 to the panel host to release SOS
						new MyClientTask(cks_url, cks_port).execute("#9004$");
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
					release_sos = "1234";
					if (release_sos.equals(input_key)) {
						String cks_url = web_url.replaceFirst("http://", "");
						// strip the port from the host
						if (cks_url.contains(cks_sign)) {
							System.out.println("Eureka we've found Java!");
							int chr_index = cks_url.indexOf(cks_sign);
							cks_url = cks_url.substring(0, (chr_index + 1 - 1));
							Log.i("PANEL_URL--", cks_url);
						}
						new MyClientTask(cks_url, cks_port).execute("#9004$");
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
	 * Listens for the SIP register broadcast and passes its registerCode extra to updateLed. A
	 * missing extra reads as 0, which updateLed ignores.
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
	 * Same as sendMsg, but any exception is swallowed, including one caused by a null static
	 * context.
	 */
	private void sendCast(String id, String key, String values) {
		try {
			Intent i = new Intent(id);
			i.putExtra(key, values);
			LinphoneMiniActivity.getCtx().sendBroadcast(i);
		} catch (Exception e) {
		}
	}

}
