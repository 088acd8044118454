/*
 * Sorts a department list in place so that departments whose organization number matches the
 * company code come before the rest.
 */
package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.dao.Department;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DepartmentSorter {
    public static void sortDepartments(List<Department> departments) {
        // Collections.sort is stable, so departments the comparator calls equal keep their
        // relative order, and only company departments move ahead.
        Collections.sort(departments, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Department d1 = (Department) lhs;
                Department d2 = (Department) rhs;
                return compareOrganization(d1, d2);
            }

            public int compareOrganization(Department f1, Department f2) {
                try {
                    // Departments in the same organization, or both outside the company
                    // organization, compare as equal.
                    if (f1.getOrganizationNo().equals(f2.getOrganizationNo())){
                        return 0;
                    } else if (f1.getOrganizationNo() == EwinApplication.getCompanyCode()) {
                        return -1;
                    } else if (f2.getOrganizationNo() == EwinApplication.getCompanyCode()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }
}
