// Small replacement for the slide-to-unlock library (not served): a FrameLayout whose first child is the
// slider; dragged right to the end, the listeners get onSlideDone.
package com.github.romychab.slidetounlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.github.romychab.slidetounlock.renderers.ScaleRenderer;
import com.github.romychab.slidetounlock.sliders.HorizontalSlider;

import java.util.ArrayList;
import java.util.List;

public class SlideLayout extends FrameLayout {
    private final List<ISlideListener> listeners = new ArrayList<ISlideListener>();
    private ScaleRenderer renderer = new ScaleRenderer();
    private HorizontalSlider slider = new HorizontalSlider();
    private View target;
    private float startX;
    private float progress;

    public SlideLayout(Context context) {
        super(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlideListener(ISlideListener listener) {
        listeners.add(listener);
    }

    public void setRenderer(ScaleRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSlider(HorizontalSlider slider) {
        this.slider = slider;
    }

    public void reset() {
        if (target != null) {
            slider.reset(target);
            renderer.render(target, 0);
        }
        progress = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            target = getChildAt(0);
            target.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return drag(event);
                }
            });
        }
    }

    private boolean drag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                progress = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                progress = slider.slide(target, event.getRawX() - startX, getWidth() - target.getWidth());
                renderer.render(target, progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (progress >= 1f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    for (ISlideListener l : new ArrayList<ISlideListener>(listeners)) {
                        l.onSlideDone(this, true);
                    }
                } else {
                    reset();
                }
                return true;
            default:
                return false;
        }
    }
}
