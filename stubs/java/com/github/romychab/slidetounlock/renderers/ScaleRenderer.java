// Small replacement for the slide-to-unlock library (not served): shrinks the slider child as it moves.
package com.github.romychab.slidetounlock.renderers;

import android.view.View;

public class ScaleRenderer {
    public void render(View child, float progress) {
        float scale = 1f - 0.2f * progress;
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
