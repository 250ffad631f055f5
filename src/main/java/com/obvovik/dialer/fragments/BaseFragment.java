/*
 * Base view for the dialer's list screens, built as a RelativeLayout rather than a platform
 * fragment. A screen is bound to its DialerActivity through setupFragment, which also calls the
 * subclass's setupLayout once. After that, subclasses use findView for cached view lookups and
 * handle list taps through onItemSelected and onItemLongClicked. refreshAdapters refreshes the
 * adapters of the main list and the recents list when the layout has them.
 */
package com.obvovik.dialer.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvovik.commons.adapters.MyRecyclerViewAdapter;
import com.obvovik.commons.views.MyRecyclerView;
import com.obvovik.dialer.R;
import com.obvovik.dialer.activities.DialerActivity;
import com.obvovik.dialer.helpers.ActivityHelper;

import java.util.HashMap;

public abstract class BaseFragment extends RelativeLayout {
    /**
     * Raw map from boxed view id to the View found for it; created on the first findView call.
     */
    private HashMap viewCache;
    private DialerActivity activity;

    public BaseFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void refreshAdapters() {
        // If no view has this id, findView returns null and this list is skipped; a view with this
        // id that is not a MyRecyclerView makes the cast throw.
        RecyclerView listView = (MyRecyclerView) findView(R.id.fragment_list);
        Object adapter = listView != null ? listView.getAdapter() : null;

        // Adapters that are not MyRecyclerViewAdapter, or missing adapters, are skipped without
        // error.
        MyRecyclerViewAdapter listAdapter = adapter instanceof MyRecyclerViewAdapter ? (MyRecyclerViewAdapter) adapter : null;
        if (listAdapter != null) {
            listAdapter.refresh();
        }

        RecyclerView recentsView = (MyRecyclerView) findView(R.id.recents_list);
        Object recentsAdapter = recentsView != null ? recentsView.getAdapter() : null;

        MyRecyclerViewAdapter recentsListAdapter = recentsAdapter instanceof MyRecyclerViewAdapter ? (MyRecyclerViewAdapter) recentsAdapter : null;
        if (recentsListAdapter != null) {
            recentsListAdapter.refresh();
        }
    }

    protected final DialerActivity getActivity() {
        return this.activity;
    }

    protected final void setActivity(DialerActivity activity) {
        this.activity = activity;
    }

    public final void setupFragment(DialerActivity activity) {
        // ActivityHelper is initialized on every call, but binding and layout setup happen only on
        // the first call, so a later call with another activity keeps the first one.
        ActivityHelper.initialize(activity);
        if (this.activity == null) {
            this.activity = activity;
            setupLayout();
        }
    }

    // Caches looked-up views by id
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null lookup result is stored too, but it still counts as a miss, so an absent id is
        // searched again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public abstract void setupLayout();

    public abstract void onItemSelected(int position);

    public abstract void onItemLongClicked(int position);

}
