/*
 * Plain ImageButton subclass that offers only the constructor used when inflating it from a
 * layout.
 */
package com.welbelia.daynight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the main screen's arrows; RepeatListener turns its touches into clicks.
 */
public class ClickableImageButton extends ImageButton {

    public ClickableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
