/*
 * A small stand-in, written for this project, for the outside WheelView library (no registry
 * serves that library). It has only the members this app calls; the misspelt names
 * setSeletion and getSeletedIndex are the ones the app uses.
 */
package com.wangjie.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing five rows, the chosen one in the middle. The user picks an item by
 * tapping it or by scrolling: when a scroll comes to rest it settles on the item nearest the
 * centre. The chosen item is shown bold on a light band. The OnWheelViewListener hears each tap,
 * and each scroll that settles on another item; setSeletion does not call it.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int VISIBLE_ROWS = 5;
    private static final int ROW_HEIGHT_DP = 40;
    private static final int SETTLE_DELAY_MS = 80;
    private static final int SELECTED_COLOR = Color.rgb(0x21, 0x21, 0x21);
    private static final int OTHER_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);
    private static final int SELECTED_BACKGROUND = Color.rgb(0xE3, 0xF2, 0xFD);

    private final LinearLayout mColumn;
    private final int mRowHeight;
    private final List<String> mItems = new ArrayList<String>();
    private int mSelected;
    private boolean mTouching;
    private boolean mScrollPending;
    private OnWheelViewListener mListener;

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            if (mTouching || mItems.isEmpty()) {
                return;
            }
            int index = Math.round(getScrollY() / (float) mRowHeight);
            index = Math.max(0, Math.min(index, mItems.size() - 1));
            if (getScrollY() != index * mRowHeight) {
                scrollTo(0, index * mRowHeight);
            }
            if (index != mSelected) {
                choose(index);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = (int) (ROW_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        setVerticalScrollBarEnabled(false);
        mColumn = new LinearLayout(context);
        mColumn.setOrientation(LinearLayout.VERTICAL);
        // Two empty rows above and below let the first and last items reach the middle row.
        int pad = mRowHeight * (VISIBLE_ROWS / 2);
        mColumn.setPadding(0, pad, 0, pad);
        addView(mColumn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mColumn.removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(mItems.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollTo(0, index * mRowHeight);
                    choose(index);
                }
            });
            mColumn.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mRowHeight));
        }
        mSelected = Math.max(0, Math.min(mSelected, mItems.size() - 1));
        mark();
        scrollToSelected();
    }

    /** Chooses an item without telling the listener, e.g. to show a stored value. */
    public void setSeletion(int index) {
        if (mItems.isEmpty()) {
            mSelected = Math.max(0, index);
            return;
        }
        mSelected = Math.max(0, Math.min(index, mItems.size() - 1));
        mark();
        scrollToSelected();
    }

    public int getSeletedIndex() {
        return mSelected;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private void choose(int index) {
        mSelected = index;
        mark();
        if (mListener != null) {
            mListener.onSelected(index, mItems.get(index));
        }
    }

    private void mark() {
        for (int i = 0; i < mColumn.getChildCount(); i++) {
            TextView row = (TextView) mColumn.getChildAt(i);
            boolean selected = i == mSelected;
            row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            row.setTextColor(selected ? SELECTED_COLOR : OTHER_COLOR);
            row.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
        }
    }

    private void scrollToSelected() {
        if (isLaidOut()) {
            scrollTo(0, mSelected * mRowHeight);
        } else {
            // ScrollView clamps scrollTo to its content, which has no size before layout.
            mScrollPending = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mRowHeight * VISIBLE_ROWS, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollPending) {
            mScrollPending = false;
            scrollTo(0, mSelected * mRowHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            removeCallbacks(mSettle);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            removeCallbacks(mSettle);
            postDelayed(mSettle, SETTLE_DELAY_MS);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A fling goes on after the finger lifts; settle once it has stopped.
        if (!mTouching) {
            removeCallbacks(mSettle);
            postDelayed(mSettle, SETTLE_DELAY_MS);
        }
    }
}
