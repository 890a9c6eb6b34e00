/*
 * Shows a fixed web page in a WebView and removes itself on a left-to-right fling. onCreateView
 * builds the page and routes touches on the root view to a GestureDetector, whose
 * LearnGestureListener decides what each fling does.
 */
package com.obmeNex;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sipCall.tpx910A.R;

public class WebFragment extends Fragment {

	private View view;
	private WebView mWebView;
	private GestureDetector mGestureDetector;
	/**
	 * Minimum distance in pixels a fling must cover along one axis; used for both horizontal and
	 * vertical checks.
	 */
	private int verticalMinistance = 100;
	/**
	 * Minimum speed in pixels per second on that same axis.
	 */
	private int minVelocity = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_main, container, false);

		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.loadUrl("http://192.168.1.201/index/backend/panel.php#secure");
		// With a WebViewClient set, links load inside this view rather than being handed to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());

		mGestureDetector = new GestureDetector(getActivity(), new LearnGestureListener());

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent arg0) {

			// Returning true for the down event lets the detector go on to report the fling.
			return true;
		}

		/**
		 * 參數解釋：
		 * e1：第1個ACTION_DOWN 
		 * MotionEvent e2：最後一個ACTION_MOVE 
		 * velocityX：x軸方向的速度，像素？ 
		 * velocityY：y軸方向的速度，像素？
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, final  float velocityX , float velocityY) {
			// Horizontal checks come first, so a diagonal fling past both thresholds counts as
			// horizontal. Example: x from 400 to 250 at velocityX -800 gives 150 > 100 and 800 >
			// 10, so the "left" toast shows; x from 250 to 400 removes this fragment instead.
			if (e1.getX() - e2.getX() > verticalMinistance
					&& Math.abs(velocityX) > minVelocity) {
				showToast("left");

			} else if (e2.getX() - e1.getX() > verticalMinistance
					&& Math.abs(velocityX) > minVelocity) {
				getFragmentManager().beginTransaction().remove(WebFragment.this).commit();

			} else if (e1.getY() - e2.getY() > verticalMinistance
					&& Math.abs(velocityY) > minVelocity) {

			} else if (e2.getY() - e1.getY() > verticalMinistance	
					&& Math.abs(velocityY) > minVelocity) {

			}
			// Vertical flings match a branch but do nothing, and every fling returns false.
			return false;

		}

	}
}
