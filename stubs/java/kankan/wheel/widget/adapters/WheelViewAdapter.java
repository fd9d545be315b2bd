// Replacement for the kankan wheel's WheelViewAdapter (not served by any registry): written from this app's callers.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a WheelView. getItem and getEmptyItem may reuse the view they are given.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * The view for a row above the first or below the last item of a wheel that is not cyclic,
     * or null for a blank row.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
