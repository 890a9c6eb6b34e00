/*
 * Checks whether the web server at LinphoneMiniActivity.web_url answers a HEAD request, allowing
 * up to 10 s to connect and 10 s to read.
 */
package com.obmeNex;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PageConnection
{
    public static boolean checkPageConnection(Context context)
    {
        try
        {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(LinphoneMiniActivity.web_url).openConnection());
            urlc.setConnectTimeout(10 * 1000);          // 10 s.
            urlc.setReadTimeout(10 * 1000);
            urlc.setRequestMethod("HEAD");
            // Any response code gives true; the 200–399 test is only printed. An IOException, such
            // as a timeout or an unknown host, gives false. The call blocks, so it has to run off
            // Android's main thread.
            int responseCode = urlc.getResponseCode();

            System.out.println(200 <= responseCode && responseCode <= 399);
            Log.i("NN: Page--","Web_Server "+LinphoneMiniActivity.web_url);
            return true;
        }
        catch (IOException exception)
        {

            org.linphone.mediastream.Log.i("NN: Main IOException--"+exception.toString());
            Log.i("NN: Page --","Web_Server Failed");

            return false;
        }
    }
}
