/*
 * Holds the backend URL and the JSON key names. DATA_URL is computed once, when Config is first
 * loaded, from LinphoneMiniActivity.web_url as it stands then.
 */
package com.obmeNex;

public class Config {
    //Fetch data backend
    public static final String DATA_URL = LinphoneMiniActivity.web_url+"/index/backend/android.php";

    //JSON Tags
    public static final String TAG_USERNAME = "id";
    public static final String TAG_NAME = "content";
    public static final String TAG_COURSE = "date";
    public static final String TAG_SOS = "sos";

    //JSON array name
    public static final String JSON_ARRAY = "result";
}
