/*
 * Shows a grid of departments followed by one trailing "add" cell. getCount reports one slot more
 * than the list size, and getItemViewType marks the position equal to the size as the add cell, so
 * getView inflates and recycles two layouts, each keeping its views in a DepartmentViewHolder
 * stored as the view tag. Tapping the add cell opens SelectDepartmentActivity for a result and
 * passes it the current list. Tapping a delete icon first tells the optional removal listener,
 * then removes the department from the list and redraws. The list is stored by reference, so the
 * caller sees the same removals.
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
import com.welretor.activity.common.SelectDepartmentActivity;
import com.welretor.dao.Department;
import com.welretor.util.PageNavigator;

import java.util.ArrayList;

public class DepartmentGridAdapter extends BaseAdapter {
	/**
	 * Two view types make the grid recycle add cells and department cells separately, so each
	 * recycled view comes back with a holder built for its own layout.
	 */
	private final int VIEW_TYPE_COUNT = 2;
	private final int TYPE_ITEM = 0;
	private final int TYPE_ADD = 1;

	private Activity activity;
	private ArrayList<Department> departments;
	private OnDepartmentRemovedListener listener;
	/**
	 * setEditable only sets this flag and does not redraw, so a change shows at the next getView.
	 */
	private boolean editable = true;

	public DepartmentGridAdapter(Activity activity, ArrayList<Department> departments) {
		this.activity = activity;
		this.departments = departments;
	}

	/**
	 * Swaps the list reference and redraws; later removals act on this new list.
	 */
	public void setDepartments(ArrayList<Department> departments) {
		this.departments = departments;
		this.notifyDataSetChanged();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public ArrayList<Department> getDepartments() {
		return departments;
	}

	public void setOnRemoveListener(OnDepartmentRemovedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The extra slot is the add cell, so an empty list still shows one cell.
		return departments.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		return departments.get(i);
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
		// With 3 departments, positions 0 to 2 are department cells and position 3 is the add
		// cell.
		if (position == departments.size()) {
			return TYPE_ADD;
		}

		return TYPE_ITEM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view;
		DepartmentViewHolder holder;
		if (convertView == null) {
			holder = new DepartmentViewHolder();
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
			holder = (DepartmentViewHolder) view.getTag();
		}

		if (type == TYPE_ADD) {
			if (!editable) {
				holder.topView.setVisibility(View.GONE);
			} else {
				// The handler is attached to the add cell's name text, and the list goes out under
				// the key selected_apartment.
				holder.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent itemIntent = new Intent(activity, SelectDepartmentActivity.class);
						itemIntent.putExtra("selected_apartment", departments);
						PageNavigator.startActivityForResultSlide(activity,itemIntent,2330);
					}
				});
			}
		} else {
			// The department is captured here, so the delete handler removes the object this cell
			// showed, not whatever sits at this position later.
			final Department department = departments.get(position);
			holder.nameView.setText(department.getDepartmentName());
			if (!editable) {
				holder.deleteView.setVisibility(View.GONE);
			} else {
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is read again at click time, so turning editing off stops
						// removals even through handlers set earlier.
						if (editable) {
							if (listener != null) {
								listener.onDepartmentRemoved(department);
							}
							// Removal is by object equality, not by index, and happens after the
							// listener has been told.
							departments.remove(department);
							notifyDataSetChanged();
						}
					}
				});
			}
		}

		return view;
	}

	public interface OnDepartmentRemovedListener {
		void onDepartmentRemoved(Department department);
	}

	/**
	 * Only the views of one layout are filled: deleteView for department cells, topView for the
	 * add cell.
	 */
	class DepartmentViewHolder {
		TextView nameView;
		ImageView deleteView;
		View topView;
	}
}
