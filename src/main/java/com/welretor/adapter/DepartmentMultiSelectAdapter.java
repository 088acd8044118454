/*
 * Backs a multi-select list of departments with one checkbox per row, keeping the chosen
 * departments in a list and reporting each change to an optional DepartmentSelectionListener.
 * Checkbox changes in getView go through selectDepartment and deselectDepartment, which update the
 * list before calling the listener. Neither these methods nor setSelectedDepartments redraw the
 * list, so a change made from code shows only on the next redraw.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Department;

import java.util.ArrayList;
import java.util.List;

public class DepartmentMultiSelectAdapter extends BaseListAdapter<Department> {
    private Context context;
    private List<Department> departments;
    /**
     * This list is held by reference, so selecting and deselecting change the very list passed to
     * setSelectedDepartments.
     */
    private List<Department> selectedDepartments;
    private DepartmentSelectionListener listener;

    public interface DepartmentSelectionListener {
        void onDepartmentSelected(Department department);
        void onDepartmentDeselected(Department department);
    }

    public DepartmentMultiSelectAdapter(List<Department> departments, Context context){
        super(departments);
        this.context = context;
        this.departments = departments;
        // It starts empty, so no row is checked until a department is selected.
        selectedDepartments = new ArrayList<Department>();
    }

    public void setSelectedDepartments(ArrayList<Department> selectedDepartments) {
        this.selectedDepartments = selectedDepartments;
    }

    /**
     * Adds without checking for an existing entry; the checkbox path reaches this only when the
     * department isn't selected yet.
     */
    public void selectDepartment(Department department){
        selectedDepartments.add(department);

        if (listener != null){
            listener.onDepartmentSelected(department);
        }
    }

    /**
     * List.remove drops only the first matching entry, found with Department.equals.
     */
    public void deselectDepartment(Department department){
        selectedDepartments.remove(department);

        if (listener != null){
            listener.onDepartmentDeselected(department);
        }
    }

    public void setListener(DepartmentSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position,View convertView, ViewGroup parent) {
        Department department = departments.get(position);
        DepartmentViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_department_item, parent, false);
            holder = new DepartmentViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.department_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.topView = convertView.findViewById(R.id.top);

            convertView.setTag(holder);
        }else{
            holder = (DepartmentViewHolder) convertView.getTag();
        }

        // Set before setChecked below; restoring a recycled row's state fires this listener, which
        // ignores a state that already matches the selection.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Captures this binding's position. The listener is replaced each time the row is
            // bound, so it refers to the department the row currently shows.
            private int index = position;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Department department = departments.get(index);
                if (isChecked == selectedDepartments.contains(department)){
                    return;
                }
                if (isChecked){
                    selectDepartment(department);
                }else{
                    deselectDepartment(department);
                }
            }
        });

        holder.nameView.setText(department.getDepartmentName());

        // Matches with Department.equals, the same test the listener uses to skip unchanged
        // states.
        if (selectedDepartments.contains(department)){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    class DepartmentViewHolder{
        TextView nameView;
        CheckBox checkBox;
        View topView;
    }
}
