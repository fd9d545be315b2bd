/*
 * Supplies a pop-up menu to the PopMenu base through overridden hooks: its layout, the ListView
 * inside it, an adapter of MenuPopBean rows and its width. AdapterMenuPop draws each row's text,
 * optional left icon and, in check style, whether the row is the checked one. showAtToolbarDown
 * works out a horizontal offset so the menu lines up under a toolbar anchor.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.recycler.XAdapter;

/**
 * 弹出菜单
 */
public class MenuPop extends PopMenu {

    public MenuPop(Activity activity) {
        super(activity);
    }

    @Override
    protected View onCreateView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_menu_pop, null);
    }

    @Override
    protected ListView findListView(View container) {
        return (ListView) container.findViewById(R.id.menu_pop_list);
    }

    @Override
    protected BaseAdapter onCreateAdapter() {
        return new AdapterMenuPop(mContext);
    }

    @Override
    public int popWidth() {
        return (int) mContext.getResources().getDimension(R.dimen.pop_menu_width);
    }

    /**
     * With no center view the offset lines the menu's right edge up with the anchor's right edge:
     * an anchor 1080 wide and a menu 400 wide give 680. With a center view at screen x 900 and 100
     * wide, the offset is 900 + 50 - 400 = 550, putting the menu's right edge at the view's middle
     * only when the anchor starts at screen x 0.
     */
    public void showAtToolbarDown(View anchor, View center) {
        float popWindowWidth = mContext.getResources().getDimension(R.dimen.pop_menu_width);
        float offX = anchor.getMeasuredWidth() - popWindowWidth;
        if (center != null) {
            int[] location = new int[2];
            center.getLocationOnScreen(location);
            offX = location[0] + center.getMeasuredWidth() / 2 - popWindowWidth;
            offX = (int) offX;
        }
        showAsDropDown(anchor, (int) offX, 0);
    }

    /**
     * One menu row: a drawable id (0 means no icon), a string id for the label and an optional tag
     * for the caller.
     */
    public static class MenuPopBean {
        public int iconResId;
        public int textResId;
        public Object tag;

        public MenuPopBean() {
        }

        public MenuPopBean(int iconResId, int textResId) {
            this.iconResId = iconResId;
            this.textResId = textResId;
        }

        public MenuPopBean(Object tag, int iconResId, int textResId) {
            this.tag = tag;
            this.iconResId = iconResId;
            this.textResId = textResId;
        }
    }

    //样式
    public interface AdapterMenuPopStyle {
        int TYPE_NORMAL = 0;    //正常样式
        int TYPE_CHECK = 1;     //是否选中
    }

    public class AdapterMenuPop extends XAdapter<MenuPopBean> implements AdapterMenuPopStyle {

        /**
         * Row index shown as checked; it starts at 0 and changes only through setCheckId.
         */
        private int checkId = 0;
        private int style = TYPE_CHECK;


        AdapterMenuPop(Context context) {
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater(parent.getContext()).
                        inflate(R.layout.adapter_menu_pop, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MenuPopBean bean = (MenuPopBean) getItem(position);
            // The icon needs bounds before setCompoundDrawables, which draws nothing without them;
            // a row with no icon clears the drawables, because a recycled view may still hold the
            // last one.
            if (bean.iconResId != 0) {
                Drawable drawable = MenuPop.this.mContext.getResources().getDrawable(bean.iconResId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.tvMenuDes.setCompoundDrawablePadding((int) MenuPop.this.mContext.getResources().getDimension(R.dimen.space12));
                holder.tvMenuDes.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.tvMenuDes.setCompoundDrawables(null, null, null, null);
            }
            // In TYPE_NORMAL the check button's selected state is not updated, so a recycled row
            // keeps whatever state it had.
            if (style == TYPE_CHECK) {
                holder.ibtMenuCheck.setSelected(checkId == position);
            }
            holder.tvMenuDes.setText(bean.textResId);
            return convertView;
        }

        public void setCheckId(int checkId) {
            // Ids outside 0 to getCount() - 1 are ignored; with an empty list every id is
            // rejected.
            if (checkId < 0 || checkId >= getCount()) return;
            this.checkId = checkId;
            notifyDataSetChanged();
        }

        public int getCheckId() {
            return checkId;
        }

        class ViewHolder {

            TextView tvMenuDes;
            ImageButton ibtMenuCheck;

            /**
             * ButterKnife fills tvMenuDes and ibtMenuCheck from viewRoot through the matching
             * ViewBinder.
             */
            ViewHolder(View viewRoot) {
                ButterKnife.bind(this, viewRoot);
            }
        }
    }
}
