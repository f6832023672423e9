/*
 * File helpers for the sheet screen: the external storage root, whole-file text reads and writes
 * (UTF-8), and the file path behind a URI returned by the file picker.
 */
package com.dalrenia.maker.clg.pro;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Returns the whole text of the file at _path, or "" when there is no such file or it cannot be
	 * read, so a first error log starts from nothing.
	 */
	public static String readFile(String _path) {
		File _file = new File(_path);
		if (!_file.isFile()) {
			return "";
		}
		byte[] _bytes = new byte[(int) _file.length()];
		try (InputStream _in = new FileInputStream(_file)) {
			int _read = 0;
			while (_read < _bytes.length) {
				int _n = _in.read(_bytes, _read, _bytes.length - _read);
				if (_n < 0) break;
				_read += _n;
			}
			return new String(_bytes, 0, _read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Makes the missing parent folders of _path and writes _str as the file's whole content.
	 */
	public static void writeFile(String _path, String _str) {
		File _file = new File(_path);
		File _parent = _file.getParentFile();
		if (_parent != null) {
			_parent.mkdirs();
		}
		try (OutputStream _out = new FileOutputStream(_file, false)) {
			_out.write(_str.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A file: URI gives its path. A document of the external storage provider ("primary:dir/a.txt")
	 * gives that path under external storage; any other content: URI gives the path its provider
	 * reports in the _data column, or null when it reports none.
	 */
	public static String convertUriToFilePath(final Context _context, final Uri _uri) {
		if ("file".equalsIgnoreCase(_uri.getScheme())) {
			return _uri.getPath();
		}
		if ("com.android.externalstorage.documents".equals(_uri.getAuthority())) {
			String[] _split = DocumentsContract.getDocumentId(_uri).split(":", 2);
			return getExternalStorageDir().concat("/").concat(_split.length > 1 ? _split[1] : "");
		}
		try (Cursor _cursor = _context.getContentResolver().query(_uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
			if (_cursor != null && _cursor.moveToFirst()) {
				return _cursor.getString(0);
			}
		}
		return null;
	}
}
