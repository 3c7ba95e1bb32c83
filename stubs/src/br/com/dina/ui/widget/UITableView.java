/*
 * A small stand-in, written for this project, for the outside UITableView library (no registry
 * serves that library). It has only the members this app calls.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.ViewItem;

/**
 * A vertical table of rows. addViewItem collects rows, commit() shows them in order with a thin
 * divider between them, and a tap on row i calls the ClickListener with i. A clickable child of a
 * row (a switch) takes its own taps.
 */
public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    private static final int DIVIDER_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private final List<ViewItem> mItems = new ArrayList<ViewItem>();
    private ClickListener mClickListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public void addViewItem(ViewItem item) {
        mItems.add(item);
    }

    /** Shows the collected rows, replacing what was shown before. */
    public void commit() {
        removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            View row = mItems.get(i).getView();
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(DIVIDER_COLOR);
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            final int index = i;
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onClick(index);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Empties the table: the collected rows and the shown views. */
    public void clear() {
        mItems.clear();
        removeAllViews();
    }

    public int getCount() {
        return mItems.size();
    }
}
