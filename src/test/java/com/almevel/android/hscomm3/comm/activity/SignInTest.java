/*
 * Robolectric tests of signing in, driven through the screens as a user would: an AppHost starts
 * the app, and each step waits for the expected activity before tapping. signIn chains the
 * PreLogin button, the login form and the wait for HomeActivity, and other test classes use it as
 * their way in. Assertions read the signed-in user from the MainHolder singleton and the
 * remembered credentials through SPUtils, so a second account is signed in on a new AppHost. The
 * stub server behind AppHost.server() answers the logins and holds the sessions, and clearing them
 * stands for an expired session.
 */
package com.almevel.android.hscomm3.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.fragment.ExtModuleFragment;
import com.almevel.android.hscomm3.parents.fragment.TeacherContactsFragment;
import com.almevel.android.hscomm3.teachers.fragment.ParentContactsFragment;
import com.almevel.android.hscomm3.thirdparty.residemenu.ResideMenu;
import com.almevel.android.hscomm3.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Fills both fields of the LoginActivity in front and taps confirm, without waiting for the
	 * outcome; callers follow it with host.until on the screen or message they expect. A refused
	 * login leaves the same LoginActivity in front, so it can be called several times in a row.
	 */
	static LoginActivity login(AppHost host, String user, String password) throws Exception {
		LoginActivity login = host.until(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_et)).setText(user);
		((EditText) login.findViewById(R.id.login_psd_et)).setText(password);
		login.findViewById(R.id.login_sure_btn).performClick();
		return login;
	}

	/** From the start on a fresh install, through PreLogin and Login, signed in with the given account. */
	public static HomeActivity signIn(AppHost host, String user, String password) throws Exception {
		// The PreLogin screen's button shares the id login_sure_btn with the login form's confirm
		// button and leads on to LoginActivity.
		host.launch();
		host.until(PreLoginActivity.class).findViewById(R.id.login_sure_btn).performClick();
		login(host, user, password);
		return host.until(HomeActivity.class);
	}

	private static String text(AppHost host, int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	@Test
	public void teacherAndParentSignIn() throws Exception {
		AppHost host = new AppHost();
		signIn(host, "teacher", "123456");
		// MainHolder is a process-wide singleton, so it holds whichever account signed in last;
		// the parent checks below depend on the second sign-in taking its place.
		assertTrue(MainHolder.Instance().getUser().isTeacher());
		assertEquals("王芳", MainHolder.Instance().getUser().getRealname());

		host = new AppHost();
		signIn(host, "parent", "123456");
		assertTrue(MainHolder.Instance().getUser().isParent());
		assertEquals("3001", MainHolder.Instance().getUser().getChildrenId());
	}

	@Test
	public void wrongPasswordEmptyFieldAndOtherRolesAreRefused() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.until(PreLoginActivity.class).findViewById(R.id.login_sure_btn).performClick();
		// The empty-field messages are asserted at once, with no wait; the wrong password and the
		// student account are answered by the server, hence host.until on their messages.
		login(host, "", "123456");
		assertEquals("用户名不能为空", text(host, R.id.login_error_tv));
		login(host, "teacher", "");
		assertEquals("密码不能为空", text(host, R.id.login_error_tv));
		login(host, "teacher", "654321");
		host.until(() -> "账户或密码错误!".equals(text(host, R.id.login_error_tv)));
		// The student account is refused for its role, and the last check shows that none of the
		// four refused attempts left LoginActivity.
		login(host, "student", "123456");
		host.until(() -> "本应用提供给教师和家长使用".equals(text(host, R.id.login_error_tv)));
		assertTrue(host.current() instanceof LoginActivity);
	}

	@Test
	public void rememberedAccountSignsInAtTheNextStart() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.until(PreLoginActivity.class).findViewById(R.id.login_sure_btn).performClick();
		LoginActivity login = host.until(LoginActivity.class);
		// Both remember boxes are ticked before signing in, and the assertions below then find the
		// account and password stored in shared preferences under userName and userPass.
		login.findViewById(R.id.remember_user_cb).performClick();
		login.findViewById(R.id.remember_pwd_cb).performClick();
		login(host, "parent", "123456");
		host.until(HomeActivity.class);
		Context app = AppHost.app();
		assertEquals("parent", SPUtils.getSharedStringData(app, "userName"));
		assertEquals("123456", SPUtils.getSharedStringData(app, "userPass"));

		// The new AppHost reaches HomeActivity without any form being filled, so the stored
		// account alone signs it in.
		AppHost next = new AppHost();
		next.launch();
		next.until(HomeActivity.class);
	}

	@Test
	public void homeTabsTitleButtonsAndSideMenu() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = signIn(host, "teacher", "123456");
		// Each tab tap is followed by settle so the fragment switch and title-bar update have run
		// before the checks; the teacher's classwork tab shows the add button, the apps tab hides
		// it.
		home.findViewById(R.id.btn_container_calsswork).performClick();
		host.settle(200);
		assertTrue(home.findViewById(R.id.btn_container_calsswork).isSelected());
		assertEquals("作业", text(host, R.id.title_bar_text_view));
		assertEquals(View.VISIBLE, home.findViewById(R.id.title_bar_add).getVisibility());
		home.findViewById(R.id.btn_container_app).performClick();
		host.settle(200);
		assertTrue(home.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof ExtModuleFragment && f.isVisible()));
		assertEquals(View.GONE, home.findViewById(R.id.title_bar_add).getVisibility());
		// A teacher's contacts tab holds ParentContactsFragment, and a parent's below holds
		// TeacherContactsFragment.
		home.findViewById(R.id.btn_container_contacts).performClick();
		host.settle(200);
		assertTrue(home.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof ParentContactsFragment && f.isVisible()));

		home.findViewById(R.id.title_bar_left_menu).performClick();
		// 500 ms gives the side menu time to open; the screen dump is the assertion message, so a
		// failure shows what was visible.
		host.settle(500);
		assertTrue(host.screen(), host.screen().contains("切换账号"));

		host = new AppHost();
		home = signIn(host, "parent", "123456");
		home.findViewById(R.id.btn_container_calsswork).performClick();
		host.settle(200);
		// A parent's classwork tab shows the filter button in place of the add button.
		assertEquals(View.VISIBLE, home.findViewById(R.id.title_bar_work_parent_filter).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.title_bar_add).getVisibility());
		home.findViewById(R.id.btn_container_contacts).performClick();
		host.settle(200);
		assertTrue(home.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof TeacherContactsFragment && f.isVisible()));
	}

	@Test
	public void logoutAndSessionExpiryGoBackToLogin() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = signIn(host, "teacher", "123456");
		// Switching account from the side menu goes back to LoginActivity and clears the user held
		// by MainHolder.
		home.findViewById(R.id.menu_switch).performClick();
		host.until(LoginActivity.class);
		assertNull(MainHolder.Instance().getUser());

		login(host, "teacher", "123456");
		host.until(HomeActivity.class);
		// Emptying the server's sessions makes the current session unknown to it; after
		// leaveAndReturn the app is expected back on LoginActivity with no user.
		AppHost.server().sessions.clear();
		host.leaveAndReturn();
		host.until(LoginActivity.class);
		assertNull(MainHolder.Instance().getUser());
	}
}
