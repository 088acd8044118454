/*
 * Binds menu entries to grid cells that show an icon, a localized name, a message line, and either
 * an unread badge or a tip marker. Menus passed through setMenus are sorted by their natural order
 * first, and each cell looks up its icon and name resources from strings stored on the menu.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EwinMenu;
import com.welretor.util.ResourceIdHelper;
import com.welretor.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class FunctionGridAdapter extends BaseListAdapter<EwinMenu> {
    private Context context;
    /**
     * Read by getView and findMenuByEnName; setMenus keeps it in step with the base adapter's
     * list.
     */
    private List<EwinMenu> menus;

    class FunctionGridHolder {
        ImageView iconView;
        ImageView tipIcon;
        TextView nameText;
        TextView unreadText;
        TextView messageText;
        RelativeLayout unreadTipLayout;

        FunctionGridHolder() {
        }
    }

    public FunctionGridAdapter(Activity activity, List<EwinMenu> list) {
        super(list);
        this.context = activity;
        this.menus = list;
    }

    /**
     * Linear search that returns the first menu whose English name equals enName, or null if none
     * does. enName must not be null, since equals is called on it.
     */
    public EwinMenu findMenuByEnName(String enName) {
        for (EwinMenu ewinMenu : this.menus) {
            if (enName.equals(ewinMenu.getEnName())) {
                return ewinMenu;
            }
        }
        return null;
    }

    public void setMenus(List<EwinMenu> list) {
        // Sorts the caller's list in place using EwinMenu's natural order. It is sorted before
        // setItems receives it.
        Collections.sort(list);
        setItems(list);
        this.menus = list;
        notifyDataSetChanged();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        FunctionGridHolder functionGridHolder;
        EwinMenu ewinMenu = this.menus.get(i);
        if (view == null) {
            functionGridHolder = new FunctionGridHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.grid_discovery_functions_item, viewGroup, false);
            functionGridHolder.iconView = (ImageView) view.findViewById(R.id.func_icon);
            functionGridHolder.nameText = (TextView) view.findViewById(R.id.func_name);
            functionGridHolder.tipIcon = (ImageView) view.findViewById(R.id.func_tips);
            functionGridHolder.unreadText = (TextView) view.findViewById(R.id.func_unread);
            functionGridHolder.unreadTipLayout = (RelativeLayout) view.findViewById(R.id.func_unread_tip);
            functionGridHolder.messageText = (TextView) view.findViewById(R.id.message);
            view.setTag(functionGridHolder);
        } else {
            functionGridHolder = (FunctionGridHolder) view.getTag();
        }
        // Resource ids are resolved from the menu's strings at each bind.
        int drawableId = ResourceIdHelper.getDrawableId(ewinMenu.getIconClass());
        int stringId = ResourceIdHelper.getStringId(ewinMenu.getName());
        functionGridHolder.iconView.setImageResource(drawableId);
        // A 0 id is not passed to setText(int), which would try to load it as a resource; the name
        // is left empty instead.
        if (stringId == 0) {
            functionGridHolder.nameText.setText("");
        } else {
            functionGridHolder.nameText.setText(stringId);
        }
        functionGridHolder.messageText.setText(StringUtils.isBlank(ewinMenu.getMessage()) ? "" : ewinMenu.getMessage());
        // An unread count takes precedence over the tip marker. Every branch sets both views, so a
        // recycled cell shows no stale badge.
        if (ewinMenu.getUnread() > 0) {
            // Counts above 99 show "..." instead of the number: 150 shows "...", 42 shows "42".
            if (ewinMenu.getUnread() > 99) {
                functionGridHolder.unreadText.setText("...");
            } else {
                functionGridHolder.unreadText.setText(String.valueOf(ewinMenu.getUnread()));
            }
            functionGridHolder.unreadTipLayout.setVisibility(View.VISIBLE);
            functionGridHolder.tipIcon.setVisibility(View.GONE);
        } else if (ewinMenu.isTips()) {
            functionGridHolder.unreadTipLayout.setVisibility(View.GONE);
            functionGridHolder.tipIcon.setVisibility(View.VISIBLE);
        } else {
            functionGridHolder.unreadTipLayout.setVisibility(View.GONE);
            functionGridHolder.tipIcon.setVisibility(View.GONE);
        }
        return view;
    }
}
