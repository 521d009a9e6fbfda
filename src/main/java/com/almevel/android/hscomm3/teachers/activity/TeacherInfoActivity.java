/*
 * Shows the logged-in teacher's profile. onCreate either sends the user to login or builds the
 * layout, adding a PersonalInfoFragment and finding the face image fragment. Each onResume refills
 * the fields from the current user, and activity results are forwarded to the personal info
 * fragment.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.fragment.FaceImageFragment;
import com.almevel.android.hscomm3.comm.fragment.PersonalInfoFragment;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;

import java.util.List;

/**
 * 个人信息页
 */
public class TeacherInfoActivity extends BaseActivity {

	private TextView mBirthdayTextView;
	private TextView mEmailTextView;
	private TextView mSchoolTextView;
	private TextView mClassTextView;
	private TextView mPlaceTextView;

	FaceImageFragment mFaceImageView;

	PersonalInfoFragment personalInfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (needToLogin()) {
			gotoLogin();
		} else {
			setContentView(R.layout.activity_teacher_info_layout);
			setTitle(R.string.personal_info_title);
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		personalInfoFragment = new PersonalInfoFragment();
		// The face fragment is declared in the layout and found by id, while the personal info
		// fragment is added into its container here.
		mFaceImageView = (FaceImageFragment) fm.findFragmentById(R.id.iv_face_image);
		ft.replace(R.id.fly_ersonal_info, personalInfoFragment);
		ft.commit();

		mBirthdayTextView = (TextView) findViewById(R.id.tv_birthday);
		mPlaceTextView = (TextView) findViewById(R.id.tv_place);
		mEmailTextView = (TextView) findViewById(R.id.tv_email);
		mSchoolTextView = (TextView) findViewById(R.id.tv_school);
		mClassTextView = (TextView) findViewById(R.id.tv_class);
	}

	private void initData() {
		// The current user is cast to TeacherVO; a null user leaves all fields unset.
		TeacherVO vo = (TeacherVO) (MainHolder.Instance().getUser());
		if (vo != null) {
			mFaceImageView.setFaceImageUrl(vo.getBigPic());
			// Birthday is always shown as "暂无" and is not read from the user.
			mBirthdayTextView.setText("暂无");
			mEmailTextView.setText(TextUtils.isEmpty(vo.getEmail()) ? "暂无" : vo.getEmail());
			mSchoolTextView.setText(TextUtils.isEmpty(vo.getSchoolName()) ? "暂无" : vo.getSchoolName());
			// Each class is written as class name, two spaces and subject, joined by CRLF with
			// none after the last, e.g. "C1  Math\r\nC2  Art".
			if(vo.isHasClass()){
				StringBuilder sb = new StringBuilder();
				List<TeacherClassSubjectVO> list = vo.getClassSubjectList();
				int N = list.size();
				for(int i=0; i< N; i++){
					sb.append(list.get(i).getClassName()+ "  " +list.get(i).getSubjectName());
					if(i != N-1) sb.append("\r\n");
				}
				mClassTextView.setText(sb.toString());
			}else{
				mClassTextView.setText("暂无");
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the embedded fragment receives results for activities it started.
		personalInfoFragment.onActivityResult(requestCode, resultCode, data);
	}

}
