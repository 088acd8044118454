/*
 * Type-code-only event with one code for refreshing the upkeep mission count.
 */
package com.welretor.event;

public class UpkeepEvent extends Event {

    /*
     *刷新保养任务数量
     */
    public static final int RefreshMissionCount = 110;

    public UpkeepEvent(int i) {
        super(i);
    }
}
