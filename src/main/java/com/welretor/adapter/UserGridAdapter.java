/*
 * Shows a grid of users with a trailing "add" cell that exists only while the adapter is editable.
 * In that case getCount adds a slot at position users.size(), which getItemViewType marks as the
 * add cell. Tapping it registers a listener with MultiSelectUserActivity that replaces the list
 * through setUsers, then opens that activity with the current users and buildingId. Each user cell
 * shows the name and, when editable, a delete icon that tells OnUserRemovedListener, removes the
 * user and redraws.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.dao.User;
import com.welretor.callback.UserListListener;
import com.welretor.util.PageNavigator;

import java.util.ArrayList;
import java.util.List;

public class UserGridAdapter extends BaseAdapter {
	private final int VIEW_TYPE_COUNT = 2;
	private final int TYPE_ITEM = 0;
	private final int TYPE_ADD = 1;

	private Activity activity;
	private ArrayList<User> users;
	private OnUserRemovedListener listener;
	private boolean editable = true;
	/**
	 * Sent to the picker under building_id; stays null unless setBuildingId runs before the add
	 * cell is tapped.
	 */
	private String buildingId;

	public UserGridAdapter(Activity activity, ArrayList<User> users) {
		this.activity = activity;
		this.users = users;
	}

	public void setBuildingId(String id){
	    this.buildingId = id;
    }
	public void setUsers(ArrayList<User> users) {
		this.users = users;
		this.notifyDataSetChanged();
	}

	/**
	 * This changes getCount, but the grid sees the new count only after a redraw such as setUsers.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public void setOnRemoveListener(OnUserRemovedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// With 4 users this gives 5 cells when editable and 4 when not, so the add cell disappears
		// entirely.
		return editable ? users.size() + 1 : users.size();
	}

	@Override
	public Object getItem(int i) {
		return users.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The position equals the size only while editable, because otherwise getCount stops one
		// slot earlier.
		if (position == users.size()) {
			return TYPE_ADD;
		}

		return TYPE_ITEM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view;
		UserViewHolder holder;
		if (convertView == null) {
			holder = new UserViewHolder();
			if (type == TYPE_ADD) {
				view = LayoutInflater.from(activity).inflate(R.layout.grid_add_item, parent, false);
				holder.nameView = (TextView) view.findViewById(R.id.department_name);
				holder.topView = view.findViewById(R.id.top);
			} else {
				view = LayoutInflater.from(activity).inflate(R.layout.grid_department_item, parent, false);
				holder.nameView = (TextView) view.findViewById(R.id.department_name);
				holder.deleteView = (ImageView) view.findViewById(R.id.delete);
			}

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (UserViewHolder) view.getTag();
		}

		if (type == TYPE_ADD) {
			if (!editable) {
				holder.topView.setVisibility(View.GONE);
			} else {
				// Visibility is set in both branches because a recycled view may have been hidden
				// by an earlier bind.
				holder.topView.setVisibility(View.VISIBLE);
				holder.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent itemIntent = new Intent(activity, MultiSelectUserActivity.class);
						// The listener replaces this adapter's list with the picked users; the
						// cast requires the delivered list to be an ArrayList.
						MultiSelectUserActivity.addSelectionListener(new UserListListener() {
							@Override
							public void onUsersLoaded(List<User> users) {
								setUsers((ArrayList<User>) users);
							}
						});
						// The current users go under selected_users and the building id under
						// building_id.
						itemIntent.putExtra("selected_users", users);
						itemIntent.putExtra("building_id", buildingId);
						PageNavigator.startActivityForResultSlide(activity,itemIntent,2330);
					}
				});
			}
		} else {
			final User user = users.get(position);
			holder.nameView.setText(user.getUserName());
			if (!editable) {
				holder.deleteView.setVisibility(View.GONE);
			} else {
				// The icon is made visible again for recycled cells hidden while not editable.
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is read again at click time, so turning editing off stops
						// removals through handlers set earlier.
						if (editable) {
							if (listener != null) {
								listener.onUserRemoved(user);
							}
							// Removal is by object equality and happens after the listener has
							// been told.
							users.remove(user);
							notifyDataSetChanged();
						}
					}
				});
			}
		}

		return view;
	}

	public interface OnUserRemovedListener {
		void onUserRemoved(User user);
	}

	/**
	 * Only the views of one layout are filled: deleteView for user cells, topView for the add
	 * cell.
	 */
	class UserViewHolder {
		TextView nameView;
		ImageView deleteView;
		View topView;
	}
}
