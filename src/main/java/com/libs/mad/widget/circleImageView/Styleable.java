/*
 * Holds the attribute array for CircleImageView and the positions of its border width and border
 * color entries within that array.
 */
package com.libs.mad.widget.circleImageView;

public final class Styleable {
    public Styleable() {
    }

    public static final int[] CircleImageView = {
            2130772162, 2130772163, 2130772164, 2130772165
    };

    // indices into CircleImageView
    public static final int CircleImageView_border_color = 1;

    public static final int CircleImageView_border_width = 0;
}
