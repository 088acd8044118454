/*
 * Sends one request to api/mix/index from an AsyncTask background thread, passing the last-read
 * time of each module. It then walks the JSON reply field by field and writes the results into
 * local stores: unread and total counters, version, reminders, module settings, user, menus,
 * subscriptions and two permission flags. Each known top-level field goes to a save method that
 * consumes exactly that value from the shared JsonReader, and unknown fields are skipped so the
 * reader stays aligned. Several save methods post EventBus events as they finish. After the
 * background work returns, onPostExecute posts REFRESH_UNREAD_COUNT on the main thread.
 */
package com.welretor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.Version;
import com.welretor.bean.WorkReminder;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.EwinMenu;
import com.welretor.dao.User;
import com.welretor.event.IndexEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.MenuManager;
import com.welretor.manager.ReminderManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.EntityJsonParser;
import com.welretor.parser.ReminderParser;
import com.welretor.util.DetectionUnreadStore;
import com.welretor.util.EwinMenuLoader;
import com.welretor.util.InspectionUnreadCounter;
import com.welretor.util.KeepWatchCounter;
import com.welretor.util.MaterialPrefs;
import com.welretor.util.NoticeStatus;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.util.ReportMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.SystemWarnPrefs;
import com.welretor.util.MalfunctionCountPrefs;
import com.welretor.util.UpkeepPrefs;
import com.welretor.util.ReminderCounts;
import com.welretor.util.WorkTaskUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Headers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用启动后的初始化工作
 */
public class AppInitTask extends AsyncTask<Void, Void, Void> {
    /**
     * Passed to the save methods, which use it for preference writes from the background thread.
     */
    private Context context;

    public AppInitTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // fetchIndex always returns null, so onPostExecute always receives null.
        return fetchIndex(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Posted whether or not the request succeeded, because onFailure only logs.
        notifyInitDone(aVoid);
    }

    protected Void fetchIndex(Void... voids) {
        // A time is sent only when it is nonzero, so a module whose stored read time is 0 sends no
        // parameter at all; e.g. NoticeStatus at 0 omits noticeTime.
        RequestParams params = new RequestParams();
        if (NoticeStatus.getNoticeReadTime() != 0) {
            params.add("noticeTime", String.valueOf(NoticeStatus.getNoticeReadTime()));
        }
        if (WorkTaskUtils.getReadTime() != 0) {
            params.add("taskTime", String.valueOf(WorkTaskUtils.getReadTime()));
        }
        if (ReportMalfunctionCounter.getReadTime() != 0) {
            params.add("troubleTime", String.valueOf(ReportMalfunctionCounter.getReadTime()));
        }
        if (RepairMalfunctionCounter.getReadTime() != 0) {
            params.add("fixTroubleTime", String.valueOf(RepairMalfunctionCounter.getReadTime()));
        }
        if (InspectionUnreadCounter.getReadTime() != 0) {
            params.add("inspectionTime", String.valueOf(InspectionUnreadCounter.getReadTime()));
        }
        if (KeepWatchCounter.getReadTime() != 0) {
            params.add("keepWatchTime", String.valueOf(KeepWatchCounter.getReadTime()));
        }
        if (UpkeepPrefs.getReadTime() != 0) {
            params.add("upkeepTime", String.valueOf(UpkeepPrefs.getReadTime()));
        }
        if (DetectionUnreadStore.getReadTime() != 0) {
            params.add("detectionTime", String.valueOf(DetectionUnreadStore.getReadTime()));
        }
        if (MaterialPrefs.getReadTime() != 0) {
            params.add("materialTime", String.valueOf(MaterialPrefs.getReadTime()));
        }
        if (SystemWarnPrefs.getReadTime() != 0) {
            params.add("warnTime", String.valueOf(SystemWarnPrefs.getReadTime()));
        }

        // The reply must be a JSON object at the top level; beginObject throws otherwise, and the
        // catch below ends parsing.
        HttpClient.getSync("api/mix/index", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String content) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new StringReader(content));
                    reader.beginObject();

                    while (reader.hasNext()) {
                        String tagName = reader.nextName();
                        // Every branch must consume exactly one value, because the loop next
                        // expects a name.
                        if ("indexUnread".equals(tagName)) {
                            saveIndexCounts(reader);
                        } else if ("androidVersion".equals(tagName)) {
                            saveAndroidVersion(context, reader);
                        } else if ("remindList".equals(tagName)) {
                            saveRemindList(reader);
                        } else if ("moduleConfigs".equals(tagName)) {
                            saveModuleConfigs(context, reader);
                        } else if ("user".equals(tagName)) {
                            saveUser(context, reader);
                        } else if ("menus".equals(tagName)) {
                            saveMenus(context, reader);
                        } else if ("userTroubleSubscription".equals(tagName)) {
                            saveSubscriptions(context, reader);
                        } else if ("troubleGrabConfig".equals(tagName)) {
                            // Both permission flags are read as plain ints and stored under keys
                            // scoped by the account company key.
                            SharedPreferencesUtil.putInt(EwinApplication.getInstance(), "take_malfunction_permission", reader.nextInt(),
                                    EwinApplication.getAccountCompanyKey());
                        }  else if ("troubleConfirmConfig".equals(tagName)) {
                            SharedPreferencesUtil.putInt(EwinApplication.getInstance(), "malfunction_done_confirm_permission", reader.nextInt(),
                                    EwinApplication.getAccountCompanyKey());
                        } else {
                            // Skipping unknown values keeps the reader on the next name; without
                            // it, nextName would meet a value and throw.
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The reader is closed in every case, including after a parse error.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception err, String content) {
                // Failure is only logged, so every local store keeps its previous values.
                Log.d("InitTask", content + "-" + statusCode);
            }
        });
        return null;
    }

    protected void notifyInitDone(Void aVoid) {
        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));
    }


    /**
     * Parses the remindList value into one WorkReminder, saves it to the manager and the counts,
     * then posts a classify event with code 9121.
     */
    private void saveRemindList(JsonReader reader) throws IOException {
        WorkReminder workReminder = new ReminderParser().readWorkReminder(reader);
        ReminderManager.getInstance().saveWorkReminder(workReminder);
        ReminderCounts.saveReminder(workReminder);
        EventBus.getDefault().post(new WorkReminderClassifyEvent(9121));
    }


    /**
     * The three lists default to empty, so a missing key, like an empty array, leads to removing
     * that preference. Ids are joined with commas, e.g. buildings 3 and 7 give "3,7", and stored
     * in the file subscribe_<userUniqueId>_<companyCode>.
     */
    private void saveSubscriptions(Context context, JsonReader reader) throws IOException {
        List<Building> buildingList = new ArrayList<>();
        List<Apartment> apartmentList = new ArrayList<>();
        List<EquipmentSystemType> systemTypeList = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();
            switch (tag) {
                case "buildings":
                    buildingList = EntityJsonParser.parseBuildingList(reader);
                    break;
                case "apartments":
                    apartmentList = EntityJsonParser.parseApartmentList(reader);
                    break;
                case "systemTypes":
                    systemTypeList = EntityJsonParser.parseSystemTypeList(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        StringBuilder buildingIds = new StringBuilder();
        StringBuilder apartmentIds = new StringBuilder();
        StringBuilder systemTypeIds = new StringBuilder();

        for (Building building : buildingList) {
            buildingIds.append(building.getBuildingId());
            buildingIds.append(",");
        }
        for (Apartment apartment : apartmentList) {
            apartmentIds.append(apartment.getApartmentId());
            apartmentIds.append(",");
        }
        for (EquipmentSystemType systemType : systemTypeList) {
            systemTypeIds.append(systemType.getSystemTypeId());
            systemTypeIds.append(",");
        }

        // Drops the trailing comma left by the loop above; an empty builder takes the removal
        // branch instead.
        if (buildingIds.length() > 0) {
            buildingIds.setLength(buildingIds.length() - 1);
            SharedPreferencesUtil.putString(context, "subscribe_building_ids", buildingIds.toString(), "subscribe_"
                    + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
        } else {
            SharedPreferencesUtil.remove(context, "subscribe_building_ids", "subscribe_" + EwinApplication.getUserUniqueId() + "_"
                    + EwinApplication.getCompanyCode());
        }

        if (apartmentIds.length() > 0) {
            apartmentIds.setLength(apartmentIds.length() - 1);
            SharedPreferencesUtil.putString(context, "subscribe_apartment_ids", apartmentIds.toString(), "subscribe_"
                    + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
        } else {
            SharedPreferencesUtil.remove(context, "subscribe_apartment_ids", "subscribe_" + EwinApplication.getUserUniqueId() + "_"
                    + EwinApplication.getCompanyCode());
        }

        // System type ids are kept under the key subscribe_buildingIds, which differs from
        // subscribe_building_ids used for buildings.
        if (systemTypeIds.length() > 0) {
            systemTypeIds.setLength(systemTypeIds.length() - 1);
            SharedPreferencesUtil.putString(context, "subscribe_buildingIds", systemTypeIds.toString(), "subscribe_"
                    + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
        } else {
            SharedPreferencesUtil.remove(context, "subscribe_buildingIds", "subscribe_" + EwinApplication.getUserUniqueId()
                    + "_" + EwinApplication.getCompanyCode());
        }
    }

    /**
     * The version code goes into user_info under a key prefixed with the account, and the parsed
     * Version travels with the CHECK_VERSION event.
     */
    private void saveAndroidVersion(Context context, JsonReader reader) throws IOException {
        Version version = EntityJsonParser.parseVersion(reader);
        SharedPreferencesUtil.putInt(context, EwinApplication.getUserAccount() + "_" + "version_code", version.getVersionCode(), "user_info");
        EventBus.getDefault().post(new IndexEvent(IndexEvent.CHECK_VERSION, version));
    }

    /**
     * Server menus come first and locally loaded menus are appended after them; the combined list
     * is saved before REFRESH_FUNCTIONS is posted.
     */
    private void saveMenus(Context context, JsonReader reader) throws IOException {
        List<EwinMenu> ewinMenuList = EntityJsonParser.parseMenuList(reader);
        ewinMenuList.addAll(EwinMenuLoader.loadMenus(context));
        MenuManager.getInstance().saveMenus(ewinMenuList);
        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_FUNCTIONS));
    }

    /**
     * Expects an array of objects with moduleId and value. Both default to -1, so a missing value
     * is stored as -1 and an id outside 1 to 9 matches no case and is ignored.
     */
    private void saveModuleConfigs(Context context, JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();

            int moduleId = -1;
            int value = -1;
            while (reader.hasNext()) {
                String tag = reader.nextName();
                if ("moduleId".equals(tag)) {
                    moduleId = reader.nextInt();
                } else if ("value".equals(tag)) {
                    value = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }

            // server module ids are stored under the app's own work type keys
            switch (moduleId) {
                // For example, moduleId 6 with value 1 stores 1 under key "18" in work_config.
                case 1:
                    SharedPreferencesUtil.putInt(context, String.valueOf(6), value,
                            "work_config");
                    break;
                case 2:
                    SharedPreferencesUtil.putInt(context, String.valueOf(1), value,
                            "work_config");
                    break;
                case 3:
                    SharedPreferencesUtil.putInt(context, String.valueOf(2), value,
                            "work_config");
                    break;
                case 4:
                    SharedPreferencesUtil.putInt(context, String.valueOf(3), value,
                            "work_config");
                    break;
                case 5:
                    SharedPreferencesUtil.putInt(context, String.valueOf(4), value,
                            "work_config");
                    break;
                case 6:
                    SharedPreferencesUtil.putInt(context, String.valueOf(18), value,
                            "work_config");
                    break;
                case 7:
                    SharedPreferencesUtil.putInt(context, String.valueOf(7), value,
                            "work_config");
                    break;
                case 8:
                    SharedPreferencesUtil.putInt(context, String.valueOf(9), value,
                            "work_config");
                    break;
                case 9:
                    SharedPreferencesUtil.putInt(context, String.valueOf(22), value,
                            "work_config");
                    break;

            }

            // Each element's object is closed before the next one, keeping beginObject balanced
            // inside the array loop.
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * The user is saved even if the parser returns null. The trouble_server flag is written to
     * user_info when present, but the removal call passes no store name.
     */
    private void saveUser(Context context, JsonReader reader) throws IOException {
        User user = EntityJsonParser.parseUser(reader);
        if (user != null && user.getIsTroubleServer() != null) {
            SharedPreferencesUtil.putInt(context, "trouble_server", user.getIsTroubleServer().intValue(), "user_info");
        } else {
            SharedPreferencesUtil.remove(context, "trouble_server");
        }
        UserManager.getInstance().saveUser(user);
    }

    /**
     * Each module's Count key sets its unread count and its Total key sets its total.
     * unDistributionTroubleTotal and warnCount each set one value, and unknown keys are skipped.
     */
    private void saveIndexCounts(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();
            if ("noticeCount".equals(tag)) {
                NoticeStatus.setNoticeUnreadCount(reader.nextInt());
            } else if ("noticeTotal".equals(tag)) {
                NoticeStatus.setNoticeCount(reader.nextInt());
            } else if ("taskCount".equals(tag)) {
                WorkTaskUtils.setUnreadCount(reader.nextInt());
            } else if ("taskTotal".equals(tag)) {
                WorkTaskUtils.setCount(reader.nextInt());
            } else if ("troubleCount".equals(tag)) {
                ReportMalfunctionCounter.setUnreadCount(reader.nextInt());
            } else if ("troubleTotal".equals(tag)) {
                ReportMalfunctionCounter.setCount(reader.nextInt());
            } else if ("fixTroubleCount".equals(tag)) {
                RepairMalfunctionCounter.setUnreadCount(reader.nextInt());
            } else if ("fixTroubleTotal".equals(tag)) {
                RepairMalfunctionCounter.setCount(reader.nextInt());
            } else if ("inspectionCount".equals(tag)) {
                InspectionUnreadCounter.setUnreadCount(reader.nextInt());
            } else if ("inspectionTotal".equals(tag)) {
                InspectionUnreadCounter.setCount(reader.nextInt());
            } else if ("keepWatchCount".equals(tag)) {
                KeepWatchCounter.setUnreadCount(reader.nextInt());
            } else if ("keepWatchTotal".equals(tag)) {
                KeepWatchCounter.setCount(reader.nextInt());
            } else if ("upkeepCount".equals(tag)) {
                UpkeepPrefs.setUnreadCount(reader.nextInt());
            } else if ("upkeepTotal".equals(tag)) {
                UpkeepPrefs.setCount(reader.nextInt());
            } else if ("detectionCount".equals(tag)) {
                DetectionUnreadStore.setUnreadCount(reader.nextInt());
            } else if ("detectionTotal".equals(tag)) {
                DetectionUnreadStore.setCount(reader.nextInt());
            } else if ("materialCount".equals(tag)) {
                MaterialPrefs.setUnreadCount(reader.nextInt());
            } else if ("materialTotal".equals(tag)) {
                MaterialPrefs.setCount(reader.nextInt());
            } else if ("unDistributionTroubleTotal".equals(tag)) {
                MalfunctionCountPrefs.setMalfunctionCount(reader.nextInt());
            } else if ("warnCount".equals(tag)) {
                SystemWarnPrefs.setUnreadCount(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
