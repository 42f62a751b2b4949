package com.raldedor.taxireader.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose startScroll() scrolls its text across as a marquee.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The marquee runs only on a single line, with MARQUEE ellipsizing, while the view is
     * selected. -1 repeats it without end.
     */
    public void startScroll() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }
}
