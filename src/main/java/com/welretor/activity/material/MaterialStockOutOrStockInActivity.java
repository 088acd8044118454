/*
 * Lets a user check and adjust the item quantities of an existing material bill, either a
 * stock-out bill or a return bill, choose the person it is assigned to, and submit it. onCreate
 * reads the bill type and the bill from the launching intent, then initViews wires the controls
 * and calls loadData. loadData fills the details list and the initialQuantities map, and
 * renderDetails builds one editable row per detail. The rows write edited counts straight back
 * into the shared detail objects, capped at the loaded amount. submit sends only the non-zero
 * details to the server and, on success, updates the local copies of related records before
 * closing with RESULT_OK.
 */
package com.welretor.activity.material;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.contact.SingleSelectUserActivity;
import com.welretor.bean.BaseMaterialBillDetail;
import com.welretor.callback.UserListListener;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReceipientDetail;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.User;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.UserManager;
import com.welretor.util.MaterialRequests;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exactly one of stockOutBill and returnBill is non-null while the screen is open, chosen by
 * billType. Most branches test only for 12 and treat every other value as a return.
 */
public class MaterialStockOutOrStockInActivity extends BaseActivity {
    private RelativeLayout receiverLayout;
    private TextView receiverTitleView;
    private TextView receiverNameView;
    private LinearLayout detailContainer;
    private MaterialReceipient stockOutBill;
    private MaterialReturn returnBill;
    // 12 = stock out, 13 = material return
    private int billType;
    private User receiver;
    /**
     * Holds the same detail objects that loadData read. Row listeners change their quantities in
     * place, and submit reads those quantities back.
     */
    private List<BaseMaterialBillDetail> details;
    private ProgressDialogUtil progressDialog;
    // stock id -> quantity on the original bill, the upper bound for edits
    private Map<Long, Integer> initialQuantities = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_out);
        progressDialog = new ProgressDialogUtil(this);
        // A missing extra gives 0, which goes to the error branch below.
        billType = getIntent().getIntExtra("type", 0);
        details = new ArrayList<>();
        if (billType == 12) {
            stockOutBill = (MaterialReceipient) getIntent().getSerializableExtra("material_stock_out");
        } else if (billType == 13) {
            returnBill = (MaterialReturn) getIntent().getSerializableExtra("material_return");
        } else {
            ToastHelper.showToastDefault(getApplicationContext(),
                    getString(R.string.data_error));
            PageNavigator.finishActivitySlide(this);
        }
        // An unknown type leaves both bills null, so this check also returns before any view is
        // set up. This also catches a known type whose bill extra is absent.
        if (returnBill == null && stockOutBill == null) {
            ToastHelper.showToastDefault(getApplicationContext(),
                    getString(R.string.data_error));
            PageNavigator.finishActivitySlide(this);
            return;
        }
        initTitle();
        initViews();
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        if (billType == 12) {
            titleView.setTitleText(R.string.stock_out);
        } else {
            titleView.setTitleText(R.string.material_return);
        }
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.finishActivitySlide(MaterialStockOutOrStockInActivity.this);
            }
        });
    }

    /**
     * Called once from onCreate after the bill is known. It ends by loading and rendering the
     * details, so every later callback can assume the views and lists exist.
     */
    private void initViews() {
        receiverLayout = (RelativeLayout) findViewById(R.id.select_stock_out_receiver);
        receiverTitleView = (TextView) findViewById(R.id.select_stock_out_receiver_title);
        receiverNameView = (TextView) findViewById(R.id.stock_out_receiver);
        detailContainer = (LinearLayout) findViewById(R.id.stock_detail_ll);
        Button confirmButton = (Button) findViewById(R.id.confirm);

        receiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection callback is registered before the picker starts, so the picker can
                // report its result through it. Only the first returned user is used, and an empty
                // result leaves the current receiver unchanged.
                SingleSelectUserActivity.addSelectionListener(new UserListListener() {
                    @Override
                    public void onUsersLoaded(List<User> users) {
                        if (users.size() > 0) {
                            setReceiver(users.get(0));
                        }
                    }
                });
                Intent intent = new Intent(MaterialStockOutOrStockInActivity.this, SingleSelectUserActivity.class);
                ArrayList<User> preSelected = new ArrayList<>();
                // receiver may still be null here if loadData found no matching user. The list
                // then holds a single null entry.
                preSelected.add(receiver);
                intent.putExtra("selected_users", preSelected);
                // The picker is limited by the building of whichever bill this screen is editing.
                if (billType == 12) {
                    intent.putExtra("building_id", stockOutBill.getBuildingId());
                } else {
                    intent.putExtra("building_id", returnBill.getBuildingId());
                }
                PageNavigator.startActivitySlide(MaterialStockOutOrStockInActivity.this, intent);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        loadData();
    }

    /**
     * A null user is accepted. It clears the receiver and shows the unknown-user label, which
     * makes submit refuse to send.
     */
    private void setReceiver(User user) {
        this.receiver = user;
        receiverNameView.setText(this.receiver != null && !StringUtils.isEmpty(this.receiver.getUserName())
                ? this.receiver.getUserName() : getString(R.string.unknown_user));
    }

    /**
     * For a return, the person shown is the bill's creator. For a stock-out, it is the bill's
     * receiver. Each detail's loaded quantity becomes the upper bound its row may not exceed. If
     * two details share a stock id, the later quantity overwrites the earlier one, and both rows
     * use it as their bound.
     */
    private void loadData() {
        if (billType == 13) {
            receiverTitleView.setText(getString(R.string.recipient));
            receiver = UserManager.getInstance().findUser(returnBill.getCreatorId());
            List<MaterialReturnDetail> returnDetails = MaterialManager.getInstance()
                    .loadReturnDetails(returnBill.getReturnId());
            for (MaterialReturnDetail detail : returnDetails) {
                initialQuantities.put(detail.getStockId(), detail.getQuantity());
                details.add(detail);
            }
        } else {
            receiverTitleView.setText(getString(R.string.stock_out_receiver));
            receiver = UserManager.getInstance().findUser(stockOutBill.getReceiverId());
            List<MaterialReceipientDetail> stockOutDetails = MaterialManager.getInstance()
                    .loadReceiptDetails(stockOutBill.getStockOutId());
            for (MaterialReceipientDetail detail : stockOutDetails) {
                initialQuantities.put(detail.getStockId(), detail.getQuantity());
                details.add(detail);
            }
        }
        // Same labelling rule as setReceiver, applied to the user looked up above.
        receiverNameView.setText(receiver != null && !StringUtils.isEmpty(receiver.getUserName())
                ? receiver.getUserName() : getString(R.string.unknown_user));
        renderDetails();
    }

    /**
     * Clears the container first, so calling this again rebuilds the rows instead of appending
     * duplicates.
     */
    private void renderDetails() {
        detailContainer.removeAllViews();
        for (final BaseMaterialBillDetail detail : details) {
            View itemView = getLayoutInflater().inflate(R.layout.list_stock_out_detail_item, null);
            TextView stockNameView = (TextView) itemView.findViewById(R.id.stock_name);
            final ContainsEmojiEditText stockCountView = (ContainsEmojiEditText) itemView.findViewById(R.id.stock_count);
            ImageView minusView = (ImageView) itemView.findViewById(R.id.minus);
            ImageView plusView = (ImageView) itemView.findViewById(R.id.plus);
            MaterialInfo info = MaterialManager.getInstance().getInfo(detail.getStockId());
            stockNameView.setText(info != null && !StringUtils.isEmpty(info.getMaterialName())
                    ? info.getMaterialName() : getString(R.string.unknown_material));
            // The row starts from the loaded amount in initialQuantities, not from the detail's
            // current quantity. An untouched row therefore keeps its loaded quantity when
            // submitted.
            stockCountView.setText("" + String.valueOf(initialQuantities.get(detail.getStockId())));
            stockCountView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtils.isEmpty(s.toString())) {
                        detail.setQuantity(0);
                    } else {
                        int number = Integer.parseInt(stockCountView.getText().toString());
                        // Worked example: with a loaded quantity of 5, typing 8 sets the detail to
                        // 5, rewrites the field to "5" and shows a toast. The rewrite runs this
                        // watcher again with 5, which passes the check and stores 5.
                        if (number > initialQuantities.get(detail.getStockId())) {
                            detail.setQuantity(initialQuantities.get(detail.getStockId()));
                            // Replacing the text re-enters afterTextChanged, so the value written
                            // here must already be within the bound, or the clamp would repeat.
                            stockCountView.setText("" + String.valueOf(initialQuantities.get(detail.getStockId())));
                            ToastHelper.showToastDefault(getApplicationContext(),
                                    getString(R.string.can_not_more_than_initial_value));
                            return;
                        }
                        detail.setQuantity(number);
                    }
                }
            });

            plusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field becomes 1 without comparing against the loaded bound.
                    if (StringUtils.isEmpty(stockCountView.getText().toString())) {
                        stockCountView.setText("1");
                        detail.setQuantity(1);
                        return;
                    }
                    // Worked example: with a loaded quantity of 3 and the field showing 3, the sum
                    // 4 is pulled back to 3. The count stays put and no toast is shown, unlike
                    // typing a value that is too large.
                    int number = Integer.parseInt(stockCountView.getText().toString()) + 1;
                    if (number > initialQuantities.get(detail.getStockId())) {
                        number = initialQuantities.get(detail.getStockId());
                    }
                    stockCountView.setText("" + number);
                    detail.setQuantity(number);
                }
            });

            minusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field is treated as zero and written back as "0", so the row shows
                    // the value that submit will skip.
                    if (StringUtils.isEmpty(stockCountView.getText().toString())) {
                        stockCountView.setText("0");
                        detail.setQuantity(0);
                        return;
                    }
                    int number = Integer.parseInt(stockCountView.getText().toString()) - 1;
                    // Zero is the floor. Pressing minus at 0 computes -1, and the click changes
                    // nothing.
                    if (number >= 0) {
                        stockCountView.setText("" + number);
                        detail.setQuantity(number);
                    }
                }
            });

            detailContainer.addView(itemView);
        }
    }

    /**
     * Both branches follow the same order: filter the details, validate, and only then change the
     * bill. A failed check therefore returns with the bill untouched and the screen still
     * editable.
     */
    private void submit() {
        if (billType == 12) {
            // A single timestamp is shared by every submitted detail, so they all carry the same
            // update time.
            Date now = new Date();
            List<MaterialReceipientDetail> validDetails = new ArrayList<>();
            for (BaseMaterialBillDetail detail : details) {
                if (detail.getQuantity() == 0) {
                    continue;
                }
                // loadData fills details only with receipt details when billType is 12, so this
                // cast matches the list's contents.
                MaterialReceipientDetail receipientDetail = (MaterialReceipientDetail) detail;
                receipientDetail.setUpdateTime(now);
                validDetails.add(receipientDetail);
            }
            // The count check comes before the receiver check, so a user missing both sees only
            // the count prompt.
            if (validDetails.size() == 0) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.please_input_format), getString(R.string.count)));
                return;
            }
            if (receiver == null) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.please_input_format), getString(R.string.stock_out_receiver)));
                return;
            }
            stockOutBill.setDetails(validDetails);
            // The receiver chosen on screen replaces whatever receiver the bill arrived with, and
            // the bill is given status 4 before it is posted.
            stockOutBill.setReceiverId(receiver.getUniqueId());
            stockOutBill.setStockOutStatus(4);

            // The dialog stays up until a callback dismisses it, either through finishWithSuccess
            // or in onFailure.
            progressDialog.show(R.string.posting_please_wait);
            MaterialRequests.createStockOut(stockOutBill, new MaterialRequests.ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    // The local records are updated only after the server accepts the bill. The
                    // linked application gets the same status value, 4, as the bill, if a local
                    // copy exists.
                    MaterialApply materialApply = MaterialManager.getInstance()
                            .getApplyByKey(stockOutBill.getMaterialRelationId());
                    if (materialApply != null) {
                        materialApply.setApplyStatus(4);
                        MaterialManager.getInstance().saveApply(materialApply);
                    }
                    MaterialManager.getInstance().saveReceipt(stockOutBill);
                    // Records a circulation step for the same relation id, with step code 2 and
                    // the chosen receiver.
                    MaterialRequests.addCirculationInfo(stockOutBill.getMaterialRelationId(), 2, "",
                            stockOutBill.getReceiverId());
                    finishWithSuccess();
                }

                @Override
                public void onFailure(int reason) {
                    progressDialog.dismiss();
                    // A reason of 0 gets the no-network message. Any other reason gets the generic
                    // post-failure message. In both cases the bill keeps the changes made in
                    // submit, and the screen stays open so the user can retry.
                    if (reason == 0) {
                        ToastHelper.showToastDefault(getApplicationContext(),
                                getString(R.string.no_network_tip));
                        return;
                    }
                    ToastHelper.showToastDefault(getApplicationContext(),
                            getString(R.string.post_failed));
                }
            });
        } else {
            Date now = new Date();
            List<MaterialReturnDetail> validDetails = new ArrayList<>();
            for (BaseMaterialBillDetail detail : details) {
                if (detail.getQuantity() == 0) {
                    continue;
                }
                // loadData fills details only with return details in this branch, so the cast
                // matches the list's contents.
                MaterialReturnDetail returnDetail = (MaterialReturnDetail) detail;
                returnDetail.setUpdateTime(now);
                validDetails.add(returnDetail);
            }
            if (validDetails.size() == 0) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.please_input_format), getString(R.string.count)));
                return;
            }
            // For returns the person field is labelled as the recipient, so the prompt names that
            // field.
            if (receiver == null) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.please_input_format), getString(R.string.recipient)));
                return;
            }
            // Unlike the stock-out branch, the return bill itself also gets the submission
            // timestamp.
            returnBill.setUpdateTime(now);
            returnBill.setDetails(validDetails);
            if (stockOutBill != null) {
                returnBill.setMaterialStockOut(stockOutBill);
            }
            // The chosen person is stored as the return's creator, which mirrors loadData reading
            // the creator for returns. Status 5 is set before posting.
            returnBill.setCreatorId(receiver.getUniqueId());
            returnBill.setReturnStatus(5);

            progressDialog.show(R.string.posting_please_wait);
            MaterialRequests.createReturn(returnBill, new MaterialRequests.ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    // The return is saved locally first. Then the application and receipt linked
                    // by the same relation id are each moved to status 5, where local copies
                    // exist.
                    MaterialManager.getInstance().saveReturn(returnBill);
                    MaterialApply apply = MaterialManager.getInstance()
                            .getApplyByKey(returnBill.getMaterialRelationId());
                    MaterialReceipient receipt = MaterialManager.getInstance()
                            .getReceiptByKey(returnBill.getMaterialRelationId());
                    if (apply != null) {
                        apply.setApplyStatus(5);
                        MaterialManager.getInstance().saveApply(apply);
                    }
                    if (receipt != null) {
                        receipt.setStockOutStatus(5);
                        MaterialManager.getInstance().saveReceipt(receipt);
                    }
                    // Records a circulation step with code 4, attributed to the creator set on the
                    // bill above.
                    MaterialRequests.addCirculationInfo(returnBill.getMaterialRelationId(),
                            4, "", returnBill.getCreatorId());
                    finishWithSuccess();
                }

                @Override
                public void onFailure(int reason) {
                    progressDialog.dismiss();
                    if (reason == 0) {
                        ToastHelper.showToastDefault(getApplicationContext(),
                                getString(R.string.no_network_tip));
                        return;
                    }
                    ToastHelper.showToastDefault(getApplicationContext(),
                            getString(R.string.post_failed));
                }
            });
        }

    }

    /**
     * Shared by both success paths. It closes the progress dialog, confirms the post, and sets
     * RESULT_OK so the caller can tell the bill was submitted before this screen finishes.
     */
    private void finishWithSuccess() {
        progressDialog.dismiss();
        ToastHelper.showToastDefault(getApplicationContext(),
                getString(R.string.post_success));
        setResult(Activity.RESULT_OK);
        PageNavigator.finishActivitySlide(MaterialStockOutOrStockInActivity.this);
    }
}
