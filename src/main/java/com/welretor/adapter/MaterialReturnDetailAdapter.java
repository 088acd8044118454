/*
 * Feeds a list with material return detail rows on the standard detail item layout. Details come
 * from either constructor or from setDetails, which redraws. getView resolves each row's material
 * info and stock from the detail's embedded stock when present, or else from the MaterialManager
 * singleton by stock id. It then fills a view holder kept in the recycled row's tag. Missing info
 * or stock falls back to "unknown" strings so every row still shows its quantity.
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

public class MaterialReturnDetailAdapter extends BaseListAdapter {

    /**
     * Used to inflate rows and to read fallback strings.
     */
    private Context context;
    private List<MaterialReturnDetail> details;

    public MaterialReturnDetailAdapter(Context context) {
        this.context = context;
        details = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object as given, without the null substitution setDetails performs.
     */
    public MaterialReturnDetailAdapter(Context context, List<MaterialReturnDetail> details) {
        this.context = context;
        this.details = details;
    }

    public List<MaterialReturnDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MaterialReturnDetail> details) {
        // A null list becomes an empty one, so the row count drops to 0 rather than failing.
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
        // The row position serves as the id, so ids shift when the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MaterialReturnDetail detail = details.get(i);
        MaterialReturnDetailViewHolder materialReturnDetailViewHolder;
        // Inflates only when there is no recycled row; attachToRoot is false because the list
        // attaches rows itself.
        if (view == null) {
            materialReturnDetailViewHolder = new MaterialReturnDetailViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.list_material_detail_item, viewGroup, false);
            materialReturnDetailViewHolder.materialName = (TextView) view.findViewById(R.id.material_name);
            materialReturnDetailViewHolder.location = (TextView) view.findViewById(R.id.location);
            materialReturnDetailViewHolder.size = (TextView) view.findViewById(R.id.size);
            materialReturnDetailViewHolder.count = (TextView) view.findViewById(R.id.count);
            materialReturnDetailViewHolder.brand = (TextView) view.findViewById(R.id.brand);
            materialReturnDetailViewHolder.line = view.findViewById(R.id.line);
            // Caching the holder in the tag avoids repeated findViewById calls on recycled rows.
            view.setTag(materialReturnDetailViewHolder);
        } else {
            materialReturnDetailViewHolder = (MaterialReturnDetailViewHolder) view.getTag();
        }

        // Embedded info is taken only when both the stock and its info exist; otherwise the
        // manager is asked by stock id, and it may return null.
        final MaterialInfo materialInfo = detail.getMaterialStock() == null || detail.getMaterialStock().getMaterialInfo() == null ? MaterialManager.getInstance().getInfo(detail.getStockId()) : detail.getMaterialStock().getMaterialInfo();
        if (materialInfo == null) {
            materialReturnDetailViewHolder.materialName.setText(R.string.unknown_material);
            materialReturnDetailViewHolder.size.setText(R.string.unknown_standard);
            materialReturnDetailViewHolder.brand.setText(R.string.unknown_brand);

            // With no info there is no unit to append, so quantity 7 shows as "7".
            String text = "" + detail.getQuantity();
            materialReturnDetailViewHolder.count.setText(text);
        } else {
            materialReturnDetailViewHolder.materialName.setText(materialInfo.getMaterialName());
            // Null or empty brand and model are both replaced by the no_fill string.
            String brand = StringUtils.isEmpty(materialInfo.getBrand()) ? context.getString(R.string.no_fill) : materialInfo.getBrand();
            materialReturnDetailViewHolder.brand.setText(brand);
            String size = StringUtils.isEmpty(materialInfo.getModel()) ? context.getString(R.string.no_fill) : materialInfo.getModel();
            materialReturnDetailViewHolder.size.setText(size);
            // The unit is joined directly to the quantity, e.g. 2 and "kg" give "2kg".
            String count = detail.getQuantity() + (StringUtils.isEmpty(materialInfo.getUnit()) ? "" : materialInfo.getUnit());
            materialReturnDetailViewHolder.count.setText(count);
        }

        // An embedded stock is used as is, even when it lacks info; only a missing stock triggers
        // the manager lookup.
        MaterialStock materialStock = detail.getMaterialStock() == null ? MaterialManager.getInstance().getStock(detail.getStockId()) : detail.getMaterialStock();
        if (materialStock != null) {
            // Location text is built by MaterialStock from the resolved stock.
            materialReturnDetailViewHolder.location.setText(MaterialStock.getMaterialStockLocation(materialStock));
        } else {
            materialReturnDetailViewHolder.location.setText(context.getString(R.string.unknown_location));
        }

        return view;
    }

    /**
     * Holds a row's child views so binds reuse them.
     */
    class MaterialReturnDetailViewHolder {
        TextView materialName;
        TextView size;
        TextView brand;
        TextView count;
        TextView location;
        View line;
    }
}
