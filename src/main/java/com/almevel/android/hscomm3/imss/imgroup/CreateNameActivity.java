/*
 * The first step of group creation. The user types a group name, capped at 10 characters with a
 * live count, and the next button opens CreateMemberActivity in create mode for a result. When
 * that screen returns its success code, this one closes too.
 */
package com.almevel.android.hscomm3.imss.imgroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.util.UICommonUtil;

/**
 * 创建群 命名
 */
public class CreateNameActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private final int REQUEST_CODE = 1;
    private TextView tv_title;// 顶部 标题栏
    private TextView tv_right;// 顶部 右侧按钮
    private TextView tv_tip;// 文字提示
    private EditText et_name;// 命名栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imss_create_name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.btn_right);
        tv_tip = (TextView) findViewById(R.id.tv_name_tip);
        et_name = (EditText) findViewById(R.id.et_create_name);
        et_name.addTextChangedListener(this);
        // Caps input at 10 characters, matching the "/10" in the counter.
        et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

        tv_title.setText(getString(R.string.imss_groups_create_name_title));
        tv_right.setText("下一步");
        tv_right.setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString();
        // Counts the untrimmed text, so spaces count toward the limit; for example, "ab " shows
        // 3/10.
        tv_tip.setText(name.length() + "/10");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a create request that returns the success code closes this screen. Cancelling keeps
        // the typed name for another try.
        if (requestCode == CreateMemberActivity.CODE_CREATE_GROUP && resultCode == CreateMemberActivity.RESULT_CODE) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.btn_right:
            // The name is trimmed before the checks, so it must be 2 to 10 characters long after
            // trimming.
            String groupName = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(groupName)) {
                UICommonUtil.showToast(this, "请填写群名称！");
            } else if (groupName.length() < 2) {
                UICommonUtil.showToast(this, "群名称至少2个字！");
            } else {
                // 跳转创建成员Activity
                Intent intent = new Intent(this, CreateMemberActivity.class);
                intent.putExtra("type", CreateMemberActivity.CREATE_GROUP);
                intent.putExtra("groupName", groupName);
                // The request code must be CODE_CREATE_GROUP to match the check in
                // onActivityResult.
                startActivityForResult(intent, CreateMemberActivity.CODE_CREATE_GROUP);
            }
            break;

        default:
            break;
        }

    }
}
