/*
 * A TextView that always reports itself focused and passes only focus gains, for the view or its
 * window, to the base class. Focus-dependent behaviour such as marquee scrolling therefore keeps
 * running when other views take focus.
 */
package it.ansa.www;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class Ticker extends TextView {

    public Ticker(Context context) {
        super(context);
    }

    public Ticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Ticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    /**
     * Always true, whatever the real focus state is.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
