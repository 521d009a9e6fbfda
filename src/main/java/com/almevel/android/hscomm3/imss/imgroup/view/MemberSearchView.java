/*
 * LinearLayout subclass with a private MemberVO list field; its constructor only hands the Context
 * to LinearLayout and leaves the list null.
 */
package com.almevel.android.hscomm3.imss.imgroup.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;

import java.util.List;

public class MemberSearchView extends LinearLayout {
    private List<MemberVO> memberList;
    public MemberSearchView(Context context) {
        super(context);
    }
}
