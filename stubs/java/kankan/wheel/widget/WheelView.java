/*
 * Stand-in for the android-wheel library (kankan.wheel.widget), which no served registry holds:
 * only the members the app calls, with the library's names.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel: shows the current item of its adapter with the items around it and moves
 * the current item one step per item height dragged. Cyclic wheels wrap around at both ends.
 */
public class WheelView extends LinearLayout {

    private static final int DEF_VISIBLE_ITEMS = 3;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private boolean scrolling = false;
    private float lastY;
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(true);
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
    public void setCurrentItem(int index, boolean animated) {
        // The animated flag is ignored in this stub, so the current item changes at once; the
        // library's wheel scrolls to the new item with an animation when the flag is true.
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidateWheel(false);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Rebuilds the shown item views; clearCaches also drops the views kept for reuse. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            removeAllViews();
        }
        int count = itemsCount();
        int half = visibleItems / 2;
        int shown = 0;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = i;
            if (isCyclic && count > 0) {
                index = ((i % count) + count) % count;
            }
            View cached = shown < getChildCount() ? getChildAt(shown) : null;
            View item = null;
            if (count > 0 && index >= 0 && index < count) {
                // an empty filler (a plain View) is no item view to reuse, as in the library's recycle bin
                item = viewAdapter.getItem(index, cached != null && cached.getClass() != View.class ? cached : null, this);
            }
            if (item == null) {
                item = new View(getContext());
                item.setMinimumHeight(cached != null ? cached.getHeight() : 0);
            }
            if (item != cached) {
                if (cached != null) {
                    removeViewAt(shown);
                }
                ViewGroup parent = (ViewGroup) item.getParent();
                if (parent != null) {
                    parent.removeView(item);
                }
                addView(item, shown);
            }
            item.setAlpha(index == currentItem ? 1f : 0.5f);
            shown++;
        }
        while (getChildCount() > shown) {
            removeViewAt(getChildCount() - 1);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Dragging here moves the current item in whole item steps, with no fling and no
                // smooth scrolling, unlike the library's wheel, which keeps scrolling after a
                // fling and then settles on an item.
                int itemHeight = getChildCount() > 0 ? Math.max(1, getHeight() / getChildCount()) : 1;
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    lastY -= steps * itemHeight;
                    int target = currentItem + steps;
                    if (!isCyclic) {
                        target = Math.max(0, Math.min(itemsCount() - 1, target));
                    }
                    setCurrentItem(target);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
