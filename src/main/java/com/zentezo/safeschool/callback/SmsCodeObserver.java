/*
 * Watches for SMS content changes. On each change it reads the newest unread inbox message from
 * two fixed sender addresses and puts six characters of its body into the given text field. The
 * caller must register the observer with a content resolver. The Handler passed in sets the thread
 * onChange runs on, and that thread must be allowed to touch the EditText.
 */
package com.zentezo.safeschool.callback;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

public class SmsCodeObserver extends ContentObserver {
	private String code;
	private Activity activity = null;
	private EditText editText = null;

	public SmsCodeObserver(Activity activity, Handler handler, EditText text) {
		super(handler);
		this.activity = activity;
		this.editText = text;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "_id", "address", "body", "read" };
		// The three placeholders take the two sender addresses and the read flag "0", so only
		// unread messages match.
		String where = "address in(? ,?) and read=?";
		String[] code_fusion_access_num = new String[] { "10690000000000000",
				"12520000000000000000", "0" };
		// Newest first, so moveToFirst lands on the most recent matching message.
		String sortOrder = "date desc";
		cursor = activity.managedQuery(uri, projection, where,
				code_fusion_access_num, sortOrder);
		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.moveToFirst()) { // must check the resultset
				try {
					// Keeps characters 9 to 14 of the trimmed body. A trimmed body shorter than 15
					// characters throws here and leaves the code empty.
					code = cursor.getString(
							cursor.getColumnIndex("body")).trim().substring(9,15);//截取

				} catch (Exception e) {
					code = "";
				}
				// Runs even when extraction failed, which clears the field.
				editText.setText(code);
			}
		}
	}

}
