package com.seldelio.forum.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.utils.ChineseCalendarTwo;

import java.util.Calendar;

/**
 * The day grid of one month for ViewCalendar: six weeks of seven cells starting on Sunday, the
 * days of the shown month between the trailing days of the month before and the leading days of
 * the month after. The month shown is jumpYear years and jumpMonth months away from year_c/month_c.
 * Cell texts are "day.lunar" (e.g. "15.初三").
 */
public class CalendarAdapter extends BaseAdapter {

    private static final int CELL_COUNT = 42;
    // ViewCalendar compares click positions with the start/end positions shifted by one week row.
    private static final int POSITION_OFFSET = 7;

    private Context context;
    private int showYear;
    private int showMonth;
    // Index of the 1st and of the last day of the shown month among the cells.
    private int firstDayIndex;
    private int lastDayIndex;
    private int todayIndex = -1;
    private String[] dayNumber = new String[CELL_COUNT];

    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
        this.context = context;
        // Any overflow of jumpMonth is carried into the year, e.g. month 11 + 3 is month 2 of the
        // next year.
        showYear = year_c + jumpYear;
        showMonth = month_c + jumpMonth;
        while (showMonth > 12) {
            showMonth -= 12;
            showYear++;
        }
        while (showMonth < 1) {
            showMonth += 12;
            showYear--;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(showYear, showMonth - 1, 1);
        firstDayIndex = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        lastDayIndex = firstDayIndex + daysInMonth - 1;
        if (showYear == year_c && showMonth == month_c) {
            todayIndex = firstDayIndex + day_c - 1;
        }

        // The first cell is the 1st shifted back by firstDayIndex days.
        calendar.add(Calendar.DAY_OF_MONTH, -firstDayIndex);
        for (int i = 0; i < CELL_COUNT; i++) {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            dayNumber[i] = d + "." + getLunarLabel(y, m, d);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * The lunar day, or the lunar month's name on its first day; empty outside the lunar table.
     */
    private String getLunarLabel(int year, int month, int day) {
        try {
            int[] lunar = ChineseCalendarTwo.solarToLunar(year, month, day);
            if (lunar[2] == 1) {
                return ChineseCalendarTwo.lunarMonth[lunar[1] - 1];
            }
            return ChineseCalendarTwo.lunarDay[lunar[2] - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public int getCount() {
        return CELL_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return dayNumber[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_day, parent, false);
        }
        TextView dayNum = (TextView) convertView.findViewById(R.id.dayNum);
        TextView dayLunar = (TextView) convertView.findViewById(R.id.dayLunar);
        String[] parts = dayNumber[position].split("\\.", -1);
        dayNum.setText(parts[0]);
        dayLunar.setText(parts[1]);

        boolean inMonth = position >= firstDayIndex && position <= lastDayIndex;
        if (position == todayIndex) {
            convertView.setBackgroundResource(R.drawable.widgets_calendar_today_bg);
            dayNum.setTextColor(Color.WHITE);
            dayLunar.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            dayNum.setTextColor(Color.parseColor(inMonth ? "#333333" : "#aaaaaa"));
            dayLunar.setTextColor(Color.parseColor(inMonth ? "#666666" : "#aaaaaa"));
        }
        return convertView;
    }

    public String getShowYear() {
        return String.valueOf(showYear);
    }

    public String getShowMonth() {
        return String.valueOf(showMonth);
    }

    /**
     * Cell index of the month's 1st day, plus one week row.
     */
    public int getStartPosition() {
        return firstDayIndex + POSITION_OFFSET;
    }

    /**
     * Cell index of the month's last day, plus one week row.
     */
    public int getEndPosition() {
        return lastDayIndex + POSITION_OFFSET;
    }

    /**
     * "day.lunar" of the cell, e.g. "15.初三".
     */
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }
}
