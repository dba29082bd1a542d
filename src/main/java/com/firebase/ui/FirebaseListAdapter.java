package com.firebase.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.Firebase;
import com.firebase.client.Query;

/**
 * This class implements an adapter for a ListView that receives its data from a Firebase.
 * Pass in a Firebase reference location and a layout to use for each of the list items in
 * the constructor when implementing this class.  Every time the data at the specified location changes, the
 * entire dataset will be refreshed.
 *
 * @param <T> The class type to use as a model for the data contained in the children of the given Firebase location
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    /**
     * Class passed to getValue for every snapshot this adapter converts.
     */
    private final Class<T> mModelClass;
    protected int layoutId;
    protected Activity activity;
    FirebaseArray snapshots;

    /**
     * @param activity The activity containing the ListView
     * @param modelClass Firebase will marshall the data at a location into an instance of a class that you provide
     * @param layoutId This is the layout used to represent a single list item. You will be responsible for populating an
     * instance of the corresponding view with the data from an instance of modelClass.
     * @param ref The Firebase location to watch for data changes. Can also be a slice of a location, using some
     * combination of {@code limit()}, {@code startAt()}, and {@code endAt()}.
     */
    public FirebaseListAdapter(Activity activity, Class<T> modelClass, int layoutId, Firebase ref) {
        this(activity, modelClass, layoutId, (Query) ref);
    }

    /**
     * @param activity The activity containing the ListView
     * @param modelClass Firebase will marshall the data at a location into an instance of a class that you provide
     * @param layoutId This is the layout used to represent a single list item. You will be responsible for populating an
     * instance of the corresponding view with the data from an instance of modelClass.
     * @param query The Firebase location to watch for data changes. Can also be a slice of a location, using some
     * combination of {@code limit()}, {@code startAt()}, and {@code endAt()}.
     */
    public FirebaseListAdapter(Activity activity, Class<T> modelClass, int layoutId, Query query) {
        mModelClass = modelClass;
        this.layoutId = layoutId;
        this.activity = activity;

        snapshots = new FirebaseArray(query);
        // Every event type (add, change, remove or move) triggers a full notifyDataSetChanged, so
        // the ListView rebinds all visible rows.
        snapshots.setOnChangedListener(new FirebaseArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * This method is called with instances of your model class and the Views which represent those elements. In most cases, you need only to copy the
     * information into the View. You should not make assumptions about the View's state when this method is
     * called, since the View we are given may be one we are recycling.
     *
     * @param view The view which represents the list item
     * @param model An instance of your model class which contains the data you want to represent
     */
    protected abstract void populateView(View view, T model);

    /**
     * Clean up listeners
     */
    public void cleanup() {
        snapshots.cleanup();
    }

    @Override
    public int getCount() {
        return snapshots.getCount();
    }

    @Override
    public T getItem(int position) {
        // The snapshot is converted again on every call. No model instance is cached.
        return snapshots.getItem(position).getValue(mModelClass);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the String hashCode of the child key. They stay the same when items move, but
        // two different keys can produce the same id.
        return snapshots.getItem(position).getKey().hashCode();
    }

    /**
     * @return The Firebase location for the item at the given position in the list
     */
    public Firebase getRef(int position) {
        return snapshots.getItem(position).getRef();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // ListView passes a recycled row when it has one, so populateView must overwrite
        // everything it sets and cannot rely on earlier state.
        if (view == null) {
            // This is a new view we inflate the layout
            view = activity.getLayoutInflater().inflate(layoutId, viewGroup, false);
        }

        T model = snapshots.getItem(position).getValue(mModelClass);

        // Call out to subclass to marshall this model into the provided view
        populateView(view, model);
        return view;
    }
}
