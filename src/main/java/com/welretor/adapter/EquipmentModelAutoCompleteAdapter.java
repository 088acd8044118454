/*
 * Backs an auto-complete text field with equipment models from EquipmentManager, loaded once in
 * the constructor. The inner filter keeps models containing the typed text regardless of case and
 * colors the matching run. It then replaces filteredModels, which getCount, getItem and getView
 * all read. Filter runs the matching off the UI thread and publishes the list on it.
 */
package com.welretor.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.manager.EquipmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suggests models from EquipmentManager.listDistinctModels(), read once when the adapter is built.
 */
public class EquipmentModelAutoCompleteAdapter extends BaseAdapter implements Filterable {

	private Context context;
	
	private EquipmentModelFilter filter;
	
	/**
	 * Source list for every search; left unchanged by filtering.
	 */
	private List<String> models;
	
	/**
	 * Starts empty, so the dropdown has no rows until the first filter result is published.
	 */
	private List<CharSequence> filteredModels;
	
	public EquipmentModelAutoCompleteAdapter(Context context) {
		this.context = context;
		this.filter = new EquipmentModelFilter();
		this.models = EquipmentManager.getInstance().listDistinctModels();
		this.filteredModels = new ArrayList<CharSequence>();
	}
	
	@Override
	public int getCount() {
		return filteredModels.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CharSequence name = filteredModels.get(position);
		EquipmentModelViewHolder viewHolder;
		// Inflates and tags a holder only for a new row; reused rows read their holder from the
		// tag.
		if (convertView == null) {
			viewHolder = new EquipmentModelViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_complete_text_item, parent, false);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EquipmentModelViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(name);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new EquipmentModelFilter();
		}
		return filter;
	}
	
	class EquipmentModelViewHolder {
		TextView nameView;
	}
	
	class EquipmentModelFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence filterText) {
			List<CharSequence> results = new ArrayList<CharSequence>();
			FilterResults filterResults = new FilterResults();
			// An empty or null query returns an empty list rather than all models.
			if (filterText != null && filterText.length() != 0) {
				String filter = filterText.toString();
				for (String name : models) {
					// Case is ignored here: "x1" matches "X100" and "ax1".
					if (name.toUpperCase().contains(filter.toUpperCase())) {
						results.add(highlightMatches(name, filter));
					}
				}
			} else {
				filterResults.count = results.size();
				filterResults.values = results;
				return filterResults;
			}
			filterResults.count = results.size();
			filterResults.values = results;
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The published list becomes the backing list for all adapter reads from here on.
			filteredModels = (List<CharSequence>) results.values;
			if (filteredModels.size() == 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		private CharSequence highlightMatches(CharSequence tag, String searchTerm) {
			SpannableString highlightedTag = new SpannableString(tag.toString());
			ForegroundColorSpan highlightForegroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
			// The quoted pattern matches the query literally but with case, so "x1" highlights
			// nothing in "X100" while "ax1" gets a span over indexes 1 to 3.
			Matcher matcher = Pattern.compile(Pattern.quote(searchTerm)).matcher(tag);
			while (matcher.find()) {
				int startIndex = matcher.start();
				int endIndex = startIndex + searchTerm.length();
				highlightedTag.setSpan(highlightForegroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return highlightedTag;
		}
		
	}
}
