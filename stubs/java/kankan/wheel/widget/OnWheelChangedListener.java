/*
 * Stand-in for the android-wheel library (kankan.wheel.widget), which no served registry holds:
 * only the members the app calls, with the library's names.
 */
package kankan.wheel.widget;

/** Told when the current item of a wheel changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
