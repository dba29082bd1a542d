/*
 * Feeds a ListView expandable Entry rows from adapter_listingv2, where AnimationUtil opens and
 * closes the details container. The constructor numbers each entry's uid by its index, and a map
 * keyed by that uid remembers which entries are open. getView restores that state instantly and
 * hides each blank field. It turns row taps on only when a password, note or link exists, and
 * fills an extras section as HTML when Util.isCustomFieldEnabled is set. Tapping a row calls
 * toggleExpansion, which flips the map and animates the container and arrow. The edit button hands
 * the entry to BaseActivity.subjectEdit.
 */
package com.garvivex.renie.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.garvivex.renie.BaseActivity;
import com.garvivex.renie.FieldsActivity;
import com.garvivex.renie.R;
import com.garvivex.renie.model.Entry;
import com.garvivex.renie.model.NewField;
import com.garvivex.renie.util.AnimationUtil;
import com.garvivex.renie.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EntryExpandableAdapterV2 extends BaseAdapter {

    /**
     * Keyed by the index-based uid the constructor assigns, so each position has its own entry.
     */
    HashMap<String , Boolean> isExpandedMap = new HashMap<>();
    private ArrayList<Entry> entries;
    private Context context;

    public EntryExpandableAdapterV2(Context context, ArrayList<Entry> data) {
        this.context = context;
        this.entries = data;

        for (int i = 0; i < data.size(); ++i) {
            Entry entry = data.get(i);

            // Every entry's uid is overwritten with its index as a string; the third entry, for
            // example, becomes "2". This changes the caller's Entry objects, and the keys stay
            // unique even if the earlier uids were not.
            entry.uid = String.valueOf(i);
            isExpandedMap.put(entry.uid, false);
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Entry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_listingv2, parent, false);
            holder = new ViewHolder();

            holder.title = convertView.findViewById(R.id.txtTitle);
            holder.container = convertView.findViewById(R.id.container);
            holder.parent = convertView.findViewById(R.id.parent);
            holder.username = convertView.findViewById(R.id.txtUsername);
            holder.password = convertView.findViewById(R.id.txtPassword);
            holder.remark = convertView.findViewById(R.id.txtRemark);
            holder.website = convertView.findViewById(R.id.txtWebsite);
            holder.extras = convertView.findViewById(R.id.extras);
            holder.btnExpand = convertView.findViewById(R.id.btnExpand);
            holder.btnEdit = convertView.findViewById(R.id.btnEdit);
            holder.btnMore = convertView.findViewById(R.id.btnMore);
            holder.tvExtras = convertView.findViewById(R.id.tvExtras);
            holder.cPassword = convertView.findViewById(R.id.cPassword);
            holder.cNote = convertView.findViewById(R.id.cNote);
            holder.cLink = convertView.findViewById(R.id.cLink);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder viewHolder = holder;
        final Entry item = entries.get(position);

        // The instant variants set the container to its open or closed state without animation, so
        // a recycled row matches its entry at once.
        if (isExpandedMap.containsKey(item.uid) && isExpandedMap.get(item.uid)) {
            AnimationUtil.expandInstant(viewHolder.container);
            viewHolder.btnExpand.setRotation(180f);
        } else {
            AnimationUtil.collapseInstant(viewHolder.container);
            viewHolder.btnExpand.setRotation(0f);
        }

        // Blank fields are set GONE so they take no space. Username hides only its text view,
        // while password, note and link hide their whole containers.
        if (item.username.trim().equals(""))
            holder.username.setVisibility(View.GONE);
        else
            holder.username.setVisibility(View.VISIBLE);

        if (item.password.trim().equals(""))
            holder.cPassword.setVisibility(View.GONE);
        else
            holder.cPassword.setVisibility(View.VISIBLE);

        if (item.note.trim().equals(""))
            holder.cNote.setVisibility(View.GONE);
        else
            holder.cNote.setVisibility(View.VISIBLE);

        if (item.url.trim().equals(""))
            holder.cLink.setVisibility(View.GONE);
        else
            holder.cLink.setVisibility(View.VISIBLE);

        // With no password, note or link there is nothing to expand, so the arrow is hidden and a
        // listener left from an earlier row is cleared: a tap goes to the list's item click.
        if (item.password.trim().equals("") && item.note.trim().equals("") && item.url.trim().equals("")) {
            holder.btnExpand.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        } else {
            holder.btnExpand.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(v -> toggleExpansion(viewHolder, item, position, parent, v));
        }

        holder.title.setText(item.title);
        // Visible fields are trimmed; blank ones would show "-", but they are hidden above.
        holder.username.setText(item.username.trim().equals("") ? "-" : item.username.trim());
        holder.password.setText(item.password.trim().equals("") ? "-" : item.password.trim());
        holder.remark.setText(item.note.trim().equals("") ? "-" : item.note.trim());
        holder.website.setText(item.url.trim().equals("") ? "-" : item.url.trim());

        // When custom fields are enabled, the extras are shown as HTML. Two fields A/x and B/y
        // give "<b>A</b><br>x<br><br><b>B</b><br>y", so titles are bold and fields are separated
        // by a blank line.
        if (Util.isCustomFieldEnabled)
        {
            String extrasText = "";

            for (int i = 0; i < item.extraFields.size(); ++i)
            {
                NewField field = item.extraFields.get(i);

                extrasText = extrasText.concat("<b>" + field.title + "</b>").concat("<br>").concat(field.content);
                if (i != item.extraFields.size()-1)
                    extrasText = extrasText.concat("<br><br>");
            }

            // With no extra fields the text is empty, so "-" is shown instead.
            if (extrasText.trim().length() == 0)
                extrasText = "-";

            holder.extras.setText(Html.fromHtml(extrasText.trim()));
            holder.tvExtras.setVisibility(View.VISIBLE);
            holder.extras.setVisibility(View.VISIBLE);
        } else {
            holder.tvExtras.setVisibility(View.GONE);
            holder.extras.setVisibility(View.GONE);
        }

        // Editing is not started here; the entry is pushed to BaseActivity.subjectEdit, and
        // whatever subscribes there handles it.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.subjectEdit.onNext(item);
            }
        });

        return convertView;
    }

    /**
     * Opens FieldsActivity with the title under "title" and the extra fields as Gson JSON under
     * "data".
     */
    private void showExtraFields(Entry item)
    {
        Intent intent = new Intent(context, FieldsActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("data", new Gson().toJson(item.extraFields));
        context.startActivity(intent);
    }

    /**
     * Decides by whether the container is currently VISIBLE, not by the map. It records the new
     * state in the map, then turns the arrow over the duration AnimationUtil returns, so the arrow
     * and the container finish together.
     */
    private void toggleExpansion(final ViewHolder holder, final Entry item, final int position, ViewGroup parent, final View v) {
        int duration;

        if (holder.container.getVisibility() == View.VISIBLE) {
            isExpandedMap.put(item.uid, false);
            duration = AnimationUtil.collapse(holder.container);
            holder.btnExpand.animate().rotation(0f).setDuration(duration).start();
        } else {
            isExpandedMap.put(item.uid, true);
            // Tells AnimationUtil.expand whether this row is the last one shown on screen; parent
            // must be a ListView for this cast.
            boolean isLastVisible = (position == ((ListView) parent).getLastVisiblePosition());
            duration = AnimationUtil.expand(holder.container, parent, isLastVisible, position);
            holder.btnExpand.animate().rotation(180f).setDuration(duration).start();
        }
    }

    private static class ViewHolder {
        TextView title;
        ViewGroup container;

        View cPassword;
        View cNote;
        View cLink;

        ViewGroup parent;
        TextView username;
        TextView password;
        TextView remark;
        TextView website;
        TextView tvExtras;
        TextView extras;
        AppCompatImageView btnExpand;
        AppCompatImageView btnEdit;
        AppCompatImageView btnMore;
    }
}
