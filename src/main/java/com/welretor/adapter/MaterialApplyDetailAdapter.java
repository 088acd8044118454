/*
 * Shows the line items of a material apply, one row per detail. Each row looks up the detail's
 * material info and stock by stock id through MaterialManager. A missing info or stock falls back
 * to "unknown" strings, and an empty brand or model falls back to a "not filled" string. The
 * divider is hidden on the last row only.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialApplyDetail;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialStock;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;

import java.util.List;

/**
 * 耗材详情列表
 */
public class MaterialApplyDetailAdapter extends BaseListAdapter {
    private Context context;
    private List<MaterialApplyDetail> details;

    public MaterialApplyDetailAdapter(Context context, List<MaterialApplyDetail> details) {
        this.context = context;
        this.details = details;
    }

    public List<MaterialApplyDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MaterialApplyDetail> details) {
        // Replaces the list without calling notifyDataSetChanged, so shown rows change only once
        // the adapter is notified.
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialApplyDetail detail = details.get(position);
        MaterialApplyDetailViewHolder viewHolder;
        View v = null;
        // Views are inflated and cached only when no recycled row is given; the holder stays as
        // the view tag and is read back below in both cases.
        if (convertView == null) {
            viewHolder = new MaterialApplyDetailViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.list_material_detail_for_transparent_item, parent, false);
            viewHolder.materialNameView = (TextView) v.findViewById(R.id.material_name);
            viewHolder.locationView = (TextView) v.findViewById(R.id.location);
            viewHolder.sizeView = (TextView) v.findViewById(R.id.size);
            viewHolder.countView = (TextView) v.findViewById(R.id.count);
            viewHolder.brandView = (TextView) v.findViewById(R.id.brand);
            viewHolder.lineView = v.findViewById(R.id.line);
            v.setTag(viewHolder);
        } else {
            v = convertView;
        }
        viewHolder = (MaterialApplyDetailViewHolder) v.getTag();

        // Info and stock are fetched separately by the same stock id, so a missing info does not
        // stop the location from showing, nor the reverse.
        MaterialInfo info = MaterialManager.getInstance().getInfo(detail.getStockId());
        if (info == null) {
            viewHolder.materialNameView.setText(R.string.unknown_material);
            viewHolder.sizeView.setText(R.string.unknown_standard);
            viewHolder.brandView.setText(R.string.unknown_brand);
            // Without info no unit is known, so only the bare quantity is shown.
            String detailCount = detail.getQuantity() + "";
            viewHolder.countView.setText(detailCount);
        } else {
            viewHolder.materialNameView.setText(info.getMaterialName());
            viewHolder.brandView.setText(StringUtils.isEmpty(info.getBrand()) ? context.getString(R.string.no_fill) : info.getBrand());
            viewHolder.sizeView.setText(StringUtils.isEmpty(info.getModel()) ? context.getString(R.string.no_fill) : info.getModel());
            // The unit is appended with no space: quantity 3 with unit "box" reads "3box", and an
            // empty unit leaves "3".
            String detailCount = detail.getQuantity() + (StringUtils.isEmpty(info.getUnit()) ? "" : info.getUnit());
            viewHolder.countView.setText(detailCount);
        }

        MaterialStock stock = MaterialManager.getInstance().getStock(detail.getStockId());
        if (stock != null) {
            viewHolder.locationView.setText(MaterialStock.getMaterialStockLocation(stock));
        } else {
            viewHolder.locationView.setText(context.getString(R.string.unknown_location));
        }
        // 最后一条隐藏下划线
        if (position == details.size() - 1) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            // The divider is set visible again on every other row because a recycled view may come
            // from a former last row.
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * A plain holder, not the reply-aware BaseViewHolder, since detail rows have no reply section.
     */
    class MaterialApplyDetailViewHolder {
        TextView materialNameView;// 耗材名称
        TextView locationView;// 耗材存放单位
        TextView sizeView;// 规格型号
        TextView countView;// 数量
        TextView brandView;// 品牌
        View lineView;// 下划线
    }

}
