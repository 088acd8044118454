/*
 * Shows applied material entries in a grid, each as the material name and quantity, followed by
 * one trailing add cell. getCount reports one more cell than there are details, and
 * getItemViewType marks that last position as the add type. With two view types, the list recycles
 * add-cell views only into the add position. Each item cell's delete button reports its position
 * to an optional OnDeleteListener, which decides what removal means.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialApplyDetail;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchMaterialApplyNameAdapter extends BaseListAdapter {
    private Context context;
    private List<MaterialApplyDetail> details;
    private OnDeleteListener deleteListener;

    /**
     * View type values must run from 0 to viewTypeCount - 1, as the Adapter contract requires.
     */
    private final int viewTypeCount = 2;
    private final int typeItem = 0;
    private final int typeAdd = 1;

    public SearchMaterialApplyNameAdapter(Context context) {
        this.details = new ArrayList<>();
        this.context = context;
    }

    public List<MaterialApplyDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MaterialApplyDetail> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    /**
     * May be set or changed at any time, since the click handler reads the field when clicked.
     */
    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }


    @Override
    public int getCount() {
        // One extra cell for the add button, e.g. 2 details give 3 cells with position 2 as the
        // add cell.
        return details.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    // The extra last cell is the add button.
    @Override
    public int getItemViewType(int position) {
        if (position == details.size()) {
            return typeAdd;
        } else {
            return typeItem;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        ItemViewHolder viewHolder;
        int type = getItemViewType(position);

        // Both branches keep the holder in the tag; since types are separated, a recycled view
        // always has the layout matching this position's type.
        if (convertView == null) {
            viewHolder = new ItemViewHolder();

            // The add layout supplies only a name view, so deleteButton stays null in its holder;
            // only item cells touch it.
            if (type == typeAdd) {
                view = LayoutInflater.from(context).inflate(R.layout.grid_add_item, parent, false);
                viewHolder.nameText = (TextView) view.findViewById(R.id.department_name);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.grid_department_item, parent, false);
                viewHolder.nameText = (TextView) view.findViewById(R.id.department_name);
                viewHolder.deleteButton = (ImageView) view.findViewById(R.id.delete);
            }

            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
            view = convertView;
        }

        if (type == typeItem) {
            final MaterialApplyDetail detail = details.get(position);
            // The name is fetched from the MaterialManager singleton by stock id each bind.
            String materialName = MaterialManager.getInstance().getInfoName(detail.getStockId());
            String quantity = detail.getQuantity() + "";
            // Builds "name*quantity", e.g. a name "Cable" with quantity 4 gives "Cable*4"; an
            // empty name uses the unknown_material string.
            quantity = (StringUtils.isEmpty(materialName) ? context.getResources().getString(R.string.unknown_material) : materialName) + "*" + quantity;
            viewHolder.nameText.setText(quantity);

            // A new listener is set on each bind so a recycled button reports its current
            // position, not the one it was first bound to.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                    }
                }
            });
        }

        return view;
    }

    class ItemViewHolder {
        TextView nameText;
        ImageView deleteButton;
    }

    /**
     * Receives the grid position of the item whose delete button was tapped.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
