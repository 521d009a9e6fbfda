package com.almevel.android.hscomm3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in server, launches the app on a fresh install
 * from its launcher activity, runs it until it settles, and prints the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.settle(Long.getLong("settle", 4000));
		System.out.println("SCREEN " + host.screen());
	}
}
