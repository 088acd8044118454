package com.welretor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.notice.NoticesActivity;
import com.welretor.activity.remind.RepliesActivity;
import com.welretor.activity.worktask.WorkTasksActivity;
import com.welretor.callback.NoticeListener;
import com.welretor.callback.WorkTaskListener;
import com.welretor.dao.Notice;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.dao.WorkTask;
import com.welretor.event.AssignMalfunctionReportEvent;
import com.welretor.event.DetectionFragmentEvent;
import com.welretor.event.IndexEvent;
import com.welretor.event.InspectionMissionDetailEvent;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.event.KeepWatchMissionDetailEvent;
import com.welretor.event.KeepWatchMissionsFragmentEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.NoticeListEvent;
import com.welretor.event.UpkeepFragmentEvent;
import com.welretor.event.WorkTaskListEvent;
import com.welretor.manager.NoticeManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.manager.WorkTaskManager;
import com.welretor.parser.ReplyParser;
import com.welretor.util.NoticeStatus;
import com.welretor.util.RecordTypeUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.WorkNoticeApi;
import com.welretor.util.WorkTaskUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    private static final long QUERY_INTERVAL_MS = (long) (1 * 60 * 1000);


    public static void notifyNotice(Context context, JSONObject object, String title, String text) {

        try {

            long id = object.getLong("id");
            //被自己点击过了，那就不要显示了
            if (NoticeManager.getInstance().findNotice(id) != null) {
                return;
            }
            NoticeStatus.setNoticeUnreadCount(NoticeStatus.getNoticeUnreadCount() + 1);

            Notification notification = NotificationHelper.buildNotification(text, title, context, NoticesActivity.class, null);

            NotificationManager manager = EwinApplication.getInstance().getNotificationManager();
            manager.notify(110, notification);

            //更新首页的数字
            EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void notifyWorkTask(Context context, JSONObject object, String title, String text) {

        try {

            long id = object.getLong("id");
            //被自己点击过了，那就不要显示了

            if (WorkTaskManager.getInstance().getWorkTask(id) != null) {
                return;

            }

            WorkTaskUtils.setUnreadCount(WorkTaskUtils.getUnreadCount() + 1);

            //更新首页的数字
            Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
            EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));

            Notification notification = NotificationHelper.buildNotification(text, title, context, WorkTasksActivity.class, null);

            NotificationManager manager = EwinApplication.getInstance().getNotificationManager();
            manager.notify(110, notification);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onNoticeRead(final JSONObject jsonObject) {
        try {
            long id = jsonObject.getLong("id");


            Notice notice = NoticeManager.getInstance().findNotice(id);

            if (notice != null) {

                EventBus.getDefault().post(new NoticeListEvent(9118, notice));
            }
            NoticeManager.getInstance().deleteNotice(id);
            int count = NoticeStatus.getNoticeUnreadCount();
            if (count > 0) {
                count--;
                NoticeStatus.setNoticeUnreadCount(count);
            }
            //更新首页的数字
            Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
            EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onWorkTaskRead(final JSONObject jsonObject) {
        try {
            long id = jsonObject.getLong("id");


            WorkTask workTask = WorkTaskManager.getInstance().getWorkTask(id);

            EventBus.getDefault().post(new WorkTaskListEvent(9118, workTask));

            WorkTaskManager.getInstance().deleteWorkTask(id);

            int count = WorkTaskUtils.getUnreadCount();
            if (count > 0) {
                count--;
                WorkTaskUtils.setUnreadCount(count);
            }
            //更新首页的数字
            Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
            EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //检查自己是否有新的通知
    //被消息触发拉取，触发间隔不能小于一分钟
    //检查是否有未读数字
    public static void queryNotice(JSONObject jsonObject, Context context) {
        long lastQueryTime = SharedPreferencesUtil.getLong(context, "query_notice", EwinApplication.getAccountCompanyKey());
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastQueryTime < QUERY_INTERVAL_MS) {
            //距上次拉取不足一分钟
            return;
        }
        SharedPreferencesUtil.putLong(context, "query_notice", currentTime, EwinApplication.getAccountCompanyKey());
        try {
            final long id = jsonObject.getLong("id");


            //查询最新的一条数据
            WorkNoticeApi.queryNotice(id, 1, new NoticeListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailed(int errorNo, String errorMsg) {
                }

                @Override
                public void onNoticeLoaded(Notice notice) {

                    //更新首页的数字
                    Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
                    EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));

                    if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(19))) {

                        Notification notification = NotificationHelper.buildNotification(notice.getTitle(), context.getString(R.string.notice), context, NoticesActivity.class, null);

                        NotificationManager manager = EwinApplication.getInstance().getNotificationManager();
                        manager.notify(110, notification);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //检查是否有新的任务
    //检查最新的一条信息，
    public static void queryWorkTask(JSONObject jsonObject, Context context) {
        long lastQueryTime = SharedPreferencesUtil.getLong(context, "query_work_task", EwinApplication.getAccountCompanyKey());
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastQueryTime < QUERY_INTERVAL_MS) {
            //距上次拉取不足一分钟
            return;
        }

        SharedPreferencesUtil.putLong(context, "query_work_task", currentTime, EwinApplication.getAccountCompanyKey());

        try {
            final long id = jsonObject.getLong("id");

            WorkNoticeApi.queryWorkTask(id, 1, new WorkTaskListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailed(int errorNo, String errorMsg) {

                }

                @Override
                public void onWorkTaskLoaded(WorkTask workTask) {
                    //更新首页的数字
                    Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
                    EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));

                    if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(20))) {

                        Notification notification = NotificationHelper.buildNotification(workTask.getTitle(), context.getString(R.string.work_task), context, WorkTasksActivity.class, null);

                        NotificationManager manager = EwinApplication.getInstance().getNotificationManager();
                        manager.notify(110, notification);
                    }

                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //有新的评论推送
    public static void onReply(Context context, JSONObject jsonObject) {
        try {

            int relationType = jsonObject.getInt("type");
            Reply reply = ReplyParser.parseReply(jsonObject.getString("reply"));
            reply.setRelationType(relationType);
            reply.setReadStatus(1);

            //已存在相同的评论则不再处理

            if (ReplyManager.getInstance().findReplyById(reply.getReplyId()) != null) {
                return;
            }

            //保存数据
            ReplyManager.getInstance().saveReply(reply);

            //在通知栏
            notifyReply(context, reply);
            //更新首页的数字
            Log.d("EventBus", "发送更新评论数字的消息,接收人:IndexActivity");
            EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));

            //通知相应的页面更新评论数字
            if (relationType == 1) {
                //通知节点
                EventBus.getDefault().post(new NoticeListEvent(9119));
            } else if (relationType == 2) {
                EventBus.getDefault().post(new WorkTaskListEvent(9119));
            } else if (relationType == 14) {
                //通知可能关注的物料
                EventBus.getDefault().post(new MaterialDetailEvent(MaterialDetailEvent.RefreshMaterialReply));
            } else if (relationType == 9) {
                EventBus.getDefault().post(new InspectionMissionDetailEvent(InspectionMissionDetailEvent.RefreshReplyCount));
            } else if (relationType == 8) {
                EventBus.getDefault().post(new DetectionFragmentEvent(15));
                EventBus.getDefault().post(new UpkeepFragmentEvent(UpkeepFragmentEvent.RefreshItem));
            } else if (relationType == 7) {
                Log.d("EventBus", "发送待分配报障更新的消息,接收人:AssignMalfunctionReportFragment");
                EventBus.getDefault().post(new AssignMalfunctionReportEvent(9121));
            } else if (relationType == 10) {
                EventBus.getDefault().post(new KeepWatchMissionDetailEvent(KeepWatchMissionDetailEvent.RefreshReplyCount));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

    }

    //评论被读取
    public static void onReplyRead(JSONObject jsonObject) {
        try {

            Reply reply = ReplyParser.parseReply(jsonObject.getJSONObject("reply").toString());
            if (reply != null) {
                //删除本地的未读缓存
                ReplyManager.getInstance().deleteReply(reply.getReplyId());

                //刷新节点的评论数字
                //通知相应的页面更新评论数字
                if (reply.getRelationType().intValue() == 1) {
                    EventBus.getDefault().post(new NoticeListEvent(9119));
                } else if (reply.getRelationType().intValue() == 2) {
                    EventBus.getDefault().post(new WorkTaskListEvent(9119));

                } else if (reply.getRelationType().intValue() == 14) {
                    //通知可能关注的物料
                    EventBus.getDefault().post(new MaterialDetailEvent(MaterialDetailEvent.RefreshMaterialReply));
                } else if (reply.getRelationType().intValue() == 9) {
                    //巡检任务列表页刷新
                    EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.Refresh_List));

                } else if (reply.getRelationType().intValue() == 8) {
                    EventBus.getDefault().post(new DetectionFragmentEvent(15));
                    EventBus.getDefault().post(new UpkeepFragmentEvent(UpkeepFragmentEvent.RefreshItem));
                } else if (reply.getRelationType().intValue() == 7) {
                    Log.d("EventBus", "发送待分配报障更新的消息,接收人:AssignMalfunctionReportFragment");
                    EventBus.getDefault().post(new AssignMalfunctionReportEvent(9121));

                } else if (reply.getRelationType().intValue() == 10) {
                    EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.Refresh_List));
                }
            }

            //更新首页的数字
            Log.d("EventBus", "发送更新评论数字的消息,接收人:IndexActivity");
            EventBus.getDefault().post((new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT)));


        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

    }

    private static void notifyReply(Context context, Reply rp) {

        if (rp.getReplierId() != EwinApplication.getUserUniqueId()) {
            User replier = UserManager.getInstance().findUser(rp.getReplierId());
            User atUser = null;
            if (rp.getAtUser() != null) {
                atUser = UserManager.getInstance().findUser(rp.getAtUser().getUniqueId());
            }

            String replierName = replier != null ? replier.getUserName() : "";
            String atUserName = atUser != null ? atUser.getUserName() : "";
            String notifyText = atUser != null ? replierName + ": @" + atUserName : replierName + ": ";
            notifyText = notifyText + rp.getContent();

            Notification notification = NotificationHelper.buildNotification(notifyText, context.getString(R.string.new_reply), context, RepliesActivity.class, null);

            NotificationManager manager = EwinApplication.getInstance().getNotificationManager();
            manager.notify(10086, notification);
        }

    }
}
