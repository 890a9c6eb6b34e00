/*
 * Picks one subfolder of LinphoneMiniActivity.path and stores it and its listing in
 * LinphoneMiniActivity's static directory and files fields.
 */
package com.obmeNex;

import android.util.Log;

import java.io.File;

public class FetchImg
{
    String emulated = "emulated";
    String selb = "self";
    String sdcard0 = "sdcard0";
    String sdcard1 = "sdcard1";

    /**
     * Takes the first entry whose name contains none of "emulated", "self", "sdcard0" or
     * "sdcard1". listFiles() gives no set order, so with several candidates the choice can vary.
     * If none qualifies, directory and files keep their old values, and if path can't be listed,
     * only the path is logged.
     */
    protected void getImg(){
        LinphoneMiniActivity.directory_mutter = new File(LinphoneMiniActivity.path);
        LinphoneMiniActivity.files_mutter = LinphoneMiniActivity.directory_mutter.listFiles();

        if(LinphoneMiniActivity.files_mutter != null)
        {
            Log.d("Files", "Size: "+ LinphoneMiniActivity.files_mutter.length);
            for (int i = 0; i < LinphoneMiniActivity.files_mutter.length; i++)
            {
                String name = LinphoneMiniActivity.files_mutter[i].getName();
                Log.d("Files", "FileName:" + LinphoneMiniActivity.files_mutter[i].getName());
                if(name.contains(emulated)||name.contains(selb)||name.contains(sdcard0)||name.contains(sdcard1))
                {
                }
                else
                {
                    LinphoneMiniActivity.directory = new File(LinphoneMiniActivity.path+ "/" + name);
                    LinphoneMiniActivity.files= LinphoneMiniActivity.directory.listFiles();
                    break;
                }
            }
        }
        else
            Log.d("Path--", LinphoneMiniActivity.path);
    }


}
