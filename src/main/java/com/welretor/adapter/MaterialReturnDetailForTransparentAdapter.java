/*
 * Feeds a list with material return detail rows on the transparent item layout. The list is set
 * through a constructor or setDetails, and setDetails triggers a redraw. For each position,
 * getView finds the material info and stock either inside the detail or through the
 * MaterialManager singleton by stock id. It writes names, brand, model, quantity and location into
 * a holder cached on the row. The divider under a row is shown for every row but the last, and it
 * is set on each bind because recycled rows carry their old visibility.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.MaterialStock;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialReturnDetailForTransparentAdapter extends BaseListAdapter {

    /**
     * Source of the inflater and of the fallback strings.
     */
    private Context context;
    /**
     * Read by index in getCount, getItem and getView, so it must hold a list.
     */
    private List<MaterialReturnDetail> details;

    public MaterialReturnDetailForTransparentAdapter(Context context) {
        this.context = context;
        details = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, with no null check here.
     */
    public MaterialReturnDetailForTransparentAdapter(Context context, List<MaterialReturnDetail> details) {
        this.context = context;
        this.details = details;
    }

    public List<MaterialReturnDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MaterialReturnDetail> details) {
        // A null argument is turned into an empty list so the adapter shows no rows.
        this.details = details == null ? new ArrayList<MaterialReturnDetail>() : details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions and are not tied to a particular detail.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MaterialReturnDetail detail = details.get(i);
        MaterialReturnDetailTransparentViewHolder materialReturnDetailViewHolder;
        // A new row is inflated only when the list offers none to recycle; the parent gives layout
        // params while attachToRoot false leaves attaching to the list.
        if (view == null) {
            materialReturnDetailViewHolder = new MaterialReturnDetailTransparentViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.list_material_detail_for_transparent_item, viewGroup, false);
            materialReturnDetailViewHolder.materialName = (TextView) view.findViewById(R.id.material_name);
            materialReturnDetailViewHolder.location = (TextView) view.findViewById(R.id.location);
            materialReturnDetailViewHolder.size = (TextView) view.findViewById(R.id.size);
            materialReturnDetailViewHolder.count = (TextView) view.findViewById(R.id.count);
            materialReturnDetailViewHolder.brand = (TextView) view.findViewById(R.id.brand);
            materialReturnDetailViewHolder.line = view.findViewById(R.id.line);
            // The holder rides in the tag so later binds reuse the looked-up views.
            view.setTag(materialReturnDetailViewHolder);
        } else {
            materialReturnDetailViewHolder = (MaterialReturnDetailTransparentViewHolder) view.getTag();
        }

        // Prefers the detail's embedded stock info, but only when the stock and its info are both
        // non-null; otherwise it falls back to a manager lookup, which can yield null.
        final MaterialInfo materialInfo = detail.getMaterialStock() == null || detail.getMaterialStock().getMaterialInfo() == null ? MaterialManager.getInstance().getInfo(detail.getStockId()) : detail.getMaterialStock().getMaterialInfo();
        if (materialInfo == null) {
            materialReturnDetailViewHolder.materialName.setText(R.string.unknown_material);
            materialReturnDetailViewHolder.size.setText(R.string.unknown_standard);
            materialReturnDetailViewHolder.brand.setText(R.string.unknown_brand);

            // No unit is known here, so quantity 4 shows as "4".
            String text = "" + detail.getQuantity();
            materialReturnDetailViewHolder.count.setText(text);
        } else {
            materialReturnDetailViewHolder.materialName.setText(materialInfo.getMaterialName());
            // Null or empty brand shows no_fill; the model below follows the same rule.
            String brand = StringUtils.isEmpty(materialInfo.getBrand()) ? context.getString(R.string.no_fill) : materialInfo.getBrand();
            materialReturnDetailViewHolder.brand.setText(brand);
            String size = StringUtils.isEmpty(materialInfo.getModel()) ? context.getString(R.string.no_fill) : materialInfo.getModel();
            materialReturnDetailViewHolder.size.setText(size);
            // The quantity and unit are joined with no separator, e.g. 10 and "m" make "10m".
            String count = detail.getQuantity() + (StringUtils.isEmpty(materialInfo.getUnit()) ? "" : materialInfo.getUnit());
            materialReturnDetailViewHolder.count.setText(count);
        }

        // Only a missing embedded stock leads to the manager lookup; a stock without info is still
        // used for the location.
        MaterialStock materialStock = detail.getMaterialStock() == null ? MaterialManager.getInstance().getStock(detail.getStockId()) : detail.getMaterialStock();
        if (materialStock != null) {
            materialReturnDetailViewHolder.location.setText(MaterialStock.getMaterialStockLocation(materialStock));
        } else {
            materialReturnDetailViewHolder.location.setText(context.getString(R.string.unknown_location));
        }

        // With 3 rows, positions 0 and 1 keep the divider and position 2 hides it.
        if (i == details.size()-1) {
            materialReturnDetailViewHolder.line.setVisibility(View.GONE);
        } else {
            materialReturnDetailViewHolder.line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Caches the row's child views for reuse on recycled rows.
     */
    class MaterialReturnDetailTransparentViewHolder {
        TextView materialName;
        TextView size;
        TextView brand;
        TextView count;
        TextView location;
        View line;
    }
}
