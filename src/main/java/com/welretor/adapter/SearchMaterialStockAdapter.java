/*
 * Lists material stocks with their material details and highlights the stocks marked as selected.
 * getView looks up each stock's material info through the MaterialManager singleton by stock id.
 * It takes the location from the stock itself and colors every text blue when selectedMap has an
 * entry for that stock id, or content_text otherwise. setStocks and setSelectedMap both swap the
 * backing data and trigger a redraw. Edits made through getSelectedMap show only on the next
 * redraw.
 */
package com.welretor.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialStock;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMaterialStockAdapter extends BaseListAdapter {
	private Context context;
	private List<MaterialStock> stocks;
	/**
	 * Keyed by stock id; getView checks only whether a key maps to a non-null value, and never
	 * reads the Integer itself.
	 */
	private HashMap<Long, Integer> selectedMap;

	public SearchMaterialStockAdapter(Context context)
	{
		this.context = context;
		this.stocks = new ArrayList<>();
		selectedMap = new HashMap<>();
	}

	public HashMap<Long, Integer> getSelectedMap() {
		return selectedMap;
	}

	/**
	 * Replaces the whole selection and redraws so the highlight colors update.
	 */
	public void setSelectedMap(HashMap<Long, Integer> selectedMap) {
		this.selectedMap = selectedMap;
		notifyDataSetChanged();
	}


	/**
	 * Stores the caller's stock list as given and starts with an empty selection.
	 */
	public SearchMaterialStockAdapter(List<MaterialStock> stocks, Context context)
	{
		this.stocks = stocks;
		this.context = context;
		selectedMap = new HashMap<>();
	}

	public List<MaterialStock> getStocks()
	{
		return stocks;
	}
	
	
	public void setStocks(List<MaterialStock> stocks)
	{
		// Stored as given, then a redraw is requested.
		this.stocks = stocks;	
		this.notifyDataSetChanged();
	}
	
	// Ignores null observers instead of letting the superclass fail on them.
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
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
		// Positions serve as ids, so they are not tied to a stock.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchMaterialStockViewHolder viewHolder;
		if(convertView == null)
		{
			viewHolder = new SearchMaterialStockViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			// Inflated only when no row is recycled; the holder then goes into the tag so later
			// binds reuse the views.
			convertView = layoutInflater.inflate(R.layout.list_material_detail_item, parent, false);
			viewHolder.location = (TextView) convertView.findViewById(R.id.location);
			viewHolder.materialName = (TextView) convertView.findViewById(R.id.material_name);
			viewHolder.size = (TextView) convertView.findViewById(R.id.size);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);
			viewHolder.brand = (TextView) convertView.findViewById(R.id.brand);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (SearchMaterialStockViewHolder)convertView.getTag();
		}
		
		MaterialStock stock = stocks.get(position);
		// Info always comes from the manager here, never from the stock object, and may be null.
		MaterialInfo info = MaterialManager.getInstance().getInfo(stock.getStockId());
		// Location is set before the info check because it depends only on the stock.
		viewHolder.location.setText(MaterialStock.getMaterialStockLocation(stock));
		if(info == null)
		{
			viewHolder.materialName.setText(R.string.unknown_material);
			viewHolder.size.setText(R.string.unknown_standard);
			viewHolder.brand.setText(R.string.unknown_brand);
			// Without info there is no unit, so quantity 8 shows as "8".
			viewHolder.count.setText(stock.getQuantity() + "");
		}
		else{
			viewHolder.materialName.setText(info.getMaterialName());
			viewHolder.brand.setText(StringUtils.isEmpty(info.getBrand()) ? context.getString(R.string.no_fill) : info.getBrand());
			viewHolder.size.setText(StringUtils.isEmpty(info.getModel()) ? context.getString(R.string.no_fill) : info.getModel());
            // Quantity and unit are joined without a space, e.g. 6 and "pcs" give "6pcs".
            String count = stock.getQuantity() + (StringUtils.isEmpty(info.getUnit()) ? "" : info.getUnit());
			viewHolder.count.setText(count);
		}

		// Every text color is set in both branches because a recycled row would otherwise keep the
		// previous row's highlight.
		if (selectedMap.get(stock.getStockId()) != null) {
			viewHolder.materialName.setTextColor(context.getResources().getColor(R.color.blue));
			viewHolder.location.setTextColor(context.getResources().getColor(R.color.blue));
			viewHolder.size.setTextColor(context.getResources().getColor(R.color.blue));
			viewHolder.brand.setTextColor(context.getResources().getColor(R.color.blue));
			viewHolder.count.setTextColor(context.getResources().getColor(R.color.blue));

		} else {
			viewHolder.materialName.setTextColor(context.getResources().getColor(R.color.content_text));
			viewHolder.location.setTextColor(context.getResources().getColor(R.color.content_text));
			viewHolder.size.setTextColor(context.getResources().getColor(R.color.content_text));
			viewHolder.brand.setTextColor(context.getResources().getColor(R.color.content_text));
			viewHolder.count.setTextColor(context.getResources().getColor(R.color.content_text));
		}


		return convertView;
	}

	/**
	 * Caches the row's five text views between binds.
	 */
	class SearchMaterialStockViewHolder {
		TextView materialName;
		TextView size;
		TextView brand;
		TextView count;
		TextView location;
	}

}
