/*
 * Text view that applies a custom font through FontManager, named either by the typefaceAsset XML
 * attribute or by a string passed to a constructor. All constructors end in the three-argument
 * one. setFontAsset applies whichever source set fontAsset last.
 */
package com.q2.q2_ui_components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.q2.q2_ui_components.R;
import com.q2.q2_ui_components.utils.FontManager;

public class Q2TextView extends AppCompatTextView {

    private String fontAsset = "";
    private Context mContext;

    /**
     * Delegates with an empty font name, so no custom font is applied.
     */
    public Q2TextView(final Context context) {
        this(context, "");
    }

    public Q2TextView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public Q2TextView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        if (this.isInEditMode()) {
            return;
        }

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Q2CustomTextAttributes);
        if (attributes != null) {
            fontAsset = attributes.getString(R.styleable.Q2CustomTextAttributes_typefaceAsset);
            setFontAsset();
        }
    }

    /**
     * The chained constructor runs first with no attributes, so the font is applied only after
     * fontAsset is assigned here. The given string goes straight to FontManager.getFont, which
     * accepts either a key or an asset path.
     */
    public Q2TextView(final Context context, final String fontAsset) {
        this(context, null, 0);
        this.fontAsset = fontAsset;
        setFontAsset();
    }

    private void setFontAsset() {


        if (fontAsset == null || fontAsset.isEmpty()) {
            return;
        }

        final Typeface typeface = FontManager.getFont(fontAsset);
        float size = this.getTextSize();
        int style = Typeface.NORMAL;

        // Keeps the existing style, such as bold or italic. A null typeface leaves the font
        // unchanged and only writes a debug log.
        if (this.getTypeface() != null) {
            style = this.getTypeface().getStyle();
        }

        if (typeface != null) {
            super.setTypeface(typeface, style);
        } else {
            Log.d("FontText", String.format("Could not create a font from asset: %s", fontAsset));
        }
    }
}
