/*
 * Lists scenes in which the first two rows are fixed, labelled all open and all close, and the
 * later rows are user scenes. Two indices shared with the holders decide what rows show. openIndex
 * marks whose switch is selected. onLongClickItem marks the one row, past the first two and only
 * while isHightGrade is set, that shows edit and delete buttons in place of its switch. Any
 * touch-down on a row first closes such a row, and a second long press closes it too.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshScene;
import com.recycler.BaseAdapter;

import java.util.Locale;

public class AdapterScene extends BaseAdapter<MeshScene, MeshBaseHolder> {
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    private String TAG = "AdapterScene";

    /**
     * -1 means no row is in long-click mode; otherwise it holds the adapter position whose edit
     * and delete buttons are shown.
     */
    private int onLongClickItem = -1;
    /**
     * -1 means no switch is marked on; setOpenIndex does not rebind rows, so the marked switch
     * changes on the next refresh.
     */
    private int openIndex = -1;

    private boolean isHightGrade = false;

    public AdapterScene(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public MeshBaseHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHScene(parent, R.layout.adapter_scene, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(MeshBaseHolder holder, int position) {
        holder.onRefresh(position);
    }

    public int getOpenIndex() {
        return openIndex;
    }

    public void setOpenIndex(int openIndex) {
        this.openIndex = openIndex;
    }

    public boolean isOpen() {
        return openIndex != -1;
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    /**
     * Returns whether a long-click row was open; the row is notified before the index is reset, so
     * its rebind later sees -1 and draws the normal controls.
     */
    public boolean resumeLongItem() {

        if (hasLongClick()) {
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }
        return false;

    }

    private void resumeLongPosition() {
        this.onLongClickItem = -1;
    }

    public int getOnLongClickItem() {
        return onLongClickItem;
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

    public boolean isHightGrade() {
        return isHightGrade;
    }

    /**
     * Nothing is rebound here, so edit and delete buttons appear or vanish on the next refresh.
     */
    public void setHightGrade(boolean hightGrade) {
        isHightGrade = hightGrade;
    }

    class VHScene extends MeshBaseHolder {
        ImageView sceneIcon;
        TextView sceneName;
        TextView sceneTips;
        ImageButton ibtRightArrow;
        ImageButton ibtSwitch;
        ImageButton ibtDel;
        ImageButton ibtEdit;

        VHScene(ViewGroup parent, int layoutRes,
                MeshBaseHolder.OnItemClick onItemClick, OnItemLongClick onLongClick) {
            super(parent, layoutRes, onItemClick, onLongClick);
            sceneIcon = (ImageView) getView(R.id.adapter_scene_icon);
            sceneName = (TextView) getView(R.id.adapter_scene_name);
            sceneTips = (TextView) getView(R.id.adapter_scene_tip);
            ibtRightArrow = (ImageButton) getView(R.id.adapter_scene_ibt_arrow_right);
            ibtRightArrow.setOnClickListener(this);
            ibtSwitch = (ImageButton) getView(R.id.adapter_scene_ibt_switch);
            ibtSwitch.setOnClickListener(this);
            ibtDel = (ImageButton) getView(R.id.adapter_scene_ibt_del);
            ibtDel.setOnClickListener(this);
            ibtEdit = (ImageButton) getView(R.id.adapter_scene_ibt_settings);
            ibtEdit.setOnClickListener(this);
            // Returning true on ACTION_DOWN consumes the gesture when a long-click row was open,
            // so that first touch only closes the row and does not also click. With nothing open
            // it returns false and normal handling goes on.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return resumeLongItem();

                        default:
                            break;
                    }
                    return false;
                }
            });

        }

        @Override
        protected void onRefresh(int position) {

            MeshScene temp = getItem(position);
            if (null == temp) {
                Log.e(TAG, "--onRefresh--temp----null--position:" + position);
                return;
            }

            String sceneNameText = temp.getSceneName();

            if (TextUtils.isEmpty(sceneNameText)) {
                // A scene with id 4 and no name gets the tab_scene text followed by 4, and the
                // name is written back so later binds reuse it.
                sceneNameText = String.format(Locale.getDefault(), "%s%d", sceneName.getContext().getResources().getString(R.string.tab_scene), temp.getSceneId());
                temp.setSceneName(sceneNameText);
            }
            sceneName.setText(sceneNameText);

            // 是否显示设置项
            if (temp.getDeviceArray().isEmpty() && position > 1) {  //// 0 是开启所有，1 是关闭所有
                // Only user scenes with no devices take this branch; rows 0 and 1 always show
                // their switch, even when empty.
                ibtRightArrow.setVisibility(View.VISIBLE);
                sceneTips.setVisibility(View.VISIBLE);

                ibtSwitch.setVisibility(View.GONE);
                ibtEdit.setVisibility(View.GONE);
                ibtDel.setVisibility(View.GONE);

            } else {
                ibtRightArrow.setVisibility(View.GONE);
                sceneTips.setVisibility(View.GONE);

                // INVISIBLE rather than GONE keeps the switch's space in the layout while the edit
                // and delete buttons show on the long-clicked row.
                ibtSwitch.setVisibility(position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
                ibtSwitch.setSelected(position == openIndex);

                ibtEdit.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.GONE);
                ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.GONE);

            }

            // This runs after the name logic, so the fixed labels replace whatever name rows 0 and
            // 1 carry, though a default name is still stored on their scenes.
            if (position == 0) {  // 所有
                sceneName.setText(R.string.lable_scene_all_open);
            } else if (position == 1) {
                sceneName.setText(R.string.lable_scene_all_close);
            }


        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_scene_ibt_del:
                case R.id.adapter_scene_ibt_switch:

                    if (onClickListener != null) onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                case R.id.adapter_scene_ibt_settings:
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                // Any other click, such as one on the row itself, closes an open long-click row
                // before the base click handling.
                default:
                    resumeLongItem();
                    super.onClick(v);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Rows 0 and 1, and any row while isHightGrade is false, consume the long press and do
            // nothing.
            if ((getAdapterPosition() > 1) && isHightGrade()) {  //默认开启所有是0，关闭所有是1
                // A long press while a row is open only closes that row: with row 3 open, a long
                // press on row 5 closes row 3 and leaves row 5 closed.
                if (hasLongClick()) {
                    int tempP = onLongClickItem;
                    resumeLongPosition();
                    notifyItemChanged(tempP);
                    return true;
                }
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);

                return super.onLongClick(v);
            }
            return true;
        }

    }
}
