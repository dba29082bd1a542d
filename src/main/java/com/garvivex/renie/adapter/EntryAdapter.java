/*
 * Feeds a ListView one row per Entry from the list given to the constructor, showing only each
 * entry's title. A row is inflated from adapter_listing only when the ListView passes no recycled
 * view. Its child views are then looked up once and kept in a ViewHolder stored as the row's tag.
 * A recycled row is rebound by reading that tag and setting the new title.
 */
package com.garvivex.renie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.garvivex.renie.R;
import com.garvivex.renie.model.Entry;

import java.util.ArrayList;

public class EntryAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so getCount and getItem
     * follow later changes the caller makes to that list.
     */
    ArrayList<Entry> entries = new ArrayList<>();

    public EntryAdapter(Context context, ArrayList<Entry> data)
    {
        this.context = context;
        this.entries = data;
    }

    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public Entry getItem(int position)
    {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as the tag, so the findViewById lookups
        // below run once per inflated row rather than on every bind.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_listing, parent, false);


            holder = new ViewHolder();

            holder.title = convertView.findViewById(R.id.txtTitle);
            holder.container = convertView.findViewById(R.id.container);

            holder.parent = convertView.findViewById(R.id.parent);
            holder.username = convertView.findViewById(R.id.txtUsername);
            holder.password = convertView.findViewById(R.id.txtPassword);
            holder.remark = convertView.findViewById(R.id.txtRemark);
            holder.website = convertView.findViewById(R.id.txtWebsite);
            holder.btnExpand = convertView.findViewById(R.id.btnExpand);
            holder.btnEdit = convertView.findViewById(R.id.btnEdit);

            convertView.setTag(holder);

            updateTheme(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Entry item = entries.get(position);

        // Only the title is rebound, so the remaining views of a recycled row keep whatever they
        // showed before.
        holder.title.setText(item.title);

        return convertView;
    }

    private void updateTheme(ViewHolder holder)
    {

    }

    /**
     * Caches the row's child views found at inflation, so rebinding a recycled row costs one
     * getTag call.
     */
    private static class ViewHolder
    {
        TextView title;
        ViewGroup container;

        ViewGroup parent;
        TextView username;
        TextView password;
        TextView remark;
        TextView website;
        AppCompatImageView btnExpand;
        AppCompatImageView btnEdit;
    }
}
