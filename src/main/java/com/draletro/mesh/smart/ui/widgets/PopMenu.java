package com.draletro.mesh.smart.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list popup. A subclass supplies the content view, the list inside it and the list's
 * adapter; they are built once, in the constructor. Picking a row reports the row to the listener
 * and closes the popup.
 */
public abstract class PopMenu {

    protected Context mContext;
    private PopupWindow popupWindow;
    private BaseAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    public PopMenu(Activity activity) {
        mContext = activity;
        View content = onCreateView();
        ListView listView = findListView(content);
        adapter = onCreateAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(view, adapter.getItem(position), position);
                }
                dismiss();
            }
        });

        popupWindow = new PopupWindow(content, popWidth(), popHeight(), true);
        // A background is needed for touches outside the popup to close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onDismiss();
                }
            }
        });
    }

    protected abstract View onCreateView();

    protected abstract ListView findListView(View container);

    protected abstract BaseAdapter onCreateAdapter();

    public abstract int popWidth();

    public int popHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // The size is read at each show, since a subclass may compute it from state set later.
        popupWindow.setWidth(popWidth());
        popupWindow.setHeight(popHeight());
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view, Object item, int position);

        void onDismiss();
    }
}
