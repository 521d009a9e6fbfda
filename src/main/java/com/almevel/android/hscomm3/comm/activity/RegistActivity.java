/*
 * Registers a parent account in three steps driven by one next button. The first step finds the
 * student by ID-card number and name, the second checks that the chosen login name is free, and
 * the third submits the password. nextState records which step the button runs. Each successful
 * server reply advances it, locks the fields already checked and reveals the inputs for the
 * following step. The student id found in the first step is kept in studentId and sent with the
 * final registration.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.pojo.RegistCheckNameVO;
import com.almevel.android.hscomm3.pojo.SmsIndentifyCodeVO;
import com.almevel.android.hscomm3.util.SPUtils;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout lyt_password;
	private EditText et_student_ID, et_student_name, et_login_name, password, confirm_password;
	private Button next_btn;

	/**
	 * Server-side student id from the first step. It stays null until that step succeeds and is
	 * sent as studentId in registAccounts.
	 */
	private String studentId;
	private final int STATE_CHECK_STUDENT = 1;
	private final int STATE_CHECK_NAME = 2;
	private final int STATE_REGIST = 3;

	/**
	 * Step the next button will run. It only moves forward, 1 to 2 to 3, and only inside
	 * successful response handlers.
	 */
	private int nextState = STATE_CHECK_STUDENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		setTitle(R.string.regist_title);
		// Bind Back button
		setLeftBtn(R.drawable.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		initView();
	}

	private void initView() {
		et_student_ID = (EditText) findViewById(R.id.et_student_ID);
		et_student_name = (EditText) findViewById(R.id.et_student_name);

		et_login_name = (EditText) findViewById(R.id.et_login_name);
		// Later inputs start INVISIBLE, so they keep their layout space but stay hidden until
		// their step is reached.
		et_login_name.setVisibility(View.INVISIBLE);

		lyt_password = (LinearLayout) findViewById(R.id.lyt_password);
		lyt_password.setVisibility(View.INVISIBLE);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);

		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_btn) {
			// Any other state value makes the click do nothing.
			switch (nextState) {
			case STATE_CHECK_STUDENT: {
				checkStudentInfo();
				break;
			}
			case STATE_CHECK_NAME: {
				checkLoginName();
				break;
			}
			case STATE_REGIST: {
				registAccounts();
				break;
			}
			}
		}
	}

	/**
	 * 验证学生信息是否存在
	 */
	private void checkStudentInfo() {
		String studentID = et_student_ID.getEditableText().toString();
		String studentName = et_student_name.getEditableText().toString();

		// Checks run in order and only the first failing one is shown; the ID-card format check
		// comes after both emptiness checks.
		if (TextUtils.isEmpty(studentID)) {
			UICommonUtil.showToast(this, "请输入学生身份证号!");
		} else if (TextUtils.isEmpty(studentName)) {
			UICommonUtil.showToast(this, "请输入学生姓名!");
		} else if (!Util.personIdValidation(studentID)) {
			UICommonUtil.showToast(this, "请输入正确的身份证号!");
		} else {
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("idcard", studentID);
			form.put("studentName", studentName);

			RefreshDialog.startProgressDialog(this, getString(R.string.regist_loading));
			// 网络访问，检测账号是否有效
			Type type = new TypeToken<BindStuVO>() {
			}.getType();
			JsonReqeust jsonReqeusts = new JsonReqeust("jxhl2.findStudentIdByIdcard", form, type, new MyReponseListener() {
				@Override
				public void onResponse(BaseVO response) {
					if (super.onMyResponse(response)) {
						BindStuVO bindStuVO = (BindStuVO) response;
						// Flag "0" means the student was found. Flags "1" and "2" show messages,
						// and any other flag leaves the screen unchanged with no message.
						if ("0".equals(bindStuVO.getFlag())) {
							studentId = bindStuVO.getUid();
							nextState = STATE_CHECK_NAME;

							// Freezing the student fields keeps them matching the studentId just
							// stored.
							et_student_ID.setEnabled(false);
							et_student_name.setEnabled(false);

							et_login_name.setVisibility(View.VISIBLE);

						} else if ("1".equals(bindStuVO.getFlag())) {
							UICommonUtil.showToast(RegistActivity.this, "该账号不存在!");
						} else if ("2".equals(bindStuVO.getFlag())) {
							UICommonUtil.showToast(RegistActivity.this, "该账号信息不完善!");
						}
					}
				}
			}, new MyErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					UICommonUtil.showToast(RegistActivity.this, "验证失败!");
				}
			});
			jsonReqeusts.setIsGetDataFromCache(false);
			MyVolley.getRequestQueue().add(jsonReqeusts);
		}
	}

	/**
	 * 检测用户名是否被注册
	 */
	private void checkLoginName() {
		String loginName = et_login_name.getEditableText().toString();

		if (TextUtils.isEmpty(loginName)) {
			UICommonUtil.showToast(this, getString(R.string.regist_name_not_null));
		} else if (loginName.length() < 4) {
			UICommonUtil.showToast(this, getString(R.string.regist_name_length_min));
		} else {
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("uname", loginName);

			RefreshDialog.startProgressDialog(this, getString(R.string.regist_loading));
			// 网络访问，检测用户名是否存在
			Type type = new TypeToken<RegistCheckNameVO>() {
			}.getType();
			JsonReqeust jsonReqeusts = new JsonReqeust("jxhl2.queryUserNameIsBe", form, type, new MyReponseListener() {
				@Override
				public void onResponse(BaseVO response) {
					if (super.onMyResponse(response)) {
						RegistCheckNameVO checkNameVO = (RegistCheckNameVO) response;
						// An empty uid in the reply means no user has this name, so the flow moves
						// to the password step. A non-empty uid means the name is taken.
						if (TextUtils.isEmpty(checkNameVO.getUid())) {
							nextState = STATE_REGIST;

							// Locking the name field means registAccounts later sends exactly the
							// name that was checked.
							et_login_name.setEnabled(false);
							lyt_password.setVisibility(View.VISIBLE);
						} else {
							UICommonUtil.showToast(RegistActivity.this, getString(R.string.regist_name_exist));
						}
					}
				}
			}, new MyErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
				}
			});

			jsonReqeusts.setIsGetDataFromCache(false);
			MyVolley.getRequestQueue().add(jsonReqeusts);
		}
	}

	/**
	 * 注册账号
	 */
	private void registAccounts() {
		// pwd1 and uname are final because the response listener uses them after the request
		// completes.
		final String pwd1 = password.getEditableText().toString();
		final String uname = et_login_name.getEditableText().toString();
		String pwd2 = confirm_password.getEditableText().toString();

		Map<String, String> form = new LinkedHashMap<String, String>();

		// The password must be at least 6 characters and equal to the confirmation. For example,
		// "12345" fails the length check before the confirmation is looked at.
		if (TextUtils.isEmpty(pwd1)) {
			UICommonUtil.showToast(this, getString(R.string.regist_password_not_null));
		} else if (pwd1.length() < 6) {
			UICommonUtil.showToast(this, getString(R.string.regist_password_length_min));
		} else if (TextUtils.isEmpty(pwd2)) {
			UICommonUtil.showToast(this, getString(R.string.regist_confirm_password_not_null));
		} else if (!pwd1.equals(pwd2)) {
			UICommonUtil.showToast(this, getString(R.string.regist_password_different));
		} else {
			form.put("uname", uname);
			form.put("password", pwd1);
			form.put("studentId", studentId);

			RefreshDialog.startProgressDialog(this, getString(R.string.regist_loading));

			Type type = new TypeToken<SmsIndentifyCodeVO>() {
			}.getType();
			JsonReqeust jsonReqeusts = new JsonReqeust("jxhl2.registParentOfBinding", form, type, new MyReponseListener() {
				@Override
				public void onResponse(BaseVO response) {
					if (super.onMyResponse(response)) {
						SmsIndentifyCodeVO registVO = (SmsIndentifyCodeVO) response;
						// Only "1" counts as success and only "0" as failure; any other flag shows
						// nothing.
						if ("1".equals(registVO.getFlag())) {
							UICommonUtil.showToast(RegistActivity.this, "注册成功!");
							// The name and password are saved under the "userName" and "userPass"
							// keys before LoginActivity starts.
							SPUtils.setSharedStringData(RegistActivity.this, "userName", uname);
							SPUtils.setSharedStringData(RegistActivity.this, "userPass", pwd1);

							Intent i = new Intent();
							i.setClass(RegistActivity.this, LoginActivity.class);
							startActivity(i);
							finish();
						} else if ("0".equals(registVO.getFlag())) {
							UICommonUtil.showToast(RegistActivity.this, "注册失败!");
						}
					}
				}
			}, new MyErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					UICommonUtil.showToast(RegistActivity.this, "注册失败!");
				}
			});
			jsonReqeusts.setIsGetDataFromCache(false);
			MyVolley.getRequestQueue().add(jsonReqeusts);
		}
	}

	@Override
	public void onBackPressed() {
		// Back replaces this screen with PreLoginActivity instead of returning to the previous
		// activity, so any progress in the three steps is dropped.
		Intent i = new Intent();
		i.setClass(this, PreLoginActivity.class);
		startActivity(i);
		finish();
	}

}
