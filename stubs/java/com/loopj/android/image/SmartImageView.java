// A stand-in for SmartImageView of android-smart-image-view, which no registry serves: an
// ImageView that loads the image at a URL, here through Picasso.
package com.loopj.android.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        // Loads through Picasso, not the library's own image cache.
        Picasso.get().load(url).into(this);
    }
}
