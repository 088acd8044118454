/*
 * Keeps selected ids in one static list shared by all callers, duplicates allowed. removeId boxes
 * the id so only its first match is removed.
 */
package com.welretor.util;

import java.util.ArrayList;
import java.util.List;

public class SelectedIdTracker {
    private static List<Long> selectedIds = new ArrayList<>();

    public static void addId(long id) {
        selectedIds.add(id);
    }

    public static boolean containsId(long id) {
        return selectedIds.contains(id);
    }

    public static void removeId(long id) {
        selectedIds.remove(Long.valueOf(id));
    }
}
