/*
 * A small stand-in, written for this project, for the outside CalendarCard library (no registry
 * serves that library). It has only the members this app calls.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.theme.dup.DupMainActivity;
import com.lanratra.ibraceletplus.dup.utils.SportHistoryItem;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The days of the current month as a grid of seven columns under a month title and a weekday
 * header. Today is shown bold; a day with steps in DupMainActivity.historyActivityData gets a
 * green background. notifyChanges() rebuilds the grid (for a new day, month or history), and a
 * tap on a day calls the OnCellItemClick with that day.
 */
public class CalendarCard extends LinearLayout {

    private static final int CELL_HEIGHT_DP = 40;
    private static final int TODAY_COLOR = Color.rgb(0x19, 0x76, 0xD2);
    private static final int HEADER_COLOR = Color.GRAY;
    private static final int ACTIVE_DAY_COLOR = Color.rgb(0xC8, 0xE6, 0xC9);

    private OnCellItemClick mOnCellItemClick;

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        notifyChanges();
    }

    public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
        mOnCellItemClick = onCellItemClick;
    }

    /** Rebuilds the grid for the current month. */
    public void notifyChanges() {
        removeAllViews();
        Calendar today = Calendar.getInstance();
        int cellHeight = (int) (CELL_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);

        TextView title = new TextView(getContext());
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(today.getTime()));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(null, Typeface.BOLD);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));

        int firstDayOfWeek = today.getFirstDayOfWeek();
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout header = newRow();
        for (int i = 0; i < 7; i++) {
            int weekday = (firstDayOfWeek - 1 + i) % 7 + 1;
            TextView cell = newCell(weekdays[weekday]);
            cell.setTextColor(HEADER_COLOR);
            header.addView(cell, new LayoutParams(0, cellHeight, 1));
        }
        addView(header);

        Calendar day = (Calendar) today.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int leading = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        SimpleDateFormat dayKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        LinearLayout row = newRow();
        for (int i = 0; i < leading; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, cellHeight, 1));
        }
        for (int d = 1; d <= daysInMonth; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            final CardGridItem item = new CardGridItem(day);
            TextView cell = newCell(String.valueOf(d));
            if (d == today.get(Calendar.DAY_OF_MONTH)) {
                cell.setTypeface(null, Typeface.BOLD);
                cell.setTextColor(TODAY_COLOR);
            }
            // Unlike the CalendarCard library, which cannot depend on this app, this stub reads
            // the app's own DupMainActivity.historyActivityData by a yyyy-MM-dd key to colour each
            // day with steps.
            SportHistoryItem activity = DupMainActivity.historyActivityData.getAlHistoryItem()
                    .get(dayKey.format(day.getTime()));
            if (activity != null && activity.getStep() > 0) {
                cell.setBackgroundColor(ACTIVE_DAY_COLOR);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCellItemClick != null) {
                        mOnCellItemClick.onCellClick(v, item);
                    }
                }
            });
            row.addView(cell, new LayoutParams(0, cellHeight, 1));
            if (row.getChildCount() == 7) {
                addView(row);
                row = newRow();
            }
        }
        if (row.getChildCount() > 0) {
            while (row.getChildCount() < 7) {
                row.addView(new View(getContext()), new LayoutParams(0, cellHeight, 1));
            }
            addView(row);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return cell;
    }
}
