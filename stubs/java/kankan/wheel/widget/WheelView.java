// Replacement for the kankan wheel's WheelView (not served by any registry): written from this app's callers.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel picker: shows the adapter's items in visibleItems rows with the current item in
 * the middle row; a vertical drag moves the current item by one for every row height dragged. A
 * cyclic wheel wraps from the last item to the first. Each change of the current item is reported
 * to the changing listeners.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showItems();
        }
    };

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

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * A cyclic wheel wraps the index into range; otherwise an index out of range is ignored.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = Math.max(1, getHeight() / visibleItems);
                int rows = (int) ((event.getY() - lastY) / rowHeight);
                if (rows != 0) {
                    lastY += rows * rowHeight;
                    // Dragging down brings earlier items into the middle.
                    setCurrentItem(currentItem - rows);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rebuilds the rows around the current item, reusing the old row views.
     */
    private void showItems() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int row = 0; row < visibleItems; row++) {
            View convertView = row < old.size() ? old.get(row) : null;
            int index = currentItem - visibleItems / 2 + row;
            if (cyclic) {
                index = ((index % count) + count) % count;
            }
            View view;
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, convertView, this);
                view.setVisibility(VISIBLE);
            } else {
                view = viewAdapter.getEmptyItem(convertView, this);
                if (view == null) {
                    // A blank row as tall as an item row.
                    view = viewAdapter.getItem(0, convertView, this);
                    view.setVisibility(INVISIBLE);
                } else {
                    view.setVisibility(VISIBLE);
                }
            }
            view.setAlpha(row == visibleItems / 2 ? 1f : 0.5f);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
