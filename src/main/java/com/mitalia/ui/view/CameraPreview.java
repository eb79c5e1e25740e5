package com.mitalia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The local camera preview, placed in the bottom-end corner of the call stream. While the
 * boundary (the anchor view, the stream buttons) shows, it keeps clear of it: above it in corner
 * {@link #ABOVE_ANCHOR}, beside it in corner {@link #BESIDE_ANCHOR}. The corner is kept by the
 * caller across a re-inflation through getCurrentCorner and moveToCorner.
 */
public class CameraPreview extends FrameLayout {

    /** Above the anchor, as in portrait, where the buttons take the bottom. */
    public static final int ABOVE_ANCHOR = 4;
    /** After the anchor's end, as in landscape, where there is room beside the buttons. */
    public static final int BESIDE_ANCHOR = 5;

    private int corner = ABOVE_ANCHOR;
    private View anchor;
    private boolean boundaryVisible = true;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToCorner(int corner, View anchor) {
        this.anchor = anchor;
        moveToCorner(corner);
    }

    public int getCurrentCorner() {
        return corner;
    }

    public void setBoundaryVisibility(boolean visible) {
        boundaryVisible = visible;
        moveToCorner(corner);
    }

    /**
     * Needs a laid-out parent; callers post it after layout.
     */
    public void moveToCorner(int corner) {
        this.corner = corner;
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        float margin = 16 * getResources().getDisplayMetrics().density;
        float x = parent.getWidth() - getWidth() - margin;
        float y = parent.getHeight() - getHeight() - margin;
        if (boundaryVisible && anchor != null) {
            if (corner == BESIDE_ANCHOR) {
                x = Math.min(x, anchor.getRight() + margin);
            } else {
                y = anchor.getTop() - getHeight() - margin;
            }
        }
        setX(x);
        setY(y);
    }
}
