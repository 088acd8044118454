/*
 * Sums the unread counts reported by nine module helpers into one total. The notice term comes
 * from NoticeStatus.getNoticeUnreadCount(), which reads 0 when no count is stored, so that module
 * then adds nothing.
 */
package com.welretor.util;

/**
 * 首页快捷统计的计算
 */
public class StatisticsAggregator {
    /**
     * 计算未读消息之和
     *
     * @return 返回所有模块未读数之和
     */
    public static int getTotalCount() {
        int count = InspectionUnreadCounter.getUnreadCount() +
                KeepWatchCounter.getUnreadCount() +
                NoticeStatus.getNoticeUnreadCount() +
                WorkTaskUtils.getUnreadCount() +
                DetectionUnreadStore.getUnreadCount() +
                UpkeepPrefs.getUnreadCount() +
                RepairMalfunctionCounter.getUnreadCount() +
                ReportMalfunctionCounter.getUnreadCount() +
                MaterialPrefs.getUnreadCount();
        return count;
    }
}
