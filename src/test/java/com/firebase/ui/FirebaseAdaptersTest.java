/*
 * Checks that the list and recycler adapters over a legacy Firebase location follow the writes
 * made to it. Each test gets a fresh child location, makes writes, and waits with await until the
 * adapter or its observer has caught up before asserting. The list test checks the count and the
 * rendered text, and the recycler test checks the exact sequence of change notifications and their
 * positions.
 */
package com.firebase.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The legacy client raises local events offline, so no server is needed. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAdaptersTest {
    /**
     * Static, so it keeps counting across the tests in this class and each setUp takes a new path.
     */
    private static int locations = 0;
    private Firebase ref;

    @Before
    public void setUp() {
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        Firebase.goOffline();
        // The numbered path keeps children written by an earlier test out of this one.
        ref = new Firebase("https://renie-test.firebaseio.com/items" + (++locations));
    }

    /** The client writes on its own thread, then posts the events to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds; if the condition never holds, the
        // loop just ends and the assertion after it fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Each pass runs what the client has posted to the main thread so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listAdapterFollowsAddedAndRemovedChildren() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // simple_list_item_1 has a TextView at its root, which the cast in populateView relies on.
        FirebaseListAdapter<String> adapter = new FirebaseListAdapter<String>(activity, String.class, android.R.layout.simple_list_item_1, ref) {
            @Override
            protected void populateView(View view, String model) {
                ((TextView) view).setText(model);
            }
        };
        ref.child("a").setValue("first");
        ref.child("b").setValue("second");
        await(() -> adapter.getCount() == 2);
        assertEquals(2, adapter.getCount());

        ref.child("a").removeValue();
        await(() -> adapter.getCount() == 1);
        assertEquals(1, adapter.getCount());
        // After removing a, only b's value is left, at position 0.
        assertEquals("second", adapter.getItem(0));
        // getView with no recycled view checks the text that populateView put on the row.
        assertEquals("second", ((TextView) adapter.getView(0, null, null)).getText().toString());
        adapter.cleanup();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    @Test
    public void recyclerAdapterIsToldOfEachInsertChangeAndRemovalAtItsPosition() throws InterruptedException {
        FirebaseRecyclerViewAdapter<String, Holder> adapter = new FirebaseRecyclerViewAdapter<String, Holder>(String.class, 0, Holder.class, ref) {
            @Override
            public void populateViewHolder(Holder viewHolder, String model) {
            }
        };
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart);
            }
        });
        // Worked order: b is inserted at 0, a sorts before b so it is also inserted at 0, b then
        // sits at 1 when it is changed, and removing a takes position 0.
        ref.child("b").setValue("second");
        ref.child("a").setValue("first");
        ref.child("b").setValue("changed");
        ref.child("a").removeValue();
        // Four writes, so four events are expected.
        await(() -> events.size() == 4);

        assertEquals("[inserted 0, inserted 0, changed 1, removed 0]", events.toString());
        // Only b is left, holding its changed value.
        assertEquals("changed", adapter.getItem(0));
        adapter.cleanup();
    }
}
