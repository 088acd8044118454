/*
 * Backs an auto-complete text field with factory names: the constructor loads a list of distinct
 * names from EquipmentManager, and the inner filter keeps those containing the typed text
 * regardless of case. Each kept name is wrapped in a colored span, and the filter hands the new
 * list back to the adapter. The Filter base class runs performFiltering off the UI thread and
 * publishResults on it, so filteredNames is replaced on the UI thread, where getView reads it.
 * Rows come from the auto_complete_text_item layout and are reused through a holder kept in the
 * view's tag.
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
 * Suggests names from EquipmentManager.listDistinctFactoryNames(), read once when the adapter is built; later
 * changes to that source are not picked up.
 */
public class EquipmentFactoryNameAutoCompleteAdapter extends BaseAdapter implements Filterable {

	/**
	 * Used both to inflate rows and to read the highlight color resource.
	 */
	private Context context;
	
	private EquipmentFactoryNameFilter filter;
	
	/**
	 * Full candidate list; filtering reads it but never changes it.
	 */
	private List<String> names;
	
	/**
	 * Current suggestions, possibly styled; starts empty, so nothing is offered until a filter
	 * result arrives.
	 */
	private List<CharSequence> filteredNames;
	
	public EquipmentFactoryNameAutoCompleteAdapter(Context context) {
		this.context = context;
		this.filter = new EquipmentFactoryNameFilter();
		this.names = EquipmentManager.getInstance().listDistinctFactoryNames();
		this.filteredNames = new ArrayList<CharSequence>();
	}
	
	@Override
	public int getCount() {
		return filteredNames.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CharSequence name = filteredNames.get(position);
		EquipmentFactoryNameViewHolder viewHolder;
		// A holder is built only when a new row is inflated; a recycled row brings its holder back
		// through getTag.
		if (convertView == null) {
			viewHolder = new EquipmentFactoryNameViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_complete_text_item, parent, false);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EquipmentFactoryNameViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(name);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new EquipmentFactoryNameFilter();
		}
		return filter;
	}
	
	class EquipmentFactoryNameViewHolder {
		TextView nameView;
	}
	
	class EquipmentFactoryNameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence filterText) {
			// Empty or null text yields an empty result, which clears the suggestions instead of
			// listing every name.
			List<CharSequence> results = new ArrayList<CharSequence>();
			FilterResults filterResults = new FilterResults();
			if (filterText != null && filterText.length() != 0) {
				String filter = filterText.toString();
				for (String name : names) {
					// Both sides are upper-cased, so typing "ab" keeps both "ABC" and "xab".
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
			filteredNames = (List<CharSequence>) results.values;
			if (filteredNames.size() == 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		private CharSequence highlightMatches(CharSequence tag, String searchTerm) {
			SpannableString highlightedTag = new SpannableString(tag.toString());
			ForegroundColorSpan highlightForegroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
			// The search text is quoted so characters such as '.' or '(' match literally. This
			// match is case-sensitive: searching "ab" colors nothing in "ABC", while "xab" gets a
			// span over indexes 1 to 3.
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
