/*
 * Keeps the local equipment FAQ data in step with the server. update first reconciles the local
 * files with the stored timestamps, then asks for the changes since the last package, or for
 * everything when forced. A reply may carry checked FAQ ids, which are saved at once, and a
 * package URL, which downloadData fetches, unzips when needed, imports and records as the new
 * baseline before another request is sent. Instance fields carry state across these calls:
 * forceFull is cleared after a download, remainingRetries caps all requests, and failCount decides
 * the boolean that update returns.
 */
package com.welretor.sync;

import android.util.Log;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.bean.EquipmentFaqInfo;
import com.welretor.config.StoragePaths;
import com.welretor.manager.EquipmentFaqManager;
import com.welretor.net.HttpClient;
import com.welretor.net.OssTransferClient;
import com.welretor.parser.EquipmentFaqParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.welretor.util.ZipUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.log4j.Logger;

public class EquipmentFaqUpdater {
    public EquipmentFaqUpdater() {
    }

    /**
     * When true, the request omits startTime and the last-URL check is skipped; it stays true only
     * until the first download.
     */
    private boolean forceFull = false;
    private final String tag = "UpdateEquipment";
    private Logger logger = Logger.getLogger("UpdateEquipment");
    /**
     * Extra attempts allowed after failed requests, but a retry also needs remainingRetries above
     * zero.
     */
    private int retryCount = 3;
    private int failCount = 0;
    /**
     * Counts down once per request sent, follow-ups and retries alike; update does not reset it or
     * the other counters, so a second update on the same instance starts from what the first left.
     */
    private int remainingRetries = 2;
    private SyncJsonParser parser = new SyncJsonParser();
    private String module = "BaseData";

    /**
     * update equipment faq data
     *
     * @param force true to request the full data instead of the changes since the last update
     * @return true:success ,false failed
     */
    protected boolean update(boolean force) {
        forceFull = force;
        Log.d(tag, "start to update 【EquipmentFaq】 data");
        logger.debug("start to update 【EquipmentFaq】 data");
        //Initialize data from local data
        prepareData();
        //request update data
        requestUpdate();
        // failCount is read as soon as requestUpdate returns, so only failures recorded by then
        // count; a blank reply or a 404 leaves it at zero and reports success.
        logger.debug("update 【EquipmentFaq】 done,result:" + (failCount == 0 ? "success" : "failed"));
        Log.d(tag, "update 【EquipmentFaq】 done,result:" + (failCount == 0 ? "success" : "failed"));
        return failCount == 0;
    }

    private void prepareData() {
        long jsonFileTime = EquipmentFaqInfo.getEquipmentFaqJsonFileUpdateTime();
        // Zero means no package has been recorded, so leftover files in the FAQ directory are
        // deleted, and the next request sends no startTime.
        if (jsonFileTime == 0) {
            File directory = new File(StoragePaths.getEquipmentFaqDirectory());
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        } else {
            // Both times are written together after a successful download; a zero or differing
            // user time makes the parser re-import the JSON files already on disk.
            long userTime = EquipmentFaqInfo.getEquipmentFaqDataByUserUpdateTime();
            if (userTime == 0 || jsonFileTime != userTime) {
                new EquipmentFaqParser().parseDirectory();
            }
        }
    }

    private void requestUpdate() {
        // Decrementing before sending bounds both the retries from onFailure and the follow-up
        // request after a download.
        if (remainingRetries == 0) return;
        remainingRetries--;
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        long updateTime = EquipmentFaqInfo.getEquipmentFaqJsonFileUpdateTime();
        if (!forceFull && updateTime != 0)
            params.add("startTime", String.valueOf(updateTime));
        // The random suffix ties this request's run, success and failure log lines together.
        final String randomTag = "update equipmentFaq data," + "RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(module,
                "api/equipment/zip/faq", randomTag));
        HttpClient.getSync("api/equipment/zip/faq", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(module,
                        "api/equipment/zip/faq", headers, response, randomTag));
                if (StringUtils.isBlank(response)) {
                    logger.debug("update " + "equipmentFaq" + " data Success,response is null");
                    Log.d(tag, "update " + "equipmentFaq" + " data Success,response is null");
                    return;
                } else {
                    try {
                        EquipmentFaqInfo equipmentFaqInfo = parser.parseEquipmentFaq(response);
                        // A null parse result ends here without counting a failure.
                        if (equipmentFaqInfo == null) return;

                        // Organization FAQ ids are stored even when the reply has no package or
                        // the package is skipped.
                        if (equipmentFaqInfo.getCheckedFaqIds() != null) {
                            EquipmentFaqManager.getInstance().saveOrganizationFaqs(equipmentFaqInfo.getCheckedFaqIds());
                        }
                        if (equipmentFaqInfo.getInfo() == null) return;
                        String lastJsonUrl = EquipmentFaqInfo.getLastJsonUrl();
                        // Unless forced, a package whose URL equals the last imported one is not
                        // downloaded again.
                        if (!forceFull && !StringUtils.isEmpty(lastJsonUrl) && lastJsonUrl.equals(equipmentFaqInfo.getInfo().getUrl())) {
                            logger.debug("update " + "equipmentFaq" + " success,reason:" + "but data is exist");
                            Log.d(tag, "update " + "equipmentFaq" + " success,reason:" + "but data is exist");
                            return;
                        }

                        // After the download stores the package end time, forceFull is cleared, so
                        // the next request asks only for changes after that time; with
                        // remainingRetries at 2, the first request leaves 1, this follow-up leaves
                        // 0, and any further follow-up returns at once.
                        downloadData(equipmentFaqInfo.getInfo().getUrl(), equipmentFaqInfo.getInfo().getEndTime());
                        forceFull = false;
                        requestUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.debug("update 【equipmentFaq】 failed,reason:" + e.getMessage());
                        Log.d(tag, "update 【equipmentFaq】 failed,reason:" + e.getMessage());
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                        failCount++;
                    }
                }
                // Also reached after the catch, so this line is logged even when a failure was
                // just counted.
                logger.debug("update 【equipmentFaq】 success");
                Log.d(tag, "update 【equipmentFaq】 success");
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception ex, String response) {
                Log.d(tag, "update 【equipmentFaq】 failed," + "retry:" + retryCount + ",headers:" +
                        headers);
                logger.debug(KeepWatchLogFormatter.buildFailureLog(module, "api/equipment/zip/faq", headers, response, statusCode, randomTag));
                // A status of 0 is not reported to analytics; other failures are.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), ex);
                }
                // A 404 returns without counting a failure, so update still returns true.
                if (statusCode == 404) {
                    //data not found
                    return;
                }
                // Example: the first request fails with 500, and remainingRetries is then 1, so it
                // retries and retryCount drops to 2; if that also fails, remainingRetries is 0 and
                // failCount becomes 1.
                if (retryCount > 0 && remainingRetries > 0) {
                    retryCount--;
                    requestUpdate();
                } else {
                    failCount++;
                }
            }
        });
    }

    /**
     * Fetches one package into the FAQ directory and imports it; only when the transfer reports
     * success does it store the end time as both timestamps and the URL as the last one, and
     * errors propagate to the catch in onSuccess.
     */
    private void downloadData(String jsonUrl, long lastUpdateTime) throws Exception {
        logger.debug("start to download 【EquipmentFaq】 data");
        Log.d("Download data", "start to download 【EquipmentFaq】 data");

        // For ".../faq/abc123.zip" the name is "abc123", giving "equipment_faq_abc123.json" in the
        // FAQ directory and "equipment_faq_abc123.zip" in the zip directory; a URL with no '.'
        // after its last '/' makes substring throw.
        String jsonName = jsonUrl.substring(jsonUrl.lastIndexOf("/") + 1, jsonUrl.lastIndexOf("."));
        String jsonPath = StoragePaths.getEquipmentFaqDirectory() + "equipment_faq_" + jsonName + ".json";
        String zipPath = StoragePaths.getZipDirectory() + "equipment_faq_" + jsonUrl.substring(jsonUrl.lastIndexOf("/") + 1);
        boolean downloadResult;
        if (jsonUrl.endsWith(".zip")) {
            downloadResult = OssTransferClient.downloadFile(jsonUrl,
                    zipPath);
            // The archive is unpacked right after the transfer, whatever downloadFile returned.
            ZipUtils.unzipFile(zipPath, jsonPath);
        } else {
            downloadResult = OssTransferClient.downloadFile(jsonUrl,
                    jsonPath);
        }
        // The file is imported before the transfer result is checked.
        new EquipmentFaqParser().load(jsonPath);
        if (downloadResult) {
            EquipmentFaqInfo.setEquipmentFaqJsonFileUpdateTime(lastUpdateTime);
            EquipmentFaqInfo.setEquipmentFaqDataByUserUpdateTime(lastUpdateTime);
            EquipmentFaqInfo.setLastJsonUrl(jsonUrl);
            Log.d("Download data", "download 【EquipmentFaq】 success");
            logger.debug("download 【EquipmentFaq】 success");
        } else {
            // A failed transfer is only logged here: failCount is unchanged and the timestamps
            // keep their old values, so the next run asks from the old time again.
            Log.d("Download data", "download 【EquipmentFaq】  file down failed");
            logger.debug("download 【EquipmentFaq】 file down failed");
        }
        logger.debug("download EquipmentFaq json file and parse success");
        Log.d(tag, "download EquipmentFaq json file and parse success");
    }
}
