/*
 * postReply and deleteReply log each request under a random tag, send it through HttpClient and
 * report through their own callbacks; only postReply touches local storage, saving the server's
 * reply through ReplyManager. buildReplyText turns one reply into a line of text from cached user
 * data, and showReplySection uses it for the latest reply while listing participants beside it.
 */
package com.welretor.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.ReplyParser;

import okhttp3.Headers;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Posts and deletes replies (api/mix/reply), and fills the reply and participant part of a list
 * row.
 */
public class ReplyHelper {
    private static String LOG_MODULE = "Reply";
    private static Logger logger = Logger.getLogger("ReplyHelper");

    /**
     * Posts a reply to the relation, mentioning atUserId when it is not 0. The server's copy of the
     * reply is saved locally and handed to the callback; the callback gets the status code (0 for no
     * network) on failure.
     */
    public static void postReply(String content, final long relationId, final int relationType, long atUserId,
                                 final ReplyPostCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("content", content);
        params.add("relationId", String.valueOf(relationId));
        params.add("type", String.valueOf(relationType));
        // 0 stands for no mention, so the atUserId field is left out of the form.
        if (atUserId != 0) {
            params.add("atUserId", String.valueOf(atUserId));
        }
        final String url = "api/mix/reply";
        final String randomTag = "post reply,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));
        HttpClient.postForm(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, response, randomTag));
                // Parsing, filling and saving share one try: any exception turns into onFailure
                // with the status of the successful answer, so the callback can get a 2xx code
                // here as well as 0 or an error code from onFailure below.
                try {
                    Reply reply = ReplyParser.parseReply(response);
                    // The relation id and type are set from this call's arguments, so the stored
                    // copy is filed under the relation it was posted to, whatever the parsed
                    // answer held.
                    reply.setRelationId(String.valueOf(relationId));
                    reply.setRelationType(relationType);
                    // Without a replier in the answer the current user is taken as the author,
                    // with the user looked up in local data by the app's user id.
                    if (reply.getReplier() == null) {
                        reply.setReplierId(EwinApplication.getUserUniqueId());
                        reply.setReplier(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId()));
                    }
                    // Saved before the callback, so a list reloaded in onSuccess already holds the
                    // new reply.
                    ReplyManager.getInstance().saveReply(reply);
                    if (callback != null) {
                        callback.onSuccess(reply);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(statusCode);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * Only the server copy is removed; no local reply is touched here, so removing the local copy
     * is left to the caller.
     */
    public static void deleteReply(long replyId, final ReplyDeleteCallback callback) {
        final String url = String.format("api/mix/reply/%1$d", replyId);
        final String randomTag = "delete reply,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLogNoParams(LOG_MODULE, url, randomTag));
        HttpClient.deleteWithParams(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, url, headers, response, randomTag));
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, url, headers, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * "Name: content", or "Name 回复 Other: content" when the reply mentions someone.
     */
    public static String buildReplyText(Context context, Reply reply) {
        // The reply's own user object is preferred; otherwise the replier is looked up by id in
        // local data.
        User replier = reply.getReplier() != null ? reply.getReplier()
                : UserManager.getInstance().findUser(reply.getReplierId());
        StringBuilder sb = new StringBuilder(UserUtils.getUserName(replier, context));
        // Null and 0 both mean no mention; with a mention, replier A, mentioned user B and content
        // "ok" give "A <reply string> B: ok".
        if (reply.getAtUserId() != null && reply.getAtUserId() != 0) {
            User atUser = reply.getAtUser() != null ? reply.getAtUser()
                    : UserManager.getInstance().findUser(reply.getAtUserId());
            sb.append(" ").append(context.getString(R.string.reply)).append(" ").append(UserUtils.getUserName(atUser, context));
        }
        // Null content leaves only the prefix, e.g. "A: ".
        sb.append(": ").append(reply.getContent() == null ? "" : reply.getContent());
        return sb.toString();
    }

    /**
     * Shows the participants' names and the latest reply with their counts; each part is hidden
     * when it has nothing, and the whole section when both are empty.
     */
    public static void showReplySection(Context context, View container, View replyView, View participantsView,
                                        TextView participantText, TextView replyText, TextView participantTitle,
                                        TextView replyTitle, List<MissionParticipant> participants, int replyCount,
                                        Reply reply) {
        boolean hasParticipants = participants != null && participants.size() > 0;
        // A positive count without a reply object counts as no reply, so a row with replyCount 3
        // and reply null hides the reply part.
        boolean hasReply = replyCount > 0 && reply != null;
        container.setVisibility(hasParticipants || hasReply ? View.VISIBLE : View.GONE);
        if (hasParticipants) {
            participantsView.setVisibility(View.VISIBLE);
            StringBuilder names = new StringBuilder();
            for (MissionParticipant participant : participants) {
                if (names.length() > 0) {
                    // Names are joined with 、 and no trailing separator, e.g. three participants
                    // give "A、B、C".
                    names.append("、");
                }
                names.append(UserUtils.getUserName(participant.getUser(), context));
            }
            participantText.setText(names.toString());
            participantTitle.setText(String.format(context.getString(R.string.participant_count_format), participants.size()));
        } else {
            participantsView.setVisibility(View.GONE);
        }
        if (hasReply) {
            replyView.setVisibility(View.VISIBLE);
            replyText.setText(buildReplyText(context, reply));
            // The count in the title comes from replyCount, not from the single reply shown.
            replyTitle.setText(String.format(context.getString(R.string.reply_count_format), replyCount));
        } else {
            replyView.setVisibility(View.GONE);
        }
    }

    /**
     * onFailure gets 0 with no network, the server's error status, or a success status when the
     * answer could not be parsed or saved.
     */
    public interface ReplyPostCallback {
        void onSuccess(Reply reply);

        void onFailure(int statusCode);
    }

    /**
     * onFailure gets the status from HttpClient's failure, as in postReply; there is no parse step
     * here that could fail.
     */
    public interface ReplyDeleteCallback {
        void onSuccess();

        void onFailure(int statusCode);
    }
}
