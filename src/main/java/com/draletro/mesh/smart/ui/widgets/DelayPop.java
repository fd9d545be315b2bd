/*
 * Popup menu holding a list and a countdown label shown as HH:mm:ss. start takes the remaining
 * time, used as milliseconds, and posts a Runnable that subtracts 1000 on each 999 ms tick and
 * redraws the label. stop, and with it dismiss, removes the pending ticks.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterDelay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DelayPop extends PopMenu {
    private AdapterDelay mAdapter;
    private TextView tvTime;
    private long curSecond;
    private Handler mHandler;
    /**
     * The Runnable stops posting itself once the value drops below zero, leaving the label at its
     * last shown time.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            curSecond-=1000;
            if(curSecond<0)return;
            show();
            mHandler.postDelayed(this,999);
        }
    };
    public DelayPop(Activity context) {
        super(context);
        mHandler=new Handler();

    }

    @Override
    protected View onCreateView() {
        View view= LayoutInflater.from(mContext).inflate(R.layout.layout_delay_pop,null);
        tvTime = (TextView) view.findViewById(R.id.layout_delay_pop_tv_time);
        show();
        return view;
    }

    public void start(long second){
        // tvTime exists only after onCreateView, so start does nothing before the view is built;
        // calling stop first keeps two tick chains from running at once.
        if(tvTime==null)return;
        stop();
        curSecond=second;
        show();
        if(mHandler!=null){
            mHandler.postDelayed(runnable,999);
        }
    }

    public long getCurSecond(){
        return curSecond;
    }

    public void stop(){
        if(mHandler!=null){
            mHandler.removeCallbacks(runnable);
            // Clears every pending callback and message on this handler, not only the countdown.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void reset(){
        tvTime.setText("00:00:00");
    }

    private void show(){
        // Formatting in GMT makes the millisecond count read as a duration, e.g. 3,725,000 shows
        // 01:02:05; 24 hours or more wraps round because HH is the hour of the day.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);  //定义要转换的格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+0"));  //时区
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(curSecond);

        String timeStr=df.format(calendar.getTime()); //时间转换
        tvTime.setText(timeStr);
    }

    @Override
    protected ListView findListView(View popView) {
        return (ListView) popView.findViewById(R.id.layout_delay_pop_list);
    }

    @Override
    protected BaseAdapter onCreateAdapter() {
        mAdapter=new AdapterDelay(mContext);
        return mAdapter;
    }

    @Override
    public int popHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int popWidth() {
        return (int) mContext.getResources().getDimension(R.dimen.pop_menu_width);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stop();
    }
}
