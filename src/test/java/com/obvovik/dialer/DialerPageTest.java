package com.obvovik.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.telecom.PhoneAccountHandle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvovik.commons.adapters.MyRecyclerViewAdapter;
import com.obvovik.commons.views.MyRecyclerView;
import com.obvovik.dialer.activities.MainActivity;
import com.obvovik.dialer.fragments.BaseFragment;
import com.obvovik.dialer.speeddial.CallContact;
import com.obvovik.dialer.speeddial.RecentCall;
import com.obvovik.dialer.speeddial.SimAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class DialerPageTest extends AppTestBase {

    /** A page as the dialer's own pages are made: a BaseFragment holding its lists. */
    static final class Page extends BaseFragment {
        int layouts;

        Page() {
            super(RuntimeEnvironment.getApplication(), null);
        }

        @Override
        public void setupLayout() {
            layouts++;
        }

        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onItemLongClicked(int position) {
        }
    }

    static final class CountingAdapter extends MyRecyclerViewAdapter {
        int refreshes;

        CountingAdapter() {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    refreshes++;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    private MyRecyclerView list(Page page, int id, RecyclerView.Adapter<?> adapter) {
        MyRecyclerView list = new MyRecyclerView(app, null);
        list.setId(id);
        list.setAdapter(adapter);
        page.addView(list);
        return list;
    }

    @Test
    public void pageRefreshesEachDialerListAndSkipsOthers() {
        Page page = new Page();
        CountingAdapter contacts = new CountingAdapter();
        list(page, R.id.fragment_list, contacts);
        page.refreshAdapters();
        assertEquals(1, contacts.refreshes);

        Page withRecents = new Page();
        CountingAdapter recents = new CountingAdapter();
        list(withRecents, R.id.fragment_list, null);
        list(withRecents, R.id.recents_list, recents);
        withRecents.refreshAdapters();
        assertEquals(1, recents.refreshes);
    }

    @Test
    public void pageCachesLookedUpViewsAndSetsUpOnce() {
        Page page = new Page();
        MyRecyclerView list = list(page, R.id.fragment_list, null);
        assertSame(list, page.findView(R.id.fragment_list));
        page.removeView(list);
        assertSame(list, page.findView(R.id.fragment_list));

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        page.setupFragment(first);
        page.setupFragment(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1, page.layouts);
    }

    @Test
    public void modelsAreEqualOnlyWhenEveryFieldIs() {
        CallContact contact = new CallContact("Ann", null, "112");
        assertEquals(contact, new CallContact("Ann", null, "112"));
        assertEquals(contact.hashCode(), new CallContact("Ann", null, "112").hashCode());
        assertNotEquals(contact, new CallContact("Ann", null, "113"));

        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("a", "b"), "1");
        assertEquals(new SimAccount(1, handle, "SIM", "112"), new SimAccount(1, handle, "SIM", "112"));
        assertNotEquals(new SimAccount(1, handle, "SIM", "112"), new SimAccount(2, handle, "SIM", "112"));

        RecentCall call = new RecentCall(1, "112", "Ann", null, 10, 5, 1, new ArrayList<>(Arrays.asList(2, 3)), 0);
        RecentCall same = new RecentCall(1, "112", "Ann", null, 10, 5, 1, new ArrayList<>(Arrays.asList(2, 3)), 0);
        assertTrue(call.equals(same) && call.hashCode() == same.hashCode());
        assertNotEquals(call, new RecentCall(1, "112", "Ann", null, 10, 5, 1, new ArrayList<>(Arrays.asList(3, 2)), 0));
    }
}
