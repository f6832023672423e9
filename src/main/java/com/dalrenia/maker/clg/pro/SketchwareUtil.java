/*
 * Small helpers shared by the activities.
 */
package com.dalrenia.maker.clg.pro;

import android.content.Context;
import android.widget.Toast;

public class SketchwareUtil {

	/**
	 * Shows _s as a short toast.
	 */
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
}
