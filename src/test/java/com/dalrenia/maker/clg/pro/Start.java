/*
 * The launcher's part, for starting the app by hand; the test command does not run it (see README.md).
 * Stores the sheet name and theme given on the command line under "id" and "idcolor", as the app's
 * sheet list does before it opens this screen, grants both storage permissions as a user answering
 * the prompt would, launches the manifest's launcher activity under Robolectric, its host, and prints
 * the title and each row the screen shows.
 */
package com.dalrenia.maker.clg.pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] _args) {
		// Robolectric gives the app its sandbox only inside its runner, so the launch runs as one
		// JUnit method; system properties carry the arguments into the sandbox.
		System.setProperty("start.sheet", _args.length > 0 ? _args[0] : "");
		System.setProperty("start.theme", _args.length > 1 ? _args[1] : "");
		Result _result = JUnitCore.runClasses(Start.class);
		for (Failure _failure : _result.getFailures()) {
			System.err.println(_failure.getTrace());
		}
		System.exit(_result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Application _app = RuntimeEnvironment.getApplication();
		SharedPreferences _file = _app.getSharedPreferences("file", Context.MODE_PRIVATE);
		if (!System.getProperty("start.sheet", "").isEmpty()) {
			_file.edit().putString("id", System.getProperty("start.sheet")).commit();
		}
		if (!System.getProperty("start.theme", "").isEmpty()) {
			_file.edit().putString("idcolor", System.getProperty("start.theme")).commit();
		}
		shadowOf(_app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent _intent = _app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName());
		Class<? extends Activity> _launcher = Class.forName(_intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity _activity = Robolectric.buildActivity(_launcher, _intent).setup().get();
		System.out.println(_activity.getTitle());
		ListView _list = _activity.findViewById(R.id.listview1);
		for (int _i = 0; _i < _list.getAdapter().getCount(); _i++) {
			System.out.println(_list.getAdapter().getItem(_i));
		}
	}
}
