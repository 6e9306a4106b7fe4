/*
 * Lets the user pick a reservation date and time, then hands the choice back through
 * ServerBuyActivity's static fields. The current time is formatted once when the activity object
 * is built and split into numbers that preset the date and time pickers. On save, the picked
 * values are written twice: as readable text into ServerBuyActivity.reserveTime, and as the
 * serverTime string that goes with the order. The screen then closes.
 */
package com.cn.brisavo.service;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseDataActivity extends BaseActivity {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Captured when the instance is created. The substring offsets below match the "yyyy-MM-dd
     * HH:mm" layout: year 0–4, month 5–7, day 8–10, hour 11–13 and minute 14–16.
     */
    String now = sdf.format(new Date());
    int year = Integer.parseInt(now.substring(0,4));
    // DatePicker months are zero-based
    int month =Integer.parseInt(now.substring(5,7)) - 1;
    int day =Integer.parseInt(now.substring(8,10));
    int hour =Integer.parseInt(now.substring(11,13));
    int minute =Integer.parseInt(now.substring(14,16));
    @ViewInject(R.id.dp_date)
    private DatePicker dp_date;
    @ViewInject(R.id.tp_time)
    private TimePicker tp_time;
    @ViewInject(R.id.tv_left)
    private TextView tv_left;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @Override
    protected int setLayout() {
        return R.layout.activity_choose_data;
    }

    @Override
    protected void initView() {
        dp_date.init(year, month, day,null);
        tp_time.setCurrentHour(hour);
        tp_time.setCurrentMinute(minute);
        tp_time.setIs24HourView(true);
        tv_title.setText("选择时间");
        tv_right.setText("保存");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes straight into the purchase screen's static view, so that screen must
                // already have injected reserveTime. The month gets its 1 back for display.
                ServerBuyActivity.reserveTime.setText(dp_date.getYear()+"年"+(dp_date.getMonth()+1)
                        +"月"+dp_date.getDayOfMonth()+"日 "+tp_time.getCurrentHour()+"时"+tp_time.getCurrentMinute()+"分");
                ServerBuyActivity.serverTime=dp_date.getYear()+"-"+(dp_date.getMonth()+1)
                        +"-"+dp_date.getDayOfMonth()+" "+tp_time.getCurrentHour()+"-"+tp_time.getCurrentMinute()+"-00";
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
