/*
 * Turns user actions and changed data into two side effects: analytics events sent through
 * MobclickAgent, and posts on the default EventBus that ask one detail screen to reload. The log
 * methods only build an event id by appending the relation type to a fixed prefix. The post
 * methods map a relation type to one event class and an int code that its subscribers tell apart,
 * and a type without a case posts nothing. postObserverRemoved and postMissionEvent fall back on
 * postObserverRefresh, so that one table decides the participant refresh for all three.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.dao.Reply;
import com.welretor.event.AttendanceRecordDetailEvent;
import com.welretor.event.CheckRecordReplyDetailEvent;
import com.welretor.event.InspectionMissionDetailEvent;
import com.welretor.event.KeepWatchMissionDetailEvent;
import com.welretor.event.MaintenanceMissionDetailEvent;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.NoticeReplyEvent;
import com.welretor.event.WorkTaskReplyEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * Analytics events of the reply and observer actions, and the EventBus messages that make a detail
 * screen reload its replies or participants. The relation type picks the screen: 1 notice, 2 work
 * task, 6 check record, 7 malfunction, 8 maintenance mission, 9 inspection mission, 10 keep-watch
 * mission, 13 attendance, 14 material bill.
 */
public class EventReporter {

    /**
     * The id is the prefix plus the type in decimal, so sharing a work task logs "Share_2".
     */
    public static void logShareEvent(Context context, int relationType) {
        MobclickAgent.onEvent(context, "Share_" + relationType);
    }

    public static void logReplyEvent(Context context, Reply reply) {
        // The type comes from the reply itself, so reply must not be null; a reply on a check
        // record logs "Reply_6".
        MobclickAgent.onEvent(context, "Reply_" + reply.getRelationType());
    }

    public static void logAddObserverEvent(Context context, int relationType) {
        MobclickAgent.onEvent(context, "AddObserver_" + relationType);
    }

    public static void logDeleteObserverEvent(Context context, int relationType) {
        MobclickAgent.onEvent(context, "DeleteObserver_" + relationType);
    }

    /**
     * Asks the screen of the relation type to reload its replies.
     */
    public static void postReplyRefresh(int relationType) {
        // Stays null for type 14 and for every type outside the cases, and the null check below
        // then posts nothing at all.
        Object event = null;
        switch (relationType) {
            case 1:
                event = new NoticeReplyEvent(9121);
                break;
            case 2:
                event = new WorkTaskReplyEvent(9121);
                break;
            case 6:
                event = new CheckRecordReplyDetailEvent(9121);
                break;
            case 7:
                // The malfunction event takes a code and a second argument, which is passed as
                // null here.
                event = new MalfunctionProcessEvent(14, null);
                break;
            case 8:
                event = new MaintenanceMissionDetailEvent(4568);
                break;
            case 9:
                event = new InspectionMissionDetailEvent(13);
                break;
            case 10:
                event = new KeepWatchMissionDetailEvent(13);
                break;
            case 13:
                event = new AttendanceRecordDetailEvent(111);
                break;
            default:
                break;
        }
        // EventBus delivers to the subscribers registered for this event class, by default on the
        // posting thread unless a subscriber declares another thread mode.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Asks the screen of the relation type to reload its participants.
     */
    public static void postObserverRefresh(int relationType) {
        // Only types 8, 9, 10, 13 and 14 get an event; notices, work tasks, check records and
        // malfunctions fall to default and post nothing.
        Object event = null;
        switch (relationType) {
            case 8:
                event = new MaintenanceMissionDetailEvent(4570);
                break;
            case 9:
                event = new InspectionMissionDetailEvent(4565);
                break;
            case 10:
                event = new KeepWatchMissionDetailEvent(4565);
                break;
            case 13:
                event = new AttendanceRecordDetailEvent(112);
                break;
            case 14:
                event = new MaterialDetailEvent(16);
                break;
            default:
                break;
        }
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * After an observer was removed: the mission screens close themselves when it was the current
     * user; the others reload their participants.
     */
    public static void postObserverRemoved(int relationType, long userId) {
        // The mission types pass the removed user's id along with a code of their own, distinct
        // from the codes postObserverRefresh uses for the same types (type 9 gets 4570 here but
        // 4565 there). Every other type takes postObserverRefresh, so removing an observer from a
        // notice posts nothing.
        switch (relationType) {
            case 8:
                EventBus.getDefault().post(new MaintenanceMissionDetailEvent(4573, userId));
                break;
            case 9:
                EventBus.getDefault().post(new InspectionMissionDetailEvent(4570, userId));
                break;
            case 10:
                EventBus.getDefault().post(new KeepWatchMissionDetailEvent(4569, userId));
                break;
            default:
                postObserverRefresh(relationType);
                break;
        }
    }

    /**
     * The current user became an observer of the mission by replying; its screen reloads the
     * participants.
     */
    public static void postMissionEvent(int relationType) {
        // Uses the same table as postObserverRefresh, so for types 1, 2, 6 and 7 nothing is
        // posted.
        postObserverRefresh(relationType);
    }
}
