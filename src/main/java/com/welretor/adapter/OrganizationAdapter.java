/*
 * Shows organizations as rows with a name and a logo. The name is the short name when present, and
 * the full name otherwise. The logo is loaded through GlideUtil from a fixed base address joined
 * with the logo's url. Row views are reused through a holder kept in the view tag.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Organization;
import com.welretor.util.GlideUtil;
import com.welretor.util.StringUtils;

import java.util.List;

public class OrganizationAdapter extends BaseAdapter {
    private Activity activity;

    private List<Organization> organizations;

    public OrganizationAdapter(Activity activity, List<Organization> organizations) {
        this.activity = activity;
        this.organizations = organizations;
    }

    @Override
    public int getCount() {
        return organizations.size();
    }

    @Override
    public Object getItem(int i) {
        return organizations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrganizationHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_select_organization, viewGroup, false);
            holder = new OrganizationHolder();
            holder.nameView = view.findViewById(R.id.organization_mane);
            holder.logoView = view.findViewById(R.id.organization_logo);

            view.setTag(holder);
        }
        else {
            holder = (OrganizationHolder) view.getTag();
        }

        Organization o = organizations.get(i);

        // 没有简称时显示全称
        if (StringUtils.isEmpty(o.getSimpleName())) {
            holder.nameView.setText(o.getOrganizationName());
        }
        else {
            holder.nameView.setText(o.getSimpleName());
        }

        // A row with no logo clears logoView, so a recycled view does not keep a
        // previous row's logo.
        if (o.getOrganizationLogo() != null) {
            // Joins the fixed base and the stored url directly with no separator added, so the
            // stored url must be a path relative to that base.
            String url = "https://files.example/" + o.getOrganizationLogo().getUrl();
            GlideUtil.loadImage(activity, url, holder.logoView);
        }
        else {
            holder.logoView.setImageDrawable(null);
        }

        return view;
    }

    class OrganizationHolder {
        TextView nameView;

        ImageView logoView;
    }
}
