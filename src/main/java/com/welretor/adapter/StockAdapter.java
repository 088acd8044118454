/*
 * Lists material stock lines as "name*count" rows, each with a remove icon. Tapping the icon hands
 * the row's position to the listener given at construction; the adapter itself changes nothing.
 * The material name is resolved from MaterialManager by stock id on every bind, with an
 * unknown-material string used when the name is empty. The adapter keeps its own stock list and
 * overrides count, item and id to read it, and setStocks replaces that list and redraws.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.material.SearchMaterialActivity;
import com.welretor.dao.MaterialStock;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends BaseListAdapter {

    private Context context;

    /**
     * Replaced by the constructor argument, which becomes the list the rows read.
     */
    private List<MaterialStock> stocks = new ArrayList<MaterialStock>();

    private SearchMaterialActivity.ItemRemoveListener listener;

    public StockAdapter(Context context, List<MaterialStock> stocks, SearchMaterialActivity.ItemRemoveListener
            listener) {
        this.context = context;
        this.listener = listener;
        this.stocks = stocks;
    }

    /**
     * Returns the same list object the adapter reads, not a copy.
     */
    public List<MaterialStock> getStocks() {
        return stocks;
    }

    public void setStocks(List<MaterialStock> materialStocks) {
        this.stocks = materialStocks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StockViewHolder holder;
        if (convertView == null) {
            holder = new StockViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_search_name_item, parent, false);
            holder.nameView =
                    (TextView) convertView.findViewById(R.id.name);
            holder.countermandIcon =
                    (ImageView) convertView.findViewById(R.id.countermand);

            convertView.setTag(holder);
        } else {
            holder = (StockViewHolder) convertView.getTag();
        }
        // Made visible on every bind, so any earlier visibility on a recycled view is reset.
        holder.countermandIcon.setVisibility(View.VISIBLE);
        MaterialStock stock = stocks.get(position);
        String materialName = MaterialManager.getInstance()
                .getInfoName(stock.getStockId());
        // For example, a material named "Cable" with count 3 shows "Cable*3", and an empty name
        // shows the unknown-material string followed by "*3".
        holder.nameView.setText((StringUtils.isEmpty(materialName) ?
                context.getResources().getString(R.string.unknown_material) :
                materialName) + "*" + stock.getCount());
        // The listener captures the position this row was bound with, and each rebind replaces it.
        // With a null listener the tap does nothing.
        holder.countermandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemRemove(position);
                }
            }
        });
        return convertView;
    }

    class StockViewHolder {

        TextView nameView;

        ImageView countermandIcon;
    }
}
