/*
 * Keeps the local equipment rule data in step with the server. It reconciles the local files with
 * the stored timestamps, requests the rule changes since the last package, and saves any
 * equipment-type relations, location relations and symbols in the reply. It then downloads and
 * imports the package the reply points to and requests again. Shared instance state drives this:
 * forceFull is cleared after a download, and remainingRetries bounds all requests from one
 * instance. failCount, raised by parse errors, exhausted retries and failed transfers, decides
 * what update returns.
 */
package com.welretor.sync;

import android.util.Log;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.bean.RuleInfo;
import com.welretor.config.StoragePaths;
import com.welretor.manager.RuleManager;
import com.welretor.net.HttpClient;
import com.welretor.net.OssTransferClient;
import com.welretor.parser.RuleParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.welretor.util.ZipUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.log4j.Logger;

public class EquipmentRuleUpdater {
    public EquipmentRuleUpdater() {
    }

    /**
     * True requests the full rule data and forces a download even when the package URL is
     * unchanged; it is cleared after the first download.
     */
    private boolean forceFull = false;
    private final String tag = "UpdateRule";
    private Logger logger = Logger.getLogger(tag);
    /**
     * A retry after failure is allowed only while both this and remainingRetries are above zero.
     */
    private int retryCount = 3;
    private int failCount = 0;
    /**
     * Decremented before every request, so with 2 one update sends at most two requests, whether
     * the second is a retry or a follow-up after a download; update resets none of these counters.
     */
    private int remainingRetries = 2;
    private SyncJsonParser parser = new SyncJsonParser();
    private String module = "BaseData";

    protected boolean update(boolean isForceFull) {
        forceFull = isForceFull;
        // Used only for the elapsed-milliseconds figure in the closing log line.
        long startTime = System.currentTimeMillis();
        Log.d(tag, "start to update 【EquipmentRule】 data");
        logger.debug("start to update 【EquipmentRule】 data");

        prepareData();
        requestUpdate();
        logger.debug("update 【EquipmentRule】 done,result:" + (failCount == 0 ? "success" : "failed"));
        Log.d(tag, "update 【EquipmentRule】 done,result:" + (failCount == 0 ? "success" : "failed") + ",consume:" + (System.currentTimeMillis() - startTime));
        // Returns as soon as requestUpdate does, so only failures recorded by then count; a blank
        // reply or a 404 yields true.
        return failCount == 0;
    }

    private void prepareData() {

        long jsonFileUpdateTime = RuleInfo.getRuleJsonFileUpdateTime();
        // With no recorded package time, the rule directory's files are deleted, and requestUpdate
        // will send no startTime.
        if (jsonFileUpdateTime == 0) {
            File directory = new File(StoragePaths.getRuleDirectory());
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        } else {
            long userDataUpdateTime = RuleInfo.getRuleDataByUserUpdateTime();
            // Both timestamps are set to the same end time after a successful download; if the
            // user time is unset or differs, the rule JSON files on disk are imported again.
            if (userDataUpdateTime == 0 || RuleInfo.getRuleJsonFileUpdateTime() != userDataUpdateTime) {
                //need to load json data
                new RuleParser().importAllRules();
            }
        }
    }

    private void requestUpdate() {
        // Once the request budget is spent, further calls do nothing, including follow-ups after a
        // download.
        if (remainingRetries == 0) return;
        remainingRetries--;
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        long updateTime = RuleInfo.getRuleJsonFileUpdateTime();
        // Sending startTime limits the reply to changes after the last imported package.
        if (!forceFull && updateTime != 0)
            params.add("startTime", String.valueOf(updateTime));
        final String randomTag = "update equipment rule data," + "RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(module, "api/equipment/zip/rule", randomTag));
        HttpClient.getSync("api/equipment/zip/rule", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(module,
                        "api/equipment/zip/rule", headers, response, randomTag));
                if (StringUtils.isBlank(response)) {
                    logger.debug("update " + "equipment rule" + " data Success,response is null");
                    Log.d(tag, "update " + "equipment rule" + " data Success,response is null");
                    return;
                } else {
                    try {
                        // A null result returns without counting a failure and without saving
                        // anything.
                        RuleInfo ruleInfo = parser.parseRule(response);
                        if (ruleInfo == null) return;
                        // Each relation list, and the symbol list, is saved only when non-empty
                        // and before the package check, so they are stored even when no download
                        // follows.
                        if (ruleInfo.getMrEquipmentTypeRels() != null && ruleInfo.getMrEquipmentTypeRels().size() > 0) {
                            RuleManager.getInstance().saveEquipmentRules(ruleInfo.getMrEquipmentTypeRels());
                        }
                        if (ruleInfo.getMrLocationRels() != null && ruleInfo.getMrLocationRels().size() > 0) {
                            RuleManager.getInstance().saveLocationRules(ruleInfo.getMrLocationRels());
                        }
                        if (ruleInfo.getSymbols() != null && ruleInfo.getSymbols().size() > 0) {
                            RuleManager.getInstance().saveSymbols(ruleInfo.getSymbols());
                        }
                        String lastJsonUrl = RuleInfo.getLastJsonUrl();
                        // A reply with no package ends the update here as a success.
                        if (ruleInfo.getZipResult() == null) return;
                        if (!forceFull && !StringUtils.isEmpty(lastJsonUrl) && lastJsonUrl.equals(ruleInfo.getZipResult().getUrl())) {
                            logger.debug("update " + "equipment rule" + " success,reason:" + "but data is exist");
                            Log.d(tag, "update " + "equipment rule" + " success,reason:" + "but data is exist");
                            return;
                        }

                        // downloadData records the package end time, then forceFull is cleared so
                        // the follow-up request carries that time as startTime; the follow-up is
                        // sent only if remainingRetries is still above zero.
                        downloadData(ruleInfo.getZipResult().getUrl(), ruleInfo.getZipResult().getEndTime());
                        forceFull = false;
                        requestUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.debug("update 【EquipmentRule】 failed,reason:" + e.getMessage());
                        Log.d(tag, "update 【EquipmentRule】 failed,reason:" + e.getMessage());
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                        failCount++;
                    }
                }
                logger.debug("update 【EquipmentRule】 success");
                Log.d(tag, "update 【EquipmentRule】 success");
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception ex, String response) {
                Log.d(tag, "update 【EquipmentRule】 failed," + "retry:" + retryCount + ",headers:" + headers);
                logger.debug(KeepWatchLogFormatter.buildFailureLog(module,
                        "api/equipment/zip/rule", headers, response, statusCode, randomTag));
                // Failures with status 0 are logged but not reported to analytics.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), ex);
                }
                if (statusCode == 404) {
                    //data not found
                    return;
                }
                // With remainingRetries starting at 2, a first failure leaves 1 and is retried,
                // with retryCount going from 3 to 2; a second failure leaves 0 and raises
                // failCount.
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
     * Fetches a rule package, unpacking it when it is a zip, and imports the resulting JSON file;
     * the timestamps and last URL are stored only when the transfer succeeds, and a failed
     * transfer raises failCount.
     */
    private void downloadData(String jsonUrl, long lastUpdateTime) throws Exception {
        logger.debug("start to download 【EquipmentRule】 data");
        Log.d("Download data", "start to download 【EquipmentRule】 data");

        // Example: ".../rules/r42.zip" gives jsonName "r42", jsonPath as the rule directory +
        // "rule_r42.json", and zipPath as the zip directory + "rule_r42.zip"; a URL with no '.'
        // after its last '/' throws here.
        String jsonName = jsonUrl.substring(jsonUrl.lastIndexOf("/") + 1, jsonUrl.lastIndexOf("."));
        String jsonPath = StoragePaths.getRuleDirectory() + "rule_" + jsonName + ".json";

        String zipPath = StoragePaths.getZipDirectory() + "rule_" + jsonUrl.substring(jsonUrl.lastIndexOf("/") + 1);
        boolean downloadResult = false;
        if (jsonUrl.endsWith(".zip")) {
            downloadResult = OssTransferClient.downloadFile(jsonUrl,
                    zipPath);
            // Unzipping runs regardless of the transfer result.
            ZipUtils.unzipFile(zipPath, jsonPath);
        } else {
            downloadResult = OssTransferClient.downloadFile(jsonUrl,
                    jsonPath);
        }
        // The import happens before downloadResult is checked, so whatever file is at jsonPath is
        // read either way.
        new RuleParser().importRules(jsonPath);
        if (downloadResult) {
            // Setting both times to the same value lets prepareData skip re-importing on the next
            // run.
            RuleInfo.setLastJsonUrl(jsonUrl);
            RuleInfo.setRuleJsonFileUpdateTime(lastUpdateTime);
            RuleInfo.setRuleDataByUserUpdateTime(lastUpdateTime);
            Log.d("Download data", "download 【EquipmentRule】 success");
            logger.debug("download 【EquipmentRule】 success");
        } else {
            Log.d("Download data", "download 【EquipmentRule】 file down failed");
            logger.debug("download 【EquipmentRule】  file down failed");
            // The method still returns normally here, so the caller clears forceFull and sends its
            // follow-up request.
            failCount++;
        }
        logger.debug("download EquipmentRule json file and parse success");
        Log.d(tag, "download EquipmentRule json file and parse success");
    }

}
