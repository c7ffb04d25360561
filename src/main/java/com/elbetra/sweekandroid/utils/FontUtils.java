/*
 * Sets a TextView's typeface to the one AppUtils.getTypeface returns for the given name.
 */
package com.elbetra.sweekandroid.utils;

import android.widget.TextView;

public class FontUtils {
	public static void setTextViewFontFromAssets(String typefaceName,
			TextView textView) {
		textView.setTypeface(AppUtils.getTypeface(typefaceName));
	}

}
