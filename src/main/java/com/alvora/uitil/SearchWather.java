/*
 * Removes every character outside ASCII letters, digits and the range U+4E00 to U+9FA5 after each
 * edit.
 */
package com.alvora.uitil;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only letters, digits and Chinese characters in its EditText as the user types.
 */
public class SearchWather implements TextWatcher {

	private EditText editText;

	public SearchWather(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String clean = text.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
		if (!clean.equals(text)) {
			// Setting the text fires afterTextChanged again, but the cleaned text passes
			// unchanged, so the loop stops. For example "a b!中" becomes "ab中" with the cursor at
			// the end.
			editText.setText(clean);
			editText.setSelection(clean.length());
		}
	}
}
