/*
 * Shows a playlist of MusicItem rows as "name-author" and tracks the selected track in
 * curPosition, drawn in bold. oldPositon remembers the previously bold row so each change can
 * redraw both rows. Row taps, next, previous, random and next(int) all move the selection and
 * report the new index to the item-click listener, with a null view when no tap caused it.
 * resetPosition clears the selection, and removeItem calls it because removal shifts positions.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.rhythm.MusicItem;
import com.recycler.BaseAdapter;

import java.util.Locale;
import java.util.Random;

public class AdapterMusic extends BaseAdapter<MusicItem, AdapterMusic.VHAtmosphere> {

    /**
     * Both indexes use -1 for "nothing selected".
     */
    private int oldPositon = -1;
    private int curPosition = -1;
    private MeshBaseHolder.OnItemClick onItemClick;

    public AdapterMusic(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        super(context);
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public VHAtmosphere onCreateRealViewHolder(@NonNull ViewGroup viewGroup, int realViewType) {
        return new VHAtmosphere(viewGroup, R.layout.adapter_music, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(@NonNull VHAtmosphere VHAtmosphere, int position) {
        VHAtmosphere.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHAtmosphere extends BaseRoundCornerHolder {

        TextView tvName;

        VHAtmosphere(@NonNull ViewGroup viewGroup, int layoutId, MeshBaseHolder.OnItemClick onItemClick) {
            this(viewGroup, layoutId, onItemClick, null);
        }

        VHAtmosphere(@NonNull ViewGroup viewGroup, int layoutId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(viewGroup, layoutId, onItemClick, onItemLongClick);
            tvName = (TextView) getView(R.id.adapter_music_name);
        }

        @Override
        protected int getTotal() {
            // Supplies the total row count that BaseRoundCornerHolder asks for through getTotal.
            return AdapterMusic.this.getItemCount();
        }

        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            MusicItem item = AdapterMusic.this.getItem(position);
            tvName.setText(String.format(Locale.getDefault(), "%s-%s", item.getName(),item.getAuthor()));
            // The typeface is reset to normal before the bold check because holders are recycled;
            // otherwise a reused view could stay bold.
            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (curPosition == position) {
                tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    // Tapping the row that is already selected returns early, with no callback and
                    // no redraw.
                    curPosition = getAdapterPosition();
                    if (curPosition == oldPositon) {
                        return;
                    }
                    if (null != onClickListener) {
                        onClickListener.onItemClick(v, curPosition);
                    }
                    notifyItemChanged(oldPositon);
                    oldPositon = curPosition;
                    notifyItemChanged(curPosition);
            }
        }
    }

    public void next() {
        if (getItemCount() == 0) {
            return;
        }
        // Wraps around, e.g. with 5 items, 4 becomes 5 and then 0. From -1 (nothing selected) it
        // moves to 0.
        if (++curPosition >= getItemCount()) {
            curPosition = 0;
        }
        notifyItemChanged(oldPositon);
        oldPositon = curPosition;
        notifyItemChanged(curPosition);
        if (null != onItemClick) {
            onItemClick.onItemClick(null, curPosition);
        }
    }

    public void random() {
        int total = getItemCount();
        if (total == 0) {
            return;
        }
        // rand is already below total, so the modulo by total + 1 leaves it unchanged; randIndex
        // equals rand.
        int rand = new Random().nextInt(total);
        int randIndex = rand % (total - 0 + 1) + 0;

        // pick again while the current track was drawn, unless it is the only one
        if (total > 1 && getCurPosition() == randIndex) {
            random();
        } else {
            next(randIndex);
        }
    }

    public void next(int position) {
        if (position < 0 || position > getItemCount()) {
            return;
        }
        curPosition = position;
        notifyItemChanged(oldPositon);
        oldPositon = curPosition;
        notifyItemChanged(curPosition);
        if (null != onItemClick) {
            onItemClick.onItemClick(null, curPosition);
        }
    }

    public void previous() {
        if (getItemCount() == 0) {
            return;
        }
        // Wraps backwards: 0 becomes -1 and then the last index. With nothing selected (-1), -2
        // also lands on the last index.
        if (--curPosition < 0) {
            curPosition = getItemCount() - 1;
        }
        notifyItemChanged(oldPositon);
        oldPositon = curPosition;
        notifyItemChanged(curPosition);

        if (null != onItemClick) {
            onItemClick.onItemClick(null, curPosition);
        }
    }

    public int getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public void resetPosition() {
        // Only the old bold row needs a redraw. It is saved before the fields are cleared so that
        // the redraw shows it as normal.
        int oldCurPosition = curPosition;
        if (oldCurPosition == -1) {
            return;
        }
        curPosition = -1;
        oldPositon = -1;
        notifyItemChanged(oldCurPosition);
    }

    @Override
    public boolean removeItem(int position) {
        // Selection is cleared after every removal, whatever the result, since indexes after the
        // removed one shift down.
        boolean success = super.removeItem(position);
        resetPosition();
        return success;
    }
}
