/*
 * Plays an entry animation on a view, chosen by a transition name such as "fadein" or
 * "slideinleft". animate stores the view in a field and dispatches to one helper per transition
 * family. Each helper builds property animators or a scale animation that ends at the view's
 * normal state: alpha 1, no translation or rotation, scale 1. All of them use the same 400 ms
 * duration and a linear interpolator. Most helpers check the API level first and only log an error
 * on older devices.
 */
package at.dalmetix.gui.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import org.androidannotations.annotations.EBean;

@EBean
public class CFAnimator {
    /**
     * Shared duration in milliseconds for every animation in this class.
     */
    private static final int DURATION = 400;

    /**
     * The names are lowercase because animate lowercases its input before matching, so "FadeIn"
     * and "fadein" choose the same animation.
     */
    private static final String TRANSITION_ROTATE_IN = "rotatein";
    private static final String TRANSITION_ROLL_IN = "rollin";
    private static final String TRANSITION_ZOOM_IN_TOP = "zoomintop";
    private static final String TRANSITION_ZOOM_IN_RIGHT = "zoominright";
    private static final String TRANSITION_ZOOM_IN_BOTTOM = "zoominbottom";
    private static final String TRANSITION_ZOOM_IN_LEFT = "zoominleft";
    private static final String TRANSITION_SLIDE_IN_RIGHT = "slideinright";
    private static final String TRANSITION_SLIDE_IN_TOP = "slideintop";
    private static final String TRANSITION_SLIDE_IN_BOTTOM = "slideinbottom";
    private static final String TRANSITION_SLIDE_IN_LEFT = "slideinleft";
    private static final String TRANSITION_ZOOM_IN = "zoomin";
    private static final String TRANSITION_FLIP_TOP = "fliptop";
    private static final String TRANSITION_FLIP_RIGHT = "flipright";
    private static final String TRANSITION_FLIP_BOTTOM = "flipbottom";
    private static final String TRANSITION_FLIP_LEFT = "flipleft";
    private static final String TRANSITION_FADE_IN = "fadein";


    /**
     * True below API 11; fadeIn, flipTo and rotateIn check this, while slideTo, zoomInTo and
     * rollIn check API 14 instead, and zoomIn checks nothing.
     */
    private final boolean isTransitionUnsupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * The helpers read the view from this field, so animate must set it before dispatching.
     */
    private View view;
    /**
     * Holds the most recently built set; each set-based animation replaces the reference.
     */
    private AnimatorSet mAnimatorSet;

    public void animate(View view, String transition) {
        this.view = view;

        // A null transition throws NullPointerException here; a name that matches no case does
        // nothing.
        switch (transition.toLowerCase()) {
            case TRANSITION_FADE_IN: {
                fadeIn();
                break;
            }
            case TRANSITION_SLIDE_IN_BOTTOM:
            case TRANSITION_SLIDE_IN_LEFT:
            case TRANSITION_SLIDE_IN_RIGHT:
            case TRANSITION_SLIDE_IN_TOP: {
                // The lowercased name is passed on so the helper's comparisons and switch match
                // the lowercase constants.
                slideTo(transition.toLowerCase());
                break;
            }
            case TRANSITION_FLIP_BOTTOM:
            case TRANSITION_FLIP_LEFT:
            case TRANSITION_FLIP_RIGHT:
            case TRANSITION_FLIP_TOP: {
                flipTo(transition.toLowerCase());
                break;
            }
            case TRANSITION_ZOOM_IN_BOTTOM:
            case TRANSITION_ZOOM_IN_LEFT:
            case TRANSITION_ZOOM_IN_RIGHT:
            case TRANSITION_ZOOM_IN_TOP: {
                zoomInTo(transition.toLowerCase());
                break;
            }
            case TRANSITION_ZOOM_IN: {
                zoomIn();
                break;
            }
            case TRANSITION_ROLL_IN: {
                rollIn();
                break;
            }
            case TRANSITION_ROTATE_IN: {
                rotateIn();
                break;
            }
        }
    }

    private Interpolator getInterpolator() {
        // A new linear interpolator is made for each animation, so every transition runs at
        // constant speed.
        return new LinearInterpolator();
    }

    private void fadeIn() {
        // Alpha starts at 0.3 rather than 0, so the view is never fully hidden during the fade.
        float alphaFrom = 0.3f, alphaTo = 1f;

        if (isTransitionUnsupported) {
            Log.e(getClass().getName(), "Device does not support this animation");
        } else {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alphaFrom, alphaTo);
            alphaAnimator.setInterpolator(getInterpolator());
            alphaAnimator.setDuration(DURATION);
            alphaAnimator.start();
        }
    }

    private void slideTo(String where) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e(getClass().getName(), "Device does not support this animation");
        } else {
            ObjectAnimator tX = null, tY = null;
            float fromXDelta = 0, toXDelta = 0, fromYDelta = 0, toYDelta = 0;


            if (where.equalsIgnoreCase(TRANSITION_SLIDE_IN_LEFT)) {
                // Example: "slideinleft" animates translationX from -1000 to 0 and translationY
                // from 0 to 0 over 400 ms, so the view enters from the left.
                fromXDelta = -1000;
            } else if (where.equalsIgnoreCase(TRANSITION_SLIDE_IN_RIGHT)) {
                fromXDelta = 1000;
            } else if (where.equalsIgnoreCase(TRANSITION_SLIDE_IN_TOP)) {
                fromYDelta = -1000;
            } else if (where.equalsIgnoreCase(TRANSITION_SLIDE_IN_BOTTOM)) {
                fromYDelta = 1000;
            }

            // Both axes are always animated; the axis that was not chosen simply runs from 0 to 0.
            tX = ObjectAnimator.ofFloat(view, "translationX", fromXDelta, toXDelta);
            tY = ObjectAnimator.ofFloat(view, "translationY", fromYDelta, toYDelta);
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(DURATION);
            mAnimatorSet.setInterpolator(getInterpolator());
            mAnimatorSet.playTogether(tX, tY);
            mAnimatorSet.start();
        }
    }

    private void flipTo(String where) {
        if (isTransitionUnsupported) {
            Log.e(getClass().getName(), "Device does not support this animation");
        } else {
            ObjectAnimator rY = null, rX = null;
            float rotateFromX = 0, rotateToX = 0, rotateFromY = 0, rotateToY = 0;

            if (where.equalsIgnoreCase(TRANSITION_FLIP_LEFT)) {
                // Example: "flipleft" turns rotationY from 180 to 0 while rotationX stays at 0.
                rotateFromY = 180;
            } else if (where.equalsIgnoreCase(TRANSITION_FLIP_RIGHT)) {
                rotateFromY = -180;
            } else if (where.equalsIgnoreCase(TRANSITION_FLIP_TOP)) {
                rotateFromX = 180;
            } else if (where.equalsIgnoreCase(TRANSITION_FLIP_BOTTOM)) {
                rotateFromX = -180;
            }

            rX = ObjectAnimator.ofFloat(view, "rotationX", rotateFromX, rotateToX);
            rY = ObjectAnimator.ofFloat(view, "rotationY", rotateFromY, rotateToY);

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(DURATION);
            mAnimatorSet.setInterpolator(getInterpolator());
            mAnimatorSet.playTogether(rX, rY);
            mAnimatorSet.start();
        }
    }

    private void zoomIn() {
        float zoomInStartX = 2.5f, zoomToX = 1f, zoomInStartY = 2.5f, zoomToY = 1f;
        // The pivot is 0.5 of the view's own size on each axis, so the view shrinks from 2.5x to
        // 1x around its centre; this view animation has no API check.
        ScaleAnimation scaleAnimation = new ScaleAnimation(zoomInStartX, zoomToX, zoomInStartY, zoomToY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setInterpolator(getInterpolator());
        scaleAnimation.setDuration(DURATION);
        view.startAnimation(scaleAnimation);
    }

    private void zoomInTo(final String where) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e(getClass().getName(), "Device does not support this animation");
        } else {
            // translation part of the zoom, depending on the direction
            ObjectAnimator pX = null, sX = null, sY = null, aY = null;

            // Only the four zoom-in constants reach this switch, already lowercased, so pX is set
            // on every path.
            switch (where) {
                case TRANSITION_ZOOM_IN_LEFT:
                    // Example: width 300 and left padding 10 give translationX keyframes -310,
                    // -48, 0; the view overshoots past its place and then settles. An unmeasured
                    // view has width 0, so it starts only at -paddingLeft.
                    pX = ObjectAnimator.ofFloat(view, "translationX",
                            -(view.getWidth() + view.getPaddingLeft()), -48f, 0f);
                    break;
                case TRANSITION_ZOOM_IN_RIGHT:
                    pX = ObjectAnimator.ofFloat(view, "translationX",
                            view.getWidth() + view.getPaddingRight(), -48f, 0f);
                    break;
                case TRANSITION_ZOOM_IN_TOP:
                    // getBottom is the view's bottom edge in its parent, so the view starts fully
                    // above its own position, overshoots 60 px down, then settles at 0.
                    pX = ObjectAnimator.ofFloat(view, "translationY", -view.getBottom(), 60f, 0f);
                    break;
                case TRANSITION_ZOOM_IN_BOTTOM:
                    pX = ObjectAnimator.ofFloat(view, "translationY", view.getBottom(), -60f, 0f);
                    break;
            }

            // Scale moves through three keyframes, 0.1 to 0.475 to 1, on both axes.
            float zoomIn_X = 0.1f, zoomIn_MX = 0.475f, zoomTo_X = 1f, zoomIn_Y = 0.1f, zoomIn_MY = 0.475f, zoomTo_Y = 1f;


            sX = ObjectAnimator.ofFloat(view, "scaleX", zoomIn_X, zoomIn_MX, zoomTo_X);
            sY = ObjectAnimator.ofFloat(view, "scaleY", zoomIn_Y, zoomIn_MY, zoomTo_Y);
            // With three values the keyframes are spaced evenly, so alpha reaches 1 halfway
            // through, at 200 ms, and holds there.
            aY = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 1f);

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(DURATION);
            mAnimatorSet.setInterpolator(getInterpolator());
            mAnimatorSet.playTogether(sX, sY, aY, pX);
            mAnimatorSet.start();
        }
    }

    private void rotateIn() {
        if (isTransitionUnsupported) {
            Log.e(getClass().getName(), "Device does not support this animation");
        } else {
            // The view turns from -200 degrees back to 0 while fading from 0 to fully opaque.
            float rotation = -200f, rotateTo = 0f;
            ObjectAnimator r = null, aY = null;
            r = ObjectAnimator.ofFloat(view, "rotation", rotation, rotateTo);
            aY = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(DURATION);
            mAnimatorSet.setInterpolator(getInterpolator());
            mAnimatorSet.playTogether(r, aY);
            mAnimatorSet.start();
        }
    }

    private void rollIn() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e(getClass().getName(), "Device does not support this animation");
        } else {
            // Example: width 300 with 10 px padding on each side gives fromXDelta -280, so the
            // view rolls in from the left while turning from -120 degrees to 0.
            float fromXDelta = -(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
            float toXDelta = 0;
            float fromDegrees = -120f, toDegrees = 0f;
            ObjectAnimator pX = null, aY = null, r = null;
            aY = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            pX = ObjectAnimator.ofFloat(view, "translationX", fromXDelta, toXDelta);
            r = ObjectAnimator.ofFloat(view, "rotation", fromDegrees, toDegrees);

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(DURATION);
            mAnimatorSet.setInterpolator(getInterpolator());
            mAnimatorSet.playTogether(aY, pX, r);
            mAnimatorSet.start();
        }


    }
}
