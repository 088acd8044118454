/*
 * Lists equipment for management; each row has a name, an own code, an icon and a QR code bar tied
 * to the equipment's site relation. getView decides whether to show the bar by comparing with the
 * previous row, so consecutive rows that share a code, or that both lack a code at the same
 * location, show the bar once. The bar's button opens a scan screen to bind a code, or a preview
 * screen for an existing code, passing the site's building, apartment, floor and location ids. The
 * list-editing methods change the shared equipments list in place and then redraw.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.infoget.PreviewQrcodeEquipmentActivity;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.manager.PictureManager;
import com.welretor.util.EquipmentHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;

import java.util.List;

public class EquipmentManageAdapter extends BaseListAdapter {

    private Activity activity;

    private List<Equipment> equipments;

    /**
     * Keeps the caller's list object, so append, remove and the QR code edits below change that
     * same list.
     */
    public EquipmentManageAdapter(Activity activity, List<Equipment> equipments) {
        super(equipments);
        this.activity = activity;
        this.equipments = equipments;
    }

    public void appendEquipments(List<Equipment> items) {
        equipments.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceEquipments(List<Equipment> items) {
        setList(items);
        equipments = items;
        notifyDataSetChanged();
    }

    /**
     * Removes by equality; an empty or null list returns at once, and an item that is not found
     * leaves the list unchanged but still triggers a redraw.
     */
    public void removeEquipment(Equipment equipment) {
        if (equipments == null || equipments.size() <= 0) {
            return;
        }
        equipments.remove(equipment);
        notifyDataSetChanged();
    }

    /**
     * Rewrites every site relation whose code equals the old id, so all equipment bound to one
     * code moves to the new code together. A null old id returns at once; a null new id leaves
     * those entries without a code, and they are then shown as unbound.
     */
    public void replaceQrcodeId(String newQrcodeId, String oldQrcodeId) {
        if (oldQrcodeId == null) {
            return;
        }
        if (equipments != null && equipments.size() > 0) {
            for (int i = 0; i < equipments.size(); i++) {
                Equipment e = equipments.get(i);
                if (e.getEquipmentSiteLocation() != null) {
                    if (oldQrcodeId.equals(e.getEquipmentSiteLocation().getQrcodeId())) {
                        e.getEquipmentSiteLocation().setQrcodeId(newQrcodeId);
                    }
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Sets the code on every entry with this equipment id that has a site relation; entries
     * without a relation are skipped. The list is redrawn only when it is non-empty.
     */
    public void setQrcodeForEquipment(String equipmentId, String qrcodeId) {
        if (StringUtils.isEmpty(equipmentId)) {
            return;
        }
        if (equipments != null && equipments.size() > 0) {
            for (int i = 0; i < equipments.size(); i++) {
                Equipment e = equipments.get(i);
                if (e.getEquipmentId().equals(equipmentId) && e.getEquipmentSiteLocation() != null) {
                    e.getEquipmentSiteLocation().setQrcodeId(qrcodeId);
                }
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Equipment item = equipments.get(position);
        EquipmentManageViewHolder holder;
        if (convertView == null) {
            holder = new EquipmentManageViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_manage_equipment_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.equipment_name);
            holder.detailView = (TextView) convertView.findViewById(R.id.detail);
            holder.ownCodeView = (TextView) convertView.findViewById(R.id.own_code);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.qrcodeView = (TextView) convertView.findViewById(R.id.qrcode);
            holder.qrcodeContainer = convertView.findViewById(R.id.qrcode_container);
            holder.resetQrcodeView = (TextView) convertView.findViewById(R.id.reset_qrcode);
            convertView.setTag(holder);
        } else {
            holder = (EquipmentManageViewHolder) convertView.getTag();
        }
        // pQrcodeId and pLocationId describe this row's site relation; with no relation the code
        // is null and the location is 0.
        EquipmentSiteRelation siteLocation = item.getEquipmentSiteLocation();
        String pQrcodeId = null;
        if (siteLocation != null) {
            pQrcodeId = item.getEquipmentSiteLocation().getQrcodeId();
        }

        long pLocationId = 0;
        if (item.getEquipmentSiteLocation() != null) {
            pLocationId = item.getEquipmentSiteLocation().getLocationId().longValue();
        }
        holder.nameView.setText(item.getEquipmentName());
        if (StringUtils.isEmpty(item.getOwnCode())) {
            holder.ownCodeView.setText(R.string.none);
        } else {
            holder.ownCodeView.setText(item.getOwnCode());
        }

        item.setPictures(PictureManager.getInstance().listPicturesOfType(item.getEquipmentId(), 11));
        EquipmentHelper.showEquipmentIcon(activity, item, holder.imageView);

        // The first row always shows the QR bar.
        if (position == 0) {
            holder.qrcodeContainer.setVisibility(View.VISIBLE);
        } else {
            Equipment previousEquipment = equipments.get(position - 1);
            String previousQrcodeId = null;
            if (previousEquipment.getEquipmentSiteLocation() != null) {
                previousQrcodeId = previousEquipment.getEquipmentSiteLocation().getQrcodeId();
            }

            long beforeLocationId = 0;
            if (previousEquipment.getEquipmentSiteLocation() != null) {
                beforeLocationId = previousEquipment.getEquipmentSiteLocation().getLocationId().longValue();
            }
            // Two rows that both lack a code are grouped by location id, and two rows with no
            // relation both have location 0, so they group too. Otherwise only an equal non-empty
            // code hides the bar. Example: codes Q1, Q1, Q2 show bars on rows 0 and 2.
            if (StringUtils.isEmpty(pQrcodeId) && StringUtils.isEmpty(previousQrcodeId)) {
                if (beforeLocationId == pLocationId) { // 两个设备的位置相同，只显示一个qr码栏

                    holder.qrcodeContainer.setVisibility(View.GONE);
                } else {
                    holder.qrcodeContainer.setVisibility(View.VISIBLE);
                }
            } else if (!StringUtils.isEmpty(previousQrcodeId)
                    && previousQrcodeId.equals(pQrcodeId)) {
                holder.qrcodeContainer.setVisibility(View.GONE);
            } else {
                holder.qrcodeContainer.setVisibility(View.VISIBLE);
            }
        }

        // Reads back the visibility set just above, so texts and click handlers are refreshed only
        // for rows that show the bar.
        if (holder.qrcodeContainer.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(pQrcodeId)) {
                holder.qrcodeView.setText(activity.getString(R.string.unbind_qrcode));
                holder.resetQrcodeView.setText(R.string.bind_qrcode);
                // A new listener is attached on each bind, replacing the one left by a recycled
                // view's earlier row; the final item is captured so that a click acts on this
                // row's entry.
                holder.resetQrcodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ScanActivity.class);
                        // An item without a site relation has no location to bind to.
                        if (item.getEquipmentSiteLocation() == null) {
                            return;
                        }
                        intent.putExtra("building_id", item.getEquipmentSiteLocation().getBuildingId());
                        intent.putExtra("apartment_id", item.getEquipmentSiteLocation().getApartmentId());
                        intent.putExtra("floor_id", item.getEquipmentSiteLocation().getFloorId());
                        intent.putExtra("location_id", item.getEquipmentSiteLocation().getLocationId());
                        // The scan screen receives type 4 along with the site ids.
                        intent.putExtra("type", 4);
                        PageNavigator.startActivitySlide(activity, intent);
                    }
                });
            } else {
                holder.qrcodeView.setText(pQrcodeId);
                holder.resetQrcodeView.setText(R.string.reset_qrcode);
                holder.resetQrcodeView.setVisibility(View.VISIBLE);
                holder.resetQrcodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PreviewQrcodeEquipmentActivity.class);
                        intent.putExtra("building_id", item.getEquipmentSiteLocation().getBuildingId());
                        intent.putExtra("qrcode_id", item.getEquipmentSiteLocation().getQrcodeId());
                        intent.putExtra("apartment_id", item.getEquipmentSiteLocation().getApartmentId());
                        intent.putExtra("floor_id", item.getEquipmentSiteLocation().getFloorId());
                        intent.putExtra("location_id", item.getEquipmentSiteLocation().getLocationId());
                        PageNavigator.startActivitySlide(activity, intent);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    class EquipmentManageViewHolder {
        TextView nameView;
        TextView ownCodeView;
        TextView detailView;
        TextView qrcodeView;
        TextView resetQrcodeView;
        ImageView imageView;
        View qrcodeContainer;
    }
}
