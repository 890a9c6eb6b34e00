package com.obmeNex;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form POST of comma-separated "key&value" pairs, e.g. "mode&sendalert,device_sn&1001,alertpoint&0".
 * Runs on its own thread, so it may be called from a click.
 */
public class Http_Post {

    public Http_Post() {

    }

    public void Post(final String params, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (String pair : params.split(",")) {
                        String[] kv = pair.split("&", 2);
                        nameValuePairs.add(new BasicNameValuePair(kv[0], kv.length > 1 ? kv[1] : ""));
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = httpclient.execute(httppost, responseHandler);
                    Log.i("HTTP_POST--", response);
                } catch (IOException e) {
                    Log.i("HTTP_POST--", e.toString());
                }
            }
        }).start();
    }
}
