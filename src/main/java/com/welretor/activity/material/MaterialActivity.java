/*
 * Shows the material module's three bill lists as tabs and offers a scan button that turns a
 * scanned code into a confirmation flow. The scanned text is split on commas into a building id, a
 * creator id, a bill type and a bill id. The bill is then fetched with
 * MaterialRequests.queryMaterialBill, read back from MaterialManager, stamped with the current
 * time and user, and opened in its detail screen in confirm mode. When that screen returns
 * RESULT_OK, the confirmed bill is handed to MaterialRequests and its MaterialDetailActivity page
 * opens.
 */
package com.welretor.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReturn;
import com.welretor.fragment.MaterialApplyFragment;
import com.welretor.fragment.MaterialReceipientFragment;
import com.welretor.fragment.MaterialReturnFragment;
import com.welretor.manager.MaterialManager;
import com.welretor.util.MaterialRequests;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物料页面
 *
 */
public class MaterialActivity extends BaseFragmentActivity {

    /**
     * Module key passed to initMenu when the title bar is set up.
     */
    private final String moduleName = "material";

    private ViewPager viewPager;
    private PagerSlidingTabStrip slidingTabStrip;
    private ProgressDialogUtil progressDialogUtil;
    private Button scanButton;

    /**
     * Request codes that route results in onActivityResult, for scanning, stock-out confirmation
     * and return confirmation.
     */
    private final int scanRequestCode = 233;
    private final int stockOutRequestCode = 225;
    private final int returnRequestCode = 226;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);

        progressDialogUtil = new ProgressDialogUtil(this);

        initTitleBar();
        initViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MaterialActivity.class.getSimpleName());
        // The MaterialList event is logged on every resume, not only when the screen first opens.
        MobclickAgent.onEvent(getApplicationContext(), "MaterialList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MaterialActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.title);
        commonTitleView.setTitleText(getString(R.string.material));
        commonTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(MaterialActivity.this);
            }
        });

        initMenu(commonTitleView, moduleName);
    }

    private void initViewPager(){
        scanButton = (Button) findViewById(R.id.scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaterialActivity.this, ScanActivity.class);
                // ScanActivity is opened with type 11. It returns under scanRequestCode with the
                // scanned text in the "qrcode" extra.
                intent.putExtra("type", 11);
                PageNavigator.startActivityForResultSlide(MaterialActivity.this,
                        intent, scanRequestCode);
            }
        });

        MaterialApplyFragment materialApplyFragment = new MaterialApplyFragment();
        MaterialReceipientFragment materialReceipientFragment = new MaterialReceipientFragment();
        MaterialReturnFragment materialReturnFragment = new MaterialReturnFragment();

        // Each tab is a map holding a "title" string and a "content" fragment. The order of tasks
        // sets the tab order, so item 0, selected below, is the application tab.
        Map<String, Object> applyMap = new HashMap<String, Object>(2);
        applyMap.put("title", getString(R.string.material_apply_bill));
        applyMap.put("content", materialApplyFragment);

        Map<String, Object> receiptMap = new HashMap<String, Object>(2);
        receiptMap.put("title", getString(R.string.material_stockout_bill));
        receiptMap.put("content", materialReceipientFragment);

        Map<String, Object> returnMap = new HashMap<String, Object>(2);
        returnMap.put("title", getString(R.string.material_return_bill));
        returnMap.put("content", materialReturnFragment);

        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        tasks.add(applyMap);
        tasks.add(receiptMap);
        tasks.add(returnMap);

        MissionSlidePageAdapter missionSlidePageAdapter = new MissionSlidePageAdapter(getSupportFragmentManager(), tasks);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(missionSlidePageAdapter);
        slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
        slidingTabStrip.setViewPager(viewPager);
        slidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int state) {
            }
        });

        viewPager.setCurrentItem(0);
        slidingTabStrip.setIndicatorHeight(4);
        slidingTabStrip.setIndicatorColor(R.color.red);
        slidingTabStrip.setUnderlineHeight(0);
        slidingTabStrip.setIndicatorTextColor(R.color.red);
        slidingTabStrip.setDividerColor(R.color.transparent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if((requestCode == scanRequestCode) && (resultCode == RESULT_OK)){
            String qrcodeStr = data.getStringExtra("qrcode");
            // Expects at least six comma-separated fields: 0 is the building id, 1 the creator id,
            // 4 the bill type and 5 the bill id; fields 2 and 3 are not read. For example,
            // "B1,7,x,y,material_return,42" queries return 42 for building B1 with creator 7. Too
            // few fields or a non-numeric id throws inside the try block and shows the
            // parse-failure toast.
            String qrcode[] = qrcodeStr.split(",");
            try{
                String buildingId = qrcode[0];
                long creatorId = Long.parseLong(qrcode[1]);
                String type = qrcode[4];
                long stockOrReturnId = Long.parseLong(qrcode[5]);

                // Only these two type tags are handled. Any other tag shows the wrong-code toast
                // and nothing is queried.
                if(type.equals("material_stock_out")){
                    queryStockOut(buildingId, creatorId, stockOrReturnId);
                } else if(type.equals("material_return")){
                    queryReturn(buildingId, creatorId, stockOrReturnId);
                } else{
                    ToastHelper.showToastDefault(getApplicationContext(), "二维码信息错误!");
                }
            }catch (Exception e){
                e.printStackTrace();
                ToastHelper.showToastDefault(getApplicationContext(), "二维码解析失败!");
            }
        } else if((requestCode == stockOutRequestCode) && (resultCode == RESULT_OK)) {
            // After the user confirms, the stock-out is handed to MaterialRequests and its detail
            // page opens with bill type 12 keyed by the stock-out id.
            MaterialReceipient receipient = (MaterialReceipient) data.getSerializableExtra("material_stock_out");
            MaterialRequests.onStockOutReceived(receipient);

            Intent intent = new Intent(MaterialActivity.this, MaterialDetailActivity.class);
            intent.putExtra("material_bill_type", 12);
            intent.putExtra("stock_out_id", receipient.getStockOutId());
            PageNavigator.startActivitySlide(this, intent);
        } else if((requestCode == returnRequestCode) && (resultCode == RESULT_OK)) {
            // Works like the stock-out branch, but uses bill type 13 and the return id.
            MaterialReturn materialReturn = (MaterialReturn) data.getSerializableExtra("material_return");
            MaterialRequests.onReturnReceived(materialReturn);

            Intent intent = new Intent(MaterialActivity.this, MaterialDetailActivity.class);
            intent.putExtra("material_bill_type", 13);
            intent.putExtra("return_id", materialReturn.getReturnId());
            PageNavigator.startActivitySlide(this, intent);
        }
    }

    /**
     * On success the bill is not taken from the callback, which carries no data. Instead it is
     * read from MaterialManager by the scanned id, then opened in confirm mode with replies and
     * participant adding turned off.
     */
    private void queryStockOut(final String buildingId, final long creatorId, final long stockOutId){
        progressDialogUtil.show(getString(R.string.querying_material_stock_out));

        MaterialRequests.queryMaterialBill(stockOutId, getApplicationContext(), new MaterialRequests.BillCallback() {
            @Override
            public void onSuccess() {
                progressDialogUtil.dismiss();

                MaterialReceipient receipient = MaterialManager.getInstance().getReceiptByKey(Long.valueOf(stockOutId));
                // Stamps the bill with the scan time, sets the current user as receiver and sets
                // the creator from the code before it goes to the detail screen.
                receipient.setStockOutTime(new Date());
                receipient.setReceiverId(EwinApplication.getUserUniqueId());
                receipient.setCreatorId(creatorId);

                Intent intent = new Intent(MaterialActivity.this, MaterialReceipientDetailActivity.class);
                // The detail screen returns the confirmed bill under this same key, which the
                // stockOutRequestCode branch reads.
                intent.putExtra("material_stock_out", receipient);
                intent.putExtra("is_confirm", true);
                intent.putExtra("is_add_reply", false);
                intent.putExtra("is_add_participant", false);
                intent.putExtra("building_id", buildingId);
                PageNavigator.startActivityForResultSlide(MaterialActivity.this, intent,
                        stockOutRequestCode);
            }

            @Override
            public void onNetworkError() {
                // Each callback dismisses the progress dialog first, so no path leaves it showing.
                progressDialogUtil.dismiss();

                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailure(int responseCode, String errMessage) {
                progressDialogUtil.dismiss();

                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_stock_out_error));
            }
        });
    }

    /**
     * Follows the same flow as queryStockOut for return bills. It sets the current user as
     * returner and opens MaterialReturnDetailActivity under returnRequestCode.
     */
    private void queryReturn(final String buildingId, final long creatorId, final long returnId){
        progressDialogUtil.show(getString(R.string.querying_material_return));

        MaterialRequests.queryMaterialBill(returnId, getApplicationContext(), new MaterialRequests.BillCallback() {
            @Override
            public void onSuccess() {
                progressDialogUtil.dismiss();

                MaterialReturn materialReturn = MaterialManager.getInstance().getReturnByKey(Long.valueOf(returnId));
                // Sets the return time to now and records the creator from the code, alongside the
                // current user as returner.
                materialReturn.setReturnTime(new Date());
                materialReturn.setCreatorId(creatorId);
                materialReturn.setReturnerId(EwinApplication.getUserUniqueId());

                Intent intent = new Intent(MaterialActivity.this, MaterialReturnDetailActivity.class);
                intent.putExtra("material_return", materialReturn);
                intent.putExtra("building_id", buildingId);
                intent.putExtra("is_confirm", true);
                intent.putExtra("is_add_reply", false);
                intent.putExtra("is_add_participant", false);
                PageNavigator.startActivityForResultSlide(MaterialActivity.this, intent,
                        returnRequestCode);
            }

            @Override
            public void onNetworkError() {
                progressDialogUtil.dismiss();

                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailure(int responseCode, String errMessage) {
                progressDialogUtil.dismiss();

                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_return_error));
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Closes with the slide transition, the same way as the title bar's left button.
        PageNavigator.finishActivitySlide(MaterialActivity.this);
    }
}
