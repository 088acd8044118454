/*
 * Feeds a grid of chosen users followed by one extra add tile. getCount reports one more than the
 * user list, getItemViewType marks the last position as the add type, and getView inflates a
 * separate layout for each type. Tapping a user's delete icon passes that user's position to the
 * registered OnDeleteListener; the adapter itself removes nothing.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.User;

import java.util.ArrayList;
import java.util.List;

public class SearchUserNameAdapter extends BaseListAdapter {
	/**
	 * Type 0 is a user tile and type 1 the trailing add tile; reporting two types lets the list
	 * hand a recycled view back only to a row of the same type, so each holder matches its layout.
	 */
	private static final int addItemType = 1, viewTypeCount = 2;
	private Context context;
	private List<User> users = new ArrayList<>();

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	public SearchUserNameAdapter(Context context) {
		this.context = context;
	}

	public SearchUserNameAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		// The extra slot is the add tile, so an empty user list still shows one tile.
		return users.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		return users.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	
	/*
	 * 返回条目分类列表的数量
	 */
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/*
	 * 返回某条目的分类类型
	 * 
	 * @see
	 * android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Position users.size() is the slot just past the last user; with 3 users the add tile
		// sits at position 3.
		if (position == users.size()) {
			return addItemType;
		} else {
			return 0; // itemViewType
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		UserViewHolder holder;
		int itemViewType = getItemViewType(position);
		if (view == null) {
			holder = new UserViewHolder();
			if (itemViewType == addItemType) {
				// The add tile's holder gets no delete button, so only type 0 rows may touch
				// holder.deleteButton.
				view = LayoutInflater.from(context).inflate(R.layout.grid_add_item, viewGroup, false);
				holder.nameText = (TextView) view.findViewById(R.id.department_name);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.grid_department_item, viewGroup, false);
				holder.nameText = (TextView) view.findViewById(R.id.department_name);
				holder.deleteButton = (ImageView) view.findViewById(R.id.delete);
			}
			view.setTag(holder);
		} else {
			holder = (UserViewHolder) view.getTag();
		}

		if (itemViewType == 0) {
			User user = users.get(position);
			// A null entry shows the unknown-user string instead of a name.
			holder.nameText.setText(user != null ? user.getUserName() : context.getResources().getString(
					R.string.unknown_user));
			// A new listener is bound on every call so that the captured position matches the row
			// this view now shows.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onDeleteListener != null) {
						onDeleteListener.onDelete(position);
					}
				}
			});
		}
		return view;
	}

	class UserViewHolder {
		TextView nameText;
		ImageView deleteButton;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	private OnDeleteListener onDeleteListener;

	public interface OnDeleteListener {

		void onDelete(int position);
	}

}
