/*
 * Applies the font named by the typefaceAsset XML attribute through FontManager, keeping the
 * current text style. If the font cannot be loaded, it only logs and keeps the default font.
 */
package com.q2.app.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import com.q2.app.core.R;
import com.q2.q2_ui_components.utils.FontManager;

/**
 * An edit text whose font comes from the typefaceAsset XML attribute, like Q2TextView.
 */
public class Q2EditText extends AppCompatEditText {

	public Q2EditText(Context context) {
		super(context);
	}

	public Q2EditText(Context context, AttributeSet attrs) {
		// Passing editTextStyle gives the same default styling the framework uses when inflating
		// an edit text.
		this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
	}

	public Q2EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Skips the attribute and font lookup in the layout editor preview.
		if (isInEditMode()) {
			return;
		}

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Q2CustomTextAttributes);
		String fontAsset = array.getString(R.styleable.Q2CustomTextAttributes_typefaceAsset);
		array.recycle();
		if (fontAsset != null && !fontAsset.isEmpty()) {
			Typeface typefaceFont = FontManager.getFont(fontAsset);
			if (typefaceFont != null) {
				// Keeps the style, such as bold, of the current typeface, or NORMAL if there is
				// none.
				setTypeface(typefaceFont, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
			} else {
				Log.d("FontText", String.format("Could not create a font from asset: %s", fontAsset));
			}
		}
	}
}
