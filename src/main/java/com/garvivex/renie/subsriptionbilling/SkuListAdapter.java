/*
 * Adapts a list of subscription product details for a ListView, with one row per product showing
 * its title, description and price per billing period. Rows are recycled through a view holder
 * stored in each view's tag.
 */
package com.garvivex.renie.subsriptionbilling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.garvivex.renie.R;

import java.util.List;

public class SkuListAdapter extends BaseAdapter {
    List<SkuDetails> skuDetails;
    Context context;

    public SkuListAdapter(Context context, List<SkuDetails> skuDetails) {
        this.context = context;
        this.skuDetails = skuDetails;
    }

    @Override
    public int getCount() {
        return this.skuDetails.size();
    }

    @Override
    public SkuDetails getItem(int i) {
        return this.skuDetails.get(i);
    }

    /**
     * Every row reports id 0; clicks in BillingActivity use the position instead.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated with attachToRoot false because the ListView attaches it, and its
        // text views are cached in the tag. Recycled rows reuse that holder without further
        // lookups.
        if (convertView == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_sku_list, viewGroup, false);
            holder = new ViewHolder();
            holder.txtSku = view.findViewById(R.id.txtSku);
            holder.txtDesc = view.findViewById(R.id.txtDesc);
            holder.txtIntroductory = view.findViewById(R.id.txtIntroductory);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SkuDetails details = this.skuDetails.get(i);
        String title = details.getTitle();
        String description = details.getDescription();
        String billingCycle = details.getSubscriptionPeriod();
        // Converts the period code, so "P1M" becomes "1 month" and a price of "1.99" shows as
        // "1.99 / 1 month". An unrecognized period leaves "1.99 / ".
        billingCycle = PlayBillingUtil.getBillingCycle(billingCycle);
        String price = details.getPrice();

        holder.txtSku.setText(title);
        holder.txtDesc.setText(description);
        holder.txtIntroductory.setText(price + " / " + billingCycle);

        return convertView;
    }

    private static class ViewHolder {
        TextView txtSku;
        TextView txtDesc;
        TextView txtIntroductory;

    }
}
