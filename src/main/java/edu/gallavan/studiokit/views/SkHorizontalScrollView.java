package edu.gallavan.studiokit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view of StudioKit layouts.
 */
public class SkHorizontalScrollView extends HorizontalScrollView {

    public SkHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
