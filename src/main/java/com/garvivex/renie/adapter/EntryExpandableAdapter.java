/*
 * Feeds a ListView rows that show an Entry's title, username, password, note and link, and that
 * grow or shrink in height when tapped. Whether each entry is expanded is kept in a map keyed by
 * its uid, so getView can restore a recycled row to its entry's state without animation. A row tap
 * runs a height animation, fades the details and the edit button, and flips the map and the
 * holder's flags. The edit button opens EditActivity for a result with the entry as Gson JSON. The
 * More button, shown only when extra fields exist, opens FieldsActivity with them.
 */
package com.garvivex.renie.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.garvivex.renie.BaseActivity;
import com.garvivex.renie.EditActivity;
import com.garvivex.renie.FieldsActivity;
import com.garvivex.renie.R;
import com.garvivex.renie.model.Entry;
import com.garvivex.renie.model.NewField;
import com.garvivex.renie.util.Util;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EntryExpandableAdapter extends BaseAdapter {

    Context context;
    ArrayList<Entry> entries = new ArrayList<>();

    /**
     * Expanded state per entry, keyed by Entry.uid, so a recycled row shows the state of the entry
     * it now displays. Entries with equal uids share one state.
     */
    HashMap<String , Boolean> isExpandedMap = new HashMap<>();

    /**
     * Row heights in pixels, filled in on the first getView call; zero means they are not yet
     * computed.
     */
    int closedHeight = 0;
    int openedHeight = 0;

    public EntryExpandableAdapter(Context context, ArrayList<Entry> data)
    {
        this.context = context;
        this.entries = data;

        // Every entry starts collapsed; getView also treats an entry missing from the map as
        // collapsed.
        for (int i = 0; i < data.size(); ++i)
        {
            isExpandedMap.put(data.get(i).uid, false);
        }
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

        // With Util.density at 2, for example, a row is 150 px closed and 336 px open.
        if (closedHeight == 0)
        {
            closedHeight = (int) (75*Util.density);
            openedHeight = (int) (168*Util.density);
        }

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
            holder.btnMore = convertView.findViewById(R.id.btnMore);

            convertView.setTag(holder);

            updateTheme(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final copy so the anonymous click and animation listeners below can capture this row's
        // holder.
        final ViewHolder viewHolder = holder;

        final Entry item = entries.get(position);

        // containsKey is checked before get so a missing uid never unboxes null. The state is
        // applied instantly here, and the click animations later start from it.
        if (isExpandedMap.containsKey(item.uid) && isExpandedMap.get(item.uid))
        {
            viewHolder.container.setAlpha(1.0f);
            viewHolder.btnEdit.setAlpha(1.0f);
            viewHolder.btnEdit.setVisibility(View.VISIBLE);
            // Height is written straight into the layout params, and requestLayout makes the new
            // height take effect.
            viewHolder.parent.getLayoutParams().height = openedHeight;
            viewHolder.parent.requestLayout();
            viewHolder.isShowing = true;
            // The arrow sits at 180 when open and 0 when closed; the click animations rotate it by
            // 180 from these values.
            holder.btnExpand.setRotation(180);
        }
        else
        {
            viewHolder.container.setAlpha(0.0f);
            viewHolder.btnEdit.setAlpha(0.0f);
            viewHolder.btnEdit.setVisibility(View.INVISIBLE);
            viewHolder.parent.getLayoutParams().height = closedHeight;
            viewHolder.parent.requestLayout();
            viewHolder.isShowing = false;
            holder.btnExpand.setRotation(0);
        }


        holder.title.setText(item.title);
        // Each text is trimmed and shows "-" when blank; the fields must be non-null, since trim
        // is called on each.
        holder.username.setText(item.username.trim().equals("") ? "-" : item.username.trim());
        holder.password.setText(item.password.trim().equals("") ? "-" : item.password.trim());
        holder.remark.setText(item.note.trim().equals("") ? "-" : item.note.trim());
        holder.website.setText(item.url.trim().equals("") ? "-" : item.url.trim());

        // The tapped row is captured to serve as the shared element of the edit transition.
        final View transitionView = convertView;
        holder.btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both branches cast context to Activity, so the adapter must be built with an
                // Activity. The result returns under BaseActivity.ADD_EDIT_REQUEST.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    Intent i = new Intent(context, EditActivity.class);
                    // The entry is looked up by position when the button is clicked, then sent as
                    // Gson JSON under the "entry" extra.
                    i.putExtra("entry", new Gson().toJson(entries.get(position)));
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context, transitionView, "robot");
                    ((Activity)context).startActivityForResult(i, BaseActivity.ADD_EDIT_REQUEST, options.toBundle());
                }
                else
                {
                    Intent i = new Intent(context, EditActivity.class);
                    i.putExtra("entry", new Gson().toJson(entries.get(position)));
                    ((Activity)context).startActivityForResult(i, BaseActivity.ADD_EDIT_REQUEST);
                    ((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the More button's space, so the row layout does not
        // shift between entries.
        if (item.extraFields.size() > 0)
        {
            holder.btnMore.setVisibility(View.VISIBLE);
            holder.btnMore.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showExtraFields(item);
                }
            });
        }
        else holder.btnMore.setVisibility(View.INVISIBLE);

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isAnimating drops taps while a toggle runs. Each branch clears it in
                // onAnimationEnd, so a second tap cannot start an opposing animation mid-way.
                if (!viewHolder.isAnimating)
                {
                    viewHolder.isAnimating = true;

                    ValueAnimator valueAnimator;

                    if (viewHolder.isShowing)
                    {
                        // The map changes at tap time, so a row rebound during the animation
                        // already shows the new state.
                        isExpandedMap.put(item.uid, false);
                        viewHolder.btnExpand.animate().rotationBy(-180).setDuration(300).start();
                        // The edit button fades out in 150 ms, half the height animation, and is
                        // then set INVISIBLE to match the collapsed state that getView restores.
                        viewHolder.btnEdit.animate()
                                .alpha(0.0f)
                                .setStartDelay(0)
                                .setDuration(150)
                                .withEndAction(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        viewHolder.btnEdit.setVisibility(View.INVISIBLE);
                                    }
                                })
                                .start();
                        // Height runs from openedHeight down to closedHeight over 300 ms, the same
                        // time as the arrow turn, for example 336 to 150 px at density 2.
                        valueAnimator = ValueAnimator.ofInt(openedHeight, closedHeight);
                        valueAnimator.setDuration(300);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator)
                            {
                                // Each frame writes the animated height and asks for layout, so
                                // the row shrinks smoothly.
                                viewHolder.parent.getLayoutParams().height = (Integer) animator.getAnimatedValue();
                                viewHolder.parent.requestLayout();
                            }
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation)
                            {
                                // The details start fading as the shrink begins, so they are gone
                                // before the row reaches its closed height.
                                viewHolder.container.animate().alpha(0.0f).start();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                viewHolder.isAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation)
                            {
                            }
                        });
                    }
                    else
                    {
                        // Expanding mirrors the collapse, but the content fades in only once the
                        // height animation has finished.
                        isExpandedMap.put(item.uid, true);
                        viewHolder.btnExpand.animate().rotationBy(180).setDuration(300).start();
                        valueAnimator = ValueAnimator.ofInt(closedHeight, openedHeight);
                        valueAnimator.setDuration(300);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator)
                            {
                                viewHolder.parent.getLayoutParams().height = (Integer) animator.getAnimatedValue();
                                viewHolder.parent.requestLayout();

                                // For the last entry, each frame selects it again, so the list
                                // keeps the growing row in view; parent must be a ListView for
                                // this cast.
                                if (position == entries.size()-1)
                                    ((ListView)parent).setSelection(position);
                            }
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                // The details and the edit button appear only after the row
                                // reaches full height, so they are never drawn clipped by a
                                // half-open row.
                                viewHolder.container.animate().alpha(1.0f).start();
                                viewHolder.btnEdit.setVisibility(View.VISIBLE);
                                viewHolder.btnEdit.animate().alpha(1.0f).setDuration(200).start();
                                viewHolder.isAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation)
                            {
                            }
                        });

                    }

                    valueAnimator.start();
                    // isShowing flips when the animation starts, not when it ends. With
                    // isAnimating blocking taps, the next accepted tap reads the new state.
                    viewHolder.isShowing = !viewHolder.isShowing;
                }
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
     * Appends one disabled TextInputLayout to parent for each extra field, in list order, with the
     * field title as hint and its content in accent colour. Nothing is added for an empty list.
     */
    private void addNewField(LinearLayout parent, Entry item)
    {
        for (final NewField field : item.extraFields)
        {
            TextInputLayout title = new TextInputLayout(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(param);
            TextInputEditText editTitle = new TextInputEditText(context);
            editTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            editTitle.setHint(field.title);
            editTitle.setText(field.content);
            editTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
            title.addView(editTitle, param);
            title.setEnabled(false);
            parent.addView(title);
        }
    }

    private void updateTheme(ViewHolder holder)
    {

    }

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
        AppCompatImageView btnMore;

        /**
         * isShowing is reset from the map on every bind, so it tracks the entry this row currently
         * shows. isAnimating is set by the tap handler and cleared at animation end.
         */
        boolean isShowing = false;
        boolean isAnimating = false;
    }
}
