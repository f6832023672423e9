package com.dalrenia.maker.clg.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalreniaActivityTest {

	private Application app;
	private SharedPreferences file;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		file = app.getSharedPreferences("file", Context.MODE_PRIVATE);
		file.edit().putString("id", "Math").putString("Math", "[\"a\",\"b\"]").commit();
	}

	/** Launches the manifest's launcher activity, with both storage permissions granted. */
	private DalreniaActivity launch() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return start();
	}

	private DalreniaActivity start() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DalreniaActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(DalreniaActivity.class, launcher).setup().get();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	private static List<String> rows(DalreniaActivity activity) {
		return rows((ListView) activity.findViewById(R.id.listview1));
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText field() {
		return (EditText) shadowOf(dialog()).getView();
	}

	/** Clicks a button of the latest dialog and runs the click it posts to the main looper. */
	private static void click(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapRow(DalreniaActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listview1);
		list.performItemClick(null, position, position);
	}

	private void copyToClipboard(String text) {
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("test", text));
	}

	private String clipboard() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void opensTheSheetNamedById() {
		DalreniaActivity activity = launch();
		assertEquals("Math", activity.getTitle().toString());
		assertEquals(Arrays.asList("a", "b"), rows(activity));
	}

	@Test
	public void withoutPermissionsAsksAndLoadsOnAnyAnswer() {
		DalreniaActivity activity = start();
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(null, ((ListView) activity.findViewById(R.id.listview1)).getAdapter());
		activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
		assertEquals(Arrays.asList("a", "b"), rows(activity));
	}
}
