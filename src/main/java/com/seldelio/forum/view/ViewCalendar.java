/*
 * Month calendar widget: a header with the shown year and month, four buttons stepping by year or
 * month, and a GridView of day cells filled by CalendarAdapter. Today's date is read once in init
 * and never changes; navigation changes only the jumpYear and jumpMonth offsets and builds a fresh
 * adapter from them each time. Tapping a day inside the shown month reports its year, month and
 * day to OnDayClickListener.
 */
package com.seldelio.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.adapter.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewCalendar extends LinearLayout {
    private CalendarAdapter calendarAdapter = null;
    private GridView gridView = null;
    private TextView topText = null;
    private TextView pre_year;
    private TextView pre_month;
    private TextView next_year;
    private TextView next_month;
    private OnDayClickListener dayClickListener;

    private int jumpMonth = 0; // 月份偏移量,默认为0（即显示当前月）
    private int jumpYear = 0; // 年份偏移量,默认为0(即当前年)

    /**
     * Today's year, month and day, parsed in init. They are passed unchanged to every adapter
     * along with the offsets.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";

    public ViewCalendar(Context context) {
        super(context);
        init();
    }

    private void init(){

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_calendar, this);
        // 显示当前日期
        Date date = new Date();
        // The "yyyy-M-d" pattern gives unpadded month and day, and splitting on "-" always yields
        // three integer parts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        // The adapter decides the shown year and month from today's date and the offsets; the
        // header reads them back through getShowYear and getShowMonth.
        calendarAdapter = new CalendarAdapter(getContext(), getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        addGridView(); // 初始化gridView
        gridView.setAdapter(calendarAdapter);
        topText = (TextView) layout.findViewById(R.id.tv_month);

        addTextToTopTextView(topText);

        pre_year = (TextView) findViewById(R.id.pre_year);
        pre_month = (TextView) findViewById(R.id.pre_month);
        next_year = (TextView) findViewById(R.id.next_year);
        next_month = (TextView) findViewById(R.id.next_month);
        //上一年
        pre_year.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation button follows the same order: rewire the grid, change one
                // offset, replace the adapter, refresh the header. The offsets are unbounded, and
                // a year step does not reset the month offset, so both accumulate.
                addGridView();
                jumpYear--;
                calendarAdapter = new CalendarAdapter(getContext(), getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
                gridView.setAdapter(calendarAdapter);
                addTextToTopTextView(topText);
            }
        });
        next_year.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addGridView();
                jumpYear++;
                calendarAdapter = new CalendarAdapter(getContext(), getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
                gridView.setAdapter(calendarAdapter);
                addTextToTopTextView(topText);
            }
        });
        pre_month.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addGridView();
                jumpMonth--;
                calendarAdapter = new CalendarAdapter(getContext(), getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
                gridView.setAdapter(calendarAdapter);
                addTextToTopTextView(topText);
            }
        });
        next_month.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addGridView();
                jumpMonth++;
                calendarAdapter = new CalendarAdapter(getContext(), getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
                gridView.setAdapter(calendarAdapter);
                addTextToTopTextView(topText);
            }
        });

    }

    /**
     * 添加头部的年份和月份
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        // The header reads as the year, "年", the month, "月", and a trailing tab.
        textDate.append(calendarAdapter.getShowYear()).append("年").append(calendarAdapter.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }


    /**
     * 点击每一个item时返回item中的日期
     */
    public interface OnDayClickListener {
         void onDayClick(int year, int month, int day);
    }
    /**
     * Looks up the grid and installs a new item listener on each call. The listener reads the
     * calendarAdapter field at click time, so it always uses the adapter currently set.
     */
    private void addGridView() {
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当前月日期所在的起止位置
                int startPosition = calendarAdapter.getStartPosition();
                int endPosition = calendarAdapter.getEndPosition();

                // Only positions from startPosition − 7 to endPosition − 7 inclusive are reported.
                // For example, with start 10 and end 40, taps on positions 3 through 33 are
                // accepted and others are ignored.
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    String year = calendarAdapter.getShowYear();
                    String month = calendarAdapter.getShowMonth();
                    // The day is the text before the first "." of the adapter's item string, so
                    // "15.x" gives "15". All three parts are then parsed with Integer.valueOf.
                    String day = calendarAdapter.getDateByClickItem(position).split("\\.")[0];
                    //将日历中点击item项所对应的日期返回（年，月，日）
                    if(dayClickListener!=null){
                        // When no listener is set, a tap on a valid day has no effect.
                        dayClickListener.onDayClick(Integer.valueOf(year),Integer.valueOf(month),Integer.valueOf(day));
                    }

                }

            }

        });

    }

    public OnDayClickListener getDayClickListener() {
        return dayClickListener;
    }

    /**
     * The listener can be set or replaced at any time, because the grid listener reads this field
     * on each tap.
     */
    public void setDayClickListener(OnDayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }
}
