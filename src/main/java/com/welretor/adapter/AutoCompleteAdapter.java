/*
 * Supplies auto-complete suggestions for a text box. The filter keeps each item whose text
 * contains the typed query, ignoring case, and wraps each hit in a styled copy with the query
 * colored. performFiltering builds a fresh list, which Android runs off the UI thread.
 * publishResults swaps that list into filteredItems and notifies the view, and getView shows the
 * styled text through a reused holder. The items list is kept by reference and read again on every
 * filter pass.
 */
package com.welretor.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welretor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<String> items;
    /**
     * Current suggestions as styled text. It starts empty, so nothing shows until the first filter
     * pass publishes.
     */
    private List<CharSequence> filteredItems;
    private AutoCompleteFilter filter;

    public AutoCompleteAdapter(Context context, List<String> items) {
        this.context = context;
        filter = new AutoCompleteFilter();
        this.items = items;
        filteredItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the styled CharSequence built by highlightMatches, not the original String from
        // items.
        return filteredItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across filter passes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CharSequence item = filteredItems.get(i);
        AutoCompleteViewHolder holder;
        // Inflates and looks up the TextView only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.auto_complete_text_item, viewGroup, false);
            holder = new AutoCompleteViewHolder();
            holder.nameView = (TextView)view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (AutoCompleteViewHolder)view.getTag();
        }
        holder.nameView.setText(item);
        return view;
    }

    @Override
    public Filter getFilter() {
        // The constructor already creates the filter, so this only rebuilds it if the field was
        // cleared.
        if (filter == null) {
            filter = new AutoCompleteFilter();
        }
        return filter;
    }

    class AutoCompleteFilter extends Filter {
        public AutoCompleteFilter() {

        }

        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            List<CharSequence> list = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            // Null or empty input yields an empty list, so no suggestions appear rather than the
            // full item list.
            if (cs == null || cs.length() == 0) {
                filterResults.count = list.size();
                filterResults.values = list;
            } else {
                String query = cs.toString();
                for (String s : items) {
                    // Both sides are upper-cased, so query "pu" keeps "Pump A" and "spur" but not
                    // "Valve".
                    if (s.toUpperCase().contains(query.toUpperCase())) {
                        list.add(highlightMatches(s, query));
                    }
                }
            }
            filterResults.count = list.size();
            filterResults.values = list;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence cs, FilterResults filterResults) {
            List<CharSequence> results = (List<CharSequence>)filterResults.values;
            filteredItems = results;
            // An empty result triggers a plain data change, while any other result triggers an
            // invalidation.
            if (filteredItems != null && filteredItems.size() == 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        private CharSequence highlightMatches(CharSequence text, String query) {
            // The span goes on a copy, so the strings in items stay unstyled.
            SpannableString spannableString = new SpannableString(text.toString());
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.blue));

            // The query is matched literally, not as a regular expression
            Pattern pattern = Pattern.compile(Pattern.quote(query));
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int startpos = matcher.start();
                // The quoted pattern matches the query literally, so each match is exactly
                // query.length() characters long.
                int endpos = startpos + query.length();
                spannableString.setSpan(fcsRed, startpos, endpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }
    }

    class AutoCompleteViewHolder {
        TextView nameView;
    }
}
