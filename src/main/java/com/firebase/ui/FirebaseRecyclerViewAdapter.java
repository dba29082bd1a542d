package com.firebase.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.client.Firebase;
import com.firebase.client.Query;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class implements an adapter for a RecyclerView that receives its data from a Firebase. Pass
 * in a Firebase location and a class to use for each child in the RecyclerView and this adapter
 * will do the rest. Just extend this class and populate your views in {@code populateViewHolder()}.
 * <blockquote><pre>
 *     private static class ChatMessageViewHolder extends RecyclerView.ViewHolder {
 *         TextView messageText;
 *
 *         public ChatMessageViewHolder(View itemView) {
 *             super(itemView);
 *             messageText = (TextView) itemView.findViewById(R.id.message_text);
 *         }
 *     }
 *
 *     private class ChatMessageRecyclerAdapter extends FirebaseRecyclerViewAdapter<ChatMessage, ChatMessageViewHolder> {
 *         public ChatMessageRecyclerAdapter(Class<ChatMessage> modelClass, int modelLayout, Class<ChatMessageViewHolder> viewHolderClass, Firebase ref) {
 *             super(modelClass, modelLayout, viewHolderClass, ref);
 *         }
 *
 *         public void populateViewHolder(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
 *             chatMessageViewHolder.messageText.setText(chatMessage.getMessage());
 *         }
 *     }
 * </pre></blockquote>
 * Note that this class will "do the right thing" with the item positions for you. It isn't necessary
 * to worry about keeping track of index positions when updating this RecyclerView. Just make sure
 * to call {@code cleanup()} when you're done with the reference to clear the listeners.
 *
 * @param <T> The Java class that maps to the type of objects stored in the Firebase location
 * @param <VH>The ViewHolder class that contains the Views in the layout that is shown for each object
 * @see FirebaseArray
 */
public abstract class FirebaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Each snapshot is converted to this class on bind.
     */
    Class<T> modelClass;
    protected int layoutId;
    /**
     * Instantiated by reflection in onCreateViewHolder.
     */
    Class<VH> viewHolderClass;
    FirebaseArray snapshots;

    /**
     * @param modelClass Firebase will marshall the data at a location into an instance of a class that you provide
     * @param modelLayout This is the layout used to represent a single item in the list. You will
     * be responsible for populating an instance of the corresponding view with the data from an instance of mModelClass.
     * @param viewHolderClass The class that hold references to all sub-views in an instance modelLayout.
     * @param ref The Firebase location to watch for data changes. Can also be a slice of a location, using some
     * combination of {@code limit()}, {@code startAt()}, and {@code endAt()},
     */
    public FirebaseRecyclerViewAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Firebase ref) {
        this(modelClass, modelLayout, viewHolderClass, (Query) ref);
    }

    /**
     * @param modelClass Firebase will marshall the data at a location into an instance of a class that you provide
     * @param modelLayout This is the layout used to represent a single item in the list. You will
     * be responsible for populating an instance of the corresponding view with the data from an instance of mModelClass.
     * @param viewHolderClass The class that hold references to all sub-views in an instance modelLayout.
     * @param query The Firebase location to watch for data changes. Can also be a slice of a location, using some
     * combination of {@code limit()}, {@code startAt()}, and {@code endAt()},
     */
    public FirebaseRecyclerViewAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query query) {
        // Every item uses the same layout. This adapter has a single view type.
        this.modelClass = modelClass;
        this.layoutId = modelLayout;
        this.viewHolderClass = viewHolderClass;

        snapshots = new FirebaseArray(query);
        // Each FirebaseArray event maps to the matching fine-grained notify call, so RecyclerView
        // updates and animates only the affected row. index is the new position, and oldIndex
        // matters only for Moved.
        snapshots.setOnChangedListener(new FirebaseArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex) {
                switch (type) {
                    case Added:
                        notifyItemInserted(index);
                        break;
                    case Changed:
                        notifyItemChanged(index);
                        break;
                    case Removed:
                        notifyItemRemoved(index);
                        break;
                    case Moved:
                        // notifyItemMoved takes the source position first, so oldIndex comes
                        // before index.
                        notifyItemMoved(oldIndex, index);
                        break;
                    default:
                        // Any event type other than the four above throws, so an unhandled kind
                        // fails loudly instead of leaving the list out of step with the data.
                        throw new IllegalStateException("Incomplete case statement");
                }
            }

        });
    }

    /**
     * This method will be called with instances of your model class and the ViewHolder for the View
     * which represents those elements. You should populate the ViewHolder with data from the given
     * model.
     *
     * @param viewHolder The Viewholder which represents the list item
     * @param model An instance of your model class which contains the data you want to represent
     */
    public abstract void populateViewHolder(VH viewHolder, T model);

    /**
     * Clean up listeners
     */
    public void cleanup() {
        snapshots.cleanup();
    }

    /**
     * Get an item from the adapter
     *
     * @param position the position in the adapter
     * @return the object at the position
     */
    public T getItem(int position) {
        return snapshots.getItem(position).getValue(modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.getCount();
    }

    @Override
    public long getItemId(int position) {
        // These ids come from the key's hashCode and can collide for different keys. RecyclerView
        // uses them only when stable ids are enabled.
        return snapshots.getItem(position).getKey().hashCode();
    }

    /**
     * @return The Firebase location for the item at the given position in the list
     */
    public Firebase getRef(int position) {
        return snapshots.getItem(position).getRef();
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // Each bind converts the snapshot again through getItem.
        populateViewHolder(viewHolder, getItem(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root is cast to ViewGroup, so the item layout's root must be a ViewGroup or
        // this throws ClassCastException.
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        try {
            // VH needs a public constructor taking exactly one View, because getConstructor finds
            // only public ones. A non-static inner class does not qualify, since its constructor
            // also takes the enclosing instance.
            Constructor<VH> constructor = viewHolderClass.getConstructor(View.class);
            return constructor.newInstance(view);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
