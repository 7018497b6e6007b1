// Stand-in for the RobotoCalendarView library (com.disegnator.robotocalendar): a month calendar built in code,
// a header (previous control, month and year, next control), the weekday names and a grid of day cells.
// Its listener: onRightButtonClick() next month, onDateSelected(Date) day tapped, onLeftButtonClick() previous month.
package com.disegnator.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * In this stub, initializeCalendar must run first, because it fixes the month to the first day at
 * midnight, the weekday header and the cell offset that the mark methods and day clicks rely on;
 * until then, and for any date outside the shown month, the mark methods do nothing. A day click
 * builds its date from that stored month and the cell's day number. Every colour, size and layout
 * is fixed in code, and the AttributeSet is only passed on to LinearLayout.
 */
public class RobotoCalendarView extends LinearLayout {

    public interface RobotoCalendarListener {
        void onRightButtonClick();

        void onDateSelected(Date date);

        void onLeftButtonClick();
    }

    private static final int CELLS = 42;
    private static final int DEFAULT_TEXT = Color.BLACK;
    private static final int CURRENT_TEXT = Color.RED;
    private static final int SELECTED_TEXT = Color.WHITE;
    private static final int SELECTED_BACKGROUND = Color.rgb(0x1e, 0x88, 0xe5);
    private static final int DATA_BACKGROUND = Color.rgb(0xff, 0xcc, 0x80);

    private RobotoCalendarListener listener;
    private TextView titleView;
    private final TextView[] weekdayViews = new TextView[7];
    private final DayView[] dayViews = new DayView[CELLS];
    private Calendar month;
    private int firstCell;

    public RobotoCalendarView(Context context) {
        super(context);
        build();
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    public void initializeCalendar(Calendar calendar) {
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));

        int firstDayOfWeek = month.getFirstDayOfWeek();
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekdayViews[i].setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
        }

        firstCell = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < CELLS; i++) {
            DayView cell = dayViews[i];
            int day = i - firstCell + 1;
            cell.day = (day >= 1 && day <= days) ? day : 0;
            cell.current = false;
            cell.selected = false;
            cell.withData = false;
            cell.setText(cell.day == 0 ? "" : String.valueOf(cell.day));
            cell.setClickable(cell.day != 0);
            cell.applyStyle();
        }
    }

    public void markDayAsCurrentDay(Date date) {
        DayView cell = findCell(date);
        if (cell != null) {
            cell.current = true;
            cell.applyStyle();
        }
    }

    public void markDayAsSelectedDay(Date date) {
        DayView cell = findCell(date);
        if (cell == null) {
            return;
        }
        for (DayView other : dayViews) {
            if (other.selected) {
                other.selected = false;
                other.applyStyle();
            }
        }
        cell.selected = true;
        cell.applyStyle();
    }

    public void markDayWithStyle(Date date) {
        DayView cell = findCell(date);
        if (cell != null) {
            cell.withData = true;
            cell.applyStyle();
        }
    }

    private DayView findCell(Date date) {
        if (month == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR)
                || calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
            return null;
        }
        return dayViews[firstCell + calendar.get(Calendar.DAY_OF_MONTH) - 1];
    }

    private void build() {
        setOrientation(VERTICAL);
        Context context = getContext();

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previousView = newCell("<", 20);
        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        titleView = newCell("", 18);
        TextView nextView = newCell(">", 20);
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        header.addView(previousView, new LayoutParams(dp(48), dp(48)));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextView, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = newRow();
        for (int i = 0; i < 7; i++) {
            weekdayViews[i] = newCell("", 12);
            weekdays.addView(weekdayViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DayView cell = (DayView) v;
                if (listener != null && cell.day != 0) {
                    Calendar date = (Calendar) month.clone();
                    date.set(Calendar.DAY_OF_MONTH, cell.day);
                    listener.onDateSelected(date.getTime());
                }
            }
        };
        for (int row = 0; row < CELLS / 7; row++) {
            LinearLayout week = newRow();
            for (int column = 0; column < 7; column++) {
                DayView cell = new DayView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cell.setOnClickListener(dayClick);
                dayViews[row * 7 + column] = cell;
                week.addView(cell, new LayoutParams(0, dp(40), 1));
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(DEFAULT_TEXT);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // A day cell: the selected day has a coloured background, a day with data another one, today red bold text.
    private static class DayView extends TextView {
        int day;
        boolean current;
        boolean selected;
        boolean withData;

        DayView(Context context) {
            super(context);
        }

        void applyStyle() {
            setBackgroundColor(selected ? SELECTED_BACKGROUND : withData ? DATA_BACKGROUND : Color.TRANSPARENT);
            setTextColor(current ? CURRENT_TEXT : selected ? SELECTED_TEXT : DEFAULT_TEXT);
            setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
