/*
 * Shows one parenting article: the "title" extra as plain text and the "detail" extra parsed by
 * Html.fromHtml. Markup in the resource line, such as tags and entities, is therefore rendered
 * rather than shown literally.
 */
package com.almevel.android.hscomm3.tempext;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

public class ExtParentClassDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_parentclass_detail);
        setTitle("家长课堂详情");

        TextView title = (TextView) findViewById(R.id.title);
        TextView detail = (TextView) findViewById(R.id.detail);

        Intent intent = getIntent();

        title.setText(intent.getStringExtra("title"));
        detail.setText(Html.fromHtml(intent.getStringExtra("detail")));
    }
}
