/*
 * Empty final class with only a public no-argument constructor.
 */
package com.libs.mad.widget.circleImageView;

public final class Attr {
    public Attr() {
    }
}
