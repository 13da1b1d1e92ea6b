/*
 * Passes a null icon, so only the title text is built.
 */
package com.allelor.sdk.widget.button;

import android.content.Context;

/**
 * Text-only action-bar button.
 */
public class TextButton extends ImageTextButton {

	public TextButton(Context context, int id, String text) {
		super(context, id, text, null);
	}
}
