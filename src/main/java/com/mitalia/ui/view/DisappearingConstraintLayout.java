package com.mitalia.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * The call stream's buttons, shown and hidden as one group. Hidden means invisible, so the group
 * keeps its place in the layout.
 */
public class DisappearingConstraintLayout extends ConstraintLayout {

    public DisappearingConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns whether the buttons are shown after the toggle.
     */
    public boolean toggleButtons() {
        setVisibility(getButtonsVisible() ? INVISIBLE : VISIBLE);
        return getButtonsVisible();
    }

    public boolean getButtonsVisible() {
        return getVisibility() == VISIBLE;
    }

    public void hideButtons() {
        setVisibility(INVISIBLE);
    }
}
