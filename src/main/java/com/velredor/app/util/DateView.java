/*
 * A FrameLayout that shows a date as a month label and a day-of-month number. Every constructor
 * runs initView, which inflates the calendar layout into this view and caches its two TextViews
 * and a month formatter. setDate and setDayMonth then only write text into those cached views.
 */
package com.velredor.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velredor.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateView extends FrameLayout {
    private TextView tvMonth;
    private TextView tvDay;
    private SimpleDateFormat simpleDateFormat;

    public DateView(Context context) {
        super(context);
        initView();
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        this.inflate(getContext(), R.layout.calendar, this);

        tvMonth = findViewById(R.id.tv_month);
        tvDay = findViewById(R.id.tv_month_day);
        // The "MMM" pattern gives the short month name in the default locale, so a March date
        // shows as "Mar" in English.
        simpleDateFormat = new SimpleDateFormat("MMM");
    }

    public void setDayMonth(String day, String month){
        tvMonth.setText(month);
        tvDay.setText(day);
    }

    public void setDate(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        tvMonth.setText(simpleDateFormat.format(date));
        // The day comes from a Calendar in the default time zone, so the seventh shows as "7" with
        // no zero padding.
        tvDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
    }

}
