package com.obmeNex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sipCall.tpx910A.R;

/**
 * Settings page: one field per PREF_DATA key, prefilled from the prefs; save stores them, has the
 * launcher restore its statics from them and returns.
 */
public class SetActivity extends AppCompatActivity {

    // PREF_DATA key and the field that edits it, in the same order
    private static final String[] KEYS = {"USER", "DOMAIN", "PWD", "URL", "NUM", "RES",
            "SET_VID_IP", "SET_VID_ID", "SET_VID_PWD", "NONC", "CKS_PORT", "CAM", "PTS",
            "SERVER_IP", "SERVER_PORT", "READER_ID"};
    private static final int[] IDS = {R.id.setUser, R.id.setDomain, R.id.setPwd, R.id.setUrl,
            R.id.setNum, R.id.setRes, R.id.setVidIp, R.id.setVidId, R.id.setVidPwd, R.id.setNonc,
            R.id.setCksPort, R.id.setCam, R.id.setPts, R.id.setServerIp, R.id.setServerPort,
            R.id.setReaderId};

    private EditText[] fields = new EditText[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);

        SharedPreferences settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = (EditText) findViewById(IDS[i]);
            fields[i].setText(settings.getString(KEYS[i], ""));
        }

        Button save = (Button) findViewById(R.id.setSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String[] v = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            v[i] = fields[i].getText().toString().trim();
        }
        // USER, DOMAIN, PWD, URL are required
        if (v[0].equals("") || v[1].equals("") || v[2].equals("") || v[3].equals("")) {
            Toast.makeText(this, "請填寫帳號、網域、密碼與網址", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty optional field removes its key, so readers fall back to their defaults.
        SharedPreferences.Editor editor = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < KEYS.length; i++) {
            if (v[i].equals("")) {
                editor.remove(KEYS[i]);
            } else {
                editor.putString(KEYS[i], v[i]);
            }
        }
        editor.commit();

        // What is created from now on reads the new values; the account is registered anew
        LinphoneMiniActivity.restoreSetPrefs(this);
        new LinphoneMiniManager(this);

        storeActPrefs("PANEL");
        setResult(RESULT_OK);
        finish();
    }

    private void storeActPrefs(String act) {
        SharedPreferences settings;
        settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString("ACT",  act).commit();
    }
}
