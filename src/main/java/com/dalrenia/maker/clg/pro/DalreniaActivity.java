/*
 * Shows and edits one cheat sheet, a list of text answers stored as a JSON array in the private
 * SharedPreferences store "file" under the key named by that store's "id" entry. initialize binds
 * the views and wires the listeners. initializeLogic runs once the storage permission question is
 * settled: it loads the array into list2, attaches the ArrayAdapter and applies the "idcolor"
 * theme. Adding, editing, deleting and importing all change list2, rebuild the adapter and write
 * list2 back as JSON, so the stored string follows the list. Errors in the list handlers are
 * appended to a log file on external storage, and the activity then restarts itself.
 */
package com.dalrenia.maker.clg.pro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Random;

public class DalreniaActivity extends AppCompatActivity {

	/**
	 * Request code for the file picker launched from _import; onActivityResult acts only on
	 * results that carry this code.
	 */
	public final int REQ_CD_FP = 101;

	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	private FloatingActionButton _fab;

	/**
	 * Scratch text shared by every dialog handler; each handler assigns it before reading it, so
	 * its value between dialogs means nothing.
	 */
	private String ans = "";
	/**
	 * Keeps the last clipboard text read. When the clipboard has no clip, the paste handlers reuse
	 * this value, so the previous paste is added again, or the empty string if nothing was read
	 * yet.
	 */
	private String clipdata = "";
	/**
	 * Filled from Build.VERSION.RELEASE in initializeLogic and read by the import version check,
	 * so _import relies on initializeLogic having run.
	 */
	private String release = "";

	private EditText edittext1;
	private LinearLayout linear1;
	private ListView listview1;
	private TextView textview1;

	/**
	 * Keys used here: "id" holds the current sheet name, the sheet name itself holds that sheet's
	 * JSON array, and "idcolor" and "search" hold the theme and the search text.
	 */
	private SharedPreferences file;
	/**
	 * One builder reused by the add, edit and import dialogs. Each use sets its own title,
	 * message, view and buttons on it (the import confirmation clears the view, the edit dialog the
	 * third button), so any other setting a use leaves untouched carries over from the previous use.
	 */
	private AlertDialog.Builder dialog;
	private AlertDialog.Builder donclick;
	private AlertDialog.Builder del;

	/**
	 * Backs the ListView. A search filter renumbers the rows, so the list handlers find the row's own
	 * string in this list and use its index.
	 */
	private ArrayList<String> list2 = new ArrayList<>();

	/**
	 * Configured in initialize and launched with REQ_CD_FP.
	 */
	private Intent fp = new Intent(Intent.ACTION_GET_CONTENT);
	/**
	 * Reused both to restart this activity after errors and to open VipActivity, so settings made
	 * for one launch stay on it for the next.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.dalrenia);
		initialize(_savedInstanceState);
		// Loads at once only when both read and write are granted. Otherwise it requests both
		// under code 1000 and leaves initializeLogic to the callback.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1000:
			// Runs for any result under code 1000, granted or denied, so the list loads either
			// way.
			initializeLogic();
			break;
			default:
			break;
		}
	}

	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		// Must come before the getSupportActionBar calls below, which act on this toolbar.
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		_fab = findViewById(R.id._fab);
		edittext1 = findViewById(R.id.edittext1);
		linear1 = findViewById(R.id.linear1);
		listview1 = findViewById(R.id.listview1);
		textview1 = findViewById(R.id.textview1);
		file = getSharedPreferences("file", Activity.MODE_PRIVATE);
		dialog = new AlertDialog.Builder(this);
		fp.setType("*/*");
		// Lets the picker return several files through ClipData; onActivityResult handles both
		// that shape and a single data URI.
		fp.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		donclick = new AlertDialog.Builder(this);
		del = new AlertDialog.Builder(this);

		edittext1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				// Filter the list by the search text
				((ArrayAdapter) listview1.getAdapter()).getFilter().filter(edittext1.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {

			}

			@Override
			public void afterTextChanged(Editable _param1) {

			}
		});

		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, final int _param3, long _param4) {
				try {
					// The filtered rows are the very strings list2 holds, so comparing references finds
					// the row's own entry even among equal answers.
					int _index = 0;
					while (list2.get(_index) != _param1.getItemAtPosition(_param3)) _index++;
					final int _position = _index;
					donclick.setTitle("Выбор действия");
					donclick.setMessage(" ");
					// Opens the answer dialog pre-filled with the tapped entry, so saving replaces
					// that entry instead of appending.
					donclick.setPositiveButton("Редактиповать", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							ans = list2.get(_position);

							dialog.setTitle("Ответ на билет");
							dialog.setMessage(" ");
							// Create an EditText for user input
							final EditText edittext2 = new EditText(DalreniaActivity.this);
							edittext2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							dialog.setView(edittext2);
							edittext2.setText(ans);
							dialog.setCancelable(false);
							// No third button: the one the add or import dialog left on the builder
							// would paste or import instead of editing.
							dialog.setNeutralButton(null, null);

							dialog.setPositiveButton("Добавить", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog, int _which) {
									// Save user input text
									ans = edittext2.getText().toString();
									file.edit().putString(file.getString("id", ""), "").commit();
									// Replaces the entry in place, rebuilds the adapter so the row
									// shows the new text, then stores the whole list. For example,
									// ["a","b"] with row 1 edited to "c" is stored as ["a","c"].
									list2.set(_position, ans);
									listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
									file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
								}
							});

							// Set the negative button to do nothing
							dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog, int _which) {
									// Do nothing
								}
							});

							dialog.create().show();
						}
					});
					// The copy option puts the tapped entry's text on the clipboard as plain text
					// labelled "clipboard".
					donclick.setNegativeButton("Копировать", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							ans = list2.get(_position);
							ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipboardData = ClipData.newPlainText("clipboard", ans);
							cm.setPrimaryClip(clipboardData);
						}
					});
					donclick.create().show();
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), String.valueOf(e));
					 // Reads the existing log, appends "========ERROR=======" and the exception
					 // text, and writes it all back through _logsave, so the log grows with each
					 // error. For example, log "A" and exception e become "A========ERROR======="
					 // followed by e.toString().
					 _logsave("Шпоры Maker", "log", FileUtil.readFile(FileUtil.getExternalStorageDir().concat("/".concat("Шпоры Maker".concat("/")).concat("log".concat(".txt")))).concat("========ERROR=======".concat(String.valueOf(e))));
					// Starts a fresh instance of this activity and finishes this one, so the list
					// is loaded again from storage.
					intent.setClass(getApplicationContext(), DalreniaActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		listview1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> _param1, View _param2, final int _param3, long _param4) {
				try {
					// The filtered rows are the very strings list2 holds, so comparing references finds
					// the row's own entry even among equal answers.
					int _index = 0;
					while (list2.get(_index) != _param1.getItemAtPosition(_param3)) _index++;
					final int _position = _index;
					del.setTitle("Удаление ответа");
					del.setMessage("Хотите удалить ответ?");
					del.setPositiveButton("Да", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							file.edit().putString(file.getString("id", ""), "").commit();
							// Removing shifts later entries down by one, and the JSON written next
							// keeps the deletion. For example, ["a","b","c"] minus row 1 is stored
							// as ["a","c"].
							list2.remove(_position);
							listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
							file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
						}
					});
					del.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {

						}
					});
					del.create().show();
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), String.valueOf(e));
					 _logsave("Шпоры Maker", "log", FileUtil.readFile(FileUtil.getExternalStorageDir().concat("/".concat("Шпоры Maker".concat("/")).concat("log".concat(".txt")))).concat("========ERROR=======".concat(String.valueOf(e))));
					intent.setClass(getApplicationContext(), DalreniaActivity.class);
					startActivity(intent);
					finish();
				}
				// Returning true consumes the long press, so the tap dialog does not also open.
				return true;
			}
		});

		textview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Saves the current search text under "search" before opening VipActivity.
				file.edit().putString("search", edittext1.getText().toString()).commit();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClass(getApplicationContext(), VipActivity.class);
				startActivity(intent);
			}
		});

		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				dialog.setTitle("Ответ на билет");
				dialog.setMessage(" ");
				// Create an EditText for user input
				final EditText edittext2 = new EditText(DalreniaActivity.this);
				edittext2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.setView(edittext2);
				edittext2.setText("");
				dialog.setCancelable(false);

				dialog.setPositiveButton("Добавить", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						// Save user input text
						ans = edittext2.getText().toString();
						// New answers always go at the end. For example, ["a"] plus "b" is stored
						// as ["a","b"].
						list2.add(ans);
						listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
						file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
					}
				});

				// Set the negative button to do nothing
				dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						// Do nothing
					}
				});
				// Adds the first clipboard item's text directly; the text typed in the field is
				// not used on this path.
				dialog.setNeutralButton("Вставить", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipboardData = cm.getPrimaryClip();
						if (clipboardData != null) {
							ClipData.Item clipItem = clipboardData.getItemAt(0);
							clipdata = clipItem.coerceToText(DalreniaActivity.this).toString();
						}
						ans = clipdata;
						list2.add(ans);
						listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
						file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
					}
				});

				dialog.create().show();
			}
		});
	}

	private void initializeLogic() {
		// A user-visible version string such as "10" or "8.1.0"; _import reads only the part
		// before the first dot.
		release = Build.VERSION.RELEASE;
		// The action bar title shows the current sheet name.
		setTitle(file.getString("id", ""));
		// A missing or empty entry leaves list2 as the empty list it started as. For example, id
		// "Math" with stored value ["x","y"] gives list2 = [x, y].
		if (!file.getString(file.getString("id", ""), "").equals("")) {
			try {
				// Gson needs the TypeToken to build an ArrayList<String> from the JSON array. A
				// parse failure goes to the same log-and-restart path as the list handlers.
				list2 = new Gson().fromJson(file.getString(file.getString("id", ""), ""), new TypeToken<ArrayList<String>>(){}.getType());
			} catch (Exception e) {
				SketchwareUtil.showMessage(getApplicationContext(), String.valueOf(e));
				 _logsave("Шпоры Maker", "log", FileUtil.readFile(FileUtil.getExternalStorageDir().concat("/".concat("Шпоры Maker".concat("/")).concat("log".concat(".txt")))).concat("========ERROR=======".concat(String.valueOf(e))));
				// The empty list2 replaces the value that failed, so the restarted screen opens.
				file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
				intent.setClass(getApplicationContext(), DalreniaActivity.class);
				startActivity(intent);
				finish();
			}
		}
		listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
		// "idcolor" picks the theme: empty gives white, "black" gives black with white text and
		// hint, and "blue" gives the fonfortoolbar background. Any other value leaves the layout
		// defaults.
		if (file.getString("idcolor", "").equals("")) {
			listview1.setBackgroundResource(R.drawable.white);
			linear1.setBackgroundResource(R.drawable.white);
			edittext1.setBackgroundResource(R.drawable.white);
		}
		if (file.getString("idcolor", "").equals("black")) {
			listview1.setBackgroundResource(R.drawable.black);
			linear1.setBackgroundResource(R.drawable.black);
			edittext1.setBackgroundResource(R.drawable.black);
			edittext1.setTextColor(Color.WHITE);
			edittext1.setHintTextColor(Color.WHITE);
		}
		if (file.getString("idcolor", "").equals("blue")) {
			listview1.setBackgroundResource(R.drawable.fonfortoolbar);
			linear1.setBackgroundResource(R.drawable.fonfortoolbar);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		// The item has no id, so onOptionsItemSelected matches it by its title string; both
		// strings must change together.
		_menu.add("Импорт").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem _item) {
		final String _title = _item.getTitle().toString();
		switch (_title) {
			case "Импорт":
			_import();
			return true;
			default:
			// Every other item, including the toolbar home button, goes to the default handling.
			return super.onOptionsItemSelected(_item);
		}
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);

		switch (_requestCode) {
			case REQ_CD_FP:
			if (_resultCode == Activity.RESULT_OK) {
				ArrayList<String> _filePath = new ArrayList<>();
				if (_data != null) {
					// A multiple selection arrives as ClipData and a single one as getData; both
					// are turned into file paths.
					if (_data.getClipData() != null) {
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _clipItem = _data.getClipData().getItemAt(_index);
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _clipItem.getUri()));
						}
					}
					else {
						_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
					}
				}
					// Only the first selected file is read. Its raw text replaces the current
					// sheet's stored value before it is parsed. For example, a file holding
					// ["x","y"] gives list2 = [x, y]. If the file is empty, the stored value
					// becomes empty and list2 keeps its previous items.
					file.edit().putString(file.getString("id", ""), FileUtil.readFile(_filePath.get(0))).commit();
					if (!file.getString(file.getString("id", ""), "").equals("")) {
						try {
							list2 = new Gson().fromJson(file.getString(file.getString("id", ""), ""), new TypeToken<ArrayList<String>>(){}.getType());
						} catch (Exception e) {
							// Text that is not a JSON array of strings: the rows stay and are stored again.
							SketchwareUtil.showMessage(getApplicationContext(), String.valueOf(e));
							file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
						}
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "Файл пустой");
					}
					listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
			}
			break;
			default:
			break;
		}
	}
	/**
	 * Shows a confirmation with three choices: the system file picker, cancel, or a manual import
	 * dialog.
	 */
	public void _import() {
		try {
			dialog.setTitle("Хотите импортировать шпору?");
			dialog.setMessage("Тогда у вас удалиться всё, что вы сделали до этого в данной шпоре.");
			// The confirmation has no field: the one a previous dialog left on the builder still has
			// that dialog as its parent, and showing it again would throw.
			dialog.setView(null);
			dialog.setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					// Compare only the major version, release strings may look like "8.1.0"
					if (Double.parseDouble(release.split("\\.")[0]) > 10) {
						SketchwareUtil.showMessage(getApplicationContext(), "На android 11+ не доступно. Система запрещает доступ к файловой системе через API 28");
					} else {
						// Android 10 and below
						startActivityForResult(fp, REQ_CD_FP);
					}
				}
			});
			dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {

				}
			});
			// Rebuilds the shared builder for a second dialog and shows it from inside the first
			// dialog's handler.
			dialog.setNeutralButton("Ручной импорт", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					dialog.setTitle("Откройте файл \".clgsh\" через любой текстовый редактор и скопируйте от туда текст в это поле");
					dialog.setMessage(" ");
					// Create an EditText for user input
					final EditText edittext2 = new EditText(DalreniaActivity.this);
					edittext2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					dialog.setView(edittext2);
					edittext2.setText("");
					dialog.setCancelable(false);

					dialog.setPositiveButton("Добавить", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							ans = edittext2.getText().toString();
							file.edit().putString(file.getString("id", ""), ans).commit();
							if (!file.getString(file.getString("id", ""), "").equals("")) {
								try {
									list2 = new Gson().fromJson(file.getString(file.getString("id", ""), ""), new TypeToken<ArrayList<String>>(){}.getType());
								} catch (Exception e) {
									// Text that is not a JSON array of strings: the rows stay and are stored again.
									SketchwareUtil.showMessage(getApplicationContext(), String.valueOf(e));
									file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
								}
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "Файл пустой");
							}
							listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
						}
					});

					// Set the negative button to do nothing
					dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							// Do nothing
						}
					});
					// Stores the first clipboard item's text as the sheet's value and parses it as
					// a JSON array of strings. For example, ["a","b"] becomes two rows, and an
					// empty clip shows the empty-file message.
					dialog.setNeutralButton("из буфера обмена", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipboardData = cm.getPrimaryClip();
							if (clipboardData != null) {
								ClipData.Item clipItem = clipboardData.getItemAt(0);
								clipdata = clipItem.coerceToText(DalreniaActivity.this).toString();
							}
							ans = clipdata;
							file.edit().putString(file.getString("id", ""), ans).commit();
							if (!file.getString(file.getString("id", ""), "").equals("")) {
								try {
									list2 = new Gson().fromJson(file.getString(file.getString("id", ""), ""), new TypeToken<ArrayList<String>>(){}.getType());
								} catch (Exception e) {
									// Text that is not a JSON array of strings: the rows stay and are stored again.
									SketchwareUtil.showMessage(getApplicationContext(), String.valueOf(e));
									file.edit().putString(file.getString("id", ""), new Gson().toJson(list2)).commit();
								}
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "Файл пустой");
							}
							listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
							dialog.setCancelable(false);
						}
					});
					dialog.create().show();
				}
			});
			// Shows the confirmation built above; the nested dialogs are built and shown from its
			// button handlers.
			dialog.create().show();
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), String.valueOf(e));
			 _logsave("Шпоры Maker", "log", FileUtil.readFile(FileUtil.getExternalStorageDir().concat("/".concat("Шпоры Maker".concat("/")).concat("log".concat(".txt")))).concat("========ERROR=======".concat(String.valueOf(e))));
		}
	}
	
	
	/**
	 * Builds the path as external storage dir + "/" + _folder + "/" + _name + ".txt" and
	 * writes _value as the file's whole content. For example, ("Шпоры Maker", "log") gives
	 * <dir>/Шпоры Maker/log.txt.
	 */
	public void _logsave(final String _folder, final String _name, final String _value) {
		FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/".concat(_folder.concat("/")).concat(_name.concat(".txt"))),_value);
	}
	
	
	/**
	 * Same path layout as _logsave, but with the ".clgshp" extension.
	 */
	public void _TxT(final String _folder, final String _name, final String _value) {
		FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/".concat(_folder.concat("/")).concat(_name.concat(".clgshp"))),_value);
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		// Uses the application context with a short toast duration.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not the screen.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// The range is inclusive at both ends. For example, min 3 and max 5 give nextInt(3), which
		// is 0 to 2, so 3 to 5. It requires _max >= _min, because a bound that is not positive
		// makes nextInt throw IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		android.util.SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The sparse array can hold positions set to false, so only keys with a true value are
			// kept. They are returned as doubles.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display density. For example, 16 dp at density
		// 2.0 gives 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
