/*
 * Shows one notice in full: it works out the notice id from the launching intent, takes the notice
 * from the local NoticeManager cache or fetches it through WorkNoticeApi, and binds sender, time,
 * receivers, title, content, link, pictures and attachments to the views. It fills in
 * BaseDetailActivity's hooks for replies, sharing, relation id and type, and reply callbacks. It
 * talks to the list screen through EventBus: incoming NoticeReplyEvent codes open the editor,
 * confirm deletion, rebind or reload replies, and it posts NoticeListEvent after reply changes or
 * deletion. The notice field is shared state set by loading, fetching or events, and many hooks
 * check it for null first.
 */
package com.welretor.activity.notice;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.activity.common.WebViewActivity;
import com.welretor.activity.contact.SelectAtUserActivity;
import com.welretor.adapter.AttachmentAdapter;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.NoticeListener;
import com.welretor.dao.Attachment;
import com.welretor.dao.Notice;
import com.welretor.dao.Picture;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.NoticeListEvent;
import com.welretor.event.NoticeReplyEvent;
import com.welretor.manager.NoticeManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.util.BundleJsonReader;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.UserUtils;
import com.welretor.util.WorkNoticeApi;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.RoundImageView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Detail screen for a single notice, with replies, sharing and an owner-only menu for editing and
 * deleting.
 */
public class NoticeDetailActivity extends BaseDetailActivity {
    private TextView senderView;
    private TextView timeView;
    private TextView noticeTitleView;
    private TextView contentView;
    private TextView receiversView;
    private TextView workSequenceView;
    private ImageView senderAvatar;
    private NoScrollGridView pictureGrid;
    private LinearLayout pictureLayout;
    private LinearLayout attachmentLayout;
    private NoScrollGridView attachmentGrid;
    private long noticeId;
    private Notice notice;
    private TipDialogHelper successTip;
    private RelativeLayout linkUrlLayout;
    private CommonTitleView titleBar;
    /**
     * Page key passed to setupTitleMoreMenu when the current user created the notice.
     */
    private String pageName = "notice_detail";
    /**
     * Relative share path; %1$d takes the relation id, so noticeId 42 gives nid=42.
     */
    private String shareUrlFormat = "share/pages/notice.html?nid=%1$d";

    @Override
    protected View getContentView() {
        return findViewById(R.id.reply_top);
    }

    @Override
    protected View getHeaderView() {
        return findViewById(R.id.reply_rl);
    }

    @Override
    protected void initData() {
        initWeChatApi();
        // The layout must be set before initTitleBar and initViews look up views, and both must
        // run before loadNotice, because binding writes into those views and the owner menu needs
        // titleBar.
        setContentView(R.layout.activity_notice_detail);
        EventBus.getDefault().register(this);
        initTitleBar();
        initViews();
        loadNotice();
    }

    @Override
    protected boolean isReplyEnabled() {
        return true;
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    protected boolean isParticipantEnabled() {
        return false;
    }

    @Override
    protected boolean isMaterialEnabled() {
        return false;
    }

    @Override
    protected int getMaintenanceType() {
        // Notices use no maintenance type, so this hook returns 0 and getMaintenanceTypeId returns
        // null.
        return 0;
    }

    @Override
    protected List<MissionParticipant> getParticipants() {
        return null;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    protected Integer getMaintenanceTypeId() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData so the bus stops delivering to a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(NoticeDetailActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(), "NoticeDetail");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(NoticeDetailActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        titleBar = (CommonTitleView) findViewById(R.id.title);
        titleBar.setTitleText(R.string.notice_detail);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoticeReplyEvent event) {
        // Codes handled here: 9925 opens the editor, 9118 asks to confirm deletion, 9119 swaps in
        // the notice carried by the event and rebinds, and 9121 reloads the replies; any other
        // code is ignored.
        switch (event.getEventType()) {
            case 9925:
                openEdit();
                break;
            case 9118:
                showDeleteConfirm();
                break;
            case 9119:
                notice = event.getValue();
                bindNotice();
                break;
            case 9121:
                refreshReplies();
                break;
        }
    }

    private void initViews() {
        senderView = (TextView) findViewById(R.id.sender);
        timeView = (TextView) findViewById(R.id.time);
        noticeTitleView = (TextView) findViewById(R.id.notice_title);
        contentView = (TextView) findViewById(R.id.content);
        senderAvatar = (RoundImageView) findViewById(R.id.image);
        receiversView = (TextView) findViewById(R.id.receivers);
        pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
        pictureLayout = (LinearLayout) findViewById(R.id.picture);
        attachmentLayout = (LinearLayout) findViewById(R.id.attachment);
        attachmentGrid = (NoScrollGridView) findViewById(R.id.attachment_grid);
        workSequenceView = (TextView) findViewById(R.id.work_sequence);
        linkUrlLayout = (RelativeLayout) findViewById(R.id.link_url_rl);
    }

    private void bindNotice() {
        User user = UserManager.getInstance().findUser(notice.getCreator());
        senderView.setText(UserUtils.getUserName(user, this));
        UserUtils.loadAvatar(this, senderAvatar, user);
        // An empty work sequence shows a fixed placeholder text instead of a blank field.
        workSequenceView.setText(StringUtils.isEmpty(notice.getWorkSequence()) ?
                "无" : notice.getWorkSequence());
        timeView.setText(DateUtils.formatShortTime(notice.getCreateTime()));
        receiversView.setText(notice.getReceivers());
        noticeTitleView.setText(notice.getTitle());
        contentView.setText(notice.getContent());
        // The link row only appears when the notice has a link, and tapping it opens the link in
        // WebViewActivity titled with the notice title.
        if (StringUtils.isEmpty(notice.getLinkUrl())) {
            linkUrlLayout.setVisibility(View.GONE);
        } else {
            linkUrlLayout.setVisibility(View.VISIBLE);
            linkUrlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("title", notice.getTitle());
                    intent.putExtra("url", notice.getLinkUrl());
                    PageNavigator.startActivitySlide(NoticeDetailActivity.this, intent);
                }
            });
        }

        showPictures(notice);
        showAttachments(notice);
    }

    @Override
    protected int getRelationType() {
        // Relation type 1 is the same value getReplies passes to ReplyManager, so replies are
        // stored and listed under one key.
        return 1;
    }

    @Override
    protected List<Reply> getReplies() {
        // Until the notice is loaded there is nothing to show, so an empty list is returned rather
        // than querying replies.
        if (notice == null) {
            return new ArrayList<>();
        }
        return ReplyManager.getInstance().listReplies(noticeId, 1);
    }

    @Override
    protected String getShareTitle() {
        if (notice != null) {
            return notice.getTitle();
        }

        return getString(R.string.default_notice_description);
    }

    @Override
    protected String getShareDescription() {
        // Stays empty when the notice has not loaded; otherwise it is the format string filled
        // with the work sequence then the content.
        String description = "";

        if (notice != null) {
            description += String.format(getString(R.string.notice_description_format),
                    notice.getWorkSequence(),
                    notice.getContent());

        }

        return description;
    }

    @Override
    protected String getShareUrl() {
        // The share path is appended to a fixed base host after the relation id is formatted in.
        return "http://www.notice-share.example/" + String.format(shareUrlFormat, getRelationId());
    }

    @Override
    protected String getBuildingId() {
        return "";
    }

    @Override
    protected long getRelationId() {
        return noticeId;
    }

    @Override
    protected void onReplyAdded(Reply reply) {
        if (notice != null) {
            // The new reply goes to the front of the notice's own list, and event 9119 makes
            // NoticesActivity update that row.
            notice.addReplyAtFirst(reply);
            EventBus.getDefault().post(new NoticeListEvent(9119, notice));
        }
    }

    @Override
    protected void onDeleteSucceeded() {
        if (notice != null) {
            // The reply list is reread from ReplyManager instead of dropping one item, then the
            // list screen is told through event 9119.
            notice.setReplies(getReplies());
            EventBus.getDefault().post(new NoticeListEvent(9119, notice));
        }
    }

    @Override
    protected void onAtUserClick() {
        if (notice == null) {
            return;
        }
        List<User> users = new ArrayList<>();
        // Candidates are chosen by scope: with organizations set, every active user; otherwise the
        // users of each department in the semicolon-separated list, so "3;7" adds the users of
        // department 3 then department 7. Each piece must parse as a long.
        if (StringUtils.isEmpty(notice.getOrganizations())) {
            if (!StringUtils.isEmpty(notice.getDepartments())) {
                String[] departmentIds = notice.getDepartments().split(";");
                for (String departmentId : departmentIds) {
                    long id = Long.parseLong(departmentId);
                    List<User> list = UserManager.getInstance().getUsersByDepartment(id);
                    users.addAll(list);
                }
            }
        } else {
            users.addAll(UserManager.getInstance().getActiveUsers());
        }

        // The pick comes back through a static listener on SelectAtUserActivity and is applied
        // with setAtUser.
        SelectAtUserActivity.AtUserSelectListener listener = new SelectAtUserActivity.AtUserSelectListener() {
            @Override
            public void onUserSelected(User selectedUser) {
                setAtUser(selectedUser);
            }
        };
        Intent intent = new Intent(this, SelectNoticeAtUserActivity.class);
        intent.putExtra("users", (Serializable) users);
        PageNavigator.startActivitySlide(this, intent);
        SelectAtUserActivity.setAtUserSelectListener(listener);
    }

    protected void loadNotice() {
        // A missing "notice_id" extra reads as 0, which sends the lookup on to the "id" field of
        // the bundle's JSON content; 0 after both means no notice can be shown.
        noticeId = getIntent().getLongExtra("notice_id", 0l);
        if (noticeId == 0) {
            noticeId = BundleJsonReader.readContentLong("id",
                    getIntent().getExtras());
        }
        if (noticeId == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_error));
            PageNavigator.finishActivitySlide(this);
            return;
        }
        // A cached copy with its details is bound straight away; a null result means a network
        // fetch.
        notice = NoticeManager.getInstance().loadNoticeWithDetails(noticeId);

        if (notice == null) {
            fetchNotice();
        } else {
            // only the creator of the notice gets the owner menu
            if (notice.getCreator() != null &&
                    notice.getCreator() == EwinApplication.getUserUniqueId()) {
                setupTitleMoreMenu(titleBar, pageName);
            }

            bindNotice();
        }
    }

    private void fetchNotice() {
        // The loading dialog is dismissed in each of the three callbacks below.
        progressDialog.show(R.string.loading);
        WorkNoticeApi.queryNotice(noticeId, 0, new NoticeListener() {
            @Override
            public void onNoticeLoaded(Notice n) {
                notice = n;
                // Details are attached before binding, in the same way the cached path loads them.
                NoticeManager.getInstance().attachDetails(notice);
                progressDialog.dismiss();
                if (notice.getCreator() != null &&
                        notice.getCreator() == EwinApplication.getUserUniqueId()) {
                    setupTitleMoreMenu(titleBar, pageName);
                }
                bindNotice();
                // Replies are reloaded here because getReplies returned an empty list while notice
                // was still null.
                refreshReplies();
            }

            @Override
            public void onStart() {
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_notice_failed);
            }
        });
    }

    private void showPictures(Notice notice) {
        List<Picture> noticeImagesList = notice.getNoticeImagesList();
        // The picture section is hidden for a null or empty image list.
        if (noticeImagesList == null || noticeImagesList.size() == 0) {
            pictureLayout.setVisibility(View.GONE);
        } else {
            pictureLayout.setVisibility(View.VISIBLE);
            PictureViewUtil.bindNoScrollGrid(noticeImagesList, pictureGrid, this);
        }
    }

    private void showAttachments(Notice notice) {
        List<Attachment> noticeAttachmentList = notice.getNoticeAttachmentList();
        // The attachment section is hidden for a null or empty attachment list.
        if (noticeAttachmentList == null || noticeAttachmentList.size() == 0) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            AttachmentAdapter adapter = new AttachmentAdapter(notice.getAttachmentList(), this);
            attachmentGrid.setAdapter(adapter);
        }
    }

    public void openEdit() {
        Intent intent = new Intent(getApplicationContext(), CreateNoticeActivity.class);
        // The current notice goes to CreateNoticeActivity under the edit title.
        intent.putExtra("notice", notice);
        intent.putExtra("title", getString(R.string.modify_notice));
        PageNavigator.startActivitySlide(this, intent);
    }

    public void showDeleteConfirm() {
        // Only confirming deletes; cancelling, tapping outside or pressing back just closes the
        // dialog.
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object param) {
                deleteNotice();
            }

            @Override
            public void onCancel() {

            }
        };
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, listener,
                getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));

        confirmDialog.setMessage(getString(R.string.confirm_delete_notice));
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    private void deleteNotice() {
        WorkNoticeApi.deleteNotice(notice, new NoticeListener() {
            @Override
            public void onNoticeLoaded(Notice result) {
                successTip = new TipDialogHelper(NoticeDetailActivity.this);
                successTip.showCustomTipRes(R.string.delete_success);
                // After 500 ms the timer task dismisses the success tip and closes the screen;
                // meanwhile the notice is removed from the local cache and event 9118 tells the
                // list to drop its row.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        successTip.dismissCustomTip();
                        PageNavigator.finishActivitySlide(NoticeDetailActivity.this);
                    }
                }, 500);
                NoticeManager.getInstance().deleteNotice(result.getId());
                EventBus.getDefault().post(new NoticeListEvent(9118, result));
            }

            @Override
            public void onStart() {
                // Both failure paths leave the notice in place and show a toast.
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
            }
        });
    }

    public void setNotice(Notice notice) {
        // loadNotice rereads the id from the intent and replaces notice with the copy loaded for
        // that id.
        this.notice = notice;
        loadNotice();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        PageNavigator.finishActivitySlide(this);
    }
}
