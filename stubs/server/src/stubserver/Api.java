/*
 * Stand-in for the app's API server at http://www.pos-server.example/api/...: the routing, the
 * access token check, the shared helpers, and the account, contact, building, equipment and
 * base-data zip endpoints (the mission endpoints are in Work, the mix and analysis ones in Mix).
 * Every answer is computed from what the Store holds. A request without a valid accessToken header
 * gets 401, as HttpClient counts it; unknown paths are logged and answered 404.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Api {

	interface H {
		Object run(Req r) throws Exception;
	}

	/** Ends a request with a status code and a {"message":...} body. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final String USER = "uniqueId,userName,headIcon,age,sex,email,mobile,address,birthday,isTroubleServer";

	final Store db;
	private final Map<String, H> exact = new HashMap<>();
	private final List<Object[]> patterns = new ArrayList<>();

	Api(Store db) {
		this.db = db;
		base();
		equipment();
		new Work(this);
		new Mix(this);
	}

	void on(String method, String path, H h) {
		if (path.contains("{}")) {
			patterns.add(new Object[]{method, Pattern.compile(path.replace("{}", "([^/]+)")), h});
		} else {
			exact.put(method + " " + path, h);
		}
	}

	Reply handle(Req r) {
		H h = exact.get(r.method + " " + r.path);
		for (int i = 0; h == null && i < patterns.size(); i++) {
			Matcher m = ((Pattern) patterns.get(i)[1]).matcher(r.path);
			if (patterns.get(i)[0].equals(r.method) && m.matches()) {
				r.ids = new String[m.groupCount()];
				for (int g = 0; g < r.ids.length; g++) r.ids[g] = m.group(g + 1);
				h = (H) patterns.get(i)[2];
			}
		}
		if (h == null) {
			System.err.println("stub server: no handler for " + r.method + " " + r.path);
			return Reply.of(404, message("no such path: " + r.path));
		}
		r.uid = r.token == null ? null : db.sessions.get(r.token);
		if (r.uid == null && !r.path.startsWith("api/base/account")) {
			return Reply.of(401, message("accessToken is invalid"));
		}
		try {
			Object o = h.run(r);
			if (o instanceof Reply) return (Reply) o;
			return Reply.of(200, o instanceof String ? o : db.out(o));
		} catch (Fail f) {
			return Reply.of(f.code, message(f.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			return Reply.of(500, message(String.valueOf(e)));
		}
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject message(String text) {
		JSONObject o = new JSONObject();
		o.put("message", text);
		return o;
	}

	static String s(Req r, String k) {
		String v = r.p.get(k);
		return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
	}

	static long l(Req r, String k, long def) {
		String v = s(r, k);
		if (v == null) return def;
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			Long t = Store.date(v);
			return t != null ? t : def;
		}
	}

	static Set<String> csv(String v) {
		Set<String> out = new LinkedHashSet<>();
		if (v != null) {
			for (String x : v.split(",")) {
				if (!x.trim().isEmpty() && !x.trim().equals("null")) out.add(x.trim());
			}
		}
		return out;
	}

	/** True when the filter is empty or holds the value. */
	static boolean in(Set<String> filter, Object v) {
		return filter.isEmpty() || v != null && filter.contains(String.valueOf(v));
	}

	/** The value at a dotted path, e.g. "equipmentLocationRel.building.buildingId". */
	static Object at(Object o, String path) {
		for (String p : path.split("\\.")) {
			if (!(o instanceof JSONObject)) return null;
			o = ((JSONObject) o).get(p);
		}
		return o;
	}

	/** Whether the list holds the value, compared as text (ids may be Integer or Long). */
	static boolean has(List<?> list, Object v) {
		return list != null && list.stream().anyMatch(x -> eq(x, v));
	}

	static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	static boolean eq(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	static JSONArray users(Set<String> ids) {
		JSONArray a = new JSONArray();
		for (String id : ids) a.add(Store.ref("uniqueId", Long.parseLong(id)));
		return a;
	}

	/** Whether o[key] (one user or a list of users) holds the user. */
	static boolean hasUser(JSONObject o, String key, Object uid) {
		Object v = o.get(key);
		if (v instanceof JSONObject) return eq(((JSONObject) v).get("uniqueId"), uid);
		if (v instanceof List) {
			for (Object u : (List<?>) v) {
				if (u instanceof JSONObject && eq(((JSONObject) u).get("uniqueId"), uid)) return true;
			}
		}
		return false;
	}

	static Set<String> userIds(JSONObject o, String key) {
		Set<String> ids = new LinkedHashSet<>();
		Object v = o.get(key);
		for (Object u : v instanceof List ? (List<?>) v : v == null ? new ArrayList<>() : java.util.Collections.singletonList(v)) {
			if (u instanceof JSONObject && ((JSONObject) u).get("uniqueId") != null) ids.add(((JSONObject) u).getString("uniqueId"));
		}
		return ids;
	}

	/** Newest first, then the page the parameters ask for (page from 1). */
	static List<JSONObject> page(Req r, List<JSONObject> rows, int size) {
		rows.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
		int pageSize = (int) Math.max(1, l(r, "pageSize", size));
		long page = Math.max(1, l(r, "page", 1));
		List<JSONObject> out = new ArrayList<>();
		for (long i = (page - 1) * pageSize; i < rows.size() && i < page * pageSize; i++) out.add(rows.get((int) i));
		return out;
	}

	/** Whether the time falls on the day "yyyy-MM-dd" (or in the month "yyyy-MM"); true for no date. */
	static boolean onDate(Object time, String date) {
		if (date == null) return true;
		if (time == null) return false;
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(str(time)))).startsWith(date);
	}

	static JSONObject copy(JSONObject o) {
		return JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect),
				com.alibaba.fastjson.parser.Feature.OrderedField);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	JSONObject me(Req r) {
		return db.get("user", r.uid);
	}

	JSONObject meRef(Req r) {
		return Store.ref("uniqueId", r.uid);
	}

	JSONObject need(String coll, Object id) {
		JSONObject o = db.get(coll, id);
		if (o == null) throw new Fail(404, coll + " " + id + " not found");
		return o;
	}

	/** Buildings the user may see. */
	List<JSONObject> buildings(Req r) {
		JSONArray ids = me(r).getJSONArray("buildingIds");
		return db.where("building", b -> ids == null || has(ids, b.get("buildingId")));
	}

	/** The building a location, floor or apartment lies in, as {location, floor, apartment, building} ids. */
	Object[] place(Object locationId) {
		JSONObject loc = db.get("location", locationId);
		JSONObject floor = loc == null ? null : db.get("floor", loc.get("floorId"));
		JSONObject apt = floor == null ? null : db.get("apartment", floor.get("apartmentId"));
		return new Object[]{locationId, floor == null ? null : floor.get("floorId"), apt == null ? null : apt.get("apartmentId"),
				apt == null ? null : apt.get("buildingId")};
	}

	/** Relations of a record of a module (relation type): its observers, replies, material bills. */
	JSONArray observers(int type, Object id) {
		JSONArray a = new JSONArray();
		for (JSONObject o : db.where("observer", o -> o.getIntValue("type") == type && eq(o.get("relationId"), id))) {
			a.add(Store.ref("uniqueId", o.get("uniqueId")));
		}
		return a;
	}

	List<JSONObject> replies(int type, Object id, long since) {
		return db.where("reply", o -> o.getIntValue("type") == type && eq(o.get("relationId"), id) && o.getLongValue("updateTime") > since);
	}

	JSONArray materialIds(int type, Object id) {
		JSONArray a = new JSONArray();
		for (JSONObject o : db.where("apply", o -> o.getIntValue("workRelationType") == type && eq(o.get("workRelationId"), id))) {
			a.add(o.get("materialRelationId"));
		}
		return a;
	}

	/** Adds a reminder of the given kind (see Mix.REMINDS) for each user. */
	void remind(int type, Set<String> userIds, JSONObject fields) {
		for (String u : userIds) {
			JSONObject o = copy(fields);
			o.put("type", type);
			o.put("_userId", Long.parseLong(u));
			db.add("remind", o);
		}
	}

	String sequence(String prefix, String coll) {
		return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", db.list(coll).size() + 1);
	}

	/** Stores a zip holding one JSON file in the bucket and returns its zip result entry. */
	JSONObject zip(String key, Object content) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("data.json"));
			z.write(JSON.toJSONString(db.out(content), SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		db.objects.put(Oss.BUCKET + "/" + key, b.toByteArray());
		return obj("url", key, "fileSize", b.size(), "type", 1);
	}

	static List<String> tokenForms(String token) {
		String b64 = Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
		String url = Base64.getUrlEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
		List<String> forms = new ArrayList<>();
		for (String t : new String[]{token, b64, b64 + "\n", url, url + "\n"}) {
			String md5 = Oss.md5(t.getBytes(StandardCharsets.UTF_8));
			forms.add(t);
			forms.add(md5);
			forms.add(md5.toLowerCase());
		}
		return forms;
	}

	// ---------------------------------------------------------------- account, contacts, buildings

	JSONObject org(JSONObject user) {
		return db.get("organization", user.get("organizationId"));
	}

	JSONObject contact(JSONObject u) {
		JSONObject c = Store.view(u, USER);
		JSONArray deps = new JSONArray();
		for (Object d : u.getJSONArray("departmentIds") == null ? new JSONArray() : u.getJSONArray("departmentIds")) {
			JSONObject dep = db.get("department", d);
			if (dep != null) deps.add(Store.view(dep, "departmentId,departmentName"));
		}
		c.put("departments", deps);
		c.put("organization", Store.view(org(u), "organizationNo,organizationName,organizationId"));
		return c;
	}

	JSONObject tree(JSONObject b) {
		JSONObject t = copy(b);
		JSONArray apartments = new JSONArray();
		for (JSONObject a : db.where("apartment", a -> eq(a.get("buildingId"), b.get("buildingId")))) {
			JSONObject at = copy(a);
			JSONArray floors = new JSONArray();
			for (JSONObject f : db.where("floor", f -> eq(f.get("apartmentId"), a.get("apartmentId")))) {
				JSONObject ft = copy(f);
				ft.put("locations", db.where("location", l -> eq(l.get("floorId"), f.get("floorId"))));
				floors.add(ft);
			}
			at.put("floors", floors);
			apartments.add(at);
		}
		t.put("apartments", apartments);
		return t;
	}

	/** The latest updateTime anywhere in a JSON value (e.g. a building tree). */
	static long changed(Object o) {
		long t = 0;
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				t = Math.max(t, "updateTime".equals(e.getKey()) && e.getValue() instanceof Number
						? ((Number) e.getValue()).longValue() : changed(e.getValue()));
			}
		} else if (o instanceof List) {
			for (Object v : (List<?>) o) t = Math.max(t, changed(v));
		}
		return t;
	}

	/** The building of a (possibly deleted) apartment, floor or location row. */
	Object buildingOfPlace(JSONObject d) {
		if (d.get("floorId") != null && d.get("locationId") != null) {
			JSONObject f = db.get("floor", d.get("floorId"));
			return f == null ? null : buildingOfPlace(f);
		}
		if (d.get("apartmentId") != null && d.get("floorId") != null) {
			JSONObject a = db.get("apartment", d.get("apartmentId"));
			return a == null ? null : a.get("buildingId");
		}
		return d.get("buildingId");
	}

	private void base() {
		on("POST", "api/base/account/preLogin", r -> {
			List<JSONObject> found = db.where("user", u -> eq(u.get("account"), s(r, "username")));
			if (found.isEmpty()) throw new Fail(404, "no such account");
			found.removeIf(u -> !u.getString("password").equalsIgnoreCase(String.valueOf(s(r, "password"))));
			if (found.isEmpty()) throw new Fail(400, "wrong account or password");
			if (found.stream().allMatch(u -> u.getIntValue("inactive") == 1)) throw new Fail(423, "account not activated");
			JSONArray orgs = new JSONArray();
			for (JSONObject u : found) orgs.add(Store.view(org(u), "organizationNo,organizationName,simpleName,organizationId"));
			return orgs;
		});
		on("POST", "api/base/account", r -> {
			List<JSONObject> found = db.where("user", u -> eq(u.get("account"), s(r, "username"))
					&& eq(org(u).get("organizationNo"), s(r, "companyCode")));
			if (found.isEmpty()) throw new Fail(404, "no such account");
			JSONObject u = found.get(0);
			if (!u.getString("password").equalsIgnoreCase(String.valueOf(s(r, "password")))) throw new Fail(400, "wrong password");
			if (u.getIntValue("inactive") == 1) throw new Fail(423, "account not activated");
			if (org(u).getIntValue("arrears") == 1) throw new Fail(403, "the organisation's account is in arrears");
			String token = UUID.randomUUID().toString().replace("-", "");
			for (String form : tokenForms(token)) db.sessions.put(form, u.getLong("uniqueId"));
			JSONObject body = contact(u);
			body.put("organization", Store.view(org(u), "organizationNo,organizationName,simpleName,organizationId,customShowName,modules"));
			Reply reply = Reply.of(200, db.out(body));
			reply.headers.put("accessToken", token);
			return reply;
		});
		on("POST", "api/base/account/logout", r -> {
			if (r.uid != null) db.sessions.values().removeIf(v -> v.equals(r.uid));
			return null;
		});
		on("PUT", "api/base/account/password", r -> {
			JSONObject u = me(r);
			if (u == null) throw new Fail(401, "not logged in");
			String newPwd = s(r, "newPwd");
			if (newPwd == null || !newPwd.matches("[0-9a-fA-F]{32}")) throw new Fail(400, "invalid password");
			if (!u.getString("password").equalsIgnoreCase(String.valueOf(s(r, "oldPwd")))) throw new Fail(401, "wrong old password");
			u.put("password", newPwd.toLowerCase());
			db.touch(u);
			return null;
		});
		on("PUT", "api/base/user", r -> {
			JSONObject u = me(r), f = Store.nest(r.p);
			for (String k : "headIcon,userName,age,sex,email,mobile,address,birthday".split(",")) {
				if (f.get(k) != null) u.put(k, f.get(k));
			}
			db.touch(u);
			return null;
		});
		on("GET", "api/base/contact/building", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject b : buildings(r)) {
				JSONArray members = new JSONArray();
				for (JSONObject u : db.where("user", u -> has(u.getJSONArray("buildingIds"), b.get("buildingId")))) {
					members.add(contact(u));
				}
				out.add(obj("buildingId", b.get("buildingId"), "members", members));
			}
			return out;
		});
		on("GET", "api/base/contact/organization", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject u : db.where("user", u -> eq(u.get("organizationId"), me(r).get("organizationId")))) out.add(contact(u));
			return out;
		});
		on("GET", "api/base/building/info", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject b : buildings(r)) out.add(tree(b));
			return out;
		});
		on("GET", "api/base/building/full/{}", r -> tree(need("building", r.ids[0])));
		on("POST", "api/base/building/coordinate", r -> {
			db.touch(need("building", s(r, "buildingId"))).put("coordinate", s(r, "coordinate"));
			return null;
		});
		on("POST", "api/base/location/coordinate", r -> {
			db.touch(need("location", s(r, "locationId"))).put("coordinate", s(r, "coordinate"));
			return null;
		});
		on("POST", "api/base/floor", r -> {
			JSONObject f = Store.nest(r.p);
			need("apartment", at(f, "apartment.apartmentId"));
			f.put("apartmentId", at(f, "apartment.apartmentId"));
			f.remove("apartment");
			if (f.get("height") instanceof String && f.getString("height").matches("[0-9.]+")) {
				f.put("height", Math.round(Double.parseDouble(f.getString("height"))));
			}
			return db.add("floor", f).get("floorId");
		});
		on("POST", "api/base/location", r -> {
			JSONObject f = Store.nest(r.p);
			List<JSONObject> same = db.where("location", l -> eq(l.get("uniqueTag"), s(r, "uniqueTag")));
			if (!same.isEmpty()) return same.get(0).get("locationId");
			need("floor", at(f, "floor.floorId"));
			f.put("floorId", at(f, "floor.floorId"));
			f.remove("floor");
			return db.add("location", f).get("locationId");
		});
		on("GET", "api/base/building/zip", r -> {
			Map<String, Long> since = sinceByBuilding(r);
			JSONArray out = new JSONArray();
			for (JSONObject b : buildings(r)) {
				Long start = since.get(b.getString("buildingId"));
				long end = db.now();
				JSONObject e = obj("buildingId", b.get("buildingId"), "endTime", end);
				if (start == null || changed(tree(b)) > start) {
					e.putAll(zip("data/building/" + b.get("buildingId") + "_" + end + ".zip", tree(b)));
				}
				long from = start == null ? Long.MAX_VALUE : start;
				for (String kind : new String[]{"apartment", "floor", "location"}) {
					JSONArray gone = new JSONArray();
					for (JSONObject d : db.deletedSince(kind, from)) {
						if (eq(buildingOfPlace(d), b.get("buildingId"))) gone.add(d.get(kind + "Id"));
					}
					e.put("delete" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Ids", gone);
				}
				if (e.get("url") != null || !e.getJSONArray("deleteApartmentIds").isEmpty() || !e.getJSONArray("deleteFloorIds").isEmpty()
						|| !e.getJSONArray("deleteLocationIds").isEmpty()) {
					out.add(e);
				}
			}
			return out;
		});
	}

	/** queryParams[i].buildingId / queryParams[i].startTime of the zip requests. */
	private static Map<String, Long> sinceByBuilding(Req r) {
		Map<String, Long> since = new HashMap<>();
		JSONArray q = Store.nest(r.p).getJSONArray("queryParams");
		for (Object o : q == null ? new JSONArray() : q) {
			JSONObject p = (JSONObject) o;
			if (p.get("buildingId") != null && p.get("startTime") != null) since.put(p.getString("buildingId"), p.getLong("startTime"));
		}
		return since;
	}

	// ---------------------------------------------------------------- equipment

	JSONObject equipment(JSONObject e) {
		JSONObject o = copy(e);
		JSONObject q = db.get("qrcode", e.get("qrcodeId"));
		if (q != null) o.put("qrcode", Store.view(q, "qrcodeId,coordinate,locationText,status,type"));
		return o;
	}

	Object buildingOf(JSONObject e) {
		return at(e, "equipmentLocationRel.building.buildingId");
	}

	/** Rows of a collection changed after the time parameter. */
	List<JSONObject> since(Req r, String coll, String param) {
		long t = l(r, param, 0);
		return db.where(coll, o -> o.getLongValue("updateTime") > t);
	}

	private void fillProperties(JSONObject e) {
		JSONArray props = e.getJSONArray("properties");
		for (int i = 0; props != null && i < props.size(); i++) {
			JSONObject p = props.getJSONObject(i);
			JSONObject def = db.get("property", p.get("propertyId"));
			p.put("id", i + 1);
			if (def != null) p.put("propertyName", def.get("propertyName"));
		}
	}

	private JSONObject locationRel(Object locationId) {
		Object[] pl = place(locationId);
		return obj("building", Store.ref("buildingId", pl[3]), "apartment", Store.ref("apartmentId", pl[2]),
				"floor", Store.ref("floorId", pl[1]), "location", Store.ref("locationId", pl[0]));
	}

	private void equipment() {
		on("GET", "api/equipment/type", r -> since(r, "equipmentType", "startTime"));
		on("GET", "api/equipment/type/{}", r -> need("equipmentType", r.ids[0]));
		on("POST", "api/equipment/type", r -> db.add("equipmentType", Store.nest(r.p)));
		on("GET", "api/equipment/field", r -> since(r, "field", "startTime"));
		on("GET", "api/equipment/property", r -> since(r, "property", "startTime"));
		on("PUT", "api/equipment/applicationMethod", r -> since(r, "applicationMethod", "updateTime"));
		on("PUT", "api/equipment/applicationRange", r -> since(r, "applicationRange", "updateTime"));
		on("GET", "api/equipment/template", r -> {
			long t = l(r, "updateTime", 0);
			return db.where("template", o -> eq(o.get("buildingId"), s(r, "buildingId")) && o.getLongValue("updateTime") > t);
		});
		on("GET", "api/equipment/warn", r -> page(r, since(r, "warn", "pullTime"), 10));
		on("GET", "api/equipment/equipment/{}", r -> equipment(need("equipment", r.ids[0])));
		on("GET", "api/equipment/qrcode", r -> {
			JSONObject q = need("qrcode", s(r, "qrcodeId"));
			if (q.get("locationId") == null) throw new Fail(404, "qrcode is not bound");
			JSONObject out = locationRel(q.get("locationId"));
			JSONArray list = new JSONArray();
			for (JSONObject e : db.where("equipment", e -> eq(e.get("qrcodeId"), q.get("qrcodeId")))) list.add(equipment(e));
			out.put("equipments", list);
			return out;
		});
		// How many equipment one QR code may carry in the organisation (the app's add-equipment limit).
		on("GET", "api/equipment/qrcode/count", r -> String.valueOf(org(me(r)).getIntValue("permissionQrcodeCount")));
		on("PUT", "api/equipment/qrcode/replace", r -> {
			JSONObject old = db.get("qrcode", s(r, "oldQrcodeId")), neu = db.get("qrcode", s(r, "newQrcodeId"));
			if (old == null || neu == null) throw new Fail(412, "unknown qrcode");
			if (neu.get("locationId") != null) throw new Fail(406, "qrcode in use");
			for (String k : "locationId,locationText,coordinate,type".split(",")) neu.put(k, old.remove(k));
			for (JSONObject e : db.where("equipment", e -> eq(e.get("qrcodeId"), old.get("qrcodeId")))) db.touch(e).put("qrcodeId", neu.get("qrcodeId"));
			db.touch(old);
			db.touch(neu);
			return null;
		});
		on("POST", "api/equipment/equipment", r -> {
			JSONObject f = Store.nest(r.p);
			JSONArray list = f.getJSONArray("equipments") == null ? new JSONArray() : f.getJSONArray("equipments");
			Object qid = f.get("qrcodeId");
			Object loc = list.isEmpty() ? null : at(list.get(0), "equipmentLocationRel.location.locationId");
			JSONObject q = qid == null ? null : db.get("qrcode", qid);
			if (q != null && q.get("locationId") != null && !eq(q.get("locationId"), loc)) throw new Fail(406, "qrcode already bound");
			if (qid != null && q == null) q = db.add("qrcode", obj("qrcodeId", qid));
			if (q != null) {
				for (String k : "type,locationText,coordinate".split(",")) {
					if (f.get(k) != null) q.put(k, f.get(k));
				}
				if (loc != null) q.put("locationId", loc);
				db.touch(q);
			}
			JSONArray out = new JSONArray();
			for (Object o : list) {
				JSONObject e = (JSONObject) o;
				if (qid != null) e.put("qrcodeId", qid);
				if (at(e, "equipmentLocationRel.location.locationId") != null) {
					e.put("equipmentLocationRel", locationRel(at(e, "equipmentLocationRel.location.locationId")));
				}
				fillProperties(e);
				out.add(equipment(db.add("equipment", e)));
			}
			return obj("equipments", out);
		});
		on("PUT", "api/equipment/equipment", r -> {
			JSONObject e = need("equipment", s(r, "equipmentId")), f = Store.nest(r.p);
			e.putAll(f);
			fillProperties(e);
			db.touch(e);
			return null;
		});
		on("DELETE", "api/equipment/equipment", r -> {
			if (!db.remove("equipment", s(r, "equipmentId"))) throw new Fail(400, "equipment not found");
			return null;
		});
		on("POST", "api/equipment/equipment/bindQrcode", r -> {
			Object qid = Store.val(s(r, "qrcodeId"));
			JSONObject q = db.get("qrcode", qid);
			if (q == null) q = db.add("qrcode", obj("qrcodeId", qid));
			q.put("locationId", Store.val(s(r, "locationId")));
			q.put("type", Store.val(s(r, "qrcodeType")));
			db.touch(q);
			for (String id : csv(s(r, "equipmentIds"))) {
				JSONObject e = need("equipment", id);
				e.put("qrcodeId", qid);
				e.put("equipmentLocationRel", locationRel(Store.val(s(r, "locationId"))));
				db.touch(e);
			}
			return null;
		});
		on("GET", "api/equipment/zip", r -> {
			Map<String, Long> since = sinceByBuilding(r);
			JSONArray out = new JSONArray();
			for (JSONObject b : buildings(r)) {
				Long start = since.get(b.getString("buildingId"));
				List<JSONObject> all = db.where("equipment", e -> eq(buildingOf(e), b.get("buildingId")));
				long last = all.stream().mapToLong(e -> e.getLongValue("updateTime")).max().orElse(0);
				long end = db.now();
				JSONObject e = obj("buildingId", b.get("buildingId"), "endTime", end);
				if (start == null ? !all.isEmpty() : last > start) {
					JSONArray full = new JSONArray();
					for (JSONObject eq : all) full.add(equipment(eq));
					e.putAll(zip("data/equipment/" + b.get("buildingId") + "_" + end + ".zip", full));
				}
				JSONArray gone = new JSONArray();
				for (JSONObject d : db.deletedSince("equipment", start == null ? Long.MAX_VALUE : start)) {
					if (eq(buildingOf(d), b.get("buildingId"))) gone.add(d.getString("equipmentId"));
				}
				e.put("deleteEquipmentIds", gone);
				if (e.get("url") != null || !gone.isEmpty()) out.add(e);
			}
			return out;
		});
		on("GET", "api/equipment/zip/rule", r -> {
			JSONObject out = obj("mrEquipmentTypeRels", db.list("mrEquipmentTypeRel"), "mrLocationRels", db.list("mrLocationRel"),
					"symbols", db.list("symbol"));
			zipResult(r, out, "rule", "data/rule/rule_");
			return out;
		});
		on("GET", "api/equipment/zip/faq", r -> {
			JSONObject out = obj("checkFaqIds", org(me(r)).getJSONArray("checkFaqIds") == null ? new JSONArray()
					: org(me(r)).getJSONArray("checkFaqIds"));
			zipResult(r, out, "equipmentFaq", "data/faq/faq_");
			return out;
		});
	}

	/** Adds a zipResult with the whole collection when it changed after startTime (or none was given). */
	private void zipResult(Req r, JSONObject out, String coll, String keyPrefix) throws IOException {
		long start = l(r, "startTime", -1);
		long last = db.list(coll).stream().mapToLong(o -> o.getLongValue("updateTime")).max().orElse(0);
		if (start < 0 || last > start) {
			long end = db.now();
			JSONObject z = obj("startTime", Math.max(start, 0), "endTime", end);
			z.putAll(zip(keyPrefix + end + ".zip", db.list(coll)));
			out.put("zipResult", z);
		}
	}

	static <T> List<T> map(List<JSONObject> rows, Function<JSONObject, T> f) {
		List<T> out = new ArrayList<>();
		for (JSONObject o : rows) out.add(f.apply(o));
		return out;
	}
}
