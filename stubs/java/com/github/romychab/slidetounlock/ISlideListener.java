// Small replacement for the slide-to-unlock library (not served): told when the slider reached the end.
package com.github.romychab.slidetounlock;

public interface ISlideListener {
    void onSlideDone(SlideLayout slideLayout, boolean done);
}
