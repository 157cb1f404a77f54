/*
 * A ScrollView that adds nothing of its own: the constructor only passes context and layout
 * attributes on.
 */
package com.galvolix.sendo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home screen's scroll container.
 */
public class ConstrainedScrollView extends ScrollView {

    public ConstrainedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
