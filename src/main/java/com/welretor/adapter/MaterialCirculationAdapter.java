/*
 * Renders the circulation history of materials as a timeline, one row per event. Each row shows
 * the author's avatar, a timestamp and a sentence built from the event type. Row 0 is treated as
 * the latest event and drawn in blue. Two connector lines per row are hidden at the ends of the
 * list so the timeline stops at its outer rows. Every row reports itself disabled, so the list
 * view treats none as clickable. setCirculations replaces the list and refreshes it.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import java.util.List;

/**
 * 耗材流转信息列表
 */
public class MaterialCirculationAdapter extends BaseListAdapter {

	private List<MaterialCirculationInfo> circulations;
	private Activity activity;

	public MaterialCirculationAdapter(List<MaterialCirculationInfo> circulations, Activity activity) {
		this.circulations = circulations;
		this.activity = activity;
	}

	public List<MaterialCirculationInfo> getCirculations() {
		return circulations;
	}

	public void setCirculations(List<MaterialCirculationInfo> circulations) {
		this.circulations = circulations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return circulations.size();
	}

	@Override
	public Object getItem(int position) {
		return circulations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialCirculationInfo info = circulations.get(position);
		MaterialCirculationViewHolder viewHolder;
		View v = null;
		// Inflation and view lookups happen only without a recycled row; the holder is stored in
		// the tag and read back for both cases.
		if (convertView == null) {
			viewHolder = new MaterialCirculationViewHolder();
			v = LayoutInflater.from(activity).inflate(R.layout.list_circulation_info_item, parent, false);
			viewHolder.headIconView = (RoundImageView) v.findViewById(R.id.head_icon);
			viewHolder.contentView = (TextView) v.findViewById(R.id.content);
			viewHolder.timeView = (TextView) v.findViewById(R.id.time);
			viewHolder.line1View = v.findViewById(R.id.line1);
			viewHolder.line2View = v.findViewById(R.id.line2);
			v.setTag(viewHolder);
		} else {
			v = convertView;
		}
		viewHolder = (MaterialCirculationViewHolder) v.getTag();
		// 当前位置为0，是最新动向
		// 当只有1条记录时，两个竖线全隐藏
		if (circulations.size() == 1) {
			viewHolder.line1View.setVisibility(View.INVISIBLE);
			viewHolder.line2View.setVisibility(View.INVISIBLE);
		} else {
			// With two or more events, row 0 hides line1, the last row hides line2 and middle rows
			// show both. With 3 events that gives line2 only, then both, then line1 only.
			if (position == 0) {
				viewHolder.line1View.setVisibility(View.INVISIBLE);
				viewHolder.line2View.setVisibility(View.VISIBLE);
			} else if (position == circulations.size() - 1) {
				viewHolder.line1View.setVisibility(View.VISIBLE);
				viewHolder.line2View.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.line1View.setVisibility(View.VISIBLE);
				viewHolder.line2View.setVisibility(View.VISIBLE);
			}
		}
		// Either lookup may find no user; the avatar loader gets the author as is, and
		// bindCirculationText swaps a null or nameless user for the unknown-user text.
		User author = UserManager.getInstance().findUser(info.getAuthorId());
		User recipient = UserManager.getInstance().findUser(info.getRecipientId());
		UserUtils.loadAvatar(activity, viewHolder.headIconView, author);
		// The pattern puts hour and minute before the year, month and day.
		viewHolder.timeView.setText(DateUtils.formatDate("HH:mm yyyy/MM/dd", info.getCreateTime()));
		// 事件最新状态高亮显示
		if (position == 0) {
			viewHolder.contentView.setTextColor(activity.getResources().getColor(R.color.blue));
			viewHolder.timeView.setTextColor(activity.getResources().getColor(R.color.blue));
		} else {
			// Rows other than 0 get the normal color back because a recycled view may have been
			// drawn as row 0.
			viewHolder.contentView.setTextColor(activity.getResources().getColor(R.color.content_text));
			viewHolder.timeView.setTextColor(activity.getResources().getColor(R.color.content_text));
		}
		bindCirculationText(viewHolder, info, author, recipient);
		return v;
	}

	/**
	 * Builds one sentence from the author name plus an action string chosen by event type. Types 2
	 * and 4 add the recipient name; types 8 and 9 add a comma, a note label and the note, with an
	 * empty note shown as the none text. A type outside 1 to 9 leaves only the author name.
	 * Example: type 2 yields the author name, the transfer-out string, then the recipient name.
	 */
	private void bindCirculationText(MaterialCirculationViewHolder viewHolder, MaterialCirculationInfo info, User author, User recipient) {
		StringBuilder builder = new StringBuilder();
		String authorName = (author == null || StringUtils.isEmpty(author.getUserName())) ? activity.getString(R.string.unknown_user) : author
				.getUserName();
		String recipientName = (recipient == null || StringUtils.isEmpty(recipient.getUserName())) ? activity.getString(R.string.unknown_user)
				: recipient.getUserName();
		builder.append(authorName);
		switch (info.getType()) {
		case 1:
			// 创建申请单
			builder.append(activity.getString(R.string.create_material_apply1));
			break;
		case 2:
			// XX向接收人XX转出耗材
			builder.append(activity.getString(R.string.create_material_stock_out_to_user));
			builder.append(recipientName);
			break;
		case 3:
			// 确认消耗
			builder.append(activity.getString(R.string.confirm_consume));
			break;
		case 4:
			// XX向接收人XX退回耗材
			builder.append(activity.getString(R.string.create_material_return_to_user));
			builder.append(recipientName);
			break;
		case 5:
			// 确认退货
			builder.append(activity.getString(R.string.confirm_return));
			break;
		case 6:
			// 取消申请
			builder.append(activity.getString(R.string.cancel_apply));
			break;
		case 7:
			// 驳回申请
			builder.append(activity.getString(R.string.reject_apply));
			break;
		case 8:
			// 拒绝消耗耗材
			builder.append(activity.getString(R.string.reject_consume));
			builder.append(",");
			builder.append(activity.getString(R.string.note1));
			builder.append(StringUtils.isEmpty(info.getNote()) ? activity.getString(R.string.none) : info.getNote());
			break;
		case 9:
			// 拒绝退货耗材
			builder.append(activity.getString(R.string.reject_give_back));
			builder.append(",");
			builder.append(activity.getString(R.string.note1));
			builder.append(StringUtils.isEmpty(info.getNote()) ? activity.getString(R.string.none) : info.getNote());
			break;

		default:
			break;
		}
		viewHolder.contentView.setText(builder.toString());
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reporting that not all items are enabled, with isEnabled false for each position, lets
		// the list view skip clicks and selection on every row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * line1View and line2View are the timeline connectors that getView toggles by position.
	 */
	class MaterialCirculationViewHolder {
		RoundImageView headIconView;
		TextView contentView;
		TextView timeView;
		View line1View;
		View line2View;
	}
}
