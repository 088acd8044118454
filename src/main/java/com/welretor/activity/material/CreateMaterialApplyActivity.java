/*
 * Builds and submits a material application. The proposer is the logged-in user; the user then
 * picks a building, one or more recipients and a set of stock items with quantities, confirms, and
 * the application is posted through MaterialRequests.postApply. The building is either fixed by a
 * building_id extra or defaults to the first known building. Recipients and materials can only be
 * added once a building is set, and choosing a new building clears both lists. Recipients come
 * back through a listener registered on MultiSelectUserActivity, while materials and buildings
 * come back through onActivityResult.
 */
package com.welretor.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectBuildingActivity;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.adapter.SearchMaterialApplyNameAdapter;
import com.welretor.adapter.SearchUserNameAdapter;
import com.welretor.callback.UserListListener;
import com.welretor.dao.Building;
import com.welretor.dao.MaterialApplyDetail;
import com.welretor.dao.MaterialStock;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.UserManager;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.MaterialPrefs;
import com.welretor.util.MaterialRequests;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateMaterialApplyActivity extends BaseActivity {

    /**
     * Sent as the "type" extra whenever MultiSelectUserActivity is opened to choose recipients.
     */
    private final int userSelectType = 1;

    private SearchUserNameAdapter userAdapter;
    private SearchMaterialApplyNameAdapter materialAdapter;

    private TextView proposerText;
    private NoScrollGridView recipientGrid;
    private ContainsEmojiEditText noteEditText;
    private RelativeLayout buildingLayout;
    private LinearLayout associatedMissionLayout;
    private TextView buildingText;
    private TextView selectBuildingTitle;
    private TextView associatedMissionText;
    private Button commitButton;
    /**
     * Stays null until it is resolved in initListeners or picked in SelectBuildingActivity.
     * Recipient picking, material picking and submitting each check it before going on.
     */
    private Building building;

    private UserListListener userSelectCallback;
    private ProgressDialogUtil progressDialogUtil;

    /**
     * Backs the recipient grid. setSelectedUsers replaces the whole list, so this field and
     * userAdapter must always be updated together.
     */
    private List<User> selectedUsers = new ArrayList<User>();

    /**
     * Request code that routes SearchMaterialActivity results to the material branch of
     * onActivityResult.
     */
    private final int materialSelectRequest = 2;

    /**
     * Each entry holds a stock id and a quantity. It is converted to MaterialStock for
     * SearchMaterialActivity and converted back when that screen returns.
     */
    private List<MaterialApplyDetail> selectedMaterialDetails = new ArrayList<MaterialApplyDetail>();
    private NoScrollGridView materialGrid;

    /**
     * Launch extras. A non-empty buildingId locks the building. maintenanceTypeId and relationId
     * default to 0, and both must be nonzero to show the mission link and to set RESULT_OK after a
     * post.
     */
    private String buildingId;
    private int maintenanceTypeId;
    private long relationId;

    /**
     * Request code that routes SelectBuildingActivity results to the building branch of
     * onActivityResult.
     */
    private final int buildingSelectRequest = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_requisition);

        progressDialogUtil = new ProgressDialogUtil(this);

        Intent intent = getIntent();
        buildingId = intent.getStringExtra("building_id");
        maintenanceTypeId = getIntent().getIntExtra("maintenance_type_id", 0);
        relationId = getIntent().getLongExtra("relation_id", 0L);

        // Must run after setContentView and after the extras are read, because initViews looks up
        // views and then calls initListeners, which uses buildingId and the mission ids.
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CreateMaterialApplyActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CreateMaterialApplyActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.title);
        commonTitleView.setTitleText(R.string.material_apply);
        // The title bar's back arrow goes through the same exit confirmation as the hardware back
        // key.
        commonTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirmDialog();
            }
        });
    }

    private void initViews() {
        proposerText = (TextView) findViewById(R.id.proposer);
        recipientGrid = (NoScrollGridView) findViewById(R.id.recipient_grid);
        materialGrid = (NoScrollGridView) findViewById(R.id.material_grid);
        buildingLayout = (RelativeLayout) findViewById(R.id.building_rl);
        buildingText = (TextView) findViewById(R.id.building);
        noteEditText = (ContainsEmojiEditText) findViewById(R.id.note);
        selectBuildingTitle = (TextView) findViewById(R.id.select_building_title);
        associatedMissionText = (TextView) findViewById(R.id.associated_mission_tv);
        associatedMissionLayout = (LinearLayout) findViewById(R.id.associated_mission_ll);
        commitButton = (Button) findViewById(R.id.commit);

        initListeners();
    }

    private void initListeners() {
        // The proposer shown is the user whose id matches EwinApplication.getUserUniqueId(). If
        // UserManager has no such user, a placeholder name is shown instead.
        User currentUser = UserManager.getInstance().findUser(Long.valueOf(EwinApplication.getUserUniqueId()));
        proposerText.setText(currentUser != null ? currentUser.getUserName() : getString(R.string.unknown_user));
        userAdapter = new SearchUserNameAdapter(this);
        materialAdapter = new SearchMaterialApplyNameAdapter(this);
        recipientGrid.setAdapter(userAdapter);
        materialGrid.setAdapter(materialAdapter);

        userAdapter.setOnDeleteListener(new SearchUserNameAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // The bound check ignores a delete reported at or past the end of the list,
                // because removeUserAt would otherwise throw IndexOutOfBoundsException.
                if (pos < selectedUsers.size()) {
                    removeUserAt(pos);
                }
            }
        });

        materialAdapter.setDeleteListener(new SearchMaterialApplyNameAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // Same bound check as for recipients, protecting removeMaterialAt.
                if (pos < selectedMaterialDetails.size()) {
                    removeMaterialAt(pos);
                }
            }
        });

        recipientGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recipients are chosen per building, so the picker stays closed until a building
                // is set. The toast names the building using EwinApplication's display label, or
                // the default string if that label is empty.
                if (building == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                            (StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building) : EwinApplication.getBuildingShowName())));
                    return;
                }

                // Only the cell at index selectedUsers.size(), one past the last recipient, opens
                // the picker. For example, with 2 recipients, clicking position 2 opens it, while
                // clicks on positions 0 and 1 do nothing here.
                if (selectedUsers.size() == position) {
                    // The picker's result arrives through this listener, not through
                    // onActivityResult. setSelectedUsers replaces the whole selection with the
                    // returned list, and a new listener is registered each time the picker opens.
                    userSelectCallback = new UserListListener() {
                        @Override
                        public void onUsersLoaded(List<User> users) {
                            setSelectedUsers(users);
                        }
                    };

                    MultiSelectUserActivity.addSelectionListener(userSelectCallback);

                    Intent intent = new Intent(getApplicationContext(), MultiSelectUserActivity.class);
                    // The current selection is passed along so the picker can start from what is
                    // already chosen.
                    intent.putExtra("selected_users", (java.io.Serializable) selectedUsers);
                    intent.putExtra("building_id", building.getBuildingId());
                    intent.putExtra("title", getString(R.string.please_select_receiver));
                    intent.putExtra("type", userSelectType);

                    PageNavigator.startActivitySlide(CreateMaterialApplyActivity.this, intent);
                }
            }
        });

        materialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same trailing add-cell rule as the recipient grid. Without a building,
                // though, the click is silently ignored and no toast is shown.
                if (selectedMaterialDetails.size() == position) {
                    if(building != null){
                        // Each detail is turned into a MaterialStock carrying the stock id and the
                        // quantity as its count, so the search screen receives both the current
                        // picks and their amounts.
                        List<MaterialStock> selectedStocks = new ArrayList<MaterialStock>();
                        for (MaterialApplyDetail detail : selectedMaterialDetails) {
                            MaterialStock stock = new MaterialStock();
                            stock.setStockId(detail.getStockId());
                            stock.setCount(detail.getQuantity());
                            selectedStocks.add(stock);
                        }

                        Intent intent = new Intent(CreateMaterialApplyActivity.this, SearchMaterialActivity.class);
                        intent.putExtra("selected_material_stocks", (java.io.Serializable) selectedStocks);
                        intent.putExtra("building_id", building.getBuildingId());

                        PageNavigator.startActivityForResultSlide(CreateMaterialApplyActivity.this, intent, materialSelectRequest);
                    }
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostConfirmDialog();
            }
        });

        // A building_id extra fixes the building. If BuildingManager does not know that id,
        // building stays null and the unknown-building text is shown, which blocks adding
        // recipients, adding materials and submitting.
        if (!StringUtils.isEmpty(buildingId)) {
            building = BuildingManager.getInstance().getBuildingById(buildingId);
            buildingText.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
        } else {
            // Without the extra, the first building from BuildingManager is preselected. If no
            // buildings are known, building stays null.
            List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
            if (buildings != null && buildings.size() > 0) {
                building = buildings.get(0);
                buildingText.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
            } else {
                buildingText.setText(getString(R.string.unknown_building));
            }
        }

        selectBuildingTitle.setText(String.format(getString(R.string.plz_select_format),
                (StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName())));
        buildingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The building can only be changed when it was not fixed by the launch extra;
                // otherwise clicks on this row are ignored.
                if (StringUtils.isEmpty(buildingId)) {
                    Intent intent = new Intent(CreateMaterialApplyActivity.this, SelectBuildingActivity.class);
                    intent.putExtra("building", building);
                    PageNavigator.startActivityForResultSlide(CreateMaterialApplyActivity.this, intent, buildingSelectRequest);
                }
            }
        });

        // The mission row appears only when both ids are nonzero. For example, maintenanceTypeId 4
        // with relationId 0 hides it.
        if ((maintenanceTypeId == 0) || (relationId == 0)) {
            associatedMissionLayout.setVisibility(View.GONE);
        } else {
            // The label text comes from MaterialRequests, built from the two ids.
            associatedMissionText.setText(MaterialRequests.buildMissionLabel(maintenanceTypeId, relationId, getApplicationContext()));
        }
    }

    /**
     * Checks recipients first, then materials, then the building. The first missing item shows its
     * toast and stops. Only when all three are present does the confirm dialog appear, and only
     * its confirm button posts.
     */
    private void showPostConfirmDialog(){
        if(selectedUsers.size() == 0){
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_recipient_user));
            return;
        }

        if(selectedMaterialDetails.size() == 0){
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_apply_material));
            return;
        }

        if(building == null){
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.select_building);
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(this,
                R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                postMaterialApply();
            }

            @Override
            public void onCancel() {

            }
        }, getString(R.string.confirm), getString(R.string.cancel));
        dialog.setTitle(getString(R.string.dialog_tip_title));
        dialog.setMessage(getString(R.string.confirm_post_material_apply));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if((requestCode == materialSelectRequest) && (resultCode == RESULT_OK)){
            // Builds new detail rows from the returned stocks and replaces the whole selection
            // rather than merging into it, so items removed in the search screen also disappear
            // here.
            List<MaterialStock> selectedMaterialStocks = (List<MaterialStock>) data.getSerializableExtra("selected_material_stocks");
            List<MaterialApplyDetail> selectedMaterials = new ArrayList<MaterialApplyDetail>();
            for(MaterialStock stock : selectedMaterialStocks){
                MaterialApplyDetail detail = new MaterialApplyDetail();
                detail.setQuantity(stock.getCount());
                detail.setStockId(stock.getStockId());
                selectedMaterials.add(detail);
            }
            setMaterialDetails(selectedMaterials);
        } else if((requestCode == buildingSelectRequest) && (resultCode == RESULT_OK)) {
            building = (Building) data.getSerializableExtra("building");
            buildingText.setText(building.getBuildingName());

            selectedUsers.clear();
            userAdapter.setUsers(new ArrayList<User>());

            setMaterialDetails(new ArrayList<MaterialApplyDetail>());
        }
    }

    private void setSelectedUsers(List<User> users) {
        // Keeps the picker's list by reference, so later calls to removeUserAt modify that same
        // list.
        this.selectedUsers = users;
        userAdapter.setUsers(selectedUsers);
    }

    /**
     * Callers must pass pos < size; the delete listener checks this first.
     */
    private void removeUserAt(int pos) {
        selectedUsers.remove(pos);
        userAdapter.setUsers(selectedUsers);
    }

    /**
     * Swaps the list reference and refreshes the grid. It is used both for picker results and to
     * empty the list when the building changes.
     */
    public void setMaterialDetails(List<MaterialApplyDetail> selectedMaterialDetails) {
        this.selectedMaterialDetails = selectedMaterialDetails;
        materialAdapter.setDetails(this.selectedMaterialDetails);
    }

    private void removeMaterialAt(int pos) {
        selectedMaterialDetails.remove(pos);
        materialAdapter.setDetails(this.selectedMaterialDetails);
    }

    /**
     * Reads the building and the note at confirm time. The local buildingId hides the field, so
     * building.getBuildingId() is sent whether the building came from the launch extra, the
     * default or the picker.
     */
    private void postMaterialApply(){
        MobclickAgent.onEvent(getApplicationContext(), "CreateMaterial");

        String buildingId = building.getBuildingId();
        String note = noteEditText.getText().toString();

        progressDialogUtil.show(R.string.posting_please_wait);

        // postApply receives the live selection lists and the mission ids, which are 0 when the
        // application is not linked to a mission.
        MaterialRequests.postApply(buildingId, selectedUsers, note, selectedMaterialDetails, maintenanceTypeId, relationId, new MaterialRequests.ApplyCallback() {
            @Override
            public void onSuccess() {
                progressDialogUtil.dismiss();

                // Called with -1 after every successful post.
                MaterialPrefs.decrementCount(-1);

                // With a linked mission, RESULT_OK tells the launching screen that the application
                // was posted. For type 4 it also records circulation info through
                // MalfunctionMissionUtil, with the relation id, 8, null and 0L.
                if ((maintenanceTypeId != 0) && (relationId != 0)) {
                    if (maintenanceTypeId == 4) {
                        MalfunctionMissionUtil.saveCirculationInfo(relationId, 8, null, 0L);
                    }
                    setResult(RESULT_OK);
                }

                // The activity finishes before the toast. The toast uses the application context,
                // so it still shows after the screen closes.
                PageNavigator.finishActivitySlide(CreateMaterialApplyActivity.this);

                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.post_success));
            }

            @Override
            public void onFailure() {
                // On failure the screen stays open with all input kept, so the user can submit
                // again.
                progressDialogUtil.dismiss();

                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.post_failed));
            }
        });
    }

    @Override
    public void onBackPressed(){
        showExitConfirmDialog();
    }

    /**
     * The dialog's buttons read "continue" and "give up". onConfirm does nothing here, while
     * onCancel finishes the activity and discards the unsent input.
     */
    private void showExitConfirmDialog() {
        ConfirmDialog noticeCenterOperationDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object obj) {
                    }

                    @Override
                    public void onCancel() {
                        PageNavigator.finishActivitySlide(CreateMaterialApplyActivity.this);
                    }
                }, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
        noticeCenterOperationDialog.setMessage(getString(R.string.give_up_post_material_apply_dialog_title));
        noticeCenterOperationDialog.setCancelable(true);
        noticeCenterOperationDialog.setCanceledOnTouchOutside(true);
        noticeCenterOperationDialog.setTitle(getString(R.string.dialog_tip_title));
        noticeCenterOperationDialog.show();
    }
}
