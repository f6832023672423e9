/*
 * Robolectric tests that drive the launcher screen, DalreniaActivity, through its views, dialogs
 * and menu. Before each test the "file" store holds a sheet named "Math" with ["a","b"], and its
 * name is stored under "id". Each test then launches the activity from the manifest's launch
 * intent, clicks views and dialog buttons, and checks the rows the list shows and the JSON the
 * screen writes back under the sheet name. The helpers read rows through the list's adapter, so
 * after a search they see the filtered rows rather than the stored array. Dialog clicks and text
 * changes post work to the main looper, so the helpers idle it before anything is asserted.
 */
package com.dalrenia.maker.clg.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalreniaActivityTest {

	private Application app;
	/**
	 * The same "file" preferences that DalreniaActivity and VipActivity read: "id" names the
	 * sheet, the sheet name maps to its JSON array, and "idcolor" and "search" hold the theme and
	 * the search text.
	 */
	private SharedPreferences file;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		file = app.getSharedPreferences("file", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the sheet is in the store before any launch's onCreate
		// reads it.
		file.edit().putString("id", "Math").putString("Math", "[\"a\",\"b\"]").commit();
	}

	/** Launches the manifest's launcher activity, with both storage permissions granted. */
	private DalreniaActivity launch() {
		// With both permissions granted the sheet loads during setup; without them the screen
		// first asks for them, as withoutPermissionsAsksAndLoadsOnAnyAnswer shows.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return start();
	}

	private DalreniaActivity start() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Ties every test to the manifest: if the launcher entry named another activity, each
		// launch would fail here before any UI check.
		assertEquals(DalreniaActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views and adapter
		// exist when get() returns.
		return Robolectric.buildActivity(DalreniaActivity.class, launcher).setup().get();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// getCount() counts only the rows the adapter's filter kept, so after a search this
		// returns the visible subset, not the stored array.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	private static List<String> rows(DalreniaActivity activity) {
		return rows((ListView) activity.findViewById(R.id.listview1));
	}

	private static AlertDialog dialog() {
		// Always the most recently shown dialog, so a click after a second dialog opens acts on
		// that second one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText field() {
		// Casts the dialog's custom view directly, so this works only for dialogs whose view is a
		// bare EditText.
		return (EditText) shadowOf(dialog()).getView();
	}

	/** Clicks a button of the latest dialog and runs the click it posts to the main looper. */
	private static void click(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void search(DalreniaActivity activity, String text) {
		((EditText) activity.findViewById(R.id.edittext1)).setText(text);
		// ArrayAdapter filters off the calling thread and publishes on the main looper; idling
		// lets the new rows land before they are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapRow(DalreniaActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listview1);
		// The view is null and the id equals the position, so the listener can only use the
		// position.
		list.performItemClick(null, position, position);
	}

	private ClipboardManager clipboardManager() {
		return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void copyToClipboard(String text) {
		clipboardManager().setPrimaryClip(ClipData.newPlainText("test", text));
	}

	private String clipboard() {
		// Fails on an empty clipboard, so it is called only after something has been copied.
		return clipboardManager().getPrimaryClip().getItemAt(0).getText().toString();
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
		// Until the permission answer arrives, no adapter is set, so the list shows nothing.
		assertEquals(null, ((ListView) activity.findViewById(R.id.listview1)).getAdapter());
		// Both grants are -1 (denied), yet the rows still load: the screen loads on any answer to
		// request code 1000.
		activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
		assertEquals(Arrays.asList("a", "b"), rows(activity));
	}

	private DalreniaActivity themed(String idcolor) {
		// Each call stores a new theme and launches a fresh activity, so one test can compare
		// several themes.
		file.edit().putString("idcolor", idcolor).commit();
		return launch();
	}

	private static int background(DalreniaActivity activity, int id) {
		Drawable drawable = activity.findViewById(id).getBackground();
		// A view without a background counts as 0; otherwise the drawable's source resource id is
		// compared with R.drawable ids.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void themeFollowsIdcolor() {
		// An empty "idcolor" gives the white drawable to both the list and the search field.
		DalreniaActivity white = themed("");
		assertEquals(R.drawable.white, background(white, R.id.listview1));
		assertEquals(R.drawable.white, background(white, R.id.edittext1));
		DalreniaActivity black = themed("black");
		assertEquals(R.drawable.black, background(black, R.id.linear1));
		EditText search = black.findViewById(R.id.edittext1);
		assertEquals(Color.WHITE, search.getCurrentTextColor());
		assertEquals(Color.WHITE, search.getCurrentHintTextColor());
		// "blue" puts fonfortoolbar behind the list, and "red" leaves linear1 with no background
		// at all.
		assertEquals(R.drawable.fonfortoolbar, background(themed("blue"), R.id.listview1));
		assertEquals(0, background(themed("red"), R.id.linear1));
	}

	@Test
	public void searchFiltersRows() {
		file.edit().putString("Math", "[\"apple\",\"banana\"]").commit();
		DalreniaActivity activity = launch();
		// ArrayAdapter's default filter keeps items whose lower-cased text, or one of its
		// space-separated words, starts with the lower-cased query, so "ban" keeps only "banana".
		search(activity, "ban");
		assertEquals(Arrays.asList("banana"), rows(activity));
	}

	@Test
	public void addAppendsTypedTextAndCancelChangesNothing() {
		DalreniaActivity activity = launch();
		activity.findViewById(R.id._fab).performClick();
		assertEquals("Ответ на билет", shadowOf(dialog()).getTitle());
		field().setText("c");
		click(DialogInterface.BUTTON_POSITIVE);
		activity.findViewById(R.id._fab).performClick();
		field().setText("d");
		// The second dialog is cancelled, so "d" is never added; only "c" from the first dialog is
		// appended and saved.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("a", "b", "c"), rows(activity));
		assertEquals("[\"a\",\"b\",\"c\"]", file.getString("Math", ""));
	}

	@Test
	public void pasteAppendsTheClipboardOrElseTheLastPaste() {
		DalreniaActivity activity = launch();
		activity.findViewById(R.id._fab).performClick();
		// The clipboard is empty, so this paste appends "" (row 3).
		click(DialogInterface.BUTTON_NEUTRAL);
		copyToClipboard("x");
		activity.findViewById(R.id._fab).performClick();
		// Clipboard "x" appends "x". After the clipboard is cleared, the next paste repeats the
		// last pasted "x" rather than adding "".
		click(DialogInterface.BUTTON_NEUTRAL);
		clipboardManager().clearPrimaryClip();
		activity.findViewById(R.id._fab).performClick();
		click(DialogInterface.BUTTON_NEUTRAL);
		// A clip that holds a link and no text is pasted as the link.
		clipboardManager().setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/a")));
		activity.findViewById(R.id._fab).performClick();
		click(DialogInterface.BUTTON_NEUTRAL);
		// The trace gives a, b, "", x, x and then the link row, and the whole list is saved back
		// as one JSON array.
		assertEquals(Arrays.asList("a", "b", "", "x", "x", "https://example.com/a"), rows(activity));
		assertEquals("[\"a\",\"b\",\"\",\"x\",\"x\",\"https://example.com/a\"]", file.getString("Math", ""));
	}

	@Test
	public void editReplacesTheTappedRow() {
		DalreniaActivity activity = launch();
		tapRow(activity, 1);
		// Tapping a row opens a choice dialog; its positive button opens an edit field pre-filled
		// with the tapped answer ("b").
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("b", field().getText().toString());
		field().setText("c");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("a", "c"), rows(activity));
		assertEquals("[\"a\",\"c\"]", file.getString("Math", ""));
	}

	@Test
	public void copyPutsTheTappedRowOnTheClipboard() {
		DalreniaActivity activity = launch();
		tapRow(activity, 0);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("a", clipboard());
		// With a search, the tapped row's own answer is copied.
		search(activity, "b");
		tapRow(activity, 0);
		// With "b" searched, visible position 0 is "b", not stored index 0 ("a"), so the copy
		// follows the filtered row.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("b", clipboard());
	}

	@Test
	public void deleteRemovesTheRowOnlyOnYes() {
		DalreniaActivity activity = launch();
		ListView list = activity.findViewById(R.id.listview1);
		// The long-press listener returns true, which consumes the press; its negative button
		// leaves both rows in place.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("a", "b"), rows(activity));
		// With a search, the long-pressed row's own answer is the one removed.
		search(activity, "b");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// After the search, position 0 is "b", so yes removes "b" and saves ["a"].
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("a"), rows(activity));
		assertEquals("[\"a\"]", file.getString("Math", ""));
	}

	@Test
	public void searchWordOpensTheMatchingResults() {
		file.edit().putString("Math", "[\"apple\",\"banana\"]").commit();
		DalreniaActivity activity = launch();
		((EditText) activity.findViewById(R.id.edittext1)).setText("app");
		// textview1 works as a search button: it stores the field's text under "search" and starts
		// VipActivity.
		activity.findViewById(R.id.textview1).performClick();
		assertEquals("app", file.getString("search", ""));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
		VipActivity results = Robolectric.buildActivity(VipActivity.class, next).setup().get();
		// VipActivity filters asynchronously too, so the looper must run before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("apple"), rows((ListView) results.findViewById(R.id.listview1)));
	}

	@Test
	public void sheetThatIsNotAnArrayIsLoggedAndTheScreenRestarts() {
		String log = FileUtil.getExternalStorageDir() + "/Шпоры Maker/log.txt";
		file.edit().putString("Math", "not json").commit();
		DalreniaActivity activity = launch();
		// "not json" fails to parse as an array: the exception text is toasted, the screen
		// finishes and starts itself again, and the error is logged.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.google.gson.JsonSyntaxException"));
		assertTrue(activity.isFinishing());
		assertEquals(DalreniaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		String first = FileUtil.readFile(log);
		assertTrue(first.startsWith("========ERROR=======com.google.gson.JsonSyntaxException"));
		// The restarted screen finds the empty list stored in its place and fails no more.
		assertEquals(Arrays.asList(), rows(launch()));
		assertEquals("[]", file.getString("Math", ""));
		assertEquals(first, FileUtil.readFile(log));
	}

	@Test
	public void upArrowClosesTheScreen() {
		DalreniaActivity activity = launch();
		Toolbar toolbar = activity.findViewById(R.id._toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			// The up arrow is the toolbar's ImageButton child, found by type because it has no id
			// here.
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fileWritersWriteTxtAndClgshp() {
		DalreniaActivity activity = launch();
		// _logsave writes <root>/<folder>/<name>.txt and _TxT writes
		// <root>/<folder>/<name>.clgshp; the read-backs check each extension.
		activity._logsave("Notes", "log", "v");
		activity._TxT("Notes", "sheet", "[\"a\"]");
		assertEquals("v", FileUtil.readFile(FileUtil.getExternalStorageDir() + "/Notes/log.txt"));
		assertEquals("[\"a\"]", FileUtil.readFile(FileUtil.getExternalStorageDir() + "/Notes/sheet.clgshp"));
	}

	@Test
	public void helpersAnswerAsDocumented() {
		DalreniaActivity activity = launch();
		activity.showMessage("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// Fifty draws check that results stay inside the inclusive range 3 to 5; getRandom(5, 5)
		// returning 5 shows the upper bound is reachable.
		for (int i = 0; i < 50; i++) {
			int random = activity.getRandom(3, 5);
			assertTrue(random >= 3 && random <= 5);
		}
		assertEquals(5, activity.getRandom(5, 5));
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// getDip multiplies by the display density, so 16 dp on a 2.0 density screen gives 32.0
		// px.
		assertEquals(16 * metrics.density, activity.getDip(16), 0.001);
		assertEquals(metrics.widthPixels, activity.getDisplayWidthPixels());
		assertEquals(metrics.heightPixels, activity.getDisplayHeightPixels());
		View list = activity.findViewById(R.id.listview1);
		View bar = activity.findViewById(R.id._app_bar);
		assertEquals(activity.getLocationX(bar), activity.getLocationX(list));
		// The list's top equals the app bar's top plus the heights of the bar, the search field
		// and textview1, so these three sit directly above the list in that order.
		assertEquals(activity.getLocationY(bar) + bar.getHeight() + activity.findViewById(R.id.edittext1).getHeight() + activity.findViewById(R.id.textview1).getHeight(), activity.getLocationY(list));
		ListView rows = (ListView) list;
		rows.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		rows.setItemChecked(0, true);
		rows.setItemChecked(1, true);
		// Unchecking position 1 drops it, leaving only 0, which comes back as the Double 0.0.
		rows.setItemChecked(1, false);
		assertEquals(Arrays.asList(0.0), activity.getCheckedItemPositionsToArray(rows));
	}
	/** Picks "Импорт" from the options menu that the activity builds. */
	private static void importMenu(DalreniaActivity activity) {
		// The options menu is built from a posted call, so the looper must run before the
		// toolbar's menu holds any items.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ((Toolbar) activity.findViewById(R.id._toolbar)).getMenu();
		assertEquals("Импорт", menu.getItem(0).getTitle().toString());
		// onOptionsItemSelected returns true for the import item and opens a dialog, checked on
		// the next line.
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		assertTrue(dialog().isShowing());
	}

	@Test
	public void importFromAFileIsRefusedFromAndroid11() {
		DalreniaActivity activity = launch();
		importMenu(activity);
		// Without a release override, the file choice only shows the refusal toast and starts no
		// picker.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("На android 11+ не доступно"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void importFromAFileReplacesTheSheetOnAndroid10() {
		// Sets Build.VERSION.RELEASE to "10", which switches the import to the file-picker branch.
		ShadowBuild.setVersionRelease("10");
		DalreniaActivity activity = launch();
		importMenu(activity);
		click(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(activity.REQ_CD_FP, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("*/*", picker.intent.getType());
		// The picker allows several files, but a multiple result is handled further down.
		assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		String dir = FileUtil.getExternalStorageDir() + "/Docs/";
		FileUtil.writeFile(dir + "sheet.clgsh", "[\"x\",\"y\"]");
		FileUtil.writeFile(dir + "empty.clgsh", "");
		// A file: URI takes FileUtil.convertUriToFilePath's first branch, so the path is read
		// directly and its array replaces the sheet.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir + "sheet.clgsh"))));
		assertEquals(Arrays.asList("x", "y"), rows(activity));
		assertEquals("[\"x\",\"y\"]", file.getString("Math", ""));
		// A file that is not a JSON array shows the error and keeps the sheet.
		FileUtil.writeFile(dir + "notes.txt", "x, y");
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir + "notes.txt"))));
		// The sheet stays as it was on a parse error, both in the list and in the store.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.google.gson.JsonSyntaxException"));
		assertEquals(Arrays.asList("x", "y"), rows(activity));
		assertEquals("[\"x\",\"y\"]", file.getString("Math", ""));
		// A multiple selection: only the first file, here an external storage document, is read.
		ClipData chosen = ClipData.newRawUri("", Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocs%2Fempty.clgsh"));
		chosen.addItem(new ClipData.Item(Uri.fromFile(new File(dir + "sheet.clgsh"))));
		Intent result = new Intent();
		result.setClipData(chosen);
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
		assertEquals("Файл пустой", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("x", "y"), rows(activity));
	}

	@Test
	public void manualImportReplacesTheSheetOnAddOnly() {
		DalreniaActivity activity = launch();
		importMenu(activity);
		// The neutral button switches to typing the array by hand; nothing is stored until add is
		// pressed.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("[\"a\",\"b\"]", file.getString("Math", ""));
		field().setText("[\"m\",\"n\"]");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("m", "n"), rows(activity));
		assertEquals("[\"m\",\"n\"]", file.getString("Math", ""));
		importMenu(activity);
		click(DialogInterface.BUTTON_NEUTRAL);
		field().setText("[\"z\"]");
		// The negative button cancels, so the list keeps ["m","n"].
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("m", "n"), rows(activity));
		importMenu(activity);
		click(DialogInterface.BUTTON_NEUTRAL);
		field().setText("z");
		// "z" is not a JSON array, so the exception is toasted and the sheet is unchanged.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.google.gson.JsonSyntaxException"));
		assertEquals(Arrays.asList("m", "n"), rows(activity));
		assertEquals("[\"m\",\"n\"]", file.getString("Math", ""));
	}

	@Test
	public void manualImportFromTheClipboardReplacesTheSheet() {
		DalreniaActivity activity = launch();
		copyToClipboard("[\"p\"]");
		importMenu(activity);
		click(DialogInterface.BUTTON_NEUTRAL);
		// The first neutral click opens the manual field; the second takes the clipboard text as
		// the array, so ["p"] replaces the sheet.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("p"), rows(activity));
		assertEquals("[\"p\"]", file.getString("Math", ""));
		copyToClipboard("q");
		importMenu(activity);
		click(DialogInterface.BUTTON_NEUTRAL);
		click(DialogInterface.BUTTON_NEUTRAL);
		// Clipboard text "q" fails to parse, so the toast shows the exception and ["p"] is kept.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.google.gson.JsonSyntaxException"));
		assertEquals(Arrays.asList("p"), rows(activity));
		assertEquals("[\"p\"]", file.getString("Math", ""));
	}
}
