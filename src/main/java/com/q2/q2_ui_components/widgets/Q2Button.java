/*
 * Button that can take a custom font, named by the typefaceAsset attribute in its XML, loaded
 * through FontManager while keeping the style of the typeface it already has.
 */
package com.q2.q2_ui_components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.q2.q2_ui_components.R;
import com.q2.q2_ui_components.utils.FontManager;

public class Q2Button extends AppCompatButton {



    public Q2Button(final Context context) {
        this(context, null);
    }

    public Q2Button(final Context context, @Nullable final AttributeSet attrs) {
        // Passing R.attr.buttonStyle as the default style attribute keeps the look a button gets
        // from the theme when inflated from XML.
        this(context, attrs, R.attr.buttonStyle);
    }

    public Q2Button(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the constructor stops here, so FontManager is never called there.
        if (this.isInEditMode()) {
            return;
        }

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Q2CustomTextAttributes);
        if (attributes != null) {
            setFontAsset(attributes);
            attributes.recycle();
        }
    }

    private void setFontAsset(TypedArray attributes) {
        // A missing or empty attribute leaves the inherited typeface in place.
        final String resource = attributes.getString(R.styleable.Q2CustomTextAttributes_typefaceAsset);
        if (resource == null || resource.isEmpty()) {
            return;
        }

        final Typeface typeface = FontManager.getFont(resource);
        float size = this.getTextSize();
        int style = Typeface.NORMAL;

        // The current style, such as bold from textStyle, is carried over to the new typeface. If
        // FontManager returns null, the button keeps its current font.
        if (this.getTypeface() != null) {
            style = this.getTypeface().getStyle();
        }

        if (typeface != null) {
            super.setTypeface(typeface, style);
        }
    }
}
