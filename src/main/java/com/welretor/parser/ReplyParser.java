/*
 * Turns reply JSON into Reply objects with android.util.JsonReader. parseReplies and parseReply
 * wrap a whole string. readReplies and readReply work on a reader that is already inside a larger
 * document, so other parsers can call them mid-stream. readReply keeps known keys, skips the rest,
 * hands nested users to EntityJsonParser, and finally lets the embedded users' ids override the
 * plain id fields.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.dao.Reply;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ReplyParser {
	
	private static final String KEY_REPLY_ID = "replyId";
	private static final String KEY_REPLY_TYPE = "replyType";
	private static final String KEY_RELATION_ID = "relationId";
	private static final String KEY_REPLY_TIME = "replyTime";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_REPLIER_ID = "replierId";
	private static final String KEY_AT_USER_ID = "atUserId";
	private static final String KEY_STATUS = "status";
	
	private static final String KEY_REPLIER = "replier";
	private static final String KEY_AT_USER = "atUser";
	private static final String KEY_TYPE = "type";
	
	/**
	 * The reader must be positioned at an array start; the matching end is consumed too, so the
	 * caller can go on to its next key. An empty array yields an empty list.
	 */
	public static List<Reply> readReplies(JsonReader reader) throws IOException {
		List<Reply> replies = new ArrayList<Reply>();
		reader.beginArray();
		while (reader.hasNext()) {
			Reply reply = readReply(reader);
			replies.add(reply);
		}
		reader.endArray();
		return replies;
	}
	
	public static List<Reply> parseReplies(String json) throws IOException {
		JsonReader reader = new JsonReader(new StringReader(json));
		List<Reply> replies = readReplies(reader);
		reader.close();
		return replies;
	}
	
	public static Reply parseReply(String json) throws IOException {
		JsonReader reader = new JsonReader(new StringReader(json));
		Reply reply = readReply(reader);
		reader.close();
		return reply;
	}

	/**
	 * The reader must be at an object start. Unrecognised keys are passed over with skipValue, so
	 * extra server fields do not break parsing. Note that the key "type" fills relationType.
	 */
	public static Reply readReply(JsonReader reader) throws IOException {
		reader.beginObject();
		Reply reply = new Reply();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (KEY_REPLY_ID.equals(name)) {
				reply.setReplyId(reader.nextLong());
			} else if (KEY_REPLY_TYPE.equals(name)) {
				reply.setReplyType(reader.nextInt());
			} else if (KEY_RELATION_ID.equals(name)) {
				reply.setRelationId(reader.nextString());
			} else if (KEY_TYPE.equals(name)) {
				reply.setRelationType(reader.nextInt());
			}  else if (KEY_REPLY_TIME.equals(name)) {
				reply.setReplyTime(reader.nextLong());
			} else if (KEY_CONTENT.equals(name)) {
				reply.setContent(reader.nextString());
			} else if (KEY_REPLIER_ID.equals(name)) {
				reply.setReplierId(reader.nextLong());
			} else if (KEY_AT_USER_ID.equals(name)) {
				reply.setAtUserId(reader.nextLong());
			} else if (KEY_STATUS.equals(name)) {
				reply.setStatus(reader.nextInt());
			} else if (KEY_REPLIER.equals(name)) {
				reply.setReplier(EntityJsonParser.parseUser(reader));
			} else if (KEY_AT_USER.equals(name)) {
				reply.setAtUser(EntityJsonParser.parseUser(reader));
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		// This runs only after the whole object is read because JSON key order is not fixed. An
		// embedded replier or atUser wins over a plain replierId or atUserId, wherever each
		// appears in the object.
		fillUserIds(reply);
		return reply;
	}
	
	/**
	 * When no embedded user was present, the id read straight from the JSON is kept unchanged.
	 */
	private static void fillUserIds(Reply reply) {
		if (reply.getReplier() != null) {
			reply.setReplierId(reply.getReplier().getUniqueId());
		}
		if (reply.getAtUser() != null) {
			reply.setAtUserId(reply.getAtUser().getUniqueId());
		}
	}
}
