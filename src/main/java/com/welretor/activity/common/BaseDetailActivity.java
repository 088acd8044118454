/*
 * Base screen for a maintenance or task detail page. Subclasses supply the data and the views
 * through abstract hooks, and this class fills in the participant, reply and material-apply
 * sections and runs a reply box that can @-mention one user. onCreate calls initData first, then
 * bindViews on getContentView and initReplyInput on getHeaderView. Reply deletion and material
 * bill sync report back by posting BaseDetailEvent objects to EventBus, and some reply posts do
 * the same; onEvent receives them on the main thread and routes them by type code to the UI
 * handlers. The fields atUser and atPrefix hold the mention state, which setAtUser, the text
 * watcher, sendReply and clearAtUser all read or reset.
 */
package com.welretor.activity.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.contact.SelectAtUserActivity;
import com.welretor.activity.material.CreateMaterialApplyActivity;
import com.welretor.activity.material.MaterialDetailActivity;
import com.welretor.adapter.MaterialApplySummaryAdapter;
import com.welretor.adapter.ReplyListAdapter;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.BaseDetailEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.ObserverManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.task.MaterialBillSyncTask;
import com.welretor.util.DensityUtil;
import com.welretor.util.EventReporter;
import com.welretor.util.KeyboardUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.ReplyHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.CustomListView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 保养详情基类
 */
public abstract class BaseDetailActivity extends BaseActivity {

    /**
     * Used as the request code when opening CreateMaterialApplyActivity and as the BaseDetailEvent
     * type posted after a material sync succeeds. Both paths end in refreshMaterialApplies.
     */
    private static final int REFRESH_MATERIAL_CODE = 110;
    /**
     * Used as the request code when opening MaterialDetailActivity, and as the event type that
     * onEvent maps to openCreateMaterialApply. onActivityResult has no case for it, so a result
     * returned with this code does nothing here.
     */
    private static final int CREATE_MATERIAL_CODE = 111;

    /**
     * Copy of the reply text taken just before each edit. The mention-removal dialog edits or
     * restores this copy because by then the live text has already lost part of the prefix.
     */
    private String previousText;

    /**
     * Created in onCreate before initData runs. sendReply and deleteReply show it, and the success
     * and failure handlers dismiss it.
     */
    protected ProgressDialogUtil progressDialog;

    // 回复框
    private View replyLayout;
    private String atPrefix;
    private ContainsEmojiEditText replyContent;
    private Button replyButton;
    private TextView atUserView;

    private TextView participantText, participantTitle, replyTitle, materialTitle;
    private View participantView;
    private CustomListView replyList;
    /**
     * The user mentioned in the reply being written, or null. sendReply sends this user's unique
     * id with the reply.
     */
    private User atUser;
    private View replySection;
    private View materialSection;
    private CustomListView materialList;
    private ReplyListAdapter replyAdapter;
    private MaterialApplySummaryAdapter materialAdapter;

    /**
     * Stays null until a subclass calls initWeChatApi. Until then shareToWeChat only shows the
     * wechat_not_init toast.
     */
    private IWXAPI weChatApi;
    private TextView continueTime;

    // 记录用户触摸屏幕时的坐标
    private int touchX;
    /**
     * Read by getPopupOffset to place the long-press reply menu near the last touch.
     */
    private int touchY;

    /**
     * Called after a reply has been deleted on success and already removed from ReplyManager and
     * from the list adapter, so the subclass only needs to update its own data.
     */
    protected abstract void onDeleteSucceeded();

    /**
     * 子类需实现此方法初始化相关数据
     */
    protected abstract void initData();

    /**
     * 子类需实现此方法获取内容区域
     * 
     * @return 返回内容区域
     */
    protected abstract View getContentView();

    /**
     * 子类需实现此方法获取包含回复输入框的区域
     * 
     * @return 返回包含回复输入框的区域
     */
    protected abstract View getHeaderView();

    /**
     * 获取当前保养是否可回复
     * 
     * @return 是否可回复
     */
    protected abstract boolean isReplyEnabled();

    /**
     * 获取当前保养是否显示添加参与者入口
     * 
     * @return 是否显示添加参与者入口
     */
    protected abstract boolean isParticipantEnabled();

    /**
     * 获取当前保养是否可分享详情
     * 
     * @return 是否可分享详情
     */
    protected abstract boolean isShareEnabled();

    /**
     * 子类需实现此方法获取任务关联的参与者列表
     * 
     * @return 任务关联的参与者列表，如果不支持也可返回null
     */
    protected abstract java.util.List<MissionParticipant> getParticipants();

    /**
     * 子类需实现此方法获取保养数据库ID
     * 
     * @return 返回保养数据库ID
     */
    protected abstract long getRelationId();

    /**
     * 子类需实现此方法获取保养关联的小区id
     * 
     * @return 返回保养关联的小区id
     */
    protected abstract String getBuildingId();

    /**
     * 子类需实现此方法获取任务类型
     * 
     * @return 如维修、保养
     */

    protected abstract int getMaintenanceType();

    /**
     * 子类需实现此方法获取保养类型ID
     * 
     * @return 保养类型ID
     */
    protected abstract Integer getMaintenanceTypeId();

    /**
     * 子类可重写此方法获取分享标题
     * 
     * @return 分享标题
     */
    protected String getShareTitle() {
        // Default title for the shared WeChat message. Subclasses override it.
        return "demoapp";
    }

    /**
     * 子类可重写此方法获取分享描述
     * 
     * @return 返回分享描述
     */
    protected String getShareDescription() {
        // Default description for the shared message, read from string resources.
        return getString(R.string.default_share_malfunction_description);
    }

    /**
     * 子类可重写此方法获取分享页面URL
     * 
     * @return 分享页面URL
     */
    protected String getShareUrl() {
        // Default page URL put into the WeChat webpage object. Subclasses override it to link
        // their own page.
        return "www.demoapp.example";
    }

    /**
     * 子类需实现此方法获取回复列表数据
     *
     * @return 回复列表数据
     */
    protected abstract java.util.List<Reply> getReplies();

    /**
     * 子类可重写此方法获取生成分享的缩略图
     *
     * @return 分享缩略图
     */
    protected Bitmap getShareThumbnail() {
        // Decodes the launcher icon again on every call.
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }

    /**
     * 获取关联的物料申请列表
     *
     * @return 物料申请列表
     */
    private List<MaterialApply> getMaterialApplies() {
        // Loads the applies for this relation id and maintenance type id from MaterialManager.
        // refreshMaterialApplies treats a null or empty result as a reason to hide the material
        // section.
        return MaterialManager.getInstance().loadAppliesByRelation(getRelationId(), getMaintenanceTypeId());
    }

    /**
     * 子类需实现此方法获取任务类型
     *
     * @return 获取任务类型
     */
    protected abstract int getRelationType();

    /**
     * 子类需实现此方法刷新内容数据
     */
    protected abstract void refreshContent();

    /**
     * 子类需实现此方法添加回复数据
     *
     * @param reply 新添加的回复
     */
    protected abstract void onReplyAdded(Reply reply);

    /**
     * 子类需实现此方法获取当前界面是否需要加载物料申请
     *
     * @return 是否需要加载物料申请
     */
    protected abstract boolean isMaterialEnabled();

    /**
     * Looks up continue_time inside getContentView on every call. The content view must therefore
     * be non-null and contain that id. The view is made visible before its text is set.
     */
    protected void setContinueTime(String time) {
        continueTime = (TextView) getContentView().findViewById(R.id.continue_time);
        continueTime.setVisibility(View.VISIBLE);
        continueTime.setText(time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindowManager().getDefaultDisplay();

        // Created before initData so that subclasses can already use progressDialog inside
        // initData.
        progressDialog = new ProgressDialogUtil(this);

        // initData runs before the views are bound so that getContentView, getParticipants and
        // getReplies can return the subclass data.
        initData();

        // With a null content view, bindViews returns at once and the section fields stay null.
        // The refresh methods check those fields and return early, so they stay harmless.
        bindViews(getContentView());
        initReplyInput(getHeaderView());
    }

    /**
     * Looks up all the views first, then fills the participant and reply sections from the
     * subclass hooks. Material applies are not loaded here. syncMaterialBills starts a background
     * sync, and its success event later runs refreshMaterialApplies.
     */
    protected void bindViews(View rootView) {
        if (rootView == null) {
            return;
        }

        initActionButtons(rootView);
        initParticipantViews(rootView);
        initReplyViews(rootView);
        initMaterialViews(rootView);

        refreshParticipants();
        refreshReplies();

        if (isMaterialEnabled()) {
            // force is false here. An explicit refresh from a subclass can pass true to
            // MaterialBillSyncTask.
            syncMaterialBills(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Among them, only REFRESH_MATERIAL_CODE, which
        // openCreateMaterialApply uses, reloads the material list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REFRESH_MATERIAL_CODE:
                refreshMaterialApplies();

                break;
            }
        }
    }

    protected void initWeChatApi() {
        // Creates the SDK handle and registers the app id. Both must happen before shareToWeChat
        // can send anything.
        weChatApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        weChatApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Wraps getShareUrl, getShareTitle and getShareDescription into a webpage message and sends it
     * to a WeChat chat (WXSceneSession). If sendReq returns true, a share event is logged with the
     * relation type; if it returns false, the can_not_open_wechat toast appears.
     */
    protected void shareToWeChat() {
        if (weChatApi != null) {
            WXWebpageObject webpage = new WXWebpageObject();

            webpage.webpageUrl = getShareUrl();

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getShareTitle();
            msg.description = getShareDescription();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("webpage"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            if (weChatApi.sendReq(req)) {
                // 记录分享操作
                EventReporter.logShareEvent(getApplicationContext(), getRelationType());
            } else {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.can_not_open_wechat);
            }
        } else {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.wechat_not_init);
        }
    }

    private String createTransactionId(String type) {
        // With type "webpage" and current time T in milliseconds, the id is "webpage" followed by
        // T. A null type gives T alone. Two calls in the same millisecond give the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Binds the reply box from the header view, then wires the @ button, the text watcher that
     * guards the mention prefix, and the send button. A null header view leaves all of these
     * unbound.
     */
    private void initReplyInput(View parent) {
        if (parent == null) {
            return;
        }

        replyLayout = parent.findViewById(R.id.reply_rl);
        replyContent = (ContainsEmojiEditText) parent.findViewById(R.id.reply_content);
        replyButton = (Button) parent.findViewById(R.id.reply_post);
        atUserView = (TextView) parent.findViewById(R.id.at_user);

        atUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAtUserClick();
            }
        });

        // The empty listener makes the reply container handle its own taps, so taps on it do not
        // reach the views behind it.
        replyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        replyContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the whole text before every change so that afterTextChanged can still work
                // with the version that had the full prefix.
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only while a mention is active and the edit broke its prefix. For example,
                // deleting the trailing space of "@abc hello" leaves "@abchello", which no longer
                // contains "@abc ". A dialog then asks whether to drop the mention.
                if (!StringUtils.isEmpty(atPrefix)) {
                    if (!s.toString().contains(atPrefix)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(BaseDetailActivity.this,
                                R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm(Object data) {
                                        // On confirm, the whole prefix is removed from the
                                        // pre-edit text, so "@abc hello" becomes "hello". The
                                        // mention is cleared and the @ button shows again. This
                                        // setText triggers the watcher again, but atPrefix is now
                                        // empty, so no second dialog opens.
                                        String text = previousText.replace(atPrefix, "");
                                        atUser = null;
                                        atPrefix = "";
                                        replyContent.setText(text);
                                        replyContent.setFocusable(true);
                                        replyContent.setSelection(text.length());
                                        atUserView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                        confirmDialog.setTitle(getString(R.string.dialog_tip_title));
                        confirmDialog.setMessage(getString(R.string.is_delete_atuser));
                        confirmDialog.setCancelable(true);
                        confirmDialog.setCanceledOnTouchOutside(true);
                        // If the dialog closes while atUser is still set, because the mention was
                        // not confirmed away, the pre-edit text is put back with its prefix
                        // coloured blue. The cursor goes right after the prefix. The restored text
                        // contains the prefix, so the watcher does not reopen the dialog.
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (atUser != null) {
                                    SpannableStringBuilder ssb = new SpannableStringBuilder(previousText);
                                    ForegroundColorSpan fcs = new ForegroundColorSpan(
                                            getResources().getColor(R.color.blue));

                                    ssb.setSpan(fcs, 0, atPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    replyContent.setText(ssb);
                                    replyContent.setFocusable(true);
                                    replyContent.setSelection(atPrefix.length());
                                }
                            }
                        });
                        confirmDialog.show();
                    }
                }
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
    }

    /**
     * Wraps the current user in a new MissionParticipant and uses List.contains, so the answer
     * depends on MissionParticipant.equals. Returns false if the user is not in the local user
     * table or getParticipants returns null.
     */
    private boolean isParticipant() {
        User user = UserManager.getInstance().findUser(EwinApplication.getUserUniqueId());
        if(user != null) {
            MissionParticipant participant = new MissionParticipant();
            participant.setUser(user);
            if(getParticipants() != null
                        && getParticipants().contains(participant)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each of the three buttons is hidden when its hook returns false; otherwise it is shown and
     * given a click handler. Tapping add-participant does nothing unless isParticipant is true at
     * tap time.
     */
    private void initActionButtons(View rootView) {
        LinearLayout addParticipant = (LinearLayout) rootView.findViewById(R.id.add_participant);
        LinearLayout addReply = (LinearLayout) rootView.findViewById(R.id.add_reply);
        LinearLayout share = (LinearLayout) rootView.findViewById(R.id.share);

        if (!isParticipantEnabled()) {
            addParticipant.setVisibility(View.GONE);
        } else {
            addParticipant.setVisibility(View.VISIBLE);
            addParticipant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isParticipant()) {
                        Intent intent = new Intent(getApplicationContext(), MissionParticipantActivity.class);
                        intent.putExtra("type", getMaintenanceType());
                        intent.putExtra("relation_id", getRelationId());
                        intent.putExtra("building_id", getBuildingId());
                        PageNavigator.startActivitySlide(BaseDetailActivity.this, intent);
                    }
                }
            });
        }

        if (!isReplyEnabled()) {
            addReply.setVisibility(View.GONE);
        } else {
            addReply.setVisibility(View.VISIBLE);
            addReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the reply box. Opening it asks for the keyboard and focus on the
                    // input; closing it hides the keyboard.
                    if (replyLayout.getVisibility() == View.GONE){
                        replyLayout.setVisibility(View.VISIBLE);
                        KeyboardUtil.showKeyboard(getApplicationContext(), replyContent);
                        replyContent.requestFocus();
                    } else {
                        replyLayout.setVisibility(View.GONE);
                        KeyboardUtil.hideKeyboard(replyContent);
                    }
                }
            });
        }

        if (!isShareEnabled()) {
            share.setVisibility(View.GONE);
        } else {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToWeChat();
                }
            });
        }
    }

    /**
     * protected so that subclasses can bind these views from another root.
     */
    protected void initParticipantViews(View rootView) {
        participantView = rootView.findViewById(R.id.mission_participant_view);
        participantTitle = (TextView) rootView.findViewById(R.id.mission_participant_title);
        participantText = (TextView) rootView.findViewById(R.id.mission_participant);
    }

    /**
     * Shows the section only for a non-empty list. The title uses the count format with
     * Locale.CHINA. Each name is followed by two spaces, and a participant with no user shows the
     * unknown_user string. For example, [user "A", no user] gives "A  " followed by that string
     * and two spaces. A null or empty list hides the section.
     */
    protected void refreshParticipants() {
        if (participantView == null) {
            return;
        }

        java.util.List<MissionParticipant> participants = getParticipants();
        if (participants != null && participants.size() > 0) {
            participantView.setVisibility(View.VISIBLE);
            participantTitle.setText(String.format(Locale.CHINA,
                    getApplicationContext().getString(R.string.participant_count_format), participants.size()));

            StringBuilder builder = new StringBuilder();
            for (MissionParticipant participant : participants) {
                if (participant.getUser() != null) {
                    builder.append(participant.getUser().getUserName());
                    builder.append("  ");
                } else {
                    builder.append(getString(R.string.unknown_user));
                    builder.append("  ");
                }
            }
            participantText.setText(builder.toString());
        } else {
            participantView.setVisibility(View.GONE);
        }
    }

    private void initReplyViews(View rootView) {
        replySection = rootView.findViewById(R.id.reply_view);
        replyTitle = (TextView) rootView.findViewById(R.id.reply_title);
        replyList = (CustomListView) rootView.findViewById(R.id.reply_list);
    }

    /**
     * Rebuilds the adapter from getReplies on every call. onReplySent relies on this to show a new
     * reply after the subclass has added it.
     */
    protected void refreshReplies() {
        if (replySection == null) {
            return;
        }

        java.util.List<Reply> replies = getReplies();
        if (replies != null && replies.size() > 0) {
            replySection.setVisibility(View.VISIBLE);
            replyTitle.setText(String.format(Locale.CHINA,
                    getApplicationContext().getString(R.string.reply_count_format), replies.size()));

            // getReplies is called a second time here; the adapter gets that list, not the one
            // that was counted for the title.
            replyAdapter = new ReplyListAdapter(getReplies(), BaseDetailActivity.this);
            replyList.setAdapter(replyAdapter);
            // Opens the delete and copy menu only for replies written by the current user. It
            // returns false, so the long press is not reported as consumed.
            replyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {
                    // Skips positions outside the adapter range, such as header or footer rows,
                    // before getItem is called.
                    if (position >= 0 && position < replyAdapter.getCount()) {
                        final Reply reply = (Reply) replyAdapter.getItem(position);
                        if (reply.getReplierId() == EwinApplication.getUserUniqueId()) {
                            showReplyMenu(view, reply);
                        }
                    }

                    return false;
                }
            });
        } else {
            replySection.setVisibility(View.GONE);
        }
    }

    private void initMaterialViews(View rootView) {
        materialSection = rootView.findViewById(R.id.material_apply_view);
        materialTitle = (TextView) rootView.findViewById(R.id.material_apply_title);
        materialList = (CustomListView) rootView.findViewById(R.id.material_apply_list);
    }

    /**
     * Gathers material relation ids from the local MaintenanceMaterialRelation rows for this
     * relation and maintenance type. Nothing starts when the relation id is 0, the type id is null
     * or 0, or no rows are found. Each run uses a new cached thread pool. On success, the refresh
     * event reaches onEvent on the main thread, so the list refresh does not run on the task's
     * thread.
     */
    protected void syncMaterialBills(final boolean force) {
        long relationId = getRelationId();
        // getMaintenanceTypeId returns an Integer, so it is checked for null before being compared
        // with 0, which unboxes it.
        if (relationId != 0 && getMaintenanceTypeId() != null && getMaintenanceTypeId() != 0) {
            List<MaintenanceMaterialRelation> relations = MaterialManager.getInstance().loadRelations(relationId, getMaintenanceTypeId());
            List<Long> relationIds = new ArrayList<>();
            for (MaintenanceMaterialRelation relation : relations) {
                relationIds.add(relation.getMaterialRelationId());
            }

            if (relationIds.size() > 0) {
                new MaterialBillSyncTask(relationIds, force, getApplicationContext(),
                        new MaterialBillSyncTask.MaterialBillSyncCallback() {
                            @Override
                            public void onSuccess() {
                                EventBus.getDefault().post(new BaseDetailEvent(REFRESH_MATERIAL_CODE));
                            }
                        }).executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
    }

    /**
     * Called from onEvent for CREATE_MATERIAL_CODE. Its result comes back through onActivityResult
     * under REFRESH_MATERIAL_CODE and reloads the list when RESULT_OK.
     */
    protected void openCreateMaterialApply() {
        Intent intent = new Intent(getApplicationContext(), CreateMaterialApplyActivity.class);
        intent.putExtra("maintenance_type_id", getMaintenanceTypeId());
        intent.putExtra("relation_id", getRelationId());
        intent.putExtra("building_id", getBuildingId());
        PageNavigator.startActivityForResultSlide(BaseDetailActivity.this, intent, REFRESH_MATERIAL_CODE);
    }

    /**
     * Reads the applies again from MaterialManager on every call. It shows the count title and a
     * new adapter when any exist, and hides the section otherwise.
     */
    private void refreshMaterialApplies() {
        if (materialSection == null) {
            return;
        }

        final java.util.List<MaterialApply> apps = getMaterialApplies();
        if (apps != null && apps.size() > 0) {
            materialSection.setVisibility(View.VISIBLE);
            materialTitle.setText(String.format(Locale.CHINA,
                    getApplicationContext().getString(R.string.material_apply_count_format), apps.size()));

            materialAdapter = new MaterialApplySummaryAdapter(apps, getApplicationContext());
            materialList.setAdapter(materialAdapter);
            // The listener keeps the apps list it was built with, and position indexes into that
            // same list. An apply with status -1 or a null entry shows the query-error toast
            // instead of opening details.
            materialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(getApplicationContext(), MaterialDetailActivity.class);
                    MaterialApply app = apps.get(position);
                    if (app != null && app.getStatus() != -1) {
                        intent.putExtra("material_relation_id", app.getMaterialRelationId());
                        // SINGLE_TOP with CLEAR_TOP reuses a MaterialDetailActivity already in the
                        // task and drops the activities above it, so taps do not stack detail
                        // pages.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PageNavigator.startActivityForResultSlide(BaseDetailActivity.this, intent, CREATE_MATERIAL_CODE);
                    } else {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.material_apply_query_error_or_delete);
                    }
                }
            });
        } else {
            materialSection.setVisibility(View.GONE);
        }
    }

    /**
     * 设置回复中@的用户，传入null则清除
     *
     * @param user 用户
     */
    protected void setAtUser(User user) {
        // Keeps the text written after any old mention. With a mention active, everything after
        // the first space is kept, so "@abc hello" gives "hello"; with none, the whole text is
        // kept. Choosing user "xyz" then gives "@xyz hello": the first five characters are blue
        // and the cursor sits at the end. The @ button is hidden while a mention exists.
        String sub = "";
        if (user != null) {
            if (atUser != null) {
                if (!StringUtils.isEmpty(replyContent.getText().toString())) {
                    // If the text has no space, indexOf returns -1 and substring(0) keeps the
                    // whole text.
                    int index = replyContent.getText().toString().indexOf(" ");
                    sub = replyContent.getText().toString()
                            .substring(index + 1, replyContent.getText().toString().length());
                }
            } else {
                sub = replyContent.getText().toString();
            }
            atUser = user;
            atUserView.setVisibility(View.GONE);
            atPrefix = "@" + atUser.getUserName() + " ";
            if (StringUtils.isEmpty(sub)) {
                replyContent.setText(atPrefix);
            } else {
                replyContent.setText(atPrefix + sub);
            }
            // Built from the plain string just set, so the span covers exactly the new prefix.
            SpannableStringBuilder ssb = new SpannableStringBuilder(replyContent.getText().toString());
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.blue));

            ssb.setSpan(fcs, 0, atPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyContent.setText(ssb);
            replyContent.setSelection(ssb.length());
        } else {
            // Clearing works the same way: the text after the old mention is kept, the mention
            // state is reset and the cursor goes to the end.
            if (atUser != null) {
                if (!StringUtils.isEmpty(replyContent.getText().toString())) {
                    int index = replyContent.getText().toString().indexOf(" ");
                    sub = replyContent.getText().toString()
                            .substring(index + 1, replyContent.getText().toString().length());
                }
            } else {
                sub = replyContent.getText().toString();
            }
            clearAtUser();
            replyContent.setText(sub);
            replyContent.setSelection(sub.length());
        }
    }

    /**
     * The listener is passed through a static setter on SelectAtUserActivity right after the start
     * request. The chosen user then comes back to this instance through setAtUser.
     */
    private void openSelectAtUser() {
        SelectAtUserActivity.AtUserSelectListener listener = new SelectAtUserActivity.AtUserSelectListener() {
            @Override
            public void onUserSelected(User user) {
                setAtUser(user);
            }
        };
        Intent intent = new Intent(BaseDetailActivity.this, SelectAtUserActivity.class);
        intent.putExtra("relation_id", getRelationId());
        intent.putExtra("type", getMaintenanceType());
        PageNavigator.startActivitySlide(BaseDetailActivity.this, intent);
        SelectAtUserActivity.setAtUserSelectListener(listener);
    }

    /**
     * protected so subclasses can change what the @ button does.
     */
    protected void onAtUserClick() {
        openSelectAtUser();
    }

    /**
     * Resets both parts of the mention state together and shows the @ button. It does not touch
     * the text.
     */
    private void clearAtUser() {
        atUser = null;
        atPrefix = "";
        atUserView.setVisibility(View.VISIBLE);
    }

    /**
     * 发送回复信息
     */
    private void sendReply() {
        // Empty input is rejected before any request. With a mention active, content made only of
        // the prefix is also rejected once the prefix is removed.
        String content = replyContent.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.edit_reply));
            return;
        }

        long atUserId = 0;
        if (atUser != null) {
            // replace removes every copy of the prefix, not only the leading one. The mentioned
            // user travels separately as atUserId, which stays 0 when no one is mentioned.
            content = content.replace(atPrefix, "");
            atUserId = atUser.getUniqueId();

            if (StringUtils.isEmpty(content)) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.edit_reply));
                return;
            }
        }

        // Stays visible until onReplySent or a failure handler dismisses it, including during the
        // extra observer request.
        progressDialog.show(R.string.sending);
        ReplyHelper.postReply(content, getRelationId(), getRelationType(),
                atUserId, new ReplyHelper.ReplyPostCallback() {
                    @Override
                    public void onSuccess(Reply reply) {
                        // 其他类型下非参与者需先登记为观察者
                        if (getRelationType() == 1 || getRelationType() == 2
                                || getRelationType() == 6 || isParticipant()) {
                            onReplySent(reply);
                        } else {
                            EventBus.getDefault().post(new BaseDetailEvent(112, reply));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        progressDialog.dismiss();
                        ToastHelper.showResourceToastDefault(getApplicationContext(), (R.string.send_failed));
                    }
                });
    }

    /**
     * 回复信息发送成功
     */
    private void onReplySent(Reply reply) {
        // The subclass adds the reply first, so the refreshReplies call below builds its adapter
        // from a list that already includes it. The mention and the text are then cleared, and the
        // reply box and keyboard are closed.
        progressDialog.dismiss();
        onReplyAdded(reply);

        EventReporter.logReplyEvent(getApplicationContext(), reply);

        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.send_success);
        clearAtUser();
        replyContent.setText("");
        refreshReplies();
        replyLayout.setVisibility(View.GONE);
        KeyboardUtil.hideKeyboard(replyContent);
    }

    /**
     * 记录当前用户为此次保养的观察者
     */
    private void registerAsObserver(final Reply reply) {
        // A current user missing from the local user table skips the observer registration.
        final User user = UserManager.getInstance().findUser(EwinApplication.getUserUniqueId());
        // The reply is still completed, but without the observer request.
        if (user == null) {
            onReplySent(reply);
            return;
        }

        // The form sends the relation id, the user's unique id and the maintenance type to the
        // observer endpoint.
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("relationId", String.valueOf(getRelationId()));
        params.add("uniqueId", String.valueOf(user.getUniqueId()));
        params.add("type", String.valueOf(getMaintenanceType()));

        HttpClient.postForm("api/mix/observer", params,
                new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        // On success, the observer is logged, stored locally if not already
                        // present, and a mission event is posted. Only then is the reply finished
                        // through onReplySent.
                        EventReporter.logAddObserverEvent(getApplicationContext(), getMaintenanceType());
                        ObserverManager.getInstance().addObserverIfAbsent(String.valueOf(getRelationId()),
                                getMaintenanceType(), user.getUniqueId());

                        EventReporter.postMissionEvent(getMaintenanceType());
                        onReplySent(reply);
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, Exception error,
                                          String rawResponse) {
                        // The reply itself was already posted. Only the observer step failed, so
                        // onReplyAdded is not called and the box keeps its text. A toast appears
                        // only for status 0 (no network) or 500; any other status just dismisses
                        // the dialog.
                        progressDialog.dismiss();
                        if (statusCode == 0) {
                            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                        } else if (statusCode == 500) {
                            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                        }
                    }
                });
    }

    private void showReplyMenu(final View view, final Reply reply) {
        final View replyView = LayoutInflater.from(this).inflate(R.layout.view_pop_delete_reply, null);
        final TextView delete = (TextView) replyView.findViewById(R.id.delete);
        final TextView copy = (TextView) replyView.findViewById(R.id.copy);
        // The popup is 100dp wide with wrapping height. The last argument makes it focusable, so
        // it takes touches away from the list while open.
        final PopupWindow popupWindow = new PopupWindow(replyView,
                DensityUtil.dpToPx(getApplicationContext(), 100),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReply(reply);
                popupWindow.dismiss();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.reply), reply.getContent()));
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.copy_success));
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        // A non-null background drawable is what lets a PopupWindow close on outside touches on
        // older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = getPopupOffset();
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    /**
     * Moves the popup 80dp left of the last touch and keeps y unchanged. For example, a touch at
     * x=500 with density 2 gives x=500-160=340.
     */
    private int[] getPopupOffset() {
        int xoffset = touchX - DensityUtil.dpToPx(getApplicationContext(), 80);
        int yoffset = touchY;

        return new int[] { xoffset, yoffset };
    }

    /**
     * Results come back through EventBus: 113 with the reply on success, 115 on failure. onEvent
     * handles both on the main thread.
     */
    private void deleteReply(final Reply reply) {
        progressDialog.show(R.string.deleting);
        ReplyHelper.deleteReply(reply.getReplyId(), new ReplyHelper.ReplyDeleteCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new BaseDetailEvent(113, reply));
            }

            @Override
            public void onFailure(int code) {
                EventBus.getDefault().post(new BaseDetailEvent(115));
            }
        });
    }

    /**
     * Removes the reply from local storage and from the adapter, then calls the subclass hook.
     * replyAdapter is already set here, because a delete can only start from the long-press
     * listener that refreshReplies installs with it.
     */
    private void onReplyDeleted(Reply reply) {
        progressDialog.dismiss();
        ReplyManager.getInstance().deleteReply(reply.getReplyId());
        replyAdapter.removeReply(reply);
        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.delete_success));

        onDeleteSucceeded();
    }

    private void onDeleteFailed() {
        progressDialog.dismiss();
        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.delete_failed));
    }

    /**
     * Records every touch event, including moves, before normal dispatch, and returns the super
     * result unchanged. Coordinates are relative to the activity window, which is what
     * showAtLocation with NO_GRAVITY expects.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获取触摸事件发生的位置
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        touchX = x;
        touchY = y;

        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDetailEvent event) {
        switch (event.getEventType()) {
        case REFRESH_MATERIAL_CODE:
            refreshMaterialApplies();
            break;
        case CREATE_MATERIAL_CODE:
            openCreateMaterialApply();
            break;
        case 112:
            registerAsObserver((Reply) event.getValue());
            break;
        case 113:
            onReplyDeleted((Reply) event.getValue());
            break;
        case 115:
            onDeleteFailed();
            break;
        }
    }
}
