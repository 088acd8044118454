/*
 * Shows notices as list rows with sender, times, title, collapsible content, pictures, attachments
 * and the first reply, on top of BaseReplyListAdapter. The constructor hands the list to super and
 * stores it in notices, and replaceNotices calls setItems before storing the new list. moveToTop
 * and updateNotice change that list in place and refresh. getView compares each row with the one
 * above to decide the day header and the new marker against lastReadTime, embeds a non-clickable
 * AttachmentAdapter grid, and passes participants, reply count and first reply to
 * bindParticipants. An exception while binding is reported through MobclickAgent, and the partly
 * bound row is still returned.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Attachment;
import com.welretor.dao.Notice;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *
 * @description 任务适配器
 *  
 */
public class NoticeAdapter extends BaseReplyListAdapter {

	/**
	 * Activity 上下文对象
	 */
	private Activity activity;

	private List<Notice> notices;
	
	/**
	 * Compared directly with each notice's createTime to place the new marker, so it must use the
	 * same units.
	 */
	private long lastReadTime;

	/**
	 * Both the base list and notices are set before notifying, because getView reads notices by
	 * position.
	 */
	public void replaceNotices(List<Notice> notices) {
		setItems(notices);
		this.notices = notices;
		this.notifyDataSetChanged();
	}

	public void setLastReadTime(long lastReadTime){
		this.lastReadTime = lastReadTime;
	}

	public List<Notice> getNotices() {
		return notices;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * remove drops the first element equal by Notice.equals. If none matches, the notice is still
	 * inserted at the top and the list grows by one.
	 */
	public void moveToTop(Notice notice) {
		this.notices.remove(notice);
		this.notices.add(0, notice);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces only the first equal notice and refreshes. A notice that is not in the list is
	 * ignored and nothing is refreshed.
	 */
	public void updateNotice(Notice notice) {
		for(int i = 0; i < notices.size(); i++){
			if(notice.equals(notices.get(i))){
				notices.remove(i);
				notices.add(i, notice);
				this.notifyDataSetChanged();
				break;
			}
		}
	}



	public NoticeAdapter(Activity activity, List<Notice> notices) {
		super(notices);
		this.activity = activity;
		this.notices = notices;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position indexes notices directly, and the row above is read later through position - 1.
		final Notice notice = notices.get(position);
		final NoticeViewHolder holder;
		if (convertView == null) {
			holder = new NoticeViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_notice_item, parent, false);
			holder.doneView = (TextView) convertView.findViewById(R.id.done);
			holder.receiversView = (TextView) convertView.findViewById(R.id.receivers);
			holder.senderView = (TextView) convertView.findViewById(R.id.sender);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.contentExpandedView = (TextView) convertView.findViewById(R.id.content1);
			holder.avatarView = (RoundImageView) convertView.findViewById(R.id.image);
			holder.divider = convertView.findViewById(R.id.line);
			holder.localePictureGrid = (NoScrollGridView) convertView.findViewById(R.id.locale_picture_grid);
			holder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.picture);
			holder.moreView = (TextView) convertView.findViewById(R.id.more);
			holder.attachmentLayout = (RelativeLayout) convertView.findViewById(R.id.attachment);
			holder.attachmentGrid = (NoScrollGridView) convertView.findViewById(R.id.attachment_grid);
			holder.topLayout = (LinearLayout) convertView.findViewById(R.id.top);
			holder.workSequenceView = (TextView) convertView.findViewById(R.id.work_sequence);
			holder.dayView = (TextView) convertView.findViewById(R.id.day);
			holder.newTipView = convertView.findViewById(R.id.new_tip);
			holder.linkUrlLayout = (RelativeLayout) convertView.findViewById(R.id.link_url_rl);
			holder.replyView = convertView.findViewById(R.id.reply_view);
			holder.participantTitle = (TextView)convertView.findViewById(R.id.mission_participant_title);
			holder.participant = (TextView)convertView.findViewById(R.id.mission_participant);
			holder.replyContent = (TextView)convertView.findViewById(R.id.reply_content);
			holder.replyTitle = (TextView)convertView.findViewById(R.id.reply_title);
			holder.participantsView = convertView.findViewById(R.id.participants_view);
			holder.replyListItemContainer = convertView.findViewById(R.id.reply_list_item_container);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		// All binding sits in one try. A failure such as a null createTime or content stops
		// binding midway, and the later views keep whatever a recycled row last showed.
		try {
			final User sender = UserManager.getInstance().findUser(notice.getCreator());
			UserUtils.loadAvatar(activity, holder.avatarView, sender);
			holder.senderView.setText(UserUtils.getUserName(sender, activity));
			String time = DateUtils.formatShortTime(notice.getCreateTime()
					.longValue());
			holder.timeView.setText(time);
			holder.receiversView.setText(notice.getReceivers());
			holder.titleView.setText(notice.getTitle());
			String workSequence = StringUtils.isEmpty(notice.getWorkSequence()) ? activity
					.getResources().getString(R.string.none) : notice
					.getWorkSequence();
			holder.workSequenceView.setText(workSequence);
			holder.contentView.setText(notice.getContent());
			holder.contentExpandedView.setText(notice.getContent());
			// Content over 100 characters starts with the expanded view and the link reading
			// all_content; shorter content shows the plain view and hides the link. Both views
			// already hold the text, so the click handler only swaps visibility.
			if (notice.getContent().length() > 100) {
				holder.contentExpandedView.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.GONE);
				holder.moreView.setVisibility(View.VISIBLE);
				holder.moreView.setText(R.string.all_content);
			} else {
				holder.contentExpandedView.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.VISIBLE);
				holder.moreView.setVisibility(View.GONE);
			}
			if (StringUtils.isEmpty(notice.getLinkUrl())) {
				holder.linkUrlLayout.setVisibility(View.GONE);
			} else {
				holder.linkUrlLayout.setVisibility(View.VISIBLE);
			}
			String formatDate = DateUtils.formatDateWithWeekday(notice
					.getCreateTime().longValue());
			holder.dayView.setText(formatDate);

			// The day header shows on the first row and wherever the formatted date differs from
			// the row above, so adjacent notices from the same day share one header.
			if (position > 0) {
				Notice lastNotice = notices.get(position - 1);
				String lastFormatDate = DateUtils.formatDateWithWeekday(
						lastNotice.getCreateTime().longValue());
				if (lastFormatDate.equals(formatDate)) {
					holder.dayView.setVisibility(View.GONE);
				} else {
					holder.dayView.setVisibility(View.VISIBLE);
				}
			} else {
				holder.dayView.setVisibility(View.VISIBLE);
			}

			holder.moreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			// The toggle is driven by the link's current text. When it reads all_content, the
			// plain view is shown and the text becomes content_hide; any other text brings back
			// the expanded view and all_content.
			holder.moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = holder.moreView.getText().toString();
					if (text.equals(activity.getString(R.string.all_content))) {
						holder.contentExpandedView.setVisibility(View.GONE);
						holder.contentView.setVisibility(View.VISIBLE);
						holder.moreView.setText(R.string.content_hide);
					} else {
						holder.contentExpandedView.setVisibility(View.VISIBLE);
						holder.contentView.setVisibility(View.GONE);
						holder.moreView.setText(R.string.all_content);
					}
				}
			});
			holder.moreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			PictureViewUtil.showPictureThumbs(activity,
					notice.getNoticeImagesList(),
					holder.localePictureGrid);

			bindAttachments(notice,holder);

			// 绑定“新”标签
			if(position > 0){
				// Marks the row where createTime drops to or below lastReadTime right after a
				// newer row, and needs both times non-null. With lastReadTime 100, rows created at
				// 150 then 90 mark the 90 row.
				Notice lastNotice = notices.get(position - 1);
				if(lastNotice.getCreateTime() != null
						&& lastNotice.getCreateTime() > lastReadTime
						&& notice.getCreateTime() != null
						&& notice.getCreateTime() <= lastReadTime){
					holder.newTipView.setVisibility(View.VISIBLE);
				} else{
					holder.newTipView.setVisibility(View.GONE);
				}
			}


			Reply reply;
			// Only the first reply is passed on, or null when there are none, along with the
			// participants and the reply count.
			if(notice.getReplies() != null && notice.getReplies().size() > 0){
				reply = notice.getReplies().get(0);
			}else {
				reply = null;
			}
			bindParticipants(activity, holder.replyListItemContainer, holder.replyView, holder.participantsView, holder.participant,
					holder.replyContent, holder.participantTitle, holder.replyTitle, notice.getParticipants(), notice.getReplyCount(), reply);


		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(activity, e);
		}

		return convertView;
	}

	/**
	 * A null or empty attachment list hides the whole section. Otherwise the grid is disabled and
	 * made non-clickable and non-focusable, and each bind sets a fresh AttachmentAdapter with
	 * openOnClick false, so its cells never download or open files.
	 */
	private void bindAttachments(Notice notice,NoticeViewHolder holder){
		List<Attachment> attachments = notice.getNoticeAttachmentList();
		if(attachments == null || attachments.size() == 0){
			holder.attachmentLayout.setVisibility(View.GONE);
		} else {
			//防止界面响应item点击事件;
			holder.attachmentGrid.setEnabled(false);
			holder.attachmentGrid.setClickable(false);
			holder.attachmentGrid.setFocusable(false);
			holder.attachmentGrid.setPressed(false);


			holder.attachmentLayout.setVisibility(View.VISIBLE);
			holder.attachmentGrid.setEnabled(false);
			AttachmentAdapter tmpAdapter = new AttachmentAdapter(notice.getAttachmentList(),activity);
			tmpAdapter.setOpenOnClick(false);
			holder.attachmentGrid.setAdapter(tmpAdapter);
		}
	}

	/**
	 * The reply and participant fields that getView assigns, such as replyView and participant,
	 * are declared in BaseViewHolder rather than here.
	 */
	class NoticeViewHolder extends BaseViewHolder {
		// 任务发送者
		RoundImageView avatarView;
		TextView senderView;
		// 日期戳
		TextView timeView;
		// 接收者姓名
		TextView receiversView;
		// 完成状态label
		TextView doneView;
		// 工作序号
		TextView workSequenceView;
		// 任务标题
		TextView titleView;
		// 任务内容
		TextView contentView;
		// 展开后的任务内容
		TextView contentExpandedView;
		// 图片列表容器
		NoScrollGridView localePictureGrid;
		// 图片区域容器
		RelativeLayout pictureLayout;
		// 附件区域容器
		RelativeLayout attachmentLayout;
		// 附件gridview
		NoScrollGridView attachmentGrid;
		// 分割线
		View divider;
		// "全文"按钮
		TextView moreView;
		//顶部的layout
		LinearLayout topLayout;
		//day view use to identify whether is the same day.
		TextView dayView;

		//新标签
		View newTipView;

		/**
		 * Shown only when the notice has a non-empty link URL.
		 */
		RelativeLayout linkUrlLayout;

	}


}
