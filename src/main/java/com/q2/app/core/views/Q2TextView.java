/*
 * A text view that replaces its typeface with one the font manager looks up by asset name, keeping
 * the current style. The name comes from the typefaceAsset XML attribute in the three-argument
 * constructor, or from the string constructor, which runs that constructor first and then sets and
 * applies its own name.
 */
package com.q2.app.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.q2.app.core.R;
import com.q2.q2_ui_components.utils.FontManager;

public class Q2TextView extends AppCompatTextView {

	private String fontAsset = "";
	private Context mContext;

	public Q2TextView(Context context) {
		this(context, "");
	}

	/**
	 * A null or empty name does nothing. If the manager returns no typeface, a debug line is
	 * logged and the current face stays. Passing the old style keeps any bold or italic set in
	 * XML.
	 */
	private void setFontAsset(){
		if(!(this.fontAsset == null || this.fontAsset.isEmpty())){
			Typeface typefaceFont = FontManager.getFont(this.fontAsset);
			float existingTextSize = getTextSize();
			int existingTextStyle = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
			if(typefaceFont != null){
				setTypeface(typefaceFont, existingTextStyle);
			} else {
				Log.d("FontText", String.format("Could not create a font from asset: %s", fontAsset));
			}
		}
	}

	public Q2TextView(Context context, String fontAsset) {
		this(context, null, 0);
		this.fontAsset = fontAsset;
		setFontAsset();
	}

	public Q2TextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	public Q2TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mContext = context;

		// Layout previews skip reading attributes, so they show the default face.
		if (isInEditMode()) {
			return;
		}

		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.Q2CustomTextAttributes);
		if (array!=null) {
			this.fontAsset = array.getString(R.styleable.Q2CustomTextAttributes_typefaceAsset);
			setFontAsset();
		}
	}
}
