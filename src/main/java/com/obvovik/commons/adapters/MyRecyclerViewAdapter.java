package com.obvovik.commons.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter of the dialer lists; refresh() redraws the list from its current data.
 */
public abstract class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public void refresh() {
        notifyDataSetChanged();
    }
}
