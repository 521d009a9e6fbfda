package com.almevel.android.hscomm3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The host's part under Robolectric: starts the stand-in server, launches the app from its launcher
 * activity, runs the main looper while the network answers, and follows the activities the app starts
 * and finishes, handing results back as Android does.
 */
public class AppHost {

	private static StubServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Screens of other apps the app asked for (camera, installer): the test answers them. */
	public final List<Intent> outside = new ArrayList<>();

	public AppHost() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = StubServer.start(StubServer.PORT);
		// each test is a new process: the app's statics that one holds start empty again
		java.lang.reflect.Field dialog = com.almevel.android.hscomm3.comm.view.RefreshDialog.class
				.getDeclaredField("customerProgressDialog");
		dialog.setAccessible(true);
		dialog.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static StubServer server() {
		return server;
	}

	public Activity launch() {
		return start(new Intent(app(), com.almevel.android.hscomm3.comm.activity.SplashActivity.class), -1);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the looper (and lets the server answer) until the condition holds, or fails after 20 s. */
	public AppHost until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("app did not get there; showing " + screen());
			}
			step();
		}
		return this;
	}

	/** Waits until the given screen is in front. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T until(Class<T> screen) throws Exception {
		until(() -> screen.isInstance(current()));
		return (T) current();
	}

	/** Runs for a while, for what should not happen. */
	public AppHost settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
		return this;
	}

	/** The person leaves the app and comes back to it. */
	public void leaveAndReturn() {
		stack.get(stack.size() - 1).pause().stop().restart().resume();
	}

	public void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(5);
		follow();
	}

	private void follow() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				boolean top = i == stack.size() - 1;
				ActivityController<? extends Activity> c = stack.remove(i);
				int code = requestCodes.remove(i);
				if (!a.isDestroyed()) {
					c.pause().stop().destroy();
				}
				// Android never resumes a finishing screen: it is destroyed in turn
				if (top && !stack.isEmpty() && !current().isFinishing()) {
					Activity below = current();
					if (code >= 0) {
						shadowOf(below).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next != null && next.getComponent() == null) {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(current()).peekNextStartedActivityForResult();
			if (r != null && r.intent.filterEquals(next)) {
				shadowOf(current()).getNextStartedActivityForResult();
			}
			outside.add(next);
			next = null;
		}
		if (next != null) {
			int code = -1;
			Activity from = current();
			if (from != null) {
				org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
				if (r != null && r.intent.filterEquals(next)) {
					code = r.requestCode;
				}
			}
			start(next, code);
		}
	}

	private Activity start(Intent intent, int requestCode) {
		Activity from = current();
		if (from != null && !from.isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			requestCodes.add(requestCode);
			c.setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen in front and its visible texts, as a person sees them. */
	public String screen() {
		Activity a = current();
		if (a == null) {
			return "(no screen)";
		}
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(':');
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText) {
				t = ((EditText) v).getHint();
			}
			if (t != null && t.length() > 0) {
				sb.append(" [").append(t).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
