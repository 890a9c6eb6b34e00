/*
 * Runs as a started service that tracks eight alarm zone inputs, keeps the arm state in
 * LinphoneMiniActivity.isSetOn and shares it with TCP clients on port 8080. Zone changes arrive as
 * broadcasts to mInputReceiver; zone 8 going to 0 toggles arming, and while armed any other zone
 * at 0 raises SET_ERR through stateDia. ServerSocketThread accepts clients through waitNewPlayer,
 * and createNewPlayer gives each one a reader thread that answers status queries or applies SET_
 * commands. castMsg writes a line to every client in players, and arm changes are also broadcast
 * as SEC_RECV intents.
 */
package com.obmeNex.tool;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obmeNex.LinphoneMiniActivity;
import com.obmeNex.LinphoneMiniManager;
import com.sipCall.tpx910A.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RelayService extends Service {

	public static final String RELAY_RECV = "RELAY";
	/**
	 * Shared by the accept thread and onDestroy; closing it is what ends the accept loop.
	 */
	private static ServerSocket serverSocket;
	/**
	 * Number of connected clients, raised on accept and lowered when a reader thread ends.
	 */
	private static AtomicInteger count = new AtomicInteger();
	/**
	 * Sockets castMsg writes to; each reader thread adds and removes its own socket.
	 */
	private static List players = Collections.synchronizedList(new ArrayList());
	public static Handler mHandler = new Handler();
	private String addr;
	static final int SocketServerPORT = 8080;
	ServerSocketThread serverSocketThread;
	/**
	 * One entry per zone, index 0 for ExtAlarm1 through 7 for ExtAlarm8; 0 is the state that
	 * counts as triggered.
	 */
	private int[] alarm_state = new int[8];
	/**
	 * Set on the first start and cleared in onDestroy.
	 */
	private static RelayService sInstance;

	/**
	 * @return true if the service is ready to interact with
	 */
	public static boolean isReady() {
		return sInstance != null;
	}

	/**
	 * @return instance of the service, or null if it is not running
	 */
	public static RelayService getInstance() {
		return sInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// A repeat start returns early, so a second receiver and a second server thread on the
		// same port are not created.
		if (sInstance != null) {

			return START_STICKY;
		}
		sInstance = this; // instance is ready

		for (int i = 0; i < 8; i++) {
			alarm_state[i] = 1; // closed until the zone reports
		}

		Log.i("RELAY_SERV-- ", "SERV_START**");

		// Listens both for this service's own RELAY action and for the ExtInput action.
		IntentFilter inputFilter = new IntentFilter(RELAY_RECV);
		inputFilter.addAction("android.intent.action.ExtInput");

		registerReceiver(mInputReceiver, inputFilter);

		serverSocketThread = new ServerSocketThread();
		serverSocketThread.start();
		return START_STICKY;
	}


private void sendMsg(String msg_intent, String key, String msg) {
		Intent msg_intents = new Intent(msg_intent);
		msg_intents.putExtra(key, msg);
		sendBroadcast(msg_intents);

	}

	/**
	 * n is the number of zones at 0; any nonzero count broadcasts SET_ERR on LIN, repeats it on
	 * MASK_RECV when the stored SERV_INTENT is "MASK_RECV", and ends all calls.
	 */
	private void stateDia(int n) {
		if (n > 0) {
			Log.i("RELAY_STATE-- ", "SET_ERR**");
			sendMsg("LIN", "COMMAND", "SET_ERR");
			String rec_rcv = restorePrefs("SERV_INTENT");

			if (rec_rcv != null) {
				Log.i("RECV_", "**" + rec_rcv);

				if (rec_rcv.equals("MASK_RECV")) {
					sendMsg("MASK_RECV", "COMMAND",
							"SET_ERR");
				}
			}

			LinphoneMiniManager.mLinphoneCore.terminateAllCalls();

		} else {
			Log.i("RELAY_STATE-- ", "SET_OK**");
		}
	}

	private final BroadcastReceiver mInputReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// name identifies the zone as "ExtAlarm1" to "ExtAlarm8"; a missing state reads as 0,
			// and intents without a name are ignored.
			String name = intent.getStringExtra("name");
			int state = intent.getIntExtra("state", 0);

			if (name != null) {

				alarm_state[7] = state;

				// Armed path: the loop updates the named zone and counts every zone at 0, except
				// zone 8 going to 0, which toggles arming instead.
				if (LinphoneMiniActivity.isSetOn) {
					int pulse_cnt = 0;
					Log.d("TAG", "onReceive: " + name + "," + state);

					for (int i = 0; i < 8; i++) {

						if (name.equals("ExtAlarm" + (i + 1))) {

							alarm_state[i] = state;

							if (alarm_state[i] == 0) {

								if (i == 7) {
									int snd_res;

									// The sound is picked before the toggle, so arming plays
									// set_on and disarming plays set_off.
									if (LinphoneMiniActivity.isSetOn)
										snd_res = R.raw.set_off;
									else
										snd_res = R.raw.set_on;

									LinphoneMiniActivity.isSetOn = !LinphoneMiniActivity.isSetOn;

									MediaPlayer mp = MediaPlayer.create(getApplicationContext(), snd_res);

									mp.start();

									// Each player releases itself when its sound ends, so every
									// toggle can create a new one.
									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mediaplayer) {

											mediaplayer.release();

										}

									});

									if (LinphoneMiniActivity.isSetOn)
										sendMsg("SEC_RECV", "COMMAND", "SET_ON");
									else
										sendMsg("SEC_RECV", "COMMAND", "SET_OFF");

								} else {

									pulse_cnt++;
								}

							}

						} else {

							if (alarm_state[i] == 0) {

								pulse_cnt++;
							}
						}

					}// END CHECK 8CH

					// Checked again after the loop because zone 8 may just have disarmed, in which
					// case no error is raised. Example: armed, ExtAlarm3 reports 0 while the
					// others stay 1, so pulse_cnt is 1 and stateDia sends SET_ERR.
					if (LinphoneMiniActivity.isSetOn) {
						stateDia(pulse_cnt);

					}

				} else {

					// Disarmed path: zones are only recorded, and only zone 8 going to 0 has an
					// effect, which is to arm.
					for (int i = 0; i < 8; i++) {

						if (name.equals("ExtAlarm" + (i + 1))) {

							alarm_state[i] = state;

							if (alarm_state[i] == 0) {

								if (i == 7) {

									int snd_res;

									if (LinphoneMiniActivity.isSetOn)
										snd_res = R.raw.set_off;
									else
										snd_res = R.raw.set_on;

									LinphoneMiniActivity.isSetOn = !LinphoneMiniActivity.isSetOn;

									MediaPlayer mp = MediaPlayer.create(getApplicationContext(), snd_res);

									mp.start();

									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mediaplayer) {

											mediaplayer.release();

										}

									});

									if (LinphoneMiniActivity.isSetOn)
										sendMsg("SEC_RECV", "COMMAND", "SET_ON");
									else
										sendMsg("SEC_RECV", "COMMAND", "SET_OFF");

								}

							}

						}

					}

				}

			}

		}

	};

	/**
	 * what 1 carries text under "MSG" and what 2 the client count under "CNT".
	 */
	public Handler mh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = null;
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				message = bundle.getString("MSG");
			}
			if (msg.what == 2) {
				Bundle bundle = msg.getData();
				message = bundle.getString("CNT");
			}
			super.handleMessage(msg);
		}
	};

	private void storePrefs(String key, String value) {

		SharedPreferences settings = getSharedPreferences("PREF_DATA",
				Context.MODE_PRIVATE);

		settings.edit().putString(key, value).commit();
	}

	/**
	 * Returns null both for a missing key and for a key stored as an empty string.
	 */
	private String restorePrefs(String key) {

		String value = null;
		SharedPreferences settings = getSharedPreferences("PREF_DATA",
				Context.MODE_PRIVATE);

		if (!settings.getString(key, "").equals("")) {
			value = settings.getString(key, "");
		}

		return value;
	}

	/**
	 * Builds one "SiteLocalAddress:" line per site-local address on any interface; on
	 * SocketException the error text is appended to what was gathered so far.
	 */
	private String getIpAddress() {

		String ip = "";
		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces
						.nextElement();
				Enumeration<InetAddress> enumInetAddress = networkInterface
						.getInetAddresses();
				while (enumInetAddress.hasMoreElements()) {
					InetAddress inetAddress = enumInetAddress.nextElement();

					if (inetAddress.isSiteLocalAddress()) {
						ip += "SiteLocalAddress: "
								+ inetAddress.getHostAddress() + "\n";
					}

				}

			}

		} catch (SocketException e) {
			e.printStackTrace();
			ip += "Something Wrong! " + e.toString() + "\n";
		}

		return ip;
	}

	public class ServerSocketThread extends Thread {

		@Override
		public void run() {
			try {
				// If the port cannot be bound the thread ends with only a log line.
				serverSocket = new ServerSocket(SocketServerPORT);
				System.out.println("Server is start.");

				System.out.println("Waiting for clinet connect");

				while (!serverSocket.isClosed()) { // closed at onDestroy
					waitNewPlayer();
				}
			} catch (IOException ioe) {
				System.out.println("Server Socket ERROR");
			}
		}

	}

	public void waitNewPlayer() {
		try {
			// Blocks until a client connects; when onDestroy closes the socket this throws, the
			// exception is dropped and the loop condition then sees the socket closed.
			Socket socket = serverSocket.accept();
			count.incrementAndGet();

			SocketAddress rmtAddr = socket.getRemoteSocketAddress();
			System.out.println("現在使用者個數：" + count);
			Message updMsg = new Message();
			updMsg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("MSG", "NEW_CONNECTED_：" + rmtAddr);
			updMsg.setData(bundle);
			mh.sendMessage(updMsg);

			createNewPlayer(socket);
		} catch (IOException ioe) {
		}
	}

	/**
	 * Each client gets its own thread, which reads lines until the peer closes or an I/O error
	 * occurs, then cleans up in finally.
	 */
	public void createNewPlayer(final Socket socket) throws IOException {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {

					players.add(socket);
					BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

					while (socket.isBound()) {
						String msg = br.readLine();

						// readLine returns null once the client has closed its side.
						if (msg == null) {
							SocketAddress rmtAddr = socket.getRemoteSocketAddress();
							System.out.println("Client Disconnected!");
							Message updMsg = new Message();
							updMsg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("MSG", rmtAddr + "Client Disconnected!");
							updMsg.setData(bundle);
							mh.sendMessage(updMsg);
							break;
						}

						System.out.println(msg);

						// A line without "SET_" is a status query, and the reply goes to every
						// client: "SET_ON_" or "SET_OFF_" followed by the current Unix time in
						// seconds.
						if (!msg.contains("SET_")) {
							Long tsLong = System.currentTimeMillis() / 1000;
							String ts = tsLong.toString();
							
							
							if (LinphoneMiniActivity.isSetOn)
								castMsg("SET_ON_" + ts);
							else
								castMsg("SET_OFF_" + ts);
						} else {

							// Any "SET_" line that does not contain "SET_ON", such as "SET_OFF",
							// disarms.
							if (msg.contains("SET_ON")) {
								LinphoneMiniActivity.isSetOn = true;
								sendMsg("SEC_RECV", "COMMAND", "SET_ON");
							} else {
								LinphoneMiniActivity.isSetOn = false;
								sendMsg("SEC_RECV", "COMMAND", "SET_OFF");
							}

							int snd_res;

							// Chosen after the state change, so the sound matches the new state.
							if (LinphoneMiniActivity.isSetOn)
								snd_res = R.raw.set_on;
							else
								snd_res = R.raw.set_off;
							MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
									snd_res);
							mp.start();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mediaplayer) {
									mediaplayer.release();

								}

							});

						}

						Message updMsg = new Message();
						updMsg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("MSG", msg);
						updMsg.setData(bundle);
						mh.sendMessage(updMsg);

					}
				} catch (IOException ioe) {
					ioe.getStackTrace();
				} finally {
					// Runs however the loop ends, so each client leaves players and lowers the
					// count once.
					players.remove(socket);
					try {
						socket.close();
					} catch (IOException ioe) {
					}
					count.decrementAndGet();
					System.out.println("現在使用者個數：" + count);
					Message updMsg = new Message();
					updMsg.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("CNT", "現在使用者個數：" + count);
					updMsg.setData(bundle);
					mh.sendMessage(updMsg);
				}
			}
		});
		t.start();
	}

	// The arm buttons call castMsg on the main thread, where Android refuses network writes: the
	// messages are written in order on a thread of their own.
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static void castMsg(final String Msg) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Copying to an array lets clients connect or leave during the writes without
				// holding the list's lock.
				Socket[] ps = (Socket[]) players.toArray(new Socket[0]);

				for (Socket socket : ps) {
					try {
						BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
								socket.getOutputStream()));
						// A client whose write fails is skipped and the rest still receive the
						// line.
						bw.write(Msg + "\n");
						bw.flush();
					} catch (IOException ioe) {
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {

		// Clearing the instance lets a later start set the service up again.
		sInstance = null;
		unregisterReceiver(mInputReceiver);

		if (serverSocket != null) {
			try {
				// Closing the server socket wakes the blocked accept and ends ServerSocketThread.
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {

		// Removing the app's task stops the service, which then runs onDestroy.
		stopSelf();

		super.onTaskRemoved(rootIntent);

	}

}
