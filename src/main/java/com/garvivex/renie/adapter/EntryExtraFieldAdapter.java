/*
 * Shows an entry's extra fields in a ListView, one read-only text input per NewField, with the
 * field title as hint and its content as text. Each getView call inflates adapter_extra_field
 * afresh and binds that one field, so no holder is kept in a tag.
 */
package com.garvivex.renie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvivex.renie.R;
import com.garvivex.renie.model.NewField;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class EntryExtraFieldAdapter extends BaseAdapter
{
    Context context;
    /**
     * Replaced by the caller's list in the constructor, so getCount and getItem follow later
     * changes to that list.
     */
    ArrayList<NewField> entries = new ArrayList<>();

    public EntryExtraFieldAdapter(Context context, ArrayList<NewField> data)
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
    public NewField getItem(int position)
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
        EntryExtraFieldAdapter.ViewHolder holder;

        // convertView is ignored and a new row is inflated on every call; the list is short enough
        // that recycling is not needed.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_extra_field, parent, false);

        holder = new EntryExtraFieldAdapter.ViewHolder();

        holder.title = convertView.findViewById(R.id.ilTitle);
        holder.content = convertView.findViewById(R.id.etTitle);

        updateTheme(holder);

        final NewField item = entries.get(position);

        holder.title.setHint(item.title);

        // The title is set as hint on both the layout and its edit text, and the content is drawn
        // in the accent colour.
        holder.content.setHint(item.title);
        holder.content.setText(item.content);
        holder.content.setTextColor(context.getResources().getColor(R.color.colorAccent));
        // The layout is disabled after its text is set, so the field shows the content rather than
        // offering it for editing.
        holder.title.setEnabled(false);

        return convertView;
    }

    private void updateTheme(EntryExtraFieldAdapter.ViewHolder holder)
    {

    }

    private static class ViewHolder
    {
        TextInputLayout title;
        TextInputEditText content;
    }
}
