/*
 * Feeds a list with material recipient detail rows drawn on the transparent item layout.
 * setDetails swaps the backing list and asks attached views to redraw. getView then resolves each
 * detail's material info and stock, taking them from the detail's own stock when it carries them
 * and otherwise from the MaterialManager singleton by stock id. It writes the result into a view
 * holder cached in the row's tag. Because rows are recycled, each bind sets every text and the
 * divider visibility again, and the divider is hidden only under the last row.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialReceipientDetail;
import com.welretor.dao.MaterialStock;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialReceipientDetailForTransparentAdapter extends BaseListAdapter {

    /**
     * Used both to inflate rows and to load fallback strings.
     */
    private Context context;
    /**
     * Non-null after the constructor or setDetails, since getCount, getItem and getView index into
     * it without checks.
     */
    private List<MaterialReceipientDetail> details;

    public MaterialReceipientDetailForTransparentAdapter(Context context) {
        this.context = context;
        details = new ArrayList<>();
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits to it change what later getView
     * calls read.
     */
    public List<MaterialReceipientDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MaterialReceipientDetail> details) {
        // A null argument becomes an empty list, so getCount returns 0 instead of throwing.
        this.details = details == null ? new ArrayList<MaterialReceipientDetail>() : details;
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
        // The position doubles as the id, so ids follow row order and are not tied to a detail.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MaterialReceipientDetail detail = details.get(i);
        MaterialReceipientDetailViewHolder materialReceipientDetailViewHolder;
        // A null view means no recycled row is available. Inflating against the parent with
        // attachToRoot false applies the parent's layout params and leaves attaching to the list.
        if (view == null) {
            materialReceipientDetailViewHolder = new MaterialReceipientDetailViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.list_material_detail_for_transparent_item, viewGroup, false);
            materialReceipientDetailViewHolder.materialName = (TextView) view.findViewById(R.id.material_name);
            materialReceipientDetailViewHolder.size = (TextView) view.findViewById(R.id.size);
            materialReceipientDetailViewHolder.location = (TextView) view.findViewById(R.id.location);
            materialReceipientDetailViewHolder.count = (TextView) view.findViewById(R.id.count);
            materialReceipientDetailViewHolder.brand = (TextView) view.findViewById(R.id.brand);
            materialReceipientDetailViewHolder.line = view.findViewById(R.id.line);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(materialReceipientDetailViewHolder);
        } else {
            materialReceipientDetailViewHolder = (MaterialReceipientDetailViewHolder) view.getTag();
        }

        // Uses the detail's embedded stock info only when both the stock and its info are present,
        // otherwise looks the info up by stock id; the result can still be null.
        final MaterialInfo materialInfo = detail.getMaterialStock() == null || detail.getMaterialStock().getMaterialInfo() == null ? MaterialManager.getInstance().getInfo(detail.getStockId()) : detail.getMaterialStock().getMaterialInfo();
        if (materialInfo == null) {
            materialReceipientDetailViewHolder.materialName.setText(R.string.unknown_material);
            materialReceipientDetailViewHolder.size.setText(R.string.unknown_standard);
            materialReceipientDetailViewHolder.brand.setText(R.string.unknown_brand);

            // Without info there is no unit, so a quantity of 5 shows just "5".
            String text = "" + detail.getQuantity();
            materialReceipientDetailViewHolder.count.setText(text);
        } else {
            materialReceipientDetailViewHolder.materialName.setText(materialInfo.getMaterialName());
            // A null or empty brand shows the no_fill string instead.
            String brand = StringUtils.isEmpty(materialInfo.getBrand()) ? context.getString(R.string.no_fill) : materialInfo.getBrand();
            materialReceipientDetailViewHolder.brand.setText(brand);
            String size = StringUtils.isEmpty(materialInfo.getModel()) ? context.getString(R.string.no_fill) : materialInfo.getModel();
            materialReceipientDetailViewHolder.size.setText(size);
            // Unit is appended with no space, e.g. quantity 3 and unit "box" give "3box"; an empty
            // unit leaves "3".
            String count = detail.getQuantity() + (StringUtils.isEmpty(materialInfo.getUnit()) ? "" : materialInfo.getUnit());
            materialReceipientDetailViewHolder.count.setText(count);
        }

        // Unlike the info lookup above, an embedded stock is used even when it has no info of its
        // own.
        MaterialStock materialStock = detail.getMaterialStock() == null ? MaterialManager.getInstance().getStock(detail.getStockId()) : detail.getMaterialStock();
        if (materialStock != null) {
            materialReceipientDetailViewHolder.location.setText(MaterialStock.getMaterialStockLocation(materialStock));
        } else {
            materialReceipientDetailViewHolder.location.setText(context.getString(R.string.unknown_location));
        }

        // With 4 rows, positions 0 to 2 show the divider and position 3 hides it. The else branch
        // is needed because a recycled row keeps its old visibility.
        if (i == details.size()-1) {
            materialReceipientDetailViewHolder.line.setVisibility(View.GONE);
        } else {
            materialReceipientDetailViewHolder.line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Caches the row's child views between binds.
     */
    class MaterialReceipientDetailViewHolder {
        TextView materialName;
        TextView size;
        TextView brand;
        TextView count;
        TextView location;
        View line;
    }
}
