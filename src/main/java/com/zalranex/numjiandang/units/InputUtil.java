/*
 * Wraps InputMethodManager to show, hide or query the soft keyboard for a view. Showing uses
 * SHOW_FORCED, and hiding uses the view's window token with HIDE_NOT_ALWAYS. isShow reports
 * whether the view is the input method's active target, which does not always mean the keyboard is
 * on screen.
 */
package com.zalranex.numjiandang.units;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {
	public static void showInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	public static void hideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	

	public static boolean isShow(Context context, View view) {
		InputMethodManager m = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m.isActive(view)) {
			return true;
		} else
			return false;
	}
}
