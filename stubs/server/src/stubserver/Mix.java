/*
 * Stand-in for the api/mix and api/analysis endpoints of the app's server: the home index and
 * unread counters, version, feedback, replies, observers, reminders, attendance, check records,
 * material applies, stock-outs and returns with the stock they move, meters and readings, notices,
 * work tasks and the daily work analysis. Relation types: 1 notice, 2 work task, 6 check record,
 * 13 attendance, 14 material.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Api.Fail;
import stubserver.StubServer.Req;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.Api.at;
import static stubserver.Api.csv;
import static stubserver.Api.eq;
import static stubserver.Api.in;
import static stubserver.Api.l;
import static stubserver.Api.obj;
import static stubserver.Api.s;

final class Mix {

	/** Reminder kinds (api/mix/remind/{type}) and their keys in the WorkReminder object. */
	private static final Object[][] REMINDS = {{1, "remindMissionExp"}, {2, "remindMissionChange"}, {3, "remindMissionCancel"},
			{4, "remindKeepWatchNoBody"}, {5, "remindInspectionNoBody"}, {7, "remindSystemNotice"}, {8, "remindAppVersionNotice"},
			{11, "remindObserver"}, {12, "remindTroubleConfirm"}};

	/** Material steps: path, bill id parameter, new apply, stock-out and return status, circulation type, stock move. */
	private static final Object[][] STEPS = {
			{"stockout/confirm", "stockOutId", 4, 4, null, 2, 0},
			{"stockout", "stockOutId", 1, 1, null, 3, -1},
			{"stockout/receive/confirm", "stockOutId", 1, 1, null, 3, -1},
			{"stockout/receive/reject", "stockOutId", 0, 0, null, 8, 0},
			{"return/confirm", "returnId", 5, 5, 5, 4, 0},
			{"return", "returnId", 2, 2, 2, 5, 1},
			{"return/receive/confirm", "returnId", 2, 2, 2, 5, 1},
			{"return/receive/reject", "returnId", 1, 1, 1, 9, 0}};

	private final Api a;
	private final Store db;

	Mix(Api a) {
		this.a = a;
		this.db = a.db;
		index();
		social();
		attendance();
		material();
		meter();
		notices();
		analysis();
	}

	private static String month(long time) {
		return new SimpleDateFormat("yyyy-MM").format(new Date(time));
	}

	private JSONObject counts(List<JSONObject> rows, long since, String name, JSONObject into) {
		into.put(name + "Count", rows.stream().filter(o -> o.getLongValue("createTime") > since).count());
		into.put(name + "Total", rows.size());
		return into;
	}

	private List<JSONObject> myMissions(Req r, String coll, Predicate<JSONObject> p) {
		return db.where(coll, m -> m.getIntValue("status") != -1 && Api.hasUser(m, "executors", r.uid) && p.test(m));
	}

	// ---------------------------------------------------------------- index, counters, reminders

	private List<JSONObject> notices(Req r) {
		JSONArray mine = a.me(r).getJSONArray("departmentIds");
		return db.where("notice", n -> {
			JSONArray to = n.getJSONArray("departmentReceivers");
			if (to == null || to.isEmpty() || Api.hasUser(n, "releaseUser", r.uid)) return true;
			for (Object d : to) {
				if (Api.has(mine, ((JSONObject) d).get("departmentId"))) return true;
			}
			return false;
		});
	}

	private List<JSONObject> tasks(Req r) {
		return db.where("workTask", t -> Api.hasUser(t, "executors", r.uid) || Api.hasUser(t, "releaseUser", r.uid));
	}

	private List<JSONObject> applies(Req r) {
		return db.where("apply", o -> Api.hasUser(o, "creator", r.uid) || Api.hasUser(o, "recipients", r.uid));
	}

	private List<JSONObject> reminds(Req r, int type) {
		return db.where("remind", o -> o.getIntValue("type") == type && eq(o.get("_userId"), r.uid));
	}

	private List<JSONObject> troubles(Req r) {
		return db.where("trouble", t -> a.buildings(r).stream().anyMatch(b -> eq(b.get("buildingId"), at(t, "building.buildingId"))));
	}

	private List<JSONObject> fixTroubles(Req r) {
		return db.where("trouble", t -> t.getJSONObject("mission") != null && t.getJSONObject("mission").getIntValue("status") != -1
				&& Api.hasUser(t.getJSONObject("mission"), "executors", r.uid));
	}

	private JSONObject workReminder(Req r) {
		JSONObject w = new JSONObject(true);
		for (Object[] kind : REMINDS) {
			List<JSONObject> l = reminds(r, (Integer) kind[0]);
			l.sort((x, y) -> Long.compare(y.getLongValue("createTime"), x.getLongValue("createTime")));
			w.put(kind[1] + "Count", l.size());
			if (!l.isEmpty()) w.put((String) kind[1], l.get(0));
		}
		return w;
	}

	private JSONObject version() {
		JSONObject best = null;
		for (JSONObject v : db.list("version")) {
			if (best == null || v.getIntValue("versionCode") > best.getIntValue("versionCode")) best = v;
		}
		return best;
	}

	private void index() {
		a.on("GET", "api/mix/index", r -> {
			JSONObject me = a.me(r), org = a.org(me), unread = new JSONObject(true);
			List<JSONObject> troubles = troubles(r);
			counts(notices(r), l(r, "noticeTime", 0), "notice", unread);
			counts(tasks(r), l(r, "taskTime", 0), "task", unread);
			counts(troubles, l(r, "troubleTime", 0), "trouble", unread);
			counts(fixTroubles(r), l(r, "fixTroubleTime", 0), "fixTrouble", unread);
			counts(myMissions(r, "inspectionMission", m -> true), l(r, "inspectionTime", 0), "inspection", unread);
			counts(myMissions(r, "keepWatchMission", m -> true), l(r, "keepWatchTime", 0), "keepWatch", unread);
			counts(myMissions(r, "mission", m -> m.getIntValue("maintenanceTypeId") == 3), l(r, "upkeepTime", 0), "upkeep", unread);
			counts(myMissions(r, "mission", m -> m.getIntValue("maintenanceTypeId") == 2), l(r, "detectionTime", 0), "detection", unread);
			counts(applies(r), l(r, "materialTime", 0), "material", unread);
			unread.put("unDistributionTroubleTotal", troubles.stream().filter(t -> t.getIntValue("troubleStatus") == 0).count());
			long warn = l(r, "warnTime", 0);
			unread.put("warnCount", db.where("warn", w -> w.getLongValue("createTime") > warn).size());
			JSONArray buildings = new JSONArray();
			for (JSONObject b : a.buildings(r)) buildings.add(Store.ref("buildingId", b.get("buildingId")));
			return obj("indexUnread", unread, "androidVersion", version(), "remindList", workReminder(r), "moduleConfigs", org.get("moduleConfigs") == null ? new JSONArray() : org.get("moduleConfigs"),
					"user", Store.view(me, Api.USER), "menus", db.list("menu"),
					"userTroubleSubscription", obj("buildings", buildings, "apartments", new JSONArray(), "systemTypes", db.list("systemType")),
					"troubleGrabConfig", org.getIntValue("troubleGrabConfig"), "troubleConfirmConfig", org.getIntValue("troubleConfirmConfig"));
		});
		a.on("GET", "api/mix/index/unread/notice", r -> obj("unreadCount", counts(notices(r), l(r, "noticeTime", 0), "x", new JSONObject()).get("xCount")));
		a.on("GET", "api/mix/index/unread/task", r -> obj("unreadCount", counts(tasks(r), l(r, "taskTime", 0), "x", new JSONObject()).get("xCount")));
		a.on("GET", "api/mix/index/unread/material", r -> obj("unreadCount", counts(applies(r), l(r, "materialTime", 0), "x", new JSONObject()).get("xCount")));
		a.on("GET", "api/mix/index/unread/keepwatch", r -> {
			JSONObject c = counts(myMissions(r, "keepWatchMission", m -> true), l(r, "keepWatchTime", 0), "x", new JSONObject());
			return obj("unreadCount", c.get("xCount"), "total", c.get("xTotal"));
		});
		String[][] unread = {{"inspection", "inspectionMission", "0"}, {"detection", "mission", "2"}, {"upkeep", "mission", "3"}};
		for (String[] u : unread) {
			a.on("GET", "api/mix/index/unread/" + u[0], r -> {
				JSONObject c = counts(myMissions(r, u[1], m -> u[2].equals("0") || m.getIntValue("maintenanceTypeId") == Integer.parseInt(u[2])),
						l(r, u[0] + "Time", 0), "x", new JSONObject());
				return obj("unreadCount", c.get("xCount"), "total", c.get("xTotal"));
			});
		}
		a.on("GET", "api/mix/index/unread/trouble", r -> {
			// the reports waiting to be assigned (the app lowers this count on each assignment)
			List<JSONObject> open = troubles(r);
			open.removeIf(t -> t.getIntValue("troubleStatus") != 0);
			JSONObject c = counts(open, l(r, "troubleTime", 0), "x", new JSONObject());
			return obj("unreadCount", c.get("xCount"), "total", c.get("xTotal"));
		});
		a.on("GET", "api/mix/index/unread/fixtrouble", r -> {
			JSONObject c = counts(fixTroubles(r), l(r, "fixTroubleTime", 0), "x", new JSONObject());
			return obj("unreadCount", c.get("xCount"), "total", c.get("xTotal"));
		});
		a.on("GET", "api/mix/version/android", r -> version());
		a.on("GET", "api/mix/remind", r -> workReminder(r));
		a.on("GET", "api/mix/remind/{}", r -> {
			long since = l(r, "pullTime", 0);
			List<JSONObject> rows = reminds(r, Integer.parseInt(r.ids[0]));
			rows.removeIf(o -> o.getLongValue("createTime") <= since);
			return Api.page(r, rows, 10);
		});
	}

	// ---------------------------------------------------------------- feedback, replies, observers, check records

	private void social() {
		a.on("POST", "api/mix/feedback", r -> {
			if (s(r, "content") == null) throw new Fail(400, "content is required");
			db.add("feedback", obj("content", s(r, "content"), "creator", a.meRef(r)));
			return null;
		});
		a.on("GET", "api/mix/reply", r -> Api.page(r, a.replies((int) l(r, "type", 0), s(r, "relationId"), 0), 1000));
		a.on("POST", "api/mix/reply", r -> {
			JSONObject f = Store.nest(r.p);
			if (f.get("content") == null) throw new Fail(400, "content is required");
			f.put("relationId", s(r, "relationId"));
			f.put("replierId", r.uid);
			f.put("replier", a.meRef(r));
			if (f.get("atUserId") != null) f.put("atUser", Store.ref("uniqueId", f.get("atUserId")));
			f.put("replyTime", db.now());
			return db.add("reply", f);
		});
		a.on("DELETE", "api/mix/reply/{}", r -> {
			if (!db.remove("reply", r.ids[0])) throw new Fail(404, "no such reply");
			return null;
		});
		a.on("POST", "api/mix/observer", r -> {
			int type = (int) l(r, "type", 0);
			Object id = s(r, "relationId"), user = Store.val(s(r, "uniqueId"));
			if (user == null || db.get("user", user) == null) throw new Fail(500, "no such user");
			if (a.observers(type, id).stream().noneMatch(o -> eq(((JSONObject) o).get("uniqueId"), user))) {
				db.add("observer", obj("relationId", Store.val(String.valueOf(id)), "type", type, "uniqueId", user));
				Set<String> to = new LinkedHashSet<>();
				to.add(String.valueOf(user));
				a.remind(11, to, obj("title", "observer", "relationId", String.valueOf(id), "relationType", type, "operationType", 0,
						"observer", Store.ref("uniqueId", user), "creator", a.meRef(r)));
			}
			return null;
		});
		a.on("DELETE", "api/mix/observer", r -> {
			for (JSONObject o : db.where("observer", o -> eq(o.get("relationId"), s(r, "relationId")) && eq(o.get("type"), s(r, "type"))
					&& eq(o.get("uniqueId"), s(r, "uniqueId")))) {
				db.remove("observer", o.get("id"));
			}
			return null;
		});
		a.on("GET", "api/mix/check", r -> Api.map(Api.page(r, db.where("checkRecord", c -> in(csv(s(r, "locationId")), c.get("locationId"))), 10),
				this::check));
		a.on("POST", "api/mix/check", r -> {
			JSONObject f = Store.nest(r.p);
			f.put("locationId", at(f, "location.locationId"));
			f.put("creator", a.meRef(r));
			f.put("creatorId", r.uid);
			return check(db.add("checkRecord", f));
		});
	}

	/**
	 * A check record as the app reads it: each detail with its record, equipment type, the count of
	 * that type's equipment at the place (referQuantity) and result 0 when the count checked matches
	 * it; the record's checkResult is 2 when any detail does not, else 1.
	 */
	private JSONObject check(JSONObject c) {
		JSONObject v = Api.copy(c);
		boolean unusual = false;
		for (Object o : v.getJSONArray("recordDetails") == null ? new JSONArray() : v.getJSONArray("recordDetails")) {
			JSONObject d = (JSONObject) o;
			Object type = at(d, "equipmentType.equipmentTypeId");
			int refer = db.where("equipment", e -> e.getIntValue("status") != -1 && eq(type, at(e, "equipmentType.equipmentTypeId"))
					&& eq(c.get("locationId"), at(e, "equipmentLocationRel.location.locationId"))).size();
			int result = d.getIntValue("checkQuantity") == refer ? 0 : 1;
			unusual |= result != 0;
			d.putAll(obj("checkRecordId", c.get("checkRecordId"), "equipmentTypeId", type, "referQuantity", refer, "result", result));
		}
		v.put("checkResult", unusual ? 2 : 1);
		List<JSONObject> replies = a.replies(6, c.get("checkRecordId"), 0);
		v.put("replies", replies);
		v.put("replyCount", replies.size());
		return v;
	}

	// ---------------------------------------------------------------- attendance (13)

	private JSONObject attendanceView(JSONObject o) {
		JSONObject v = Api.copy(o);
		v.put("observers", a.observers(13, o.get("id")));
		v.put("replies", a.replies(13, o.get("id"), 0));
		return v;
	}

	private void attendance() {
		Api.H sign = r -> {
			JSONObject f = Store.nest(r.p);
			JSONObject clazz = db.get("clazz", f.get("clazzId"));
			long time = f.get("clientExecuteTime") != null ? f.getLongValue("clientExecuteTime") : db.now();
			int status = 0;
			if (clazz != null) {
				String hhmm = new SimpleDateFormat("HH:mm").format(new Date(time));
				if (f.getIntValue("type") == 0 && hhmm.compareTo(clazz.getString("startTime")) > 0) status = 1;
				if (f.getIntValue("type") == 1 && hhmm.compareTo(clazz.getString("endTime")) < 0) status = 2;
				f.put("attendanceClazz", clazz);
			}
			JSONObject loc = db.get("location", f.get("locationId"));
			f.put("clientExecuteTime", time);
			f.put("locationText", loc == null ? f.get("position") : loc.get("locationName"));
			f.put("validateCode", f.remove("qrcodeId"));
			f.put("user", a.meRef(r));
			f.put("uniqueId", r.uid);
			f.put("attendanceStatus", status);
			return attendanceView(db.add("attendance", f));
		};
		a.on("PUT", "api/mix/attendance", sign);
		a.on("GET", "api/mix/attendance/{}", r -> {
			JSONObject o = db.get("attendance", r.ids[0]);
			return o == null ? "" : attendanceView(o);
		});
		a.on("GET", "api/mix/attendance/record", r -> {
			Set<String> status = csv(s(r, "attendanceStatus"));
			if (s(r, "unSignStatus") != null) status.add(String.valueOf(l(r, "unSignStatus", 0) + 2));
			List<JSONObject> rows = db.where("attendance", o -> Api.onDate(o.get("clientExecuteTime"), s(r, "date"))
					&& in(csv(s(r, "executorIds")), o.get("uniqueId")) && in(csv(s(r, "clazzIds")), o.get("clazzId"))
					&& in(csv(s(r, "types")), o.get("type")) && in(status, o.get("attendanceStatus"))
					&& (s(r, "buildingId") == null || eq(s(r, "buildingId"), at(o, "attendanceClazz.buildingId"))
					|| eq(s(r, "buildingId"), a.place(o.get("locationId"))[3])));
			return Api.map(Api.page(r, rows, 10), this::attendanceView);
		});
		a.on("GET", "api/mix/attendance/clazz", r -> a.since(r, "clazz", "pullTime"));
	}

	// ---------------------------------------------------------------- material (14)

	private JSONObject bill(String coll, Object relationId) {
		List<JSONObject> l = db.where(coll, o -> eq(o.get("materialRelationId"), relationId));
		return l.isEmpty() ? null : l.get(0);
	}

	private JSONObject applyView(JSONObject o) {
		JSONObject v = Api.copy(o);
		v.put("observers", a.observers(14, o.get("materialRelationId")));
		return v;
	}

	private JSONObject stockOutView(JSONObject o) {
		JSONObject v = Api.copy(o), apply = bill("apply", o.get("materialRelationId"));
		if (apply != null) v.put("materialApply", applyView(apply));
		v.put("observers", a.observers(14, o.get("materialRelationId")));
		return v;
	}

	private JSONObject returnView(JSONObject o) {
		JSONObject v = Api.copy(o), out = bill("stockOut", o.get("materialRelationId"));
		if (out != null) v.put("materialStockOut", stockOutView(out));
		v.put("observers", a.observers(14, o.get("materialRelationId")));
		return v;
	}

	private void circulate(Object relationId, int type, Req r, Object recipient, String note) {
		db.add("info", obj("materialRelationId", relationId, "author", a.meRef(r), "recipient",
				recipient == null ? null : Store.ref("uniqueId", recipient), "type", type, "note", note));
	}

	private List<JSONObject> visible(Req r, String coll) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject apply : applies(r)) {
			JSONObject b = bill(coll, apply.get("materialRelationId"));
			if (b != null) out.add(b);
		}
		return out;
	}

	private JSONArray details(JSONArray from, String idKey, Object id) {
		JSONArray out = new JSONArray();
		for (Object o : from) {
			JSONObject d = (JSONObject) o;
			out.add(obj(idKey, id, "detailId", db.now(), "createTime", db.now(), "materialStock", d.get("materialStock"),
					"quantity", d.get("quantity"), "status", 0));
		}
		return out;
	}

	private void material() {
		a.on("GET", "api/mix/material/apply", r -> Api.map(Api.page(r, applies(r), 10), this::applyView));
		a.on("GET", "api/mix/material/stockout", r -> Api.map(Api.page(r, visible(r, "stockOut"), 10), this::stockOutView));
		a.on("GET", "api/mix/material/return", r -> Api.map(Api.page(r, visible(r, "return"), 10), this::returnView));
		a.on("GET", "api/mix/material/stock", r -> {
			String search = s(r, "searchCondition");
			return Api.page(r, db.where("stock", o -> eq(o.get("buildingId"), s(r, "buildingId")) && (search == null
					|| String.valueOf(at(o, "materialInfo.materialName")).contains(search)
					|| String.valueOf(at(o, "materialInfo.materialCode")).contains(search))), 10);
		});
		a.on("POST", "api/mix/material/apply", r -> {
			JSONObject f = Store.nest(r.p);
			JSONArray asked = f.getJSONArray("details") == null ? new JSONArray() : f.getJSONArray("details");
			for (Object d : asked) a.need("stock", at(d, "materialStock.stockId"));
			long relation = db.now();
			JSONObject apply = db.add("apply", obj("materialRelationId", relation, "buildingId", f.get("buildingId"),
					"applySequence", a.sequence("LY", "apply"), "creator", a.meRef(r), "recipients", f.get("recipients"), "note", f.get("note"),
					"applyTime", db.now(), "applyStatus", 0, "status", 0, "workRelationId", f.get("workRelationId"),
					"workRelationType", f.get("workRelationType")));
			apply.put("details", details(asked, "applyId", apply.get("applyId")));
			JSONObject out = db.add("stockOut", obj("materialRelationId", relation, "buildingId", f.get("buildingId"),
					"stockOutSequence", a.sequence("CK", "stockOut"), "creator", a.meRef(r), "stockOutStatus", 0, "status", 0));
			out.put("details", details(asked, "stockOutId", out.get("stockOutId")));
			JSONObject back = db.add("return", obj("materialRelationId", relation, "buildingId", f.get("buildingId"),
					"returnSequence", a.sequence("GH", "return"), "creator", a.meRef(r), "returnStatus", 1, "status", 0));
			back.put("details", details(asked, "returnId", back.get("returnId")));
			circulate(relation, 1, r, null, f.getString("note"));
			return obj("applyId", apply.get("applyId"), "applySequence", apply.get("applySequence"), "materialRelationId", relation);
		});
		a.on("DELETE", "api/mix/material/apply/{}", r -> {
			JSONObject apply = bill("apply", r.ids[0]);
			if (apply == null) apply = a.need("apply", r.ids[0]);
			db.touch(apply).putAll(obj("status", -1, "applyStatus", -1));
			circulate(apply.get("materialRelationId"), 6, r, null, null);
			return null;
		});
		for (Object[] step : STEPS) {
			a.on("POST", "api/mix/material/" + step[0], r -> {
				String coll = step[1].equals("stockOutId") ? "stockOut" : "return";
				JSONObject b = a.need(coll, s(r, (String) step[1])), f = Store.nest(r.p);
				Object relation = b.get("materialRelationId");
				for (Object o : f.getJSONArray("details") == null ? new JSONArray() : f.getJSONArray("details")) {
					for (Object d : b.getJSONArray("details")) {
						if (eq(((JSONObject) d).get("detailId"), ((JSONObject) o).get("detailId"))) ((JSONObject) d).put("quantity", ((JSONObject) o).get("quantity"));
					}
				}
				JSONObject back = bill("return", relation);
				if (step[0].equals("stockout/confirm") && back != null) db.touch(back).put("details", details(b.getJSONArray("details"), "returnId", back.get("returnId")));
				if (f.get("receiver") != null) b.put("receiver", f.get("receiver"));
				if (f.get("creator") != null) b.put("returner", f.get("creator"));
				if (f.get("pictures") != null) b.put("pictures", f.get("pictures"));
				if (f.get("note") != null) b.put("note", f.get("note"));
				String[] colls = {"apply", "stockOut", "return"}, keys = {"applyStatus", "stockOutStatus", "returnStatus"};
				for (int i = 0; i < 3; i++) {
					JSONObject x = bill(colls[i], relation);
					if (x != null && step[2 + i] != null) db.touch(x).put(keys[i], step[2 + i]);
				}
				if ((Integer) step[6] != 0) {
					b.put(coll.equals("stockOut") ? "stockOutTime" : "returnTime", db.now());
					for (Object d : b.getJSONArray("details")) {
						JSONObject stock = db.get("stock", at(d, "materialStock.stockId"));
						if (stock != null) {
							BigDecimal q = stock.getBigDecimal("quantity").add(((JSONObject) d).getBigDecimal("quantity").multiply(BigDecimal.valueOf((Integer) step[6])));
							db.touch(stock).put("quantity", q);
						}
					}
				}
				circulate(relation, (Integer) step[5], r, at(f, "receiver.uniqueId") != null ? at(f, "receiver.uniqueId") : at(f, "creator.uniqueId"), s(r, "note"));
				return null;
			});
		}
		a.on("GET", "api/mix/material/message/{}", r -> {
			Object relation = Store.val(r.ids[0]);
			JSONObject apply = bill("apply", relation), out = bill("stockOut", relation), back = bill("return", relation);
			if (apply == null) throw new Fail(404, "no such material bill");
			long circ = l(r, "circulationUpdateTime", 0);
			return obj("materialApply", apply.getLongValue("updateTime") > l(r, "applyUpdateTime", 0) ? applyView(apply) : null,
					"materialStockOut", out != null && out.getLongValue("updateTime") > l(r, "receiveUpdateTime", 0) ? stockOutView(out) : null,
					"materialReturn", back != null && back.getLongValue("updateTime") > l(r, "returnUpdateTime", 0) ? returnView(back) : null,
					"materialCirculationInfos", db.where("info", o -> eq(o.get("materialRelationId"), relation) && o.getLongValue("createTime") > circ),
					"observers", a.observers(14, relation), "replies", a.replies(14, relation, l(r, "replyUpdateTime", 0)));
		});
	}

	// ---------------------------------------------------------------- meters

	private boolean isMeter(JSONObject e) {
		return e.get("meterProperty") != null;
	}

	private String ownCode(JSONObject e) {
		JSONObject type = db.get("equipmentType", at(e, "equipmentType.equipmentTypeId"));
		return type == null ? null : type.getString("ownCode");
	}

	private List<JSONObject> readings(Object equipmentId) {
		List<JSONObject> l = db.where("meterRecord", m -> eq(m.get("equipmentId"), equipmentId) && m.getIntValue("status") != -1);
		l.sort((x, y) -> Long.compare(x.getLongValue("createTime"), y.getLongValue("createTime")));
		return l;
	}

	/** Sets used amount and payment of a reading from the reading before it. */
	private void price(JSONObject m, JSONObject previous, JSONObject e) {
		BigDecimal rate = e.getJSONObject("meterProperty").getBigDecimal("rate") == null ? BigDecimal.ONE
				: e.getJSONObject("meterProperty").getBigDecimal("rate");
		BigDecimal price = e.getJSONObject("meterProperty").getBigDecimal("price") == null ? BigDecimal.ZERO
				: e.getJSONObject("meterProperty").getBigDecimal("price");
		BigDecimal used = previous == null ? BigDecimal.ZERO : new BigDecimal(m.getString("reading")).subtract(new BigDecimal(previous.getString("reading"))).multiply(rate);
		m.putAll(obj("rate", rate, "price", price, "usedAmount", used, "payment", used.multiply(price)));
	}

	private boolean readThisMonth(JSONObject e) {
		String now = month(db.now());
		return readings(e.get("equipmentId")).stream().anyMatch(m -> now.equals(m.getString("readingMonth")) || now.equals(month(m.getLongValue("createTime"))));
	}

	private List<JSONObject> meters(Req r) {
		return db.where("equipment", e -> isMeter(e) && in(csv(s(r, "buildingId")), a.buildingOf(e))
				&& in(csv(s(r, "apartmentId")), at(e, "equipmentLocationRel.apartment.apartmentId"))
				&& in(csv(s(r, "floorId")), at(e, "equipmentLocationRel.floor.floorId"))
				&& in(csv(s(r, "locationId")), at(e, "equipmentLocationRel.location.locationId"))
				&& in(csv(s(r, "priceType")), at(e, "meterProperty.priceType")) && in(csv(s(r, "equipmentTypeOwnCode")), ownCode(e)));
	}

	private void meter() {
		a.on("GET", "api/mix/meter/info", r -> {
			long since = l(r, "updateTime", 0);
			return Api.map(db.where("equipment", e -> isMeter(e) && eq(a.buildingOf(e), s(r, "buildingId")) && e.getLongValue("updateTime") > since),
					e -> obj("meterInfoId", e.get("equipmentId"), "building", at(e, "equipmentLocationRel.building"),
							"apartment", at(e, "equipmentLocationRel.apartment"), "rowNum", at(e, "meterProperty.rowNum"),
							"place", at(e, "meterProperty.place"), "companyName", at(e, "meterProperty.companyName"), "ownCode", ownCode(e),
							"rate", at(e, "meterProperty.rate")));
		});
		a.on("GET", "api/mix/meter/recorded", r -> {
			JSONArray out = new JSONArray();
			for (String b : csv(s(r, "buildingIds"))) {
				JSONArray stats = new JSONArray();
				for (JSONObject type : db.list("equipmentType")) {
					List<JSONObject> all = db.where("equipment", e -> isMeter(e) && eq(a.buildingOf(e), b)
							&& eq(at(e, "equipmentType.equipmentTypeId"), type.get("equipmentTypeId")));
					if (!all.isEmpty()) {
						stats.add(obj("equipmentType", Store.ref("equipmentTypeId", type.get("equipmentTypeId")), "total", all.size(),
								"recordedAmount", all.stream().filter(this::readThisMonth).count()));
					}
				}
				out.add(obj("buildingId", Store.val(b), "meterStatistics", stats));
			}
			return out;
		});
		a.on("GET", "api/mix/meter/unreading", r -> meterList(r, false));
		a.on("GET", "api/mix/meter/read", r -> meterList(r, true));
		a.on("GET", "api/mix/meter/record/latest", r -> {
			List<JSONObject> l = readings(s(r, "equipmentId"));
			return l.isEmpty() ? "" : l.get(l.size() - 1);
		});
		a.on("GET", "api/mix/meter/record/personal", r -> {
			long before = l(r, "createTime", Long.MAX_VALUE);
			return Api.page(r, db.where("meterRecord", m -> Api.hasUser(m, "creator", r.uid) && m.getLongValue("createTime") < before
					&& in(csv(s(r, "equipmentTypeOwnCode")), ownCode(a.need("equipment", m.get("equipmentId"))))), 20);
		});
		a.on("GET", "api/mix/meter/record", r -> Api.page(r, db.where("meterRecord", m -> {
			JSONObject e = db.get("equipment", m.get("equipmentId"));
			return e != null && Api.onDate(m.get("createTime"), s(r, "date")) && in(csv(s(r, "buildingId")), a.buildingOf(e))
					&& in(csv(s(r, "executorIds")), at(m, "creator.uniqueId")) && in(csv(s(r, "equipmentTypeOwnCode")), ownCode(e));
		}), 10));
		a.on("POST", "api/mix/meter/record", r -> {
			JSONObject f = Store.nest(r.p), e = db.get("equipment", at(f, "equipment.equipmentId"));
			if (e == null || !isMeter(e)) throw new Fail(412, "not a meter");
			if (s(r, "reading") == null || !s(r, "reading").matches("-?\\d+(\\.\\d+)?")) throw new Fail(412, "invalid reading");
			List<JSONObject> before = readings(e.get("equipmentId"));
			String readingMonth = f.getString("readingMonth") != null ? f.getString("readingMonth") : month(db.now());
			if (before.stream().anyMatch(m -> eq(m.get("uniqueTag"), f.get("uniqueTag")) || readingMonth.equals(m.getString("readingMonth")))) {
				return StubServer.Reply.of(304, null);
			}
			JSONObject last = before.isEmpty() ? null : before.get(before.size() - 1);
			if (last != null && new BigDecimal(s(r, "reading")).compareTo(new BigDecimal(last.getString("reading"))) < 0) {
				throw new Fail(405, "reading is lower than the last one");
			}
			f.putAll(obj("reading", s(r, "reading"), "equipmentId", e.get("equipmentId"), "readingMonth", readingMonth, "creator", a.meRef(r), "status", 0));
			price(f, last, e);
			return db.add("meterRecord", f);
		});
		a.on("PUT", "api/mix/meter/record", r -> {
			JSONObject m = a.need("meterRecord", s(r, "meterRecordId")), e = a.need("equipment", m.get("equipmentId"));
			List<JSONObject> all = readings(m.get("equipmentId"));
			if (all.get(all.size() - 1) != m) throw new Fail(403, "not the last reading");
			JSONObject previous = all.size() > 1 ? all.get(all.size() - 2) : null;
			String reading = s(r, "reading") != null ? s(r, "reading") : m.getString("reading");
			if (previous != null && new BigDecimal(reading).compareTo(new BigDecimal(previous.getString("reading"))) < 0) {
				throw new Fail(406, "reading is lower than the one before");
			}
			m.put("reading", reading);
			if (s(r, "note") != null) m.put("note", s(r, "note"));
			price(m, previous, e);
			return db.touch(m);
		});
	}

	private Object meterList(Req r, boolean read) {
		List<JSONObject> rows = meters(r);
		rows.removeIf(e -> readThisMonth(e) != read);
		return Api.map(Api.page(r, rows, 10), e -> Store.view(e, "equipmentId,equipmentName"));
	}

	// ---------------------------------------------------------------- notices (1) and work tasks (2)

	private JSONObject noticeView(JSONObject n, int type) {
		JSONObject v = Api.copy(n);
		JSONArray receivers = new JSONArray();
		for (Object d : n.getJSONArray("departmentReceivers") == null ? new JSONArray() : n.getJSONArray("departmentReceivers")) {
			JSONObject dep = db.get("department", ((JSONObject) d).get("departmentId"));
			receivers.add(dep == null ? d : Store.view(dep, "departmentId,departmentName"));
		}
		if (type == 1) v.put("departmentReceivers", receivers);
		if (type == 1 && receivers.isEmpty()) v.put("organizationReceivers", new JSONArray(java.util.Collections.singletonList(
				Store.view(a.org(db.get("user", at(n, "releaseUser.uniqueId"))), "organizationNo,organizationName,organizationId"))));
		v.put("workReplyList", a.replies(type, n.get("id"), 0));
		return v;
	}

	private void notices() {
		for (String kind : new String[]{"workNotice", "workTask"}) {
			String coll = kind.equals("workNotice") ? "notice" : "workTask";
			int type = kind.equals("workNotice") ? 1 : 2;
			a.on("GET", "api/mix/" + kind, r -> Api.map(Api.page(r, type == 1 ? notices(r) : tasks(r), 10), n -> noticeView(n, type)));
			a.on("GET", "api/mix/" + kind + "/{}", r -> noticeView(a.need(coll, r.ids[0]), type));
			a.on("DELETE", "api/mix/" + kind + "/{}", r -> {
				if (!db.remove(coll, r.ids[0])) throw new Fail(404, "not found");
				return null;
			});
			a.on("POST", "api/mix/" + kind, r -> {
				JSONObject f = Store.nest(r.p);
				if (f.get("title") == null) throw new Fail(400, "title is required");
				f.put("releaseUser", a.meRef(r));
				f.put("workSequence", a.sequence(type == 1 ? "TZ" : "RW", coll));
				JSONObject n = db.add(coll, f);
				Set<String> to = new LinkedHashSet<>();
				for (JSONObject u : type == 1 ? db.list("user") : new ArrayList<JSONObject>()) to.add(u.getString("uniqueId"));
				a.remind(7, to, obj("title", n.get("title"), "content", n.get("content"), "relationId", n.getString("id"), "linkUrl", n.get("linkUrl")));
				return noticeView(n, type);
			});
			a.on("PUT", "api/mix/" + kind, r -> {
				JSONObject n = a.need(coll, s(r, "id"));
				n.putAll(Store.nest(r.p));
				db.touch(n);
				return null;
			});
		}
	}

	// ---------------------------------------------------------------- analysis

	private static JSONObject result(long total, long finished, long undistributed) {
		return obj("missionCount", total, "total", total, "finishCount", finished, "unFinishCount", total - finished,
				"percent", (total == 0 ? 0 : finished * 100 / total) + "%", "unDistributeCount", undistributed);
	}

	private void analysis() {
		a.on("GET", "api/analysis/index", r -> {
			String b = s(r, "buildingId"), date = s(r, "date");
			Long day = Store.date(date == null || Store.date(date) == null ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : date);
			long end = day + 24L * 3600 * 1000;
			JSONObject out = new JSONObject(true);
			for (int type = 2; type <= 3; type++) {
				int t = type;
				List<JSONObject> ms = db.where("mission", m -> m.getIntValue("maintenanceTypeId") == t && m.getIntValue("status") != -1
						&& in(csv(b), at(m, "building.buildingId")) && m.getLongValue("startTime") < end && m.getLongValue("cutoffTime") + 24L * 3600 * 1000 > day);
				long done = ms.stream().filter(m -> db.where("drec", x -> eq(x.get("missionId"), m.get("missionId"))).size() >= m.getIntValue("missionQuantity")).count();
				if (s(r, t == 2 ? "detection" : "upkeep") != null) {
					out.put((t == 2 ? "detection" : "upkeep") + "AnalysisResults", new JSONArray(java.util.Collections.singletonList(result(ms.size(), done, 0))));
				}
			}
			List<JSONObject> troubles = db.where("trouble", x -> in(csv(b), at(x, "building.buildingId")) && Api.onDate(x.get("reportTime"), date));
			if (s(r, "trouble") != null) {
				out.put("troubleAnalysisResults", new JSONArray(java.util.Collections.singletonList(result(troubles.size(),
						troubles.stream().filter(x -> x.getIntValue("troubleStatus") == 2).count(),
						troubles.stream().filter(x -> x.getIntValue("troubleStatus") == 0).count()))));
			}
			String[][] rounds = {{"keepWatch", "keepWatchMission", "krec", "keepWatchMissionId", ""}, {"inspectionLocation", "inspectionMission", "irec",
					"inspectionMissionId", "1"}, {"inspectionEquipment", "inspectionMission", "irec", "inspectionMissionId", "0"}};
			for (String[] k : rounds) {
				if (s(r, k[0]) == null) continue;
				List<JSONObject> ms = db.where(k[1], m -> m.getIntValue("status") != -1 && in(csv(b), m.get("buildingId"))
						&& m.getLongValue("startDate") < end && m.getLongValue("endDate") + 24L * 3600 * 1000 > day
						&& (k[4].isEmpty() || eq(at(db.get("inspectionLine", at(m, "inspectionLine.inspectionLineId")), "lineType"), k[4])));
				long done = ms.stream().filter(m -> db.where(k[2], x -> eq(x.get(k[3]), m.get(k[3])) && Api.onDate(x.get("executeTime"), date)).size() > 0).count();
				out.put(k[0] + "AnalysisResults", new JSONArray(java.util.Collections.singletonList(result(ms.size(), done, 0))));
			}
			return out;
		});
	}
}
