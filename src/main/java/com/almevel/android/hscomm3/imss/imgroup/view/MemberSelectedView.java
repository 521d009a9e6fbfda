/*
 * LinearLayout subclass with a private MemberVO list field; the constructor passes the Context to
 * LinearLayout and does not assign the list, so it stays null.
 */
package com.almevel.android.hscomm3.imss.imgroup.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;

import java.util.List;

public class MemberSelectedView extends LinearLayout {
    private List<MemberVO> memberList;
    public MemberSelectedView(Context context) {
        super(context);
    }
}
