/*
 * Stand-in for the android-wheel library (kankan.wheel.widget), which no served registry holds:
 * only the members the app calls, with the library's names.
 */
package kankan.wheel.widget;

/** Told when the user starts and stops scrolling a wheel. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
