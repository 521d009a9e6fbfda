/*
 * Debug configuration screen that shows the app version and lets the user load the current config
 * text into an editor and save edits back through MyConfig. Loading replaces whatever is in the
 * editor.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.MyConfig;

public class AdminConfigActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_version;
    private EditText txt_config;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_config);
        setTitle("调试配置");
        txt_version = (TextView) findViewById(R.id.txt_version);
        txt_config = (EditText) findViewById(R.id.txt_config);

        txt_version.setText("当前版本："+Util.getAppVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_load:
                txt_config.setText(MyConfig.getInstance().loadConfig());
                break;
            case R.id.btn_save:
                String strConfig = txt_config.getText().toString().trim();
                // Input is trimmed first, so empty or whitespace-only text is never saved and
                // cannot overwrite the stored config.
                if(!TextUtils.isEmpty(strConfig)){
                    MyConfig.getInstance().saveUpdate(strConfig);
                }
                break;
        }
    }


}
