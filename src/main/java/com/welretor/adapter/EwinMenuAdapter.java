/*
 * Builds each menu row with an icon and a name label. Both come from strings stored on the
 * EwinMenu, which ResourceIdHelper turns into drawable and string resource ids. Inflated rows keep
 * a view holder in their tag, so recycled rows skip the findViewById lookups.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EwinMenu;
import com.welretor.util.ResourceIdHelper;

import java.util.List;

public class EwinMenuAdapter extends BaseListAdapter<EwinMenu> {

	private Context context;
	private List<EwinMenu> menus;

	public EwinMenuAdapter(List<EwinMenu> menus, Context context) {
		super(menus);
		this.context = context;
		// Keeps its own reference to the list passed to the base class, because getView reads rows
		// from this field.
		this.menus = menus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EwinMenuViewHolder viewHolder = null;
		EwinMenu menu = menus.get(position);

		if (convertView == null) {
			viewHolder = new EwinMenuViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_menu_item, parent, false);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.menu_name);
			convertView.setTag(viewHolder);
		} else {
			// A non-null convertView was inflated by this method, so its tag always holds the
			// holder.
			viewHolder = (EwinMenuViewHolder) convertView.getTag();
		}
		// The icon and name are set on every call, new or recycled, so a reused row never shows
		// the previous menu.
		viewHolder.iconView.setImageResource(ResourceIdHelper.getDrawableId(menu.getIconClass()));
		viewHolder.nameText.setText(ResourceIdHelper.getStringId(menu.getName()));
		return convertView;
	}

	class EwinMenuViewHolder {
		ImageView iconView;
		TextView nameText;
	}
}
