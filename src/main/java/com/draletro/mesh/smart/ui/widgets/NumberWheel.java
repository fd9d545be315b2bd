/*
 * Provides a compound widget that shows two side-by-side wheels, each listing a consecutive
 * integer range padded to two digits, with a separator text view between them. Each wheel has its
 * own NumberAdapter, and every value read from or written to the widget is the wheel's item index
 * plus that adapter's minNumber. When either wheel changes, a single registered listener receives
 * both current values. Every constructor calls initView, so the wheels and adapters exist before
 * any public method is used.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 双数字 滚轮控件
 */
public class NumberWheel extends LinearLayout {
    /**
     * Number of rows each wheel shows at once; the same value is applied to both wheels.
     */
    private static final int NUMBER_VISIBLE_ITEMS = 3;

    private WheelView leftWheel, rightWheel;
    private NumberAdapter leftAdapter, rightAdapter;
    private TextView tvDot;

    public NumberWheel(Context context) {
        super(context);
        initView();
    }

    public NumberWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NumberWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NumberWheel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The adapters are created before inflating so they can be attached at once; inflating with
     * this as root adds the layout to this LinearLayout, and the lookups search inside it.
     */
    private void initView() {
        leftAdapter = new NumberAdapter();
        rightAdapter = new NumberAdapter();

        View view = View.inflate(getContext(), R.layout.view_number_wheel, this);
        leftWheel = (WheelView) view.findViewById(R.id.view_number_wheel_wvw_hour);
        leftWheel.setViewAdapter(leftAdapter);
        leftWheel.setVisibleItems(NUMBER_VISIBLE_ITEMS);
        leftWheel.setCyclic(false);
        // The listener field is read on every change, so a null check lets callbacks start
        // whenever a listener is set later.
        leftWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 左边的数字变更
                if(wheelListener != null){
                    // The left value comes from newValue and the right from the other wheel's
                    // current index, each offset by its own minimum; with left min 1 and newValue
                    // 3, left reports 4.
                    wheelListener.onChanged(NumberWheel.this, leftAdapter.minNumber + newValue, rightWheel.getCurrentItem() + rightAdapter.minNumber);
                }
            }
        });

        rightWheel = (WheelView) view.findViewById(R.id.view_number_wheel_wvw_minute);
        rightWheel.setViewAdapter(rightAdapter);
        rightWheel.setCyclic(false);
        rightWheel.setVisibleItems(NUMBER_VISIBLE_ITEMS);
        rightWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(wheelListener != null){
                    wheelListener.onChanged(NumberWheel.this, leftWheel.getCurrentItem() + leftAdapter.minNumber, rightAdapter.minNumber + newValue);
                }
            }
        });

        tvDot = (TextView)view.findViewById(R.id.view_number_wheel_tv_dot);
    }

    /**
     * Shows or removes only the separator text; the wheels stay visible either way.
     */
    public void setVisible(boolean isVisable){
        tvDot.setVisibility(isVisable ? VISIBLE : GONE);
    }

    /**
     * Changes only the range; the wheel's current index is kept unless it lies past the last item,
     * where it is moved to that item, so the reported value moves with the new minimum.
     */
    public void resetLeftRegion(int min, int max){
        leftAdapter.reset(min, max);
        if(leftWheel.getCurrentItem() >= leftAdapter.getItemsCount()){
            leftWheel.setCurrentItem(leftAdapter.getItemsCount() - 1);
        }
    }

    /**
     * This works like resetLeftRegion. Because reset rejects min above max, the count is at least
     * 1 and count minus 1 is a valid index. For example, an index of 45 after a reset to 0..23
     * becomes 23.
     */
    public void resetRightRegion(int min, int max){
        rightAdapter.reset(min, max);
        if(rightWheel.getCurrentItem() >= rightAdapter.getItemsCount()){
            rightWheel.setCurrentItem(rightAdapter.getItemsCount() - 1);
        }
    }

    /**
     * When cyclic, the wheel wraps from its last item to its first.
     */
    public void setLeftCircle(boolean isCircular){
        leftWheel.setCyclic(isCircular);
    }

    public void setRightCircle(boolean isCircular){
        rightWheel.setCyclic(isCircular);
    }

    /**
     * 设置左边滚轮显示的数字值
     */
    public void setLeftNumber(int num){
        // The loop acts as a range check. With min 1 and max 12, a num of 7 gives index 6; a num
        // of 13 matches nothing and falls to index 0, which displays 01.
        for(int i = leftAdapter.minNumber; i <= leftAdapter.maxNumber; i ++){
            if(num == i){
                leftWheel.setCurrentItem(i - leftAdapter.minNumber);
                return;
            }
        }
        leftWheel.setCurrentItem(0);
    }

    /**
     * 设置右边滚轮显示的数字值
     */
    public void setRightNumber(int num){
        for(int i = rightAdapter.minNumber; i <= rightAdapter.maxNumber; i ++){
            if(num == i){
                rightWheel.setCurrentItem(i - rightAdapter.minNumber);
                return;
            }
        }
        rightWheel.setCurrentItem(0);
    }

    /**
     * The value is derived, not stored, so resetting the range without setting a number changes
     * what this returns.
     */
    public int getLeftNumber(){
        return leftWheel.getCurrentItem() + leftAdapter.minNumber;
    }

    public int getRightNumber(){
        return rightWheel.getCurrentItem() + rightAdapter.minNumber;
    }

    /**
     * Each item at index i shows minNumber + i, and the item count is maxNumber - minNumber + 1.
     */
    class NumberAdapter implements WheelViewAdapter {
        private int minNumber,maxNumber;

        NumberAdapter(int minNum, int maxNum){
            this.minNumber = minNum;
            this.maxNumber = maxNum;
        }

        NumberAdapter(){
            // The default range is 0..5, which gives six items.
            this(0, 5);
        }

        public void reset(int minNum,int maxNum){
            // An inverted range is rejected so the count never drops below 1; an equal min and max
            // gives a single item.
            if(minNum > maxNum){
                throw new NumberFormatException("min above max");
            }
            this.minNumber = minNum;
            this.maxNumber = maxNum;
        }

        @Override
        public int getItemsCount() {
            return maxNumber - minNumber + 1;
        }

        @Override
        public View getItem(int index, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated against parent for layout params but not attached, and its
            // holder is kept in the tag; reused rows read the holder back.
            if(view == null){
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.adapter_alarm_hour, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            // %02d pads to two digits, so 7 becomes "07", while 123 stays "123".
            holder.name.setText(String.format(Locale.getDefault(), "%02d", minNumber + index));

            return view;
        }

        @Override
        public View getEmptyItem(View view, ViewGroup parent) {
            return null;
        }

        /**
         * Observers are not kept, so reset() sends no change notice to the wheels.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        /**
         * The name field is filled by the generated ButterKnife binder when the holder is
         * constructed.
         */
        class ViewHolder {
            TextView name;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * 选中更改的回调接口
     */
    public interface OnNumberWheelChangedListener {
        void onChanged(NumberWheel view, int newLeft, int newRight);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the callbacks.
     */
    private OnNumberWheelChangedListener wheelListener;
    public void setOnNumberWheelChangedListener(OnNumberWheelChangedListener wheelListener) {
        this.wheelListener = wheelListener;
    }

}
