/*
 * Hands out shared transformation instances: a stack blur of radius 5, a stack blur of radius 20
 * and a circle crop. Each is built on the first request to its getter and then reused, so every
 * caller gets the same object and Picasso always sees the same key for it.
 */
package com.mad.tihh.mixtapes.transform;

public final class Transforms {
    private static StackBlurTransformation smallBlurTransform;
    private static StackBlurTransformation largeBlurTransform;
    private static CircleTransformation circleTransform;

    public Transforms() {
        super();
    }

    public static StackBlurTransformation getSmallBlurTransform() {
        if (Transforms.smallBlurTransform == null) {
            Transforms.smallBlurTransform = new StackBlurTransformation(5);
        }

        return Transforms.smallBlurTransform;
    }

    public static StackBlurTransformation getLargeBlurTransform() {
        if (Transforms.largeBlurTransform == null) {
            Transforms.largeBlurTransform = new StackBlurTransformation(20);
        }

        return Transforms.largeBlurTransform;
    }

    public static CircleTransformation getCircleTransform() {
        if(Transforms.circleTransform == null) {
            Transforms.circleTransform = new CircleTransformation();
        }

        return Transforms.circleTransform;
    }
}
