/*
 * Shows menus as a grid of labelled buttons and highlights the one that matches the selected menu
 * by name. setSelectedMenu stores the choice and redraws, and getView compares each menu's name
 * with it to pick the blue selected style or the white normal one. findMenuByEnName searches the
 * same list the adapter displays.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EwinMenu;
import com.welretor.util.ResourceIdHelper;

import java.util.List;

public class SelectableMenuAdapter extends BaseListAdapter<EwinMenu> {
    private EwinMenu selectedMenu;
    private Context context;
    private List<EwinMenu> menus;

    public SelectableMenuAdapter(Activity activity, List<EwinMenu> menus) {
        super(menus);
        this.context = activity;
        this.menus = menus;
    }

    public void setSelectedMenu(EwinMenu selectedMenu) {
        this.selectedMenu = selectedMenu;
        notifyDataSetChanged();
    }

    /**
     * Returns the first menu whose getEnName value equals the argument, or null if none does. A
     * null argument throws, because equals is called on it.
     */
    public EwinMenu findMenuByEnName(String name) {
        for (EwinMenu menu : menus) {
            if (name.equals(menu.getEnName())) {
                return menu;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EwinMenu menu = menus.get(position);
        MenuViewHolder menuViewHolder;
        View view = null;
        if (convertView == null) {
            menuViewHolder = new MenuViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.grid_equipment_type_item, parent, false);
            menuViewHolder.equipmentTypeView = (TextView) view.findViewById(R.id.equipment_type);
            menuViewHolder.topView = view.findViewById(R.id.top);
            view.setTag(menuViewHolder);
        } else {
            menuViewHolder = (MenuViewHolder) convertView.getTag();
            view = convertView;
        }
        // The label comes from a string resource found by the menu's name, so each name needs a
        // matching resource id.
        int stringId = ResourceIdHelper.getStringId(menu.getName());
        menuViewHolder.equipmentTypeView.setText(stringId);

        // Selection is by name, not identity, so a different object with the same name also shows
        // as selected, and with no selection every cell uses the normal style. Both branches set
        // the background and the text colour, so recycled cells lose their old highlighting.
        if (selectedMenu == null || !selectedMenu.getName().equals(menu.getName())) {
            menuViewHolder.topView.setBackgroundResource(R.drawable.btn_white_thin_radius_normal);
            menuViewHolder.equipmentTypeView.setTextColor(context.getResources().getColor(R.color.content_text));
        } else {
            menuViewHolder.topView.setBackgroundResource(R.drawable.btn_blue_radius_selector);
            menuViewHolder.equipmentTypeView.setTextColor(context.getResources().getColor(R.color.white));
        }
        return view;
    }

    class MenuViewHolder {
        TextView equipmentTypeView;
        View topView;
    }
}
