/*
 * A circular image view that adds setImageUrl, which hands the URL to Glide to load into this view
 * using the view's own context. The three constructors only pass their arguments to the
 * superclass.
 */
package com.mitalia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class CircleImageViewGlide extends CircleImageView {

    public CircleImageViewGlide(Context context) {
        super(context);
    }

    public CircleImageViewGlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewGlide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        Glide.with(getContext()).load(url).into(this);
    }
}
