/*
 * Lists the lines of a material receipt, each showing material name, model, brand, quantity with
 * unit and stock location. Material info and stock come from the detail's embedded MaterialStock
 * when it is set. Otherwise they are fetched from MaterialManager by the detail's stock id.
 * Missing values fall back to placeholder strings.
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

public class MaterialReceipientDetailAdapter extends BaseListAdapter {

	private Context context;

	private List<MaterialReceipientDetail> details;

	public MaterialReceipientDetailAdapter(Context context) {
		this.context = context;
		this.details = new ArrayList<MaterialReceipientDetail>();
	}

	public List<MaterialReceipientDetail> getDetails() {
		return details;
	}

	public void setDetails(List<MaterialReceipientDetail> details) {
		// A null list is replaced with an empty one, so getCount and getItem never meet null.
		this.details = details == null ? new ArrayList<MaterialReceipientDetail>() : details;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialReceipientDetail detail = details.get(position);
		MaterialDetailViewHolder viewHolder;
		// A holder is created only for a newly inflated row and stored in its tag for reuse.
		if (convertView == null) {
			viewHolder = new MaterialDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_material_detail_item, parent, false);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.material_name);
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.size);
			viewHolder.locationView = (TextView) convertView.findViewById(R.id.location);
			viewHolder.countView = (TextView) convertView.findViewById(R.id.count);
			viewHolder.brandView = (TextView) convertView.findViewById(R.id.brand);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MaterialDetailViewHolder) convertView.getTag();
		}
		MaterialInfo materialInfo;
		// Info is fetched by stock id when either the embedded stock or its info is missing.
		if (detail.getMaterialStock() == null || detail.getMaterialStock().getMaterialInfo() == null) {
			materialInfo = MaterialManager.getInstance().getInfo(detail.getStockId());
		} else {
			materialInfo = detail.getMaterialStock().getMaterialInfo();
		}
		// Without info, name, model and brand show unknown placeholders and the count is the bare
		// quantity, such as "5".
		if (materialInfo == null) {
			viewHolder.nameView.setText(R.string.unknown_material);
			viewHolder.sizeView.setText(R.string.unknown_standard);
			viewHolder.brandView.setText(R.string.unknown_brand);
			String count = String.valueOf(detail.getQuantity());
			viewHolder.countView.setText(count);
		} else {
			viewHolder.nameView.setText(materialInfo.getMaterialName());
			viewHolder.brandView.setText(StringUtils.isEmpty(materialInfo.getBrand()) ? context.getString(R.string.no_fill) : materialInfo.getBrand());
			viewHolder.sizeView.setText(StringUtils.isEmpty(materialInfo.getModel()) ? context.getString(R.string.no_fill) : materialInfo.getModel());
			// Quantity and unit are joined with no space: quantity 5 with unit "kg" gives "5kg";
			// an empty unit leaves "5".
			String count = detail.getQuantity() + (StringUtils.isEmpty(materialInfo.getUnit()) ? "" : materialInfo.getUnit());
			viewHolder.countView.setText(count);
		}
		MaterialStock stock;
		// This lookup is separate from the info lookup above: only a null embedded stock triggers
		// it.
		if (detail.getMaterialStock() == null) {
			stock = MaterialManager.getInstance().getStock(detail.getStockId());
		} else {
			stock = detail.getMaterialStock();
		}
		if (stock != null) {
			// MaterialStock builds the location text from the stock.
			String location = MaterialStock.getMaterialStockLocation(stock);
			viewHolder.locationView.setText(location);
		} else {
			viewHolder.locationView.setText(context.getString(R.string.unknown_location));
		}
		return convertView;
	}

	class MaterialDetailViewHolder {
		TextView nameView;
		TextView sizeView;
		TextView countView;
		TextView brandView;
		TextView locationView;
		View line;
	}
}
