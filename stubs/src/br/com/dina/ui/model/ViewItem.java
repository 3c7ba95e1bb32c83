/*
 * A small stand-in, written for this project, for the outside UITableView library's ViewItem
 * (no registry serves that library). It has only the members this app calls.
 */
package br.com.dina.ui.model;

import android.view.View;

/** One row of a UITableView: it holds the row's view. */
public class ViewItem {

    private final View mView;

    public ViewItem(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }
}
