/*
 * LinearLayout subclass holding a private MemberVO list, with a constructor that passes the
 * Context to LinearLayout and two private methods that each take an isAll flag.
 */
package com.almevel.android.hscomm3.imss.imgroup.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;

import java.util.List;

public class MembersView extends LinearLayout {

    private List<MemberVO> memberList;

    public MembersView(Context context) {
        super(context);
    }

    private void selectMember(boolean isAll){

    }

    private void selectBounch(boolean isAll) {

    }
}
