package com.almevel.android.hscomm3.teachers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.activity.SignInTest;
import com.almevel.android.hscomm3.pojo.ModuleConfigVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeacherModulesTest {

	/** Home tab 4, then the module with the given id in its grid. */
	public static void openModule(AppHost host, HomeActivity home, int id) throws Exception {
		home.findViewById(R.id.btn_container_app).performClick();
		host.until(() -> home.findViewById(R.id.gv_extapp) != null);
		GridView grid = (GridView) home.findViewById(R.id.gv_extapp);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ModuleConfigVO) grid.getAdapter().getItem(i)).getId() == id) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no module " + id);
	}
}
