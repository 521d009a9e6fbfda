/*
 * Opens the settings screen: a user who still needs to log in is sent to login, otherwise the
 * layout is set and a SettingsPreferenceFragment is added into the main_fragment container in one
 * committed transaction.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.fragment.SettingsPreferenceFragment;

public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_setting_layout);
            setTitle(R.string.menu_set);
            SettingsPreferenceFragment fragment = new SettingsPreferenceFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.main_fragment, fragment).show(fragment).commit();

        }
    }
}
