/*
 * Builds a flat list of department header rows, each optionally followed by that department's
 * members sorted by name, and binds them to pinned-section list rows. A map from department id to
 * a state value, shared with the caller, decides which departments list their members: states 1
 * and 4 do, and other states do not. Changing a state through setDepartmentState rebuilds every
 * row and rebinds. Binding a header in state 1 or 2 plays an arrow rotation once and rewrites the
 * state to 4 or 3, so later binds draw the arrow still. Member rows have message and call buttons
 * that ask for confirmation before starting the messaging or dialer activity.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.Item;
import com.welretor.dao.Department;
import com.welretor.dao.DepartmentRel;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.PinnedSectionListView;
import com.welretor.view.RoundImageView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DepartmentMemberAdapter extends BaseListAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Activity activity;
    /**
     * Rows in display order. Header rows have type 1 and member rows have type 0.
     */
    private List<Item> items = new ArrayList();
    /**
     * Department id to state value. The constructor replaces this with the caller's map, so any
     * change made here is seen through the caller's reference too.
     */
    private Map<Long, Integer> expandStates = new HashMap();
    /**
     * Compares strings by Chinese-locale collation rules; used only to sort member names.
     */
    Comparator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    /**
     * items is still empty at this point, so rebuildItems is called without clearing.
     */
    public DepartmentMemberAdapter(Activity activity, Map<Long, Integer> map) {
        this.activity = activity;
        this.expandStates = map;
        rebuildItems(map, false);
    }

    /**
     * Changes the state stored on the row at this adapter position only; expandStates is updated
     * separately by the caller.
     */
    private void setItemAnim(int listPosition, int anim) {
        this.items.get(listPosition).anim = anim;
    }

    /**
     * Stores the new state and rebuilds with clearing, so the rows of every department are
     * recomputed from the manager, not only the changed one.
     */
    public void setDepartmentState(long departmentId, int state) {
        this.expandStates.put(departmentId, state);
        rebuildItems(this.expandStates, true);
        notifyDataSetChanged();

    }

    /**
     * The id must be a key in the map, because a missing entry unboxes null and throws
     * NullPointerException.
     */
    public int getDepartmentState(long departmentId) {
        return this.expandStates.get(departmentId);
    }

    //返回列表数据
    public List<Item> getItems() {
        // Returns the live list, not a copy, so changing it changes what the adapter shows.
        return this.items;
    }

    //BaseAdapter的方法，获取其中Item的个数
    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public Item getItemAt(int i) {
        return this.items.get(i);
    }

    /**
     * Appends one header row per map entry, in the map's iteration order. When clear is false
     * nothing is cleared, so only the constructor should call it that way. sectionPosition counts
     * departments and listPosition counts rows. For example, with two departments where the first
     * is expanded with 3 members, the second header gets listPosition 4 and sectionPosition 1.
     */
    public void rebuildItems(Map<Long, Integer> map, boolean clear) {
        int rowIndex = 0;
        if (clear) {
            this.items.clear();
        }
        int sectionIndex = 0;
        for (Map.Entry<Long, Integer> next : map.entrySet()) {
            // The header's count comes from countDepartmentUsers, not from the number of member
            // rows added below.
            Item item = new Item(1, next.getKey().longValue(), UserManager.getInstance().countDepartmentUsers(next.getKey()));
            Department department = UserManager.getInstance().findDepartment(next.getKey());
            // An unknown department gets organization number 0.
            item.organizationNo = department != null ? department.getOrganizationNo() : 0;
            item.sectionPosition = sectionIndex;
            // nextRowIndex is the position right after this header, and member rows take positions
            // from there on.
            int nextRowIndex = rowIndex + 1;
            item.listPosition = rowIndex;
            item.anim = next.getValue().intValue();
            this.items.add(item);
            // Only states 1 and 4 add member rows. For any other state the header stands alone and
            // the next header takes the very next position.
            if (next.getValue().intValue() == 1 || next.getValue().intValue() == 4) {
                List members = new ArrayList();
                Iterator<DepartmentRel> it = UserManager.getInstance().getDepartmentRels(next.getKey()).iterator();
                while (it.hasNext()) {
                    // Relations whose user is not found are skipped, so the member rows can be
                    // fewer than the relations.
                    User user = UserManager.getInstance().findUser(it.next().getUniqueId());
                    if (user != null) {
                        members.add(user);
                    }
                }
                // Sorts by user name with the locale collator, so the order follows collation
                // rules rather than raw character codes.
                Collections.sort(members, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByUserName((User) lhs, (User) rhs);
                    }

                    // Compares the two names with the collator; equal names give 0.
                    public int compareByUserName(User user, User user2) {
                        String[] strArr = {user.getUserName(), user2.getUserName()};
                        return DepartmentMemberAdapter.this.collator.compare(strArr[0], strArr[1]);
                    }
                });
                int memberIndex = 0;
                while (memberIndex < members.size()) {
                    Item memberItem = new Item(0, (User) members.get(memberIndex));
                    memberItem.sectionPosition = sectionIndex;
                    memberItem.listPosition = nextRowIndex;
                    this.items.add(memberItem);
                    memberIndex++;
                    nextRowIndex++;
                }
                rowIndex = nextRowIndex;
            } else {
                rowIndex = nextRowIndex;
            }
            sectionIndex++;
        }
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        final Item item = this.items.get(index);
        DepartmentMemberHolder holder;
        // getViewTypeCount is 2 and getItemViewType returns item.type, so a recycled view comes
        // from a row of the same type and its holder has the matching fields filled.
        if (convertView == null) {
            holder = new DepartmentMemberHolder();
            if (item.type == 0) {
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_mail_list_child_item, parent, false);
                holder.memberNameText = (TextView) convertView.findViewById(R.id.name);
                holder.headIcon = (RoundImageView) convertView.findViewById(R.id.head_icon);
                holder.messageButton = (ImageButton) convertView.findViewById(R.id.message);
                holder.phoneButton = (ImageButton) convertView.findViewById(R.id.phone);
            } else {
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_mail_list_group_item, parent, false);
                holder.groupNameText = (TextView) convertView.findViewById(R.id.group_name);
                holder.countText = (TextView) convertView.findViewById(R.id.count);
                holder.triangleIcon = (ImageView) convertView.findViewById(R.id.triangle);
            }
            convertView.setTag(holder);
        } else {
            holder = (DepartmentMemberHolder) convertView.getTag();
        }
        if (item.type == 1) {
            Department department = UserManager.getInstance().findDepartment(Long.valueOf(item.departmentId));

            // Headers for departments outside the current company get the organization name as a
            // prefix. Only the displayed text is changed, not the Department object.
            String departmentName = department == null ? "" : department.getDepartmentName();
            if (department != null && department.getOrganizationNo() != EwinApplication.getCompanyCode())
            {
                departmentName = department.getOrganizationName() + "-" + department.getDepartmentName();
            }
            holder.groupNameText.setText(departmentName);
            // The count is turned into a string first, since setText with an int would look it up
            // as a string resource id.
            holder.countText.setText("" + item.count);

            // State 1 plays the rotation once and is then stored as 4, both on the row and in the
            // map, so the next bind draws the down arrow without animating.
            if (item.anim == 1) {
                holder.triangleIcon.setImageResource(R.drawable.triangle_right);
                Animation expandAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.rotation_1);
                expandAnimation.setFillAfter(true);
                holder.triangleIcon.setAnimation(expandAnimation);
                setItemAnim(index, 4);
                this.expandStates.put(Long.valueOf(item.departmentId), 4);
            } else if (item.anim == 2) {
                holder.triangleIcon.setImageResource(R.drawable.triangle_dowm);
                Animation collapseAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.rotation_2);
                collapseAnimation.setFillAfter(true);
                holder.triangleIcon.setAnimation(collapseAnimation);
                setItemAnim(index, 3);
                this.expandStates.put(Long.valueOf(item.departmentId), 3);
            } else if (item.anim == 4) {
                holder.triangleIcon.setImageResource(R.drawable.triangle_dowm);
                holder.triangleIcon.setAnimation(null);
            } else if (item.anim == 3) {
                holder.triangleIcon.setImageResource(R.drawable.triangle_right);
                holder.triangleIcon.setAnimation(null);
            } else {
                holder.triangleIcon.setImageResource(R.drawable.triangle_right);
            }
        } else {
            // Member rows are built in rebuildItems only from users that were found, so user is
            // set here.
            final User user = item.user;
            holder.memberNameText.setText(user.getUserName());
            UserUtils.loadAvatar(this.activity, holder.headIcon, user);
            // Listeners are set again on every bind, so a recycled row acts on the user it now
            // shows, captured through the final local.
            holder.messageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // With a blank mobile number a toast is shown and no dialog opens; the call
                    // button below does the same.
                    if (StringUtils.isBlank(user.getMobile())) {
                        ToastHelper.showResourceToastDefault(DepartmentMemberAdapter.this.activity, R.string.not_found_phone_no);
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(DepartmentMemberAdapter.this.activity, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                        public void onConfirm(Object obj) {
                            // Opens the messaging app addressed to the number, only after the user
                            // confirms.
                            Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + user.getMobile()));
                            DepartmentMemberAdapter.this.activity.startActivity(intent);
                        }

                        public void onCancel() {
                        }
                    });
                    confirmDialog.setTitle(R.string.dialog_tip_title);
                    // The format string receives the user name first and the number second.
                    confirmDialog.setMessage(String.format(DepartmentMemberAdapter.this.activity.getString(R.string.send_a_message), new Object[]{user.getUserName(), user.getMobile()}));
                    confirmDialog.show();
                }
            });
            holder.phoneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (StringUtils.isBlank(user.getMobile())) {
                        ToastHelper.showResourceToastDefault(DepartmentMemberAdapter.this.activity, R.string.not_found_phone_no);
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(DepartmentMemberAdapter.this.activity, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                        public void onConfirm(Object obj) {
                            // Opens the dialer with the number filled in; the call itself is left
                            // to the dialer screen.
                            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + user.getMobile()));
                            intent.setFlags(268435456);
                            DepartmentMemberAdapter.this.activity.startActivity(intent);
                        }

                        public void onCancel() {
                        }
                    });
                    confirmDialog.setTitle(R.string.dialog_tip_title);
                    confirmDialog.setMessage(String.format(DepartmentMemberAdapter.this.activity.getString(R.string.making_a_call), new Object[]{user.getUserName(), user.getMobile()}));
                    confirmDialog.show();
                }
            });
        }
        return convertView;
    }

    /**
     * Two layouts: member rows (type 0) and headers (type 1).
     */
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int index) {
        return getItemAt(index).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows stay pinned at the top while their section scrolls.
        return viewType == 1;
    }

    /**
     * Ids are plain positions, so they shift whenever the rows are rebuilt.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    class DepartmentMemberHolder {
        TextView groupNameText;
        TextView countText;
        ImageView triangleIcon;
        TextView memberNameText;
        RoundImageView headIcon;
        ImageButton messageButton;
        ImageButton phoneButton;
    }
}
