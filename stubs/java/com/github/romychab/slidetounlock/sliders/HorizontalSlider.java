// Small replacement for the slide-to-unlock library (not served): moves the slider child sideways.
package com.github.romychab.slidetounlock.sliders;

import android.view.View;

public class HorizontalSlider {
    /** Moves the child dx pixels right within room pixels; returns how far it went, 0 to 1. */
    public float slide(View child, float dx, int room) {
        float x = Math.max(0, Math.min(dx, room));
        child.setTranslationX(x);
        return room > 0 ? x / room : (dx > 0 ? 1 : 0);
    }

    public void reset(View child) {
        child.setTranslationX(0);
    }
}
