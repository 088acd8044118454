/*
 * Abstract screen that lists the equipment tied to a QR code and a location, both passed in as the
 * intent extras "qrcode_id" and "location_id". onCreate reads those extras, then builds the title
 * and the views. initViews adds a header showing the location path and the QR code's GPS text,
 * fills the list from the subclass's getEquipments, and finally calls initContent. Subclasses
 * supply the title text, the equipment list, the header button behaviour and any extra content.
 * Tapping a row opens the equipment detail screen for a result, and a RESULT_OK reply rebuilds the
 * list.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.EquipmentPreviewAdapter;
import com.welretor.dao.Equipment;
import com.welretor.dao.Qrcode;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.QrcodeManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePreviewEquipmentActivity extends BaseActivity {
    /**
     * Holds 0 when the intent carries no "location_id" extra.
     */
    protected long locationId;
    protected String qrcodeId;
    protected CommonTitleView titleView;
    protected PullToRefreshListView equipmentListView;
    /**
     * Links the detail launch in loadEquipmentList to the check in onActivityResult, so only that
     * screen's reply triggers a reload.
     */
    private final int detailRequestCode = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so subclasses can receive events for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_preview_qrcode_equipment);
        // Both extras are read before initTitle and initViews, because the header lookups and
        // getEquipments may depend on them.
        qrcodeId = getIntent().getStringExtra("qrcode_id");
        locationId = getIntent().getLongExtra("location_id", 0);
        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BasePreviewEquipmentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BasePreviewEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void initTitle() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getTitleText());
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.finishActivitySlide(BasePreviewEquipmentActivity.this);
            }
        });

    }

    private void initViews() {
        equipmentListView = (PullToRefreshListView) findViewById(R.id.equipment_list);
        // The header is added before loadEquipmentList sets the adapter, which older ListView
        // versions require.
        initHeader();
        loadEquipmentList();
        initContent();
    }

    private void initHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.activity_preview_qrcode_equipment_head, null);
        ListView listView = equipmentListView.getRefreshableView();
        listView.addHeaderView(headerView);
        // The location text, GPS text and change button are looked up in the activity layout,
        // while the error tip and reset button come from the inflated header.
        TextView locationTextView = (TextView) findViewById(R.id.location_text);
        TextView gpsLocationTextView = (TextView) findViewById(R.id.gps_location_text);
        TextView errorTipTextView = (TextView) headerView.findViewById(R.id.error_tip);
        Button changeQrcodeButton = (Button) findViewById(R.id.change_qrcode);
        Button resetGpsButton = (Button) headerView.findViewById(R.id.reset_gps);
        locationTextView.setText(BuildingManager.getInstance().getLocationPath(locationId));
        Qrcode qrcode = QrcodeManager.getInstance().findQrcode(qrcodeId);
        // Shows the "none" string when no QR code matches the id or its location text is empty.
        if (qrcode != null && !StringUtils.isEmpty(qrcode.getLocationText())) {
            gpsLocationTextView.setText(qrcode.getLocationText());
        } else {
            gpsLocationTextView.setText(R.string.none);
        }
        bindHeader(changeQrcodeButton, resetGpsButton, errorTipTextView);
    }

    protected abstract void bindHeader(Button changeQrcodeButton, Button resetGpsButton, TextView
            errorTipTextView);

    protected abstract String getTitleText();

    protected abstract void initContent();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code is ignored, and the list stays as it is.
        if (requestCode == detailRequestCode && resultCode == RESULT_OK) {
            loadEquipmentList();
        }
    }

    protected void loadEquipmentList() {
        // Each call builds a new adapter from getEquipments and replaces the click listener, so
        // the listener always reads from the adapter currently shown.
        final EquipmentPreviewAdapter adapter = new EquipmentPreviewAdapter(getEquipments(), this);
        equipmentListView.setAdapter(adapter);
        equipmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows first. With one header, position 1 gives
                // realPosition 0, the first equipment, and a tap on the header itself gives -1,
                // which the range check skips.
                int realPosition = position - equipmentListView.getRefreshableView().getHeaderViewsCount();
                if (realPosition >= 0 && realPosition < adapter.getCount()) {
                    Equipment equipment = (Equipment) adapter.getItem(realPosition);
                    Intent intent = new Intent(getApplicationContext(), InfogetEquipmentDetailActivity.class);
                    intent.putExtra("equipment_id", equipment.getEquipmentId());
                    PageNavigator.startActivityForResultSlide(BasePreviewEquipmentActivity.this, intent, detailRequestCode);
                }

            }
        });

    }

    /**
     * Called on every load, including after the detail screen returns RESULT_OK, so it should
     * return the current data each time.
     */
    protected abstract List<Equipment> getEquipments();


}
