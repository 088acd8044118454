/*
 * Turns a list of departments into a flat list of rows for a pinned-section list: one header row
 * (type 1) per department, followed by that department's members (type 0) while it is expanded or
 * expanding. groupStates holds each department's expand state; setGroupState changes one state and
 * rebuilds the rows, and getView then moves the transient expanding and collapsing states to their
 * settled values after playing the arrow animation once. Selection is only displayed here: rows
 * report clicks to the OnUserClickListener, and the check marks change only when setSelectedUsers
 * supplies a new list.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.Item;
import com.welretor.dao.Department;
import com.welretor.dao.User;
import com.welretor.util.UserUtils;
import com.welretor.view.PinnedSectionListView;
import com.welretor.view.RoundImageView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists departments as pinned section headers, each followed by its members
 * as selectable user rows when the section is expanded.
 * Item type 1 is a section header, item type 0 a user row.
 */

public class PinnedUserAdapter extends BaseListAdapter<Item>
        implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Flat row list regenerated by rebuildItems; the positions passed to getView, itemAt and
     * setItemAnim are indexes into it.
     */
    private List<Item> items = new ArrayList<>();
    private List<Department> departments;
    /**
     * Department ID to department, filled once in the constructor; rebuildItems and getView read
     * members and names from it.
     */
    private Map<Long, Department> departmentMap;
    // group state: 0 collapsed, 1 expanding, 2 collapsing, 3 collapsed after animation, 4 expanded
    private Map<Long, Integer> groupStates = new HashMap<>();
    private Activity activity;
    private OnUserClickListener listener;

    /**
     * Users drawn as checked; matched with contains, so the match relies on User equality.
     */
    private List<User> selectedUsers = new ArrayList<>();

    /**
     * Orders user names by Chinese-locale collation rules when a section's members are sorted.
     */
    Comparator collator = Collator.getInstance(Locale.CHINA);

    /**
     * Every department starts in state 0, so the first build holds header rows only.
     */
    public PinnedUserAdapter(Activity activity, List<Department> departments, OnUserClickListener listener) {
        this.activity = activity;
        this.departments = departments;
        this.listener = listener;
        departmentMap = new HashMap<>();
        for(Department department : departments) {
            groupStates.put(department.getDepartmentId(), 0);
            departmentMap.put(department.getDepartmentId(), department);
        }
        // items is still empty at this point, so nothing needs clearing.
        rebuildItems(groupStates, false);
    }

    /**
     * The list is kept by reference and the rows are redrawn at once.
     */
    public void setSelectedUsers(List<User> selectedUsers) {
        this.selectedUsers = selectedUsers;
        notifyDataSetChanged();
    }

    /**
     * departmentId should be one given to the constructor, since rebuildItems looks up every state
     * key in departmentMap and dereferences the result. Passing 1 or 2 starts an animated expand
     * or collapse that getView settles to 4 or 3 the next time that header is drawn.
     */
    public void setGroupState(long departmentId, int groupState) {
        groupStates.put(departmentId, groupState);
        rebuildItems(groupStates, true);
        notifyDataSetChanged();
    }

    /**
     * After the header has been drawn this reports the settled value, for example 4 rather than 1
     * after an expand.
     */
    public int getGroupState(long departmentId) {
        return groupStates.get(departmentId);
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    /**
     * Typed access to a row; getItem and getItemViewType both go through it.
     */
    public Item itemAt(int position) {
        return items.get(position);
    }


    /**
     * With clear false the new rows are appended after any existing ones, which gives a correct
     * list only when items is empty.
     */
    public void rebuildItems(Map<Long, Integer> states, boolean clear) {
        if(clear) {
            items.clear();
        }
        // 重建所有数据
        int sectionLoop = 0;
        int itemLoop = 0;
        // Sections follow the HashMap's iteration order, not the order of the department list.
        // Example: A (state 0, 3 members) iterated before B (state 4, 2 members) gives A's header
        // at 0, B's header at 1 and B's two members at 2 and 3.
        for (Map.Entry<Long, Integer> stateEntry : states.entrySet()) {
            // The header count is the full member total, set whether or not the section is
            // expanded.
            Item item = new Item(1, stateEntry.getKey(), departmentMap.get(stateEntry.getKey()).getMembers().size());
            item.sectionPosition = sectionLoop;
            item.listPosition = itemLoop++;
            item.anim = stateEntry.getValue();
            onSectionItemAdded(item, sectionLoop);
            items.add(item);


            // Members are listed only for expanding (1) and expanded (4); states 0, 2 and 3 show
            // the header alone.
            if(stateEntry.getValue() == 1 || stateEntry.getValue() == 4) {
                // Collections.sort reorders the department's own member list in place.
                List<User> members = departmentMap.get(stateEntry.getKey()).getMembers();
                //按用户名排序
                Collections.sort(members, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        User lhsUser = (User) lhs;
                        User rhsUser = (User) rhs;
                        return collator.compare(lhsUser.getUserName(), rhsUser.getUserName());
                    }


                });
                // Each member row records its section index and its index in items.
                for (int i = 0; i < members.size(); i++) {
                    Item subItem = new Item(0, members.get(i));
                    subItem.sectionPosition = sectionLoop;
                    subItem.listPosition = itemLoop++;
                    items.add(subItem);
                }
            }
            sectionLoop++;
        }
    }

    /**
     * listPosition is an index into items, as getView passes its own position.
     */
    private void setItemAnim(int listPosition, int anim) {
        items.get(listPosition).anim = anim;
    }

    /**
     * Drawing a header with anim 1 or 2 rewrites that state to 4 or 3 in both the row and
     * groupStates, so the rotation plays on that draw only and later rebuilds keep the settled
     * state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Item item = items.get(position);
        MailListViewHolder viewHolder;
        // A recycled view always matches this row's type because getViewTypeCount and
        // getItemViewType keep headers and member rows apart.
        if (convertView == null) {
            viewHolder = new MailListViewHolder();
            switch (item.type) {
                case 0:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_select_user_search_item, viewGroup, false);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                    viewHolder.headIconView = (RoundImageView) convertView.findViewById(R.id.head_icon);
                    viewHolder.rowView = (RelativeLayout) convertView.findViewById(R.id.rl);
                    viewHolder.checkView = (ImageView) convertView.findViewById(R.id.chock);
                    break;
                case 1:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_mail_list_group_item, viewGroup, false);
                    viewHolder.groupNameView = (TextView) convertView.findViewById(R.id.group_name);
                    viewHolder.countView = (TextView) convertView.findViewById(R.id.count);
                    viewHolder.triangleView = (ImageView) convertView.findViewById(R.id.triangle);
                    break;
            }
            // convertView stays null only when the type is neither 0 nor 1.
            if (convertView != null) {
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (MailListViewHolder) convertView.getTag();
        }
        if(item.type == 1) {
            Department section = departmentMap.get(item.departmentId);
            if(section != null) {
                // Outside the current company, a negative department ID shows the organization
                // name alone, otherwise organization and department joined by an underscore, such
                // as "Org" and "Sales" giving "Org_Sales"; inside it, only the department name is
                // shown.
                if(section.getOrganizationNo() != EwinApplication.getCompanyCode()) {
                    if(section.getDepartmentId() < 0) {
                        viewHolder.groupNameView.setText(section.getOrganizationName());
                    } else {
                        viewHolder.groupNameView.setText(section.getOrganizationName() + "_" + section.getDepartmentName());
                    }
                } else {
                    viewHolder.groupNameView.setText(section.getDepartmentName());
                }
            } else {
                viewHolder.groupNameView.setText(R.string.unknown_department);
            }

            viewHolder.countView.setText("" + item.count);
            // Expanding: starts from the right-pointing arrow and plays rotation_1 with fill-after
            // so the arrow keeps its end position.
            if(item.anim == 1) {
                viewHolder.triangleView.setImageResource(R.drawable.triangle_right);
                Animation rotate0 = AnimationUtils.loadAnimation(activity, R.anim.rotation_1);
                rotate0.setFillAfter(true);
                viewHolder.triangleView.setAnimation(rotate0);
                setItemAnim(position, 4);
                groupStates.put(item.departmentId, 4);
            } else if(item.anim == 2) {
                viewHolder.triangleView.setImageResource(R.drawable.triangle_dowm);
                Animation rotate0 = AnimationUtils.loadAnimation(activity, R.anim.rotation_2);
                rotate0.setFillAfter(true);
                viewHolder.triangleView.setAnimation(rotate0);
                setItemAnim(position, 3);
                groupStates.put(item.departmentId, 3);
            } else if(item.anim == 4) {
                viewHolder.triangleView.setImageResource(R.drawable.triangle_dowm);
                viewHolder.triangleView.setAnimation(null);
            } else if(item.anim == 3) {
                viewHolder.triangleView.setImageResource(R.drawable.triangle_right);
                viewHolder.triangleView.setAnimation(null);
            } else {
                viewHolder.triangleView.setImageResource(R.drawable.triangle_right);
            }
        } else {
            final User user = item.user;

            viewHolder.nameView.setText(user.getUserName());
            UserUtils.loadAvatar(activity, viewHolder.headIconView, user);

            if(null != user) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
                // The adapter never edits selectedUsers itself; a click only tells the listener
                // which way to toggle. A new click listener is set on each bind because the row
                // view may be recycled for another user.
                if(selectedUsers.contains(user)) {
                    viewHolder.checkView.setBackgroundResource(R.drawable.checkbox_select);
                    viewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(null != listener) {
                                listener.onUserDeselect(user);
                            }
                        }
                    });
                } else {
                    viewHolder.checkView.setBackgroundResource(R.drawable.checkbox_unselect);
                    viewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(null != listener) {
                                listener.onUserSelect(user);
                            }
                        }
                    });
                }
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
                viewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position).type;
    }


    /**
     * Holds the views of either layout; only the fields for the inflated row type are filled.
     */
    class MailListViewHolder {
        TextView groupNameView;
        TextView countView;
        TextView nameView;
        RoundImageView headIconView;
        RelativeLayout rowView;
        ImageView triangleView;
        ImageView checkView;
        View dividerView;
    }

    /**
     * Notifies that new section header item is added
     *
     * @param item added item
     */
    protected void onSectionItemAdded(Item item, int position) {
    }

    /**
     * Gets row clicks: onUserSelect for an unchecked user, onUserDeselect for a checked one.
     */
    public interface OnUserClickListener {
        void onUserSelect(User user);
        void onUserDeselect(User user);
    }

    /**
     * Header rows stay pinned at the top while their section scrolls under them.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    /**
     * IDs are row positions, so they change whenever the rows are rebuilt.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}
