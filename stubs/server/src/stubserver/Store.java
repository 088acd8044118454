/*
 * Stand-in for the database behind the app's server (www.pos-server.example) and for the OSS
 * bucket smart-irsp: collections of JSON objects with ids, held in memory and loaded from
 * stubs/server/seed.json, the bytes of every stored object, the deleted ids that incremental
 * answers report, and the login sessions. Answers are views of what it holds: references such as
 * {"uniqueId":2} or {"buildingId":1} are expanded to the record they name, and scalar keys are
 * written before nested ones, because the app's parsers use a parent's id while reading its
 * children.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

	/** Reference key, collection, fields of its view (null: the whole record). */
	private static final String[][] REFS = {
			{"uniqueId", "user", "uniqueId,userName,headIcon,age,sex,email,mobile,address,birthday,isTroubleServer"},
			{"buildingId", "building", "buildingId,buildingName,createTime,status"},
			{"apartmentId", "apartment", "apartmentId,apartmentName,status,createTime"},
			{"floorId", "floor", "floorId,floorName,createTime,status"},
			{"locationId", "location", "locationId,locationName,status"},
			{"equipmentId", "equipment", "equipmentId,equipmentName"},
			{"equipmentTypeId", "equipmentType", "equipmentTypeId,equipmentTypeName,ownCode"},
			{"systemTypeId", "systemType", null},
			{"subSystemTypeId", "subSystemType", null},
			{"stockId", "stock", null},
			{"inspectionLineId", "inspectionLine", null},
			{"patrolLineId", "patrolLine", null}};
	private static final List<String> ID_IS_ID = Arrays.asList("notice", "workTask", "attendance", "feedback",
			"remind", "observer", "applicationMethod", "applicationRange", "warn");

	private final Map<String, List<JSONObject>> data = new LinkedHashMap<>();
	final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	/** accessToken header value the app may send -> uniqueId of the user logged in. */
	final Map<String, Long> sessions = new ConcurrentHashMap<>();
	private final List<JSONObject> deleted = new ArrayList<>();
	private long clock;

	Store(String seed) {
		JSONObject all = JSON.parseObject(seed, Feature.OrderedField);
		long now = now();
		for (String coll : all.keySet()) {
			if (coll.startsWith("_")) continue;
			List<JSONObject> list = list(coll);
			for (Object o : all.getJSONArray(coll)) {
				JSONObject row = (JSONObject) o;
				fixDates(row);
				row.putIfAbsent("createTime", now);
				row.putIfAbsent("updateTime", now);
				list.add(row);
			}
		}
	}

	/** A clock that never gives the same millisecond twice, so "changed after t" is exact. */
	synchronized long now() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	static String idKey(String coll) {
		return coll.equals("user") ? "uniqueId" : ID_IS_ID.contains(coll) ? "id" : coll + "Id";
	}

	synchronized List<JSONObject> list(String coll) {
		return data.computeIfAbsent(coll, k -> new ArrayList<>());
	}

	synchronized List<JSONObject> where(String coll, Predicate<JSONObject> p) {
		return list(coll).stream().filter(p).collect(Collectors.toList());
	}

	synchronized JSONObject get(String coll, Object id) {
		if (id == null) return null;
		String key = idKey(coll), want = String.valueOf(id);
		for (JSONObject o : list(coll)) {
			if (want.equals(o.getString(key))) return o;
		}
		return null;
	}

	/** Stores a new row: a fresh id unless it has one, its times and status. */
	synchronized JSONObject add(String coll, JSONObject o) {
		String key = idKey(coll);
		if (o.get(key) == null) {
			long max = 0;
			for (JSONObject r : list(coll)) {
				Long v = r.getLong(key);
				if (v != null) max = Math.max(max, v);
			}
			JSONObject copy = new JSONObject(true);
			copy.put(key, max + 1);
			copy.putAll(o);
			o.clear();
			o.putAll(copy);
		}
		long now = now();
		o.putIfAbsent("createTime", now);
		o.put("updateTime", now);
		o.putIfAbsent("status", 1);
		list(coll).add(o);
		return o;
	}

	synchronized JSONObject touch(JSONObject o) {
		o.put("updateTime", now());
		return o;
	}

	synchronized boolean remove(String coll, Object id) {
		JSONObject o = get(coll, id);
		if (o == null) return false;
		list(coll).remove(o);
		JSONObject gone = new JSONObject();
		gone.put("coll", coll);
		gone.put("id", String.valueOf(id));
		gone.put("time", now());
		gone.put("row", o);
		deleted.add(gone);
		return true;
	}

	/** Deleted rows of a collection, removed after the given time. */
	synchronized List<JSONObject> deletedSince(String coll, long time) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject d : deleted) {
			if (d.getString("coll").equals(coll) && d.getLongValue("time") > time) out.add(d.getJSONObject("row"));
		}
		return out;
	}

	/** The view the app reads: references expanded, keys starting with "_" left out, scalars first. */
	synchronized Object out(Object v) {
		if (v instanceof JSONArray || v instanceof List) {
			JSONArray a = new JSONArray();
			for (Object o : (List<?>) v) a.add(out(o));
			return a;
		}
		if (!(v instanceof Map)) return v;
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) v;
		if (m.size() == 1) {
			for (String[] ref : REFS) {
				Object id = m.get(ref[0]);
				JSONObject row = id == null ? null : get(ref[1], id);
				if (row != null) return out(view(row, ref[2]));
			}
		}
		JSONObject o = new JSONObject(true);
		for (int pass = 0; pass < 3; pass++) {
			for (Map.Entry<String, Object> e : m.entrySet()) {
				Object val = e.getValue();
				String k = e.getKey();
				boolean nested = val instanceof Map || val instanceof List;
				int order = nested ? 2 : k.endsWith("Id") ? 0 : 1;
				if (order == pass && val != null && !k.startsWith("_")) o.put(k, nested ? out(val) : val);
			}
		}
		return o;
	}

	static JSONObject view(JSONObject row, String fields) {
		if (fields == null) return row;
		JSONObject o = new JSONObject(true);
		for (String f : fields.split(",")) {
			if (row.get(f) != null) o.put(f, row.get(f));
		}
		return o;
	}

	static JSONObject ref(String key, Object id) {
		JSONObject o = new JSONObject(true);
		o.put(key, id);
		return o;
	}

	/**
	 * Turns form fields in the Spring binder style ("records[0].pictures[1].url") into nested
	 * JSON. Whole numbers become numbers and "yyyy-MM-dd[ HH:mm[:ss]]" dates epoch milliseconds,
	 * the forms the app's parsers read back.
	 */
	static JSONObject nest(Map<String, String> form) {
		JSONObject root = new JSONObject(true);
		for (Map.Entry<String, String> e : form.entrySet()) {
			Object cur = root;
			String[] parts = e.getKey().split("\\.");
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i];
				int index = -1, b = p.indexOf('[');
				if (b > 0 && p.endsWith("]")) {
					try {
						index = Integer.parseInt(p.substring(b + 1, p.length() - 1));
						p = p.substring(0, b);
					} catch (NumberFormatException ignored) {
						index = -1;
					}
				}
				boolean last = i == parts.length - 1;
				JSONObject o = (JSONObject) cur;
				if (index < 0) {
					if (last) {
						o.put(p, val(e.getValue()));
					} else {
						if (!(o.get(p) instanceof JSONObject)) o.put(p, new JSONObject(true));
						cur = o.get(p);
					}
				} else {
					if (!(o.get(p) instanceof JSONArray)) o.put(p, new JSONArray());
					JSONArray a = o.getJSONArray(p);
					while (a.size() <= index) a.add(new JSONObject(true));
					if (last) {
						a.set(index, val(e.getValue()));
					} else {
						if (!(a.get(index) instanceof JSONObject)) a.set(index, new JSONObject(true));
						cur = a.get(index);
					}
				}
			}
		}
		return root;
	}

	static Object val(String s) {
		if (s == null) return null;
		if (s.matches("-?[1-9][0-9]{0,17}|0")) return Long.parseLong(s);
		Long t = date(s);
		return t != null ? t : s;
	}

	/** Epoch ms of "yyyy-MM-dd[ HH:mm[:ss]]" or "today[+-n]" (the seed's relative days), else null. */
	static Long date(String s) {
		if (s == null) return null;
		if (s.matches("today([+-][0-9]+)?")) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (s.length() > 5) c.add(Calendar.DATE, Integer.parseInt(s.substring(5).replace("+", "")));
			return c.getTimeInMillis();
		}
		String[] forms = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		String[] shapes = {"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "\\d{4}-\\d\\d-\\d\\d"};
		for (int i = 0; i < forms.length; i++) {
			if (s.matches(shapes[i])) {
				try {
					return new SimpleDateFormat(forms[i]).parse(s).getTime();
				} catch (ParseException e) {
					return null;
				}
			}
		}
		return null;
	}

	private static void fixDates(Object v) {
		if (v instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) v;
			for (Map.Entry<String, Object> e : m.entrySet()) {
				if (e.getValue() instanceof String) {
					Long t = date((String) e.getValue());
					if (t != null) e.setValue(t);
				} else {
					fixDates(e.getValue());
				}
			}
		} else if (v instanceof List) {
			for (Object o : (List<?>) v) fixDates(o);
		}
	}
}
