/*
 * Stand-in for the mission endpoints of the app's server (api/trouble, api/du, api/inspection,
 * api/keepwatch): malfunction reports and their repair missions, records and confirmations;
 * detection and upkeep missions and records; inspection and patrol lines, missions and records,
 * whose rounds (loops) are the records grouped by their uniqueTag. Relation types of observers,
 * replies and material bills: 7 trouble, 8 detection/upkeep, 9 inspection, 10 patrol.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Api.Fail;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.at;
import static stubserver.Api.csv;
import static stubserver.Api.eq;
import static stubserver.Api.in;
import static stubserver.Api.l;
import static stubserver.Api.obj;
import static stubserver.Api.s;

final class Work {

	private static final long DAY = 24L * 3600 * 1000;

	private final Api a;
	private final Store db;

	Work(Api a) {
		this.a = a;
		this.db = a.db;
		trouble();
		maintenance();
		inspection();
		keepWatch();
	}

	/** Missions of the user (executor or creator), not deleted. */
	private List<JSONObject> mine(Req r, String coll) {
		return db.where(coll, m -> m.getIntValue("status") != -1
				&& (Api.hasUser(m, "executors", r.uid) || Api.hasUser(m, "creator", r.uid)));
	}

	private List<JSONObject> byIds(String coll, String ids) {
		List<JSONObject> out = new ArrayList<>();
		for (String id : csv(ids)) {
			JSONObject o = db.get(coll, id);
			if (o != null) out.add(o);
		}
		return out;
	}

	private void related(JSONObject v, int type, Object id) {
		v.put("observers", a.observers(type, id));
		v.put("replies", a.replies(type, id, 0));
		v.put("materialRelationIds", a.materialIds(type, id));
	}

	/** Field records with the name and type of each field. */
	private JSONArray fields(Object list) {
		JSONArray out = new JSONArray();
		for (Object o : list instanceof List ? (List<?>) list : new ArrayList<>()) {
			JSONObject f = (JSONObject) o, def = db.get("field", f.get("fieldId"));
			if (def != null) {
				f.put("fieldName", def.get("fieldName"));
				f.put("fieldType", def.get("fieldType"));
			}
			out.add(f);
		}
		return out;
	}

	/** Replaces a comma list of user ids in the form by a user list. */
	private static void executors(JSONObject f, String csvKey, Req r) {
		if (s(r, csvKey) != null) f.put("executors", Api.users(csv(s(r, csvKey))));
		f.remove(csvKey);
	}

	// ---------------------------------------------------------------- trouble

	JSONObject report(JSONObject t, boolean deep) {
		JSONObject o = Api.copy(t);
		o.remove("mission");
		if (deep) {
			if (t.get("mission") != null) o.put("troubleMission", mission(t, false));
			o.put("records", Api.map(db.where("record", x -> eq(at(x, "trouble.troubleId"), t.get("troubleId"))), this::record));
			related(o, 7, t.get("troubleId"));
		}
		return o;
	}

	/** A repair record with its malfunction report in full, as the app's parser reads it. */
	private JSONObject record(JSONObject x) {
		JSONObject v = Api.copy(x), t = db.get("trouble", at(x, "trouble.troubleId"));
		if (t != null) v.put("trouble", report(t, false));
		return v;
	}

	private JSONObject mission(JSONObject t, boolean withTrouble) {
		JSONObject m = Api.copy(t.getJSONObject("mission"));
		m.put("troubleStatus", t.get("troubleStatus"));
		if (withTrouble) m.put("trouble", report(t, false));
		m.put("materialRelationIds", a.materialIds(4, t.get("troubleId")));
		return m;
	}

	private void circulate(JSONObject t, int type, Req r, Object recipient, String note) {
		JSONArray infos = t.getJSONArray("circulationInfos");
		if (infos == null) t.put("circulationInfos", infos = new JSONArray());
		infos.add(obj("infoId", db.now(), "author", a.meRef(r), "recipient", recipient == null ? null : Store.ref("uniqueId", recipient),
				"createTime", db.now(), "type", type, "troubleId", t.get("troubleId"), "note", note));
		db.touch(t);
	}

	/** Stores a malfunction report from its form fields (once per uniqueTag). */
	JSONObject createReport(Req r, JSONObject f) {
		List<JSONObject> same = db.where("trouble", t -> f.get("uniqueTag") != null && eq(t.get("uniqueTag"), f.get("uniqueTag")));
		if (!same.isEmpty()) return same.get(0);
		Object loc = at(f, "location.locationId");
		if (loc != null) {
			Object[] pl = a.place(loc);
			f.putIfAbsent("floor", Store.ref("floorId", pl[1]));
			f.putIfAbsent("apartment", Store.ref("apartmentId", pl[2]));
			f.putIfAbsent("building", Store.ref("buildingId", pl[3]));
		}
		f.put("troubleSequence", a.sequence("BX", "trouble"));
		f.put("reporter", a.meRef(r));
		f.put("reportTime", db.now());
		f.put("troubleStatus", 0);
		f.putIfAbsent("channel", 0); // 0: reported in the app by its reporter (1, 2: by an outside contact)
		JSONObject t = db.add("trouble", f);
		circulate(t, 1, r, null, null);
		return t;
	}

	private List<JSONObject> reports(Req r, List<JSONObject> rows) {
		Set<String> status = csv(s(r, "troubleStatusArray")), buildings = csv(s(r, "buildingIds"));
		status.addAll(csv(s(r, "troubleStatus")));
		buildings.addAll(csv(s(r, "buildingId")));
		rows.removeIf(t -> !in(status, t.get("troubleStatus")) || !in(buildings, at(t, "building.buildingId"))
				|| !in(csv(s(r, "apartmentIds")), at(t, "apartment.apartmentId"))
				|| !in(csv(s(r, "systemTypeIds")), at(t, "systemType.systemTypeId"))
				|| !in(csv(s(r, "reporterIds")), at(t, "reporter.uniqueId")) || !in(csv(s(r, "channels")), t.get("channel"))
				|| !in(csv(s(r, "equipmentId")), at(t, "equipment.equipmentId"))
				|| !in(csv(s(r, "locationId")), at(t, "location.locationId")) || !Api.onDate(t.get("reportTime"), s(r, "reportDate")));
		return Api.map(Api.page(r, rows, 10), t -> report(t, true));
	}

	private boolean inMyBuildings(Req r, JSONObject t) {
		for (JSONObject b : a.buildings(r)) {
			if (eq(b.get("buildingId"), at(t, "building.buildingId"))) return true;
		}
		return Api.hasUser(t, "reporter", r.uid);
	}

	private JSONObject trouble(Req r, String param) {
		return a.need("trouble", param.startsWith("#") ? r.ids[0] : s(r, param));
	}

	private void trouble() {
		a.on("GET", "api/trouble/report", r -> reports(r, db.where("trouble", t -> inMyBuildings(r, t))));
		a.on("GET", "api/trouble/report/distribution", r -> reports(r, db.where("trouble", t -> inMyBuildings(r, t))));
		a.on("GET", "api/trouble/report/personal", r -> reports(r, db.where("trouble", t -> Api.hasUser(t, "reporter", r.uid))));
		a.on("GET", "api/trouble/report/status", r -> Api.map(byIds("trouble", s(r, "troubleIds")), t -> report(t, false)));
		a.on("POST", "api/trouble/report", r -> report(createReport(r, Store.nest(r.p)), true));
		a.on("GET", "api/trouble/report/{}", r -> report(trouble(r, "#"), true));
		a.on("GET", "api/trouble/report/multi/{}", r -> {
			JSONObject t = trouble(r, "#");
			long circ = l(r, "circulationUpdateTime", 0), rec = l(r, "recordUpdateTime", 0);
			JSONArray infos = new JSONArray();
			for (Object i : t.getJSONArray("circulationInfos")) {
				if (((JSONObject) i).getLongValue("createTime") > circ) infos.add(i);
			}
			return obj("trouble", report(t, true), "records", Api.map(db.where("record", x -> eq(at(x, "trouble.troubleId"), t.get("troubleId"))
							&& x.getLongValue("updateTime") > rec), this::record), "reply", a.replies(7, t.get("troubleId"), l(r, "replyUpdateTime", 0)),
					"observers", a.observers(7, t.get("troubleId")), "troubleCirculationInfos", infos,
					"materialRelationIds", a.materialIds(4, t.get("troubleId")));
		});
		a.on("PUT", "api/trouble/report/cancel/{}", r -> {
			JSONObject t = trouble(r, "#");
			t.put("troubleStatus", 3);
			t.put("cancelNote", s(r, "cancelNote"));
			circulate(t, 2, r, null, s(r, "cancelNote"));
			return null;
		});
		a.on("GET", "api/trouble/mission", r -> {
			Object executor = s(r, "executorId") != null ? s(r, "executorId") : r.uid;
			List<JSONObject> rows = db.where("trouble", t -> t.getJSONObject("mission") != null
					&& t.getJSONObject("mission").getIntValue("status") != -1 && Api.hasUser(t.getJSONObject("mission"), "executors", executor)
					&& in(csv(s(r, "troubleStatusList")), t.get("troubleStatus")));
			return Api.map(Api.page(r, rows, 10), t -> mission(t, true));
		});
		a.on("POST", "api/trouble/mission", r -> assign(r, trouble(r, "troubleId"), csv(s(r, "executorIds")), 1));
		a.on("POST", "api/trouble/mission/accept/{}", r -> {
			JSONObject t = trouble(r, "#");
			if (t.getIntValue("troubleStatus") != 0) throw new Fail(406, "the malfunction is taken");
			Set<String> me = new LinkedHashSet<>();
			me.add(String.valueOf(r.uid));
			return assign(r, t, me, 2);
		});
		a.on("PUT", "api/trouble/mission/reject/{}", r -> giveBack(r, trouble(r, "#"), 5, s(r, "rejectReason")));
		a.on("PUT", "api/trouble/mission/cancel/{}", r -> giveBack(r, trouble(r, "#"), 4, null));
		a.on("GET", "api/trouble/record", r -> {
			Set<String> executors = csv(s(r, "executorIds"));
			long before = l(r, "createTime", Long.MAX_VALUE);
			return Api.map(Api.page(r, db.where("record", x -> in(csv(s(r, "equipmentId")), at(x, "equipment.equipmentId"))
					&& in(executors, at(x, "handler.uniqueId")) && x.getLongValue("createTime") < before
					&& Api.onDate(x.get("createTime"), s(r, "date"))
					&& (s(r, "buildingId") == null || eq(a.place(at(x, "location.locationId"))[3], s(r, "buildingId")))), 10), this::record);
		});
		a.on("POST", "api/trouble/record", r -> {
			JSONObject f = Store.nest(r.p);
			List<JSONObject> same = db.where("record", x -> eq(x.get("uniqueTag"), f.get("uniqueTag")));
			if (!same.isEmpty()) return obj("recordId", same.get(0).get("recordId"));
			JSONObject t = f.get("trouble") == null ? null : db.get("trouble", at(f, "trouble.troubleId"));
			if (f.get("trouble") != null && (t == null || t.getIntValue("troubleStatus") == 3 || t.getIntValue("status") == -1)) {
				throw new Fail(406, "the malfunction is closed");
			}
			f.put("handler", a.meRef(r));
			f.put("equipmentFields", fields(f.get("equipmentFields")));
			f.put("recordSequence", a.sequence("WX", "record"));
			JSONObject x = db.add("record", f);
			if (t != null) {
				boolean done = f.getIntValue("recordType") == 0;
				if (done) t.put("troubleStatus", a.org(a.me(r)).getIntValue("troubleConfirmConfig") == 1 ? 4 : 2);
				circulate(t, done ? 6 : 7, r, null, f.getString("note"));
			}
			return obj("recordId", x.get("recordId"));
		});
		a.on("POST", "api/trouble/confirm", r -> {
			JSONObject t = trouble(r, "troubleId");
			JSONArray rel = new JSONArray();
			for (String u : csv(s(r, "uniqueIds"))) {
				rel.add(obj("confirmStatus", 0, "confirmor", Store.ref("uniqueId", Long.parseLong(u))));
				if (a.observers(7, t.get("troubleId")).stream().noneMatch(o -> eq(((JSONObject) o).get("uniqueId"), u))) {
					db.add("observer", obj("relationId", t.get("troubleId"), "type", 7, "uniqueId", Long.parseLong(u)));
				}
			}
			t.put("confirmRelations", rel);
			t.put("troubleStatus", 5);
			circulate(t, 9, r, null, null);
			a.remind(12, csv(s(r, "uniqueIds")), obj("title", "confirm", "content", t.get("note"), "relationId", t.getString("troubleId"),
					"troubleId", t.get("troubleId"), "sequence", t.get("troubleSequence"), "observer", a.meRef(r), "operationType", 1));
			return null;
		});
		a.on("PUT", "api/trouble/confirm/pass", r -> confirm(r, 1));
		a.on("PUT", "api/trouble/confirm/reject", r -> confirm(r, 2));
		a.on("GET", "api/trouble/subscription/personal", this::subscription);
		a.on("POST", "api/trouble/subscription", r -> {
			JSONObject f = Store.nest(r.p), sub = subscription(r);
			for (String k : new String[]{"buildings", "apartments", "systemTypes"}) sub.put(k, f.get(k) == null ? new JSONArray() : f.get(k));
			db.touch(sub);
			return null;
		});
	}

	/** The places and system types whose reports the user follows; at first all their buildings and every system type. */
	private JSONObject subscription(Req r) {
		List<JSONObject> mine = db.where("subscription", x -> eq(x.get("_userId"), r.uid));
		if (!mine.isEmpty()) return mine.get(0);
		JSONArray buildings = new JSONArray(), types = new JSONArray();
		for (JSONObject b : a.buildings(r)) buildings.add(Store.ref("buildingId", b.get("buildingId")));
		for (JSONObject t : db.list("systemType")) types.add(Store.ref("systemTypeId", t.get("systemTypeId")));
		return db.add("subscription", obj("_userId", r.uid, "buildings", buildings, "apartments", new JSONArray(), "systemTypes", types));
	}

	private Object assign(Req r, JSONObject t, Set<String> executors, int missionType) {
		t.put("mission", obj("executors", Api.users(executors), "creator", a.meRef(r), "demand", s(r, "demand"),
				"cutoffTime", Store.val(s(r, "cutoffTime")), "missionType", missionType, "createTime", db.now(), "updateTime", db.now(), "status", 1));
		t.put("troubleStatus", 1);
		for (String u : executors) circulate(t, 3, r, Long.parseLong(u), s(r, "demand"));
		return null;
	}

	private Object giveBack(Req r, JSONObject t, int circulation, String reason) {
		JSONObject m = t.getJSONObject("mission");
		if (m == null) throw new Fail(404, "no mission");
		m.put("status", -1);
		m.put("rejectReason", reason);
		m.put("updateTime", db.now());
		t.put("troubleStatus", 0);
		circulate(t, circulation, r, null, reason);
		if (circulation == 4) {
			a.remind(3, Api.userIds(m, "executors"), obj("title", "cancel", "content", t.get("note"), "relationId", t.getString("troubleId"),
					"missionType", 7, "missionSequence", t.get("troubleSequence"), "missionTitle", t.get("note"), "operationType", 2));
		}
		return null;
	}

	private Object confirm(Req r, int status) {
		JSONObject t = trouble(r, "troubleId");
		JSONArray rel = t.getJSONArray("confirmRelations") == null ? new JSONArray() : t.getJSONArray("confirmRelations");
		boolean all = true;
		for (Object o : rel) {
			JSONObject c = (JSONObject) o;
			if (eq(at(c, "confirmor.uniqueId"), r.uid)) {
				c.put("confirmStatus", status);
				c.put("note", s(r, "note"));
			}
			all &= c.getIntValue("confirmStatus") == 1;
		}
		t.put("troubleStatus", status == 2 ? 1 : all ? 2 : 5);
		circulate(t, status == 1 ? 10 : 11, r, null, s(r, "note"));
		return null;
	}

	// ---------------------------------------------------------------- detection (2) and upkeep (3)

	private JSONObject dMission(JSONObject m) {
		JSONObject v = Api.copy(m);
		Set<Object> done = new LinkedHashSet<>();
		for (JSONObject x : db.where("drec", x -> eq(x.get("missionId"), m.get("missionId")))) done.add(at(x, "equipment.equipmentId"));
		v.put("completedQuantity", done.size());
		int quantity = m.getIntValue("missionQuantity");
		v.put("missionStatus", quantity > 0 && done.size() >= quantity ? 1
				: m.get("cutoffTime") != null && m.getLongValue("cutoffTime") + DAY < db.now() ? 2 : 0);
		related(v, 8, m.get("missionId"));
		return v;
	}

	private static int type(String name) {
		return name.endsWith("detection") ? 2 : 3;
	}

	private void maintenance() {
		for (String kind : new String[]{"detection", "upkeep"}) {
			a.on("GET", "api/du/mission/" + kind, r -> {
				List<JSONObject> rows = new ArrayList<>();
				for (JSONObject m : mine(r, "mission")) {
					JSONObject v = dMission(m);
					if (m.getIntValue("maintenanceTypeId") == type(kind) && in(csv(s(r, "missionStatusList")), v.get("missionStatus"))) rows.add(v);
				}
				return Api.page(r, rows, 10);
			});
			a.on("GET", "api/du/record/" + kind, r -> {
				List<JSONObject> rows = new ArrayList<>();
				Set<String> executors = csv(s(r, "executorIds"));
				for (JSONObject m : db.where("mission", m -> m.getIntValue("maintenanceTypeId") == type(kind) && m.getIntValue("status") != -1)) {
					JSONObject v = dMission(m);
					boolean staff = executors.isEmpty() || Api.userIds(m, "executors").stream().anyMatch(executors::contains);
					String day = s(r, "date");
					boolean active = day == null || Store.date(day) != null && m.getLongValue("startTime") <= Store.date(day)
							&& Store.date(day) < m.getLongValue("cutoffTime") + DAY;
					if (staff && active && in(csv(s(r, "buildingId")), at(m, "building.buildingId"))
							&& in(csv(s(r, "statusList")), v.get("missionStatus"))) {
						rows.add(v);
					}
				}
				return Api.page(r, rows, 10);
			});
			a.on("GET", "api/du/record/temp/" + kind, r -> {
				Set<String> executors = csv(s(r, "executorIds"));
				List<JSONObject> rows = db.where("drec", x -> x.get("missionId") == null && x.getIntValue("maintenanceTypeId") == type(kind)
						&& in(executors, at(x, "handler.uniqueId")) && Api.onDate(x.get("maintenanceTime"), s(r, "date"))
						&& (s(r, "buildingId") == null || eq(a.buildingOf(db.get("equipment", at(x, "equipment.equipmentId"))), s(r, "buildingId"))));
				return Api.map(Api.page(r, rows, 10), x -> {
					JSONObject u = db.get("user", at(x, "handler.uniqueId")), e = db.get("equipment", at(x, "equipment.equipmentId"));
					JSONObject v = Api.copy(x);
					v.putAll(obj("id", x.get("drecId"), "equipmentId", at(x, "equipment.equipmentId"), "uniqueId", at(x, "handler.uniqueId"),
							"userName", u == null ? null : u.get("userName"), "ruleRecords", x.get("maintenanceRuleRecords"),
							"locationId", e == null ? null : at(e, "equipmentLocationRel.location.locationId")));
					return v;
				});
			});
		}
		a.on("POST", "api/du/mission", r -> {
			JSONObject f = Store.nest(r.p);
			executors(f, "executorIds", r);
			equipments(f, r);
			f.put("creator", a.meRef(r));
			f.put("status", 0); // active (the app lists missions of status 0; -1 is deleted)
			f.put("missionSequence", a.sequence(f.getIntValue("maintenanceTypeId") == 2 ? "JC" : "BY", "mission"));
			return dMission(db.add("mission", f));
		});
		a.on("PUT", "api/du/mission", r -> {
			JSONObject m = a.need("mission", s(r, "missionId")), f = Store.nest(r.p);
			executors(f, "executorIds", r);
			equipments(f, r);
			m.putAll(f);
			db.touch(m);
			changed(m, 2, "missionId", 2);
			return null;
		});
		a.on("DELETE", "api/du/mission/{}", r -> {
			JSONObject m = a.need("mission", r.ids[0]);
			db.touch(m).put("status", -1);
			changed(m, 3, "missionId", 2);
			return null;
		});
		a.on("GET", "api/du/mission/dict", r -> {
			Object building = s(r, "buildingId"), typeId = s(r, "equipmentTypeId");
			int maintenanceType = (int) l(r, "maintenanceTypeId", 2);
			int count = db.where("equipment", e -> eq(a.buildingOf(e), building) && eq(at(e, "equipmentType.equipmentTypeId"), typeId)).size();
			int finished = 0;
			for (JSONObject m : db.where("mission", m -> eq(at(m, "building.buildingId"), building) && m.getIntValue("status") != -1
					&& eq(at(m, "equipmentType.equipmentTypeId"), typeId) && m.getIntValue("maintenanceTypeId") == maintenanceType
					&& eq(m.get("theYear"), s(r, "theYear")) && eq(m.get("theMonth"), s(r, "theMonth")))) {
				finished += dMission(m).getIntValue("completedQuantity");
			}
			int cycle = 0;
			for (JSONObject rel : db.where("mrEquipmentTypeRel", x -> eq(x.get("equipmentTypeId"), typeId))) {
				JSONObject rule = db.get("rule", rel.get("ruleId"));
				if (rule != null && rule.getJSONArray("maintenanceCycles") != null && !rule.getJSONArray("maintenanceCycles").isEmpty()
						&& eq(at(rule, "maintenanceType.maintenanceTypeId"), maintenanceType)) {
					cycle = rule.getJSONArray("maintenanceCycles").getJSONObject(0).getIntValue("maintenanceCycleId");
				}
			}
			return obj("equipmentTypeQuantity", count, "finishQuantity", finished, "maintenanceCycle", cycle);
		});
		a.on("GET", "api/du/mission/multi/{}", r -> {
			JSONObject m = a.need("mission", r.ids[0]), v = dMission(m);
			long rec = l(r, "recordUpdateTime", 0);
			return obj("mission", v, "records", db.where("drec", x -> eq(x.get("missionId"), m.get("missionId")) && x.getLongValue("updateTime") > rec),
					"reply", a.replies(8, m.get("missionId"), l(r, "replyUpdateTime", 0)), "completedQuantity", v.get("completedQuantity"),
					"observers", v.get("observers"), "materialRelationIds", v.get("materialRelationIds"));
		});
		a.on("GET", "api/du/mission/status", r -> Api.map(byIds("mission", s(r, "missionIds")), this::dMission));
		a.on("POST", "api/du/record", r -> {
			JSONObject f = Store.nest(r.p);
			JSONObject m = f.get("missionId") == null ? null : db.get("mission", f.get("missionId"));
			int stored = 0;
			JSONArray records = f.getJSONArray("records") == null ? new JSONArray() : f.getJSONArray("records");
			for (Object o : records) {
				JSONObject x = (JSONObject) o;
				if (!db.where("drec", d -> eq(d.get("uniqueTag"), x.get("uniqueTag"))).isEmpty()) continue;
				x.put("missionId", f.get("missionId"));
				x.put("maintenanceTypeId", m != null ? m.get("maintenanceTypeId") : f.get("typeId"));
				x.put("missionCycle", m == null ? null : m.get("missionCycle"));
				x.put("maintenanceTime", x.get("clientExecuteTime") != null ? x.get("clientExecuteTime") : db.now());
				x.put("scanTime", x.get("clientScanTime"));
				x.put("handler", a.meRef(r));
				x.put("equipmentFields", fields(x.get("equipmentFields")));
				x.put("recordSequence", a.sequence("JL", "drec"));
				db.add("drec", x);
				stored++;
			}
			if (stored == 0 && !records.isEmpty()) throw new Fail(406, "records already uploaded");
			if (m != null) db.touch(m);
			return null;
		});
		a.on("GET", "api/du/record/mission/{}", r -> Api.page(r, db.where("drec", x -> eq(x.get("missionId"), r.ids[0])), 10));
		a.on("GET", "api/du/record/equipment", r -> {
			long before = l(r, "maintenanceTime", Long.MAX_VALUE);
			// A temporary record (no mission) carries missionId 0: the app unboxes it when saving.
			return Api.map(Api.page(r, db.where("drec", x -> in(csv(s(r, "equipmentIds")), at(x, "equipment.equipmentId"))
					&& in(csv(s(r, "maintenanceTypeId")), x.get("maintenanceTypeId")) && x.getLongValue("maintenanceTime") < before), 10),
					x -> {
						JSONObject v = Api.copy(x);
						v.putIfAbsent("missionId", 0);
						return v;
					});
		});
	}

	private static void equipments(JSONObject f, Req r) {
		if (s(r, "equipmentIds") != null) {
			JSONArray list = new JSONArray();
			for (String id : csv(s(r, "equipmentIds"))) list.add(Store.ref("equipmentId", Store.val(id)));
			f.put("equipments", list);
		}
		f.remove("equipmentIds");
	}

	/** Tells the executors of a mission it was changed (remind type 2) or cancelled (3). */
	private void changed(JSONObject m, int remind, String idKey, int missionType) {
		a.remind(remind, Api.userIds(m, "executors"), obj("title", remind == 2 ? "change" : "cancel", "content", m.get("note"),
				"relationId", m.getString(idKey), "missionType", missionType, "missionSequence", m.get("missionSequence"),
				"missionTitle", m.get("missionSequence"), "operationType", remind == 2 ? 3 : 2));
	}

	// ---------------------------------------------------------------- inspection (9) and patrol (10)

	/** Rounds a mission asks for: its days times the rounds a day its line's interval allows. */
	private static int rounds(JSONObject m, JSONObject line) {
		long days = Math.max(1, (m.getLongValue("endDate") - m.getLongValue("startDate")) / DAY + 1);
		int perDay = 1, interval = line == null ? 0 : line.getIntValue("intervalMinute");
		String from = m.getString("startTime"), to = m.getString("endTime");
		if (interval > 0 && from != null && to != null && from.matches("\\d\\d?:\\d\\d") && to.matches("\\d\\d?:\\d\\d")) {
			int minutes = minutes(to) - minutes(from);
			perDay = Math.max(1, minutes / interval);
		}
		return (int) (days * perDay);
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	private JSONObject lineOf(JSONObject m, boolean inspection) {
		return inspection ? db.get("inspectionLine", at(m, "inspectionLine.inspectionLineId")) : db.get("patrolLine", at(m, "patrolLine.patrolLineId"));
	}

	private JSONObject missionView(JSONObject m, boolean inspection) {
		JSONObject v = Api.copy(m);
		String idKey = inspection ? "inspectionMissionId" : "keepWatchMissionId";
		Set<Object> done = new LinkedHashSet<>();
		for (JSONObject x : db.where(inspection ? "irec" : "krec", x -> eq(x.get(idKey), m.get(idKey)))) done.add(x.get("uniqueTag"));
		v.put("missionCount", rounds(m, lineOf(m, inspection)));
		v.put("finishCount", done.size());
		related(v, inspection ? 9 : 10, m.get(idKey));
		return v;
	}

	/** Stores posted inspection or patrol records and the malfunctions reported with them. */
	private List<JSONObject> upload(Req r, String coll, int recordType) {
		JSONObject f = Store.nest(r.p);
		List<JSONObject> troubles = new ArrayList<>();
		for (Object o : f.getJSONArray("records") == null ? new JSONArray() : f.getJSONArray("records")) {
			JSONObject x = (JSONObject) o;
			JSONArray ids = new JSONArray();
			for (Object t : x.getJSONArray("troubles") == null ? new JSONArray() : x.getJSONArray("troubles")) {
				JSONObject report = createReport(r, (JSONObject) t);
				troubles.add(report(report, true));
				ids.add(Store.ref("troubleId", report.get("troubleId")));
			}
			if (x.get("detailUniqueTag") != null && !db.where(coll, d -> eq(d.get("detailUniqueTag"), x.get("detailUniqueTag"))).isEmpty()) continue;
			x.put("troubles", ids);
			x.put("executor", a.meRef(r));
			x.put("executeTime", x.get("clientExecuteTime") != null ? x.get("clientExecuteTime") : db.now());
			x.put("recordType", recordType);
			if (recordType == 0) x.put("equipmentFields", fields(x.get("equipmentFields")));
			db.add(coll, x);
		}
		return troubles;
	}

	/** Records grouped into rounds by uniqueTag, newest first. */
	private List<JSONObject> loops(List<JSONObject> records, boolean inspection) {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
		for (JSONObject x : records) groups.computeIfAbsent(x.getString("uniqueTag"), k -> new ArrayList<>()).add(x);
		List<JSONObject> out = new ArrayList<>();
		for (List<JSONObject> g : groups.values()) {
			JSONObject first = g.get(0);
			long start = Long.MAX_VALUE, end = 0;
			int result = 0, fieldStatus = 0;
			Set<String> executors = new LinkedHashSet<>();
			for (JSONObject x : g) {
				start = Math.min(start, x.getLongValue("executeTime"));
				end = Math.max(end, x.getLongValue("executeTime"));
				result = Math.max(result, x.getIntValue("resultCode"));
				fieldStatus = Math.max(fieldStatus, x.getIntValue("fieldStatus"));
				executors.add(String.valueOf(at(x, "executor.uniqueId")));
			}
			String idKey = inspection ? "inspectionMissionId" : "keepWatchMissionId";
			JSONObject m = db.get(inspection ? "inspectionMission" : "keepWatchMission", first.get(idKey));
			JSONObject line = inspection ? db.get("inspectionLine", at(first, "inspectionLine.inspectionLineId"))
					: db.get("patrolLine", at(first, "patrolLine.patrolLineId"));
			JSONArray points = line == null ? null : line.getJSONArray(inspection && line.getIntValue("lineType") == 0 ? "equipments" : "locationRels");
			JSONObject loop = obj("uniqueTag", first.get("uniqueTag"), "startTime", start, "endTime", end, "createTime", end, "resultCode", result,
					"executors", Api.users(executors), "recordSequence", (inspection ? "XJ" : "XG") + first.get("uniqueTag"), "source", 0,
					idKey, first.get(idKey), "missionSequence", m == null ? null : m.get("missionSequence"),
					"buildingId", m != null ? m.get("buildingId") : line == null ? null : line.get("buildingId"),
					"missionCreator", m == null ? null : m.get("creator"), "missionPointCount", points == null ? g.size() : points.size(),
					"finishPointCount", g.size());
			if (inspection) {
				loop.putAll(obj("recordType", first.get("recordType"), "fieldStatus", fieldStatus, "inspectionLine", first.get("inspectionLine"),
						first.getIntValue("recordType") == 0 ? "equipmentRecords" : "locationRecords", g));
			} else {
				loop.putAll(obj("patrolLine", first.get("patrolLine"), "details", g));
			}
			out.add(loop);
		}
		out.sort((x, y) -> Long.compare(y.getLongValue("createTime"), x.getLongValue("createTime")));
		return out;
	}

	/** Rounds filtered as the record screens ask (date, building, executors, results, lines). */
	private List<JSONObject> loopFilter(Req r, List<JSONObject> loops, String lineKey, String lineIds) {
		Set<String> executors = csv(s(r, "executorIds"));
		loops.removeIf(x -> !Api.onDate(x.get("startTime"), s(r, "date")) || !in(csv(s(r, "buildingId")), x.get("buildingId"))
				|| !executors.isEmpty() && Api.userIds(x, "executors").stream().noneMatch(executors::contains)
				|| !in(csv(s(r, "resultCodes")), x.get("resultCode")) || !in(csv(s(r, "fieldStatus")), x.get("fieldStatus"))
				|| !in(csv(s(r, lineIds)), at(x, lineKey)));
		return Api.page(r, loops, 10);
	}

	private void missions(String base, String coll, boolean inspection) {
		String idKey = inspection ? "inspectionMissionId" : "keepWatchMissionId", lineKey = inspection ? "inspectionLine" : "patrolLine";
		a.on("GET", base + "mission", r -> Api.map(Api.page(r, mine(r, coll), 10), m -> missionView(m, inspection)));
		a.on("GET", base + "mission/status", r -> Api.map(byIds(coll, s(r, "missionIds")), m -> missionView(m, inspection)));
		a.on("POST", base + "mission", r -> {
			JSONObject f = Store.nest(r.p);
			JSONObject line = a.need(lineKey, at(f, lineKey + "." + lineKey + "Id"));
			f.put("creator", a.meRef(r));
			f.put("status", 0);
			f.put("missionSequence", a.sequence(inspection ? "XJ" : "XG", coll));
			if (inspection) f.put("inspectionMissionName", line.get("inspectionLineName"));
			else f.put("building", Store.ref("buildingId", f.get("buildingId")));
			return missionView(db.add(coll, f), inspection);
		});
		a.on("PUT", base + "mission", r -> {
			JSONObject m = a.need(coll, s(r, idKey));
			m.putAll(Store.nest(r.p));
			db.touch(m);
			changed(m, 2, idKey, inspection ? 1 : 6);
			return null;
		});
		a.on("DELETE", base + "mission/{}", r -> {
			JSONObject m = a.need(coll, r.ids[0]);
			db.touch(m).put("status", -1);
			changed(m, 3, idKey, inspection ? 1 : 6);
			return null;
		});
		a.on("GET", base + "mission/multi/{}", r -> {
			JSONObject m = a.need(coll, r.ids[0]), v = missionView(m, inspection);
			long rec = l(r, "recordUpdateTime", 0);
			List<JSONObject> all = loops(db.where(inspection ? "irec" : "krec", x -> eq(x.get(idKey), m.get(idKey))), inspection);
			List<JSONObject> recent = loops(db.where(inspection ? "irec" : "krec", x -> eq(x.get(idKey), m.get(idKey))
					&& x.getLongValue("updateTime") > rec), inspection);
			return obj("mission", v, "line", lineOf(m, inspection), "latestRecord", all.isEmpty() ? null : all.get(0), "records", recent,
					"reply", a.replies(inspection ? 9 : 10, m.get(idKey), l(r, "replyUpdateTime", 0)), "observers", v.get("observers"),
					"materialRelationIds", v.get("materialRelationIds"));
		});
		a.on("GET", base + (inspection ? "line" : "patrolLine") + "/option", r -> Api.map(
				db.where(lineKey, x -> x.getIntValue("status") != -1 && in(csv(s(r, "buildingId")), x.get("buildingId"))),
				x -> obj("id", x.get(lineKey + "Id"), "text", x.get(lineKey + "Name"))));
		a.on("GET", base + (inspection ? "line" : "patrolLine") + "/{}", r -> a.need(lineKey, r.ids[0]));
	}

	private void inspection() {
		missions("api/inspection/", "inspectionMission", true);
		a.on("POST", "api/inspection/line", r -> {
			JSONObject f = Store.nest(r.p);
			if (f.get("inspectionLineName") == null) throw new Fail(400, "inspectionLineName is required");
			f.put("creator", a.meRef(r));
			f.put("status", 0);
			return obj("inspectionLineId", db.add("inspectionLine", f).get("inspectionLineId"));
		});
		a.on("PUT", "api/inspection/line", r -> {
			JSONObject line = a.need("inspectionLine", s(r, "inspectionLineId"));
			line.putAll(Store.nest(r.p));
			db.touch(line);
			return null;
		});
		a.on("DELETE", "api/inspection/line/{}", r -> {
			if (!db.where("inspectionMission", m -> m.getIntValue("status") != -1 && eq(at(m, "inspectionLine.inspectionLineId"), r.ids[0])).isEmpty()) {
				throw new Fail(403, "the line is used by a mission");
			}
			if (!db.remove("inspectionLine", r.ids[0])) throw new Fail(404, "no such line");
			return null;
		});
		a.on("GET", "api/inspection/equipment/record", r -> {
			long before = l(r, "maintenanceTime", Long.MAX_VALUE);
			return Api.page(r, db.where("irec", x -> x.getIntValue("recordType") == 0 && in(csv(s(r, "equipmentIds")), at(x, "equipment.equipmentId"))
					&& x.getLongValue("executeTime") < before), 10);
		});
		a.on("GET", "api/inspection/location/record", r -> Api.page(r, db.where("irec", x -> x.getIntValue("recordType") == 1
				&& in(csv(s(r, "locationId")), at(x, "location.locationId"))), 10));
		a.on("POST", "api/inspection/equipment/record", r -> obj("troubles", upload(r, "irec", 0)));
		a.on("POST", "api/inspection/location/record", r -> obj("troubles", upload(r, "irec", 1)));
		a.on("GET", "api/inspection/record", r -> loopFilter(r, loops(db.where("irec", x -> s(r, "inspectionMissionId") == null
				|| eq(x.get("inspectionMissionId"), s(r, "inspectionMissionId"))), true), "inspectionLine.inspectionLineId", "inspectionLineIds"));
	}

	private void keepWatch() {
		missions("api/keepwatch/", "keepWatchMission", false);
		a.on("POST", "api/keepwatch/patrolLine", r -> {
			JSONObject f = Store.nest(r.p);
			if (f.get("patrolLineName") == null) throw new Fail(400, "patrolLineName is required");
			f.put("creator", a.meRef(r));
			f.put("status", 0);
			numberRels(f);
			return obj("patrolLineId", db.add("patrolLine", f).get("patrolLineId"));
		});
		a.on("PUT", "api/keepwatch/patrolLine", r -> {
			JSONObject line = a.need("patrolLine", s(r, "patrolLineId")), f = Store.nest(r.p);
			if (s(r, "patrolLineName") == null && r.p.containsKey("patrolLineName")) throw new Fail(400, "patrolLineName is required");
			numberRels(f);
			line.putAll(f);
			db.touch(line);
			return null;
		});
		a.on("DELETE", "api/keepwatch/patrolLine/{}", r -> {
			if (!db.where("keepWatchMission", m -> m.getIntValue("status") != -1 && eq(at(m, "patrolLine.patrolLineId"), r.ids[0])).isEmpty()) {
				throw new Fail(403, "the line is used by a mission");
			}
			if (!db.remove("patrolLine", r.ids[0])) throw new Fail(404, "no such line");
			return null;
		});
		a.on("GET", "api/keepwatch/patrolLine/details", r -> {
			List<JSONObject> out = new ArrayList<>();
			JSONArray asked = Store.nest(r.p).getJSONArray("patrolLines");
			for (Object o : asked == null ? new JSONArray() : asked) {
				JSONObject q = (JSONObject) o, line = db.get("patrolLine", q.get("patrolLineId"));
				if (line != null && line.getLongValue("updateTime") > q.getLongValue("updateTime")) out.add(line);
			}
			return out;
		});
		a.on("GET", "api/keepwatch/record", r -> {
			String mission = s(r, "keepWatchMissionId");
			return Api.page(r, loops(db.where("krec", x -> mission == null ? eq(at(x, "executor.uniqueId"), r.uid)
					: eq(x.get("keepWatchMissionId"), mission)), false), 10);
		});
		a.on("POST", "api/keepwatch/record", r -> upload(r, "krec", 2));
		a.on("GET", "api/keepwatch/record/location", r -> Api.page(r, db.where("krec", x -> in(csv(s(r, "locationId")), at(x, "location.locationId"))), 10));
		a.on("GET", "api/keepwatch/record/module", r -> loopFilter(r, loops(db.list("krec"), false), "patrolLine.patrolLineId", "patrolLineIds"));
		a.on("GET", "api/keepwatch/record/{}", r -> {
			List<JSONObject> l = loops(db.where("krec", x -> eq(x.get("uniqueTag"), r.ids[0])), false);
			if (l.isEmpty()) throw new Fail(404, "no such record");
			return l.get(0);
		});
	}

	private static void numberRels(JSONObject line) {
		JSONArray rels = line.getJSONArray("locationRels");
		for (int i = 0; rels != null && i < rels.size(); i++) rels.getJSONObject(i).put("id", i + 1);
	}
}
