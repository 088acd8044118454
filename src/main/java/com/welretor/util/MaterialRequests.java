/*
 * Wraps the material (stock, apply, stock-out, return) endpoints of the HTTP API as static calls
 * that build form or query parameters, send them through HttpClient and report back through small
 * callback interfaces. Each request gets a random tag, and the request, success and failure are
 * each logged with it. A few calls write to local storage: stock search caches the stocks, apply
 * creation and bill queries save what the server returns, and postApply and the two on*Received
 * helpers post EventBus events. Those events are posted only after the local writes, so list
 * screens listening for them find the updated rows already stored. buildMissionLabel and
 * addCirculationInfo are local helpers with no network traffic.
 */
package com.welretor.util;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.MaterialBillModel;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialApplyDetail;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReceipientDetail;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.MaterialStock;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.MaterialApplyFragmentEvent;
import com.welretor.event.MaterialReturnFragmentEvent;
import com.welretor.event.MaterialStockOutFragmentEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.MissionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MaterialBillJsonParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialRequests {
    /**
     * Used both as the android Log tag and as the name of the log4j logger below.
     */
    private static String TAG = "ax";
    /**
     * Category label passed to every KeepWatchLogFormatter call, so all entries written by this
     * class share one category.
     */
    private static String LOG_CATEGORY = "Material";
    /**
     * Named after TAG; receives the formatted request, success and failure entries, while android
     * Log only gets short status lines.
     */
    private   static Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Result of searchStock: a stock list on success (empty for a blank body), the HTTP status on
     * failure.
     */
    public interface StockListCallback {
        void onSuccess(List<MaterialStock> stocks);
        void onFailure(int statusCode);
    }

    /**
     * Used only by postApply; failure carries no status code, so callers cannot tell a blank body
     * from an HTTP error.
     */
    public interface ApplyCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Shared by cancelApply and the confirm/reject calls, none of which read the response body.
     */
    public interface SimpleCallback {
        void onSuccess();
        void onFailure(int statusCode);
    }

    /**
     * Used by createStockOut, createReturn, confirmStockOut and confirmReturn; in each of them
     * onSuccess is always called with null, so callers should not expect a result object.
     */
    public interface ResultCallback {
        void onSuccess(Object result);
        void onFailure(int statusCode);
    }
     /**
      * Used by queryMaterialBill, which splits failures three ways: status 0 goes to
      * onNetworkError, and a blank body (404) or a read error (500) goes to onFailure with codes
      * set locally rather than by the server.
      */
     public interface BillCallback {
         void onSuccess();
         void onFailure(int statusCode, String error);
         void onNetworkError();
     }
     public interface ReplyCallback {
         void onDone();
         void onReplyLoaded(Reply reply);
     }

    /**
     * 搜索物料库存
     *
     * @param searchCondition 搜索关键字
     * @param page            分页
     * @param buildingId      小区ID
     */
    public static void searchStock (String searchCondition, int page, String buildingId, final StockListCallback callback) {
         // GET api/mix/material/stock; the parsed stocks are saved through MaterialManager before
         // the callback runs, so the cache is already updated when the caller reacts.
         RequestParams params = new RequestParams();
        params.add("buildingId", buildingId);
        // The keyword is sent only when it has non-blank text; otherwise the query is filtered by
        // building and page alone.
        if (!StringUtils.isBlank(searchCondition)) {
            params.add("searchCondition", searchCondition);
        }
        params.add("page", String.valueOf(page));

        // The six-character random suffix is shared by this request's request, success and failure
        // log entries, so concurrent searches can be told apart in the log.
        final String tag = "search stock,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/stock",params,tag));
        HttpClient.getQuery("api/mix/material/stock",params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/stock",headers,params,response,tag));
                Log.d(TAG, "Search success");
                List<MaterialStock> stocks = new ArrayList<MaterialStock>();
                // A blank body counts as a successful search with no hits: the callback gets an
                // empty list and nothing is written to the cache.
                if (StringUtils.isBlank(response)) {
                    Log.d(TAG, "Search success response.size = 0");
                    if (callback != null) {
                        callback.onSuccess(stocks);
                    }
                    return;
                }
                try {
                    JsonReader reader = new JsonReader(new StringReader(response));
                    // If parseStockList throws, the assignment never happens and stocks stays the
                    // empty list from above, so the callback still receives a non-null list.
                    stocks = MaterialBillJsonParser.parseStockList(reader);
                    reader.close();
                    // Reached only when parsing and closing both succeeded; an IOException skips
                    // the cache write but not the callback below.
                    MaterialManager.getInstance().saveStocks(stocks);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onSuccess(stocks);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/stock",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "Search Failed");
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 发送领用申请
     *
     * @param details         申请详情
     * @param receivers       领用人
     * @param note            备注
     * @param buildingId      小区ID
     * @param workRelationId  工作任务ID
     * @param workRelationType 工作任务类型
     */
    public static void postApply (String buildingId, final List<User> receivers, final String note, final List<MaterialApplyDetail> details,
                                  final int workRelationType, long workRelationId, final ApplyCallback callback) {
         // POSTs a new apply form, then on success builds the matching MaterialApply locally from
         // the ids in the response and the arguments, and stores it with its details, its work
         // link and a first circulation record.
         RequestParams params = new RequestParams();

        params.add("buildingId", buildingId);
        // Receivers become indexed form fields; for receivers with unique ids 7 and 12 the form
        // gets recipients[0].uniqueId=7 and recipients[1].uniqueId=12, in list order.
        for (int index = 0; index < receivers.size(); index ++) {
            User receiver = receivers.get(index);
            params.add("recipients[" + index + "].uniqueId", String.valueOf(receiver.getUniqueId()));
        }
        params.add("note", note);
        // Each detail sends its stock id and quantity under the same index, so the pairs for one
        // detail stay together, e.g. details[0].materialStock.stockId and details[0].quantity.
        for (int index = 0;index<details.size();index++){
            MaterialApplyDetail detail = details.get(index);
            params.add("details[" + index + "].materialStock.stockId",String.valueOf(detail.getStockId()));
            params.add("details[" + index + "].quantity",String.valueOf(detail.getQuantity()));
        }
        // The work link is sent only when both type and id are non-zero; a zero in either leaves
        // the apply unlinked, and the same test below decides whether the link is saved locally.
        if (workRelationType != 0 && workRelationId != 0l) {
            params.add("workRelationId", String.valueOf(workRelationId));
            params.add("workRelationType", String.valueOf(workRelationType));
        }
        final String tag = "post apply,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/apply",params,tag));
        HttpClient.postForm("api/mix/material/apply", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/apply",headers,params,response,tag));
                Log.d(TAG, "PostApply success");
                if (StringUtils.isBlank(response)) {
                    Log.d(TAG, "PostApply success response.size = 0");
                    LOGGER.debug("PostApply  success response.size = 0");
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                // The body must be a JSON object with applyId, applySequence and
                // materialRelationId; getLong and getString throw JSONException if any is missing,
                // which skips every local write below.
                try {
                    JSONObject result = new JSONObject(response);
                    final long applyId = result.getLong("applyId");
                    String applySequence = result.getString("applySequence");
                    long materialRelationId = result.getLong("materialRelationId");
                    Date now = new Date();
                    final MaterialApply apply = new MaterialApply();
                    apply.setApplyId(applyId);
                    apply.setApplySequence(applySequence);
                    apply.setMaterialRelationId(materialRelationId);
                    apply.setBuildingId(buildingId);
                    apply.setReceiverIds(MaterialRequests.joinRecipientIds(receivers));
                    apply.setNote(note);
                    apply.setUpdateTime(now);
                    apply.setCreateTime(now);
                    // The creator is the signed-in user, not one of the receivers; receivers are
                    // stored as a comma-joined id string by joinRecipientIds.
                    apply.setCreatorId(EwinApplication.getUserUniqueId());
                    // A new local apply starts with apply, read and record status all 0, and
                    // apply, create and update times all set to the same instant.
                    apply.setApplyStatus(0);
                    apply.setReadStatus(0);
                    apply.setStatus(0);
                    apply.setApplyTime(now);

                    List<MaterialApplyDetail> tmpDetails = new ArrayList<MaterialApplyDetail>();
                    // The caller's detail objects are modified in place and reused as the stored
                    // details, so after this call the caller's list carries the new detail ids and
                    // applyId.
                    for( int index =0;index<details.size();index++) {
                        MaterialApplyDetail currentDetail = details.get(index);
                        // Negating the clock plus the index gives each detail in one call a
                        // different id even within one millisecond; with a clock value of 5000 the
                        // three details get -5000, -5001 and -5002.
                        currentDetail.setDetailId((System.currentTimeMillis() + index) * -1); //保证detailId不重复
                        currentDetail.setApplyId(apply.getApplyId());
                        currentDetail.setCreateTime(now);
                        currentDetail.setUpdateTime(now);
                        currentDetail.setStatus(0);
                        tmpDetails.add(currentDetail);
                    }
                    apply.setDetails(tmpDetails);
                    // Stores the apply together with tmpDetails in one call; the details already
                    // carry applyId from the loop above, which ties them to this apply.
                    MaterialManager.getInstance().saveApplyWithDetails(apply);

                    // Stores the link under the server's materialRelationId, the same key later
                    // used by getApplyByKey and by queryMaterialBill.
                    if (workRelationType != 0 && workRelationId != 0l) {
                        MaterialManager.getInstance().saveMaintenanceRelation(new MaintenanceMaterialRelation(materialRelationId, workRelationId, workRelationType));
                    }
                    //插入流转记录
                    addCirculationInfo(materialRelationId, 1,"",0L);
                    // Posted after the apply, the link and the circulation record (type 1, empty
                    // note, recipient 0) are all written, with event code 110 and the new apply as
                    // payload.
                    EventBus.getDefault().post(new MaterialApplyFragmentEvent(110, apply));

                } catch (JSONException e) {
                    // A JSON error is only printed; the local writes and the event are skipped,
                    // but control still falls through to the callback below.
                    e.printStackTrace();
                }
                // Runs whenever the body was non-blank, so onSuccess follows the server's
                // acceptance of the apply and does not depend on whether the local save completed.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                // Any HTTP or transport failure goes to onFailure with no arguments; the status
                // code is only logged.
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/apply",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "PostApply Failed, statusCode:" + statusCode);
                LOGGER.debug("PostApply  Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 取消申请
     *
     */
    public static void cancelApply (long materialRelationId, final SimpleCallback callback) {
         // Sends an HTTP DELETE with empty parameters; the relation id travels in the path, and no
         // local row is changed here.
         RequestParams params = new RequestParams();
        // With Locale.CHINA, %1$d prints the id as plain ASCII digits, e.g. relation 42 gives
        // api/mix/material/apply/42.
        final String cancelUrl = String.format(Locale.CHINA, "api/mix/material/apply/%1$d", materialRelationId);
        final String tag = "cancel apply,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,cancelUrl,params,tag));
        HttpClient.deleteWithParams(cancelUrl, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,cancelUrl,headers,params,response,tag));
                Log.d(TAG, "CancelApply success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,cancelUrl,headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "CancelApply Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 确认领用
     *
     */
    public static void confirmConsume (long stockOutId, final SimpleCallback callback) {
         // POSTs the stock-out id to the receive-confirm endpoint and reports only success or the
         // failing status; local storage is not touched.
         RequestParams params = new RequestParams();
        params.add("stockOutId", String.valueOf(stockOutId));

        final String tag = "confirm consume,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/stockout/receive/confirm",params,tag));
        HttpClient.postForm("api/mix/material/stockout/receive/confirm", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/stockout/receive/confirm",headers,params,response,tag));
                Log.d(TAG, "confirm consume success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/stockout/receive/confirm",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "confirm consume  Failed, statusCode:" + statusCode);
                LOGGER.debug("confirm consume   Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 确认归还
     *
     */
    public static void confirmGiveBack (long returnId, final SimpleCallback callback) {
         // Same pattern as confirmConsume but keyed by returnId on the return-confirm endpoint;
         // the tag is built before the parameter is added, which changes nothing since both are
         // ready before logging.
         RequestParams params = new RequestParams();
        final String tag = "confirm giveBack,RandomTag:"+ StringUtils.randomString(6);
        params.add("returnId", String.valueOf(returnId));
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/return/receive/confirm",params,tag));
        HttpClient.postForm("api/mix/material/return/receive/confirm", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/return/receive/confirm",headers,params,response,tag));
                Log.d(TAG, "confirm giveBack success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/return/receive/confirm",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "confirm giveBack Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 拒绝领用
     *
     */
    public static void rejectConsume (long stockOutId, String note, final SimpleCallback callback) {
         // Sends the stock-out id with the rejection note; the note is added even when it is null
         // or blank, and nothing is stored locally.
         RequestParams params = new RequestParams();
        params.add("stockOutId", String.valueOf(stockOutId));
        params.add("note", note);

        final String tag = "reject consume,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/stockout/receive/reject",params,tag));
        HttpClient.postForm("api/mix/material/stockout/receive/reject", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/stockout/receive/reject",headers,params,response,tag));
                Log.d(TAG, "reject consume success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/stockout/receive/reject",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "reject consume Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 拒绝归还
     *
     */
    public static void rejectGiveBack (long returnId, String note, final SimpleCallback callback) {
         // Return-side twin of rejectConsume, posting returnId and the note to the return reject
         // endpoint.
         RequestParams params = new RequestParams();
        params.add("returnId", String.valueOf(returnId));
        params.add("note", note);

        final String tag = "reject give back,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/return/receive/reject",params,tag));
        HttpClient.postForm("api/mix/material/return/receive/reject", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/return/receive/reject",headers,params,response,tag));
                Log.d(TAG, "reject give back success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/return/receive/reject",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "reject give back Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

      /**
     * 查询单据信息
     *
     * @param materialRelationId 物料流转ID
     */
    public static void queryMaterialBill (final long materialRelationId, final Context context, final BillCallback callback) {
         // Incremental fetch of one bill: each locally cached piece (apply, receipt, return,
         // replies, circulation) sends the time of its last known change, and the parsed response
         // is saved and the latest reply time remembered for the next call.
         RequestParams params = new RequestParams();
        final String queryUrl = String.format("api/mix/material/message/%1$d", materialRelationId);
        // All three are looked up by the same materialRelationId key; each one found adds its own
        // update-time field, so a bill never seen before is queried with no time fields at all.
        MaterialApply apply = MaterialManager.getInstance().getApplyByKey(materialRelationId);
        MaterialReceipient receipient = MaterialManager.getInstance().getReceiptByKey(materialRelationId);
        MaterialReturn materialReturn = MaterialManager.getInstance().getReturnByKey(materialRelationId);
        List<MaterialCirculationInfo> circulationInfoList = MaterialManager.getInstance().loadCirculationsWithInfoId(materialRelationId);
        if (apply != null) { //申请更新时间
            params.add("applyUpdateTime", String.valueOf(apply.getUpdateTime().getTime()));
        }
        if (receipient != null) { //出库更新时间
            params.add("receiveUpdateTime", String.valueOf(receipient.getUpdateTime().getTime()));
        }
        if (materialReturn != null) { //归还更新时间
            params.add("returnUpdateTime", String.valueOf(materialReturn.getUpdateTime().getTime()));
        }

        //回复更新时间
        long replyUpdateTime = SharedPreferencesUtil.getLong(context, (materialRelationId + "_material_reply_update_time"), EwinApplication.getAccountCompanyKey());
        // The reply time is kept in SharedPreferences under
        // "<relationId>_material_reply_update_time", scoped by the account company key; 0 means
        // nothing stored yet and omits the field.
        if (replyUpdateTime != 0l) {
            params.add("replyUpdateTime", String.valueOf(replyUpdateTime));
        }

        //流转记录更新时间
        if (circulationInfoList != null && circulationInfoList.size() > 0) {
            // Uses the create time of the first circulation record returned by
            // loadCirculationsWithInfoId; the field is sent only when that list is non-empty and
            // the time is non-zero.
            long circulationUpdateTime = circulationInfoList.get(0).getCreateTime().getTime();
            if (circulationUpdateTime != 0l) {
                params.add("circulationUpdateTime", String.valueOf(circulationUpdateTime));
            }
        }

        final String tag = "query material bill,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,queryUrl,params,tag));
        // GET with the time fields as the query; the success and failure handlers both log under
        // the same tag as the request.
        HttpClient.getQuery(queryUrl, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,queryUrl,headers,params,response,tag));
                Log.d(TAG, "query material bill success");
                // A blank body is reported as onFailure(404, body) even though the HTTP call
                // itself succeeded.
                if (StringUtils.isBlank(response)) {
                    Log.d(TAG, "query material bill success response.size = 0");
                    LOGGER.debug("query material bill  success response.size = 0");
                    if (callback != null) {
                        callback.onFailure(404 ,response);
                    }
                    return;
                }

                try {
                    JsonReader reader = new JsonReader(new StringReader(response));
                    // The parsed model carries no relation id of its own here; it is set from the
                    // method argument before saving so saveBill stores it under the key used for
                    // the lookups above.
                    MaterialBillModel billModel = MaterialBillJsonParser.parseBillModel(reader);
                    reader.close();
                    if (billModel != null) {
                        billModel.setMaterialRelationId(materialRelationId);
                        MaterialManager.getInstance().saveBill(billModel);
                        // Stores the reply time of the first reply in the list, so the next query
                        // for this relation sends it as replyUpdateTime; an empty or null reply
                        // list leaves the stored value unchanged.
                        if (billModel.getReplies() != null && billModel.getReplies().size() > 0) {
                            SharedPreferencesUtil.putLong(context, (materialRelationId + "_material_reply_update_time"),
                                    billModel.getReplies().get(0).getReplyTime(), EwinApplication.getAccountCompanyKey());
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read error while parsing is reported as onFailure(500, body); local
                    // storage is left as it was.
                    if (callback != null) {
                        callback.onFailure(500, response);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,queryUrl,headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "query material bill Failed, statusCode:" + statusCode);
                if (callback != null) {
                    // Status 0 is treated as "no HTTP response", routed to onNetworkError, while
                    // any real status goes to onFailure with the server's message.
                    if (statusCode == 0) {
                        callback.onNetworkError();
                    } else {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            }
        });
    }

     /**
     * 创建物料领用单(出库)
     *
     */
    public static void createStockOut (final MaterialReceipient receipient, final ResultCallback callback) {
         // POSTs the stock-out id, the receiver and each detail's id and quantity to the stock-out
         // confirm endpoint; the response body is not read and nothing is stored locally.
         RequestParams params = new RequestParams();
        params.add("stockOutId", String.valueOf(receipient.getStockOutId()));
        params.add("receiver.uniqueId", String.valueOf(receipient.getReceiverId()));
        List<MaterialReceipientDetail> details = receipient.getDetails();
        for (int index = 0; index < details.size(); index ++) {
            MaterialReceipientDetail detail = details.get(index);
            params.add("details[" + index + "].detailId", String.valueOf(detail.getDetailId()));
            params.add("details[" + index + "].quantity", String.valueOf(detail.getQuantity()));
        }

        final String tag = "create materialStockOut ,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/stockout/confirm",params,tag));
        HttpClient.postForm("api/mix/material/stockout/confirm", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER .debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/stockout/confirm",headers,params,response,tag));
                Log.d(TAG, "create materialStockOut success");
                Log.d(TAG, "create materialStockOut success response.size = 0");
                LOGGER .debug("create materialStockOut  success response.size = 0");
                // Success carries no result object; callers must use the receipt they passed in or
                // fetch again.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/stockout/confirm",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "create materialStockOut Failed, statusCode:" + statusCode);
                LOGGER.debug("create materialStockOut  Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 创建退库记录  （归还）   /material/return/confirm
     *
     */
    public static void createReturn (final MaterialReturn materialReturn, final ResultCallback callback) {
         // Mirror of createStockOut for returns: sends returnId, the creator's unique id and each
         // detail's id and quantity, and ignores the response body.
         RequestParams params = new RequestParams();
        params.add("returnId", String.valueOf(materialReturn.getReturnId()));
        params.add("creator.uniqueId", String.valueOf(materialReturn.getCreatorId()));
        List<MaterialReturnDetail> details = materialReturn.getDetails();
        for (int index = 0; index < details.size(); index ++) {
            MaterialReturnDetail detail = details.get(index);
            params.add("details[" + index + "].detailId", String.valueOf(detail.getDetailId()));
            params.add("details[" + index + "].quantity", String.valueOf(detail.getQuantity()));
        }

        final String tag = "create material return,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/return/confirm",params,tag));
        HttpClient.postForm("api/mix/material/return/confirm", params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER .debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/return/confirm",headers,params,response,tag));
                Log.d(TAG, "create material return success");

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/return/confirm",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "create material return Failed, statusCode:" + statusCode);
                LOGGER.debug("create material return  Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 确认出库(领用)
     *
     */
    public static void confirmStockOut (String buildingId, long creatorId, long stockOutId, final ResultCallback callback) {
         // POSTs building, creator and stock-out id to api/mix/material/stockout and only forwards
         // success (with null) or the failing status.
         RequestParams params = new RequestParams();
        params.add("buildingId", buildingId);
        params.add("creatorId", String.valueOf(creatorId));
        params.add("stockOutId", String.valueOf(stockOutId));

        final String tag = "confirmStockOut,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/stockout",params,tag));
        HttpClient.postForm("api/mix/material/stockout", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/stockout",headers,params,response,tag));
                Log.d(TAG, "ConfirmStockOut success");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/stockout",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "ConfirmStockOut Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 确认入库（归还）
     *
     */
    public static void confirmReturn (String buildingId, long creatorId, long returnId, final ResultCallback callback) {
         // Same form shape as confirmStockOut, keyed by returnId and posted to
         // api/mix/material/return.
         RequestParams params = new RequestParams();
        params.add("buildingId", buildingId);
        params.add("creatorId", String.valueOf(creatorId));
        params.add("returnId", String.valueOf(returnId));

        final String tag = "confirmReturn,RandomTag:"+ StringUtils.randomString(6);
        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_CATEGORY,"api/mix/material/return",params,tag));
        HttpClient.postForm("api/mix/material/return", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_CATEGORY,"api/mix/material/return",headers,params,response,tag));
                Log.d(TAG, "onConfirmStockIn success");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String errorMessage) {
                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_CATEGORY,"api/mix/material/return",headers,params,errorMessage,statusCode,tag));
                Log.d(TAG, "onConfirmStockIn Failed, statusCode:" + statusCode);
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }


    /**
     * 出库后的数据库操作
     */
    public static void onStockOutReceived(MaterialReceipient stockOut) {
        // Applies a received stock-out to local storage: the linked apply is found by the
        // stock-out's materialRelationId and nothing happens at all if that apply is not stored
        // locally.
        MaterialApply apply = MaterialManager.getInstance().getApplyByKey(stockOut.getMaterialRelationId());
        // The receipt is saved only inside this branch, so a stock-out whose apply is missing
        // locally is dropped, and no event is posted.
        if (apply != null) {
            apply.setApplyStatus(1);
            // The in-memory apply and the stored row are both set to status 1, so the object sent
            // in the event below matches the store.
            MaterialManager.getInstance().updateApplyStatus(apply.getApplyId(), 1);
            MaterialManager.getInstance().saveReceiptWithDetails(stockOut);
            // The stock-out event (code 110) and the apply event (code 111) are posted only after
            // both writes, so each listening screen reads current data.
            EventBus.getDefault().post(new MaterialStockOutFragmentEvent(110, stockOut));
            EventBus.getDefault().post(new MaterialApplyFragmentEvent(111, apply));
        }
    }

    /**
     * 归还后数据库的操作
     */
    public static void onReturnReceived(MaterialReturn materialReturn) {
        // Applies a received return: both the receipt and the apply are looked up by the return's
        // materialRelationId, and each is updated only if found locally.
        MaterialReceipient stockOut = MaterialManager.getInstance().getReceiptByKey(materialReturn.getMaterialRelationId());
        MaterialApply apply = MaterialManager.getInstance().getApplyByKey(materialReturn.getMaterialRelationId());
        // When the apply exists it moves to status 2 in memory and in the store, followed by an
        // apply event with code 111.
        if (apply != null) {
            apply.setApplyStatus(2);
            MaterialManager.getInstance().updateApplyStatus(apply.getApplyId(), 2);
            EventBus.getDefault().post(new MaterialApplyFragmentEvent(111, apply));
        }
        // The return itself is saved only when the receipt exists; without a stored receipt the
        // return is not written but its event below is still posted.
        if (stockOut != null) {
            stockOut.setStockOutStatus(2);
            MaterialManager.getInstance().updateReceiptStatus(stockOut.getStockOutId(), 2);
            MaterialManager.getInstance().saveReturn(materialReturn);
            EventBus.getDefault().post(new MaterialStockOutFragmentEvent(111, stockOut));
        }
        // Posted in every case, after whichever writes above took place, with code 110 and the
        // return as payload.
        EventBus.getDefault().post(new MaterialReturnFragmentEvent(110, materialReturn));
    }

      /**
    *  添加流转记录
    * @param recipientId 接收人id
    */
    public static void addCirculationInfo(long materialRelationId, int type, String note, long recipientId){
        // Writes a local circulation record by the current user for one relation, with read status
        // 0 and the given type, note and recipient; postApply calls it with type 1, an empty note
        // and recipient 0.
        Date now = new Date();
        MaterialCirculationInfo circulationInfo = new MaterialCirculationInfo();
        // The id is the negated current time in milliseconds, e.g. 5000 becomes -5000, so it
        // depends only on the clock and not on the other fields.
        circulationInfo.setInfoId(-(now.getTime())); //使用负数
        circulationInfo.setMaterialRelationId(materialRelationId);
        circulationInfo.setAuthorId(EwinApplication.getUserUniqueId());
        // The recipient is stored as given; a value of 0 is passed through without any check.
        circulationInfo.setRecipientId(recipientId);
        circulationInfo.setCreateTime(now);
        circulationInfo.setNote(note);
        circulationInfo.setReadStatus(0);
        circulationInfo.setType(type);//类型
        MaterialManager.getInstance().saveCirculation(circulationInfo);
    }

     /**
      * Joins the receivers' unique ids with commas and no spaces, e.g. ids 7 and 12 give "7,12"; a
      * null or empty list gives "".
      */
     private  static String joinRecipientIds (List<User> users) {
        if (users == null || users.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (User user : users) {
            builder.append(user.getUniqueId()).append(",");
        }
        // Drops the trailing comma left by the loop, turning "7,12," into "7,12".
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }
        /**
     * 构建工作任务数据
     */
    public static String buildMissionLabel(int workRelationType, long workRelationId, Context context) {
        // Builds the display text for a linked work item: the type's localized label, two spaces,
        // then the item's sequence looked up in the matching manager.
        StringBuilder builder = new StringBuilder();
        // Types 1, 2, 3, 4 and 6 are handled; any other value, including 0 and 5, matches no case
        // and returns an empty string.
        switch (workRelationType) {
            case 1: //巡检单
                InspectionMission inspection = InspectionManager.getInstance().getMissionById(workRelationId);
                builder.append(context.getString(R.string.inspection)).append("  ");
                builder.append((inspection == null || StringUtils.isBlank(inspection.getMissionSequence())) ? "" : inspection.getMissionSequence());
                break;
            // Types 2 and 3 both read from MissionManager.getMission and differ only in the label
            // resource they use.
            case 2: //检测任务
                MaintenanceMission detection = MissionManager.getInstance().getMission(workRelationId);
                builder.append(context.getString(R.string.detection)).append("  ");
                builder.append((detection == null || StringUtils.isBlank(detection.getMissionSequence())) ? "" : detection.getMissionSequence());
                break;
            case 3: //保养任务
                MaintenanceMission upkeep = MissionManager.getInstance().getMission(workRelationId);
                builder.append(context.getString(R.string.upkeep)).append("  ");
                builder.append((upkeep == null || StringUtils.isBlank(upkeep.getMissionSequence())) ? "" : upkeep.getMissionSequence());
                break;
            case 4: //维修单
                MalfunctionReport report = MalfunctionManager.getInstance().getReport(workRelationId);
                builder.append(context.getString(R.string.repair)).append("  ");
                builder.append((report == null || StringUtils.isBlank(report.getTroubleSequence())) ? "" : report.getTroubleSequence());
                break;
            case 6: //看守任务
                KeepWatchMission mission = KeepWatchService.getInstance().getMissionById(workRelationId);
                builder.append(context.getString(R.string.keep_watch)).append("  ");
                builder.append((mission == null || StringUtils.isBlank(mission.getMissionSequence())) ? "" : mission.getMissionSequence());
                break;
        }
        // When the work item is missing or its sequence is blank, the result is just the label
        // followed by two spaces.
        return builder.toString();
    }
}
