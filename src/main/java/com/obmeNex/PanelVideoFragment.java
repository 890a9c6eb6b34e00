package com.obmeNex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.sipCall.tpx910A.R;

import org.linphone.core.Call;

/**
 * In-call video page: shows the remote video and ends the call.
 */
public class PanelVideoFragment extends Fragment {

    private SurfaceView mVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_video, container, false);
        mVideoView = (SurfaceView) view.findViewById(R.id.videoRemote);

        Button btnEnd = (Button) view.findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call call = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                if (call != null) {
                    call.terminate();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remote video is drawn on this page's surface while it is shown.
        LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(mVideoView);
    }

    @Override
    public void onPause() {
        super.onPause();
        LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(null);
    }
}
