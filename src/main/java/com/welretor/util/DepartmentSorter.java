package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.dao.Department;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts departments so that those matching the company code come first.
 */
public class DepartmentSorter {
    public static void sortDepartments(List<Department> departments) {
        Collections.sort(departments, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Department d1 = (Department) lhs;
                Department d2 = (Department) rhs;
                return compareOrganization(d1, d2);
            }

            public int compareOrganization(Department f1, Department f2) {
                try {
                    // This never returns 0 for two departments in the same organization, so the
                    // ordering is inconsistent and Collections.sort may throw
                    // IllegalArgumentException.
                    if (f1.getOrganizationNo() == f2.getOrganizationNo()){
                        if (f1.getOrganizationNo() == EwinApplication.getCompanyCode()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else if (f1.getOrganizationNo() == EwinApplication.getCompanyCode()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }
}
