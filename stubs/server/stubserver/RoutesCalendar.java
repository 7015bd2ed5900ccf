// Replacement of the app's backend: the paths of one part of the app (see Routes.java): the school
// server's calendar (seed key "calendar") and the learning beans (seed key "learningBeans").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class RoutesCalendar {
	private static final String LEXIN = "/services/lexin";
	private static final String SCHOOL = "/(?:lexueserver|cloudlexueserver)";
	private static final String MINUTE = "yyyy-MM-dd HH:mm";

	private RoutesCalendar() {
	}

	static void register(final StubServer s) {
		// Read afresh on each call, so that a test may put back the seed's key.
		final java.util.function.Supplier<JsonObject> cal = () -> dated(s.data.getAsJsonObject("calendar"), "events");
		final java.util.function.Supplier<JsonObject> beans = () -> dated(s.data.getAsJsonObject("learningBeans"), "bills");
		// The school server knows its user by the token, which the stub's requests do not show
		// (no headers): the user who was last handed a token (apps list or preload) is the session.
		final java.util.function.Supplier<String> user = () -> session(s);

		s.route("POST", SCHOOL + "/mobile/calendar/showCalendars.do", r -> calendarList(cal.get(), user.get()));
		s.route("POST", SCHOOL + "/pad/calendar/getSelfCalendar.do", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : cal.get().getAsJsonArray("calendars")) {
				if (canAdd(e.getAsJsonObject(), user.get())) {
					out.add(e);
				}
			}
			return out;
		});
		s.route("POST", SCHOOL + "/pad/calendar/selfEvents.do",
				r -> events(cal.get(), user.get(), selfCalendar(cal.get(), user.get()).get("id").getAsString(), r));
		s.route("POST", SCHOOL + "/mobile/calendar/calendarEvent.do",
				r -> events(cal.get(), user.get(), r.param("calendarNameId"), r));
		s.route("POST", SCHOOL + "/pad/calendar/addCalendarEvent.do", r -> {
			String calendarId = r.param("calendarId") != null ? r.param("calendarId")
					: selfCalendar(cal.get(), user.get()).get("id").getAsString();
			JsonObject target = calendar(cal.get(), calendarId);
			if (target == null || !canAdd(target, user.get()) || empty(r.param("title"))) {
				return "false";
			}
			JsonObject ev = new JsonObject();
			ev.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
			ev.addProperty("eventType", r.param("eventType"));
			ev.addProperty("userId", user.get());
			ev.add("name", s.user(user.get()).get("name"));
			ev.addProperty("calendarNameId", calendarId);
			ev.addProperty("eventStatus", "0");
			ev.addProperty("privacy", r.param("privacy") == null ? 2 : Integer.parseInt(r.param("privacy")));
			fill(ev, r, "start", "end");
			cal.get().getAsJsonArray("events").add(ev);
			return ev.get("id").getAsString();
		});
		s.route("POST", SCHOOL + "/pad/calendar/updateCalendarEvent.do", r -> {
			JsonObject ev = ownEvent(cal.get(), user.get(), r.param("eventId"));
			if (ev == null || empty(r.param("title"))) {
				return "false";
			}
			if (r.param("calendarId") != null) {
				ev.addProperty("calendarNameId", r.param("calendarId"));
				ev.addProperty("privacy", Integer.parseInt(r.param("privacy")));
			}
			fill(ev, r, "startTime", "endTime");
			return "true";
		});
		s.route("POST", SCHOOL + "/pad/calendar/completeEvent.do", r -> {
			JsonObject ev = ownEvent(cal.get(), user.get(), r.param("eventId"));
			if (ev == null || !"arrange".equals(ev.get("eventType").getAsString())) {
				return "false";
			}
			ev.addProperty("eventStatus", "1");
			return "true";
		});
		s.route("POST", SCHOOL + "/pad/calendar/removeEvent.do", r -> {
			JsonObject ev = ownEvent(cal.get(), user.get(), r.param("eventId"));
			return String.valueOf(ev != null && cal.get().getAsJsonArray("events").remove(ev));
		});

		s.route("GET", LEXIN + "/learningbean/(\\w+)/bills", r -> bills(beans.get(), r));
		// A recharge order stays unpaid until the payment's trade number is confirmed.
		s.route("POST", LEXIN + "/bean/(\\w+)/recharge", r -> {
			JsonObject out = new JsonObject();
			long amount = Long.parseLong(r.param("amount"));
			out.addProperty("success", amount > 0);
			if (amount > 0) {
				JsonObject order = new JsonObject();
				order.addProperty("tradeNo", UUID.randomUUID().toString().replace("-", ""));
				order.addProperty("userId", r.group(1));
				order.addProperty("amount", amount);
				order.addProperty("paid", false);
				beans.get().getAsJsonArray("orders").add(order);
				out.add("tradeNo", order.get("tradeNo"));
			}
			return out;
		});
		s.route("POST", LEXIN + "/bean/(\\w+)/alipay/tradeNo", r -> {
			JsonObject out = new JsonObject();
			out.addProperty("success", false);
			for (JsonElement e : beans.get().getAsJsonArray("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("tradeNo").getAsString().equals(r.param("tradeNo"))
						&& o.get("userId").getAsString().equals(r.group(1)) && !o.get("paid").getAsBoolean()) {
					o.addProperty("paid", true);
					JsonObject balance = beans.get().getAsJsonObject("balance");
					long now = balance.has(r.group(1)) ? balance.get(r.group(1)).getAsLong() : 0;
					balance.addProperty(r.group(1), now + o.get("amount").getAsLong());
					JsonObject bill = new JsonObject();
					bill.addProperty("userId", r.group(1));
					bill.addProperty("title", "充值");
					bill.add("amount", o.get("amount"));
					bill.addProperty("time", format(System.currentTimeMillis()));
					beans.get().getAsJsonArray("bills").add(bill);
					out.addProperty("success", true);
				}
			}
			return out;
		});
	}

	/** Seed times are given relative to today ("days" + "from"/"to" or "at"); they are fixed on first use. */
	private static JsonObject dated(JsonObject part, String list) {
		for (JsonElement e : part.getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("days") && !o.has("startDate") && !o.has("time")) {
				if (o.has("from")) {
					o.addProperty("startDate", relative(o.get("days").getAsInt(), o.get("from").getAsString()));
					o.addProperty("endDate", relative(o.get("days").getAsInt(), o.get("to").getAsString()));
				} else {
					o.addProperty("time", format(relative(o.get("days").getAsInt(), o.get("at").getAsString())));
				}
			}
		}
		return part;
	}

	private static final java.util.regex.Pattern TOKEN_CALL =
			java.util.regex.Pattern.compile("(?:GET /services/lexin/app/(\\w+)/h5/list|POST /services/lexin/preload/(\\w+))");

	static String session(StubServer s) {
		synchronized (s.calls) {
			for (int i = s.calls.size() - 1; i >= 0; i--) {
				java.util.regex.Matcher m = TOKEN_CALL.matcher(s.calls.get(i));
				if (m.matches()) {
					return m.group(1) != null ? m.group(1) : m.group(2);
				}
			}
		}
		return null;
	}

	/** The calendars the user sees: own, school, departments, and the other groups' calendars. */
	private static JsonObject calendarList(JsonObject cal, String uid) {
		JsonObject out = new JsonObject();
		JsonArray departments = new JsonArray();
		JsonArray others = new JsonArray();
		for (JsonElement e : cal.getAsJsonArray("calendars")) {
			JsonObject c = e.getAsJsonObject();
			String type = c.get("calendarType").getAsString();
			if ("school".equals(type)) {
				out.add("school", c);
				out.addProperty("isSchoolCalendarManager", canAdd(c, uid));
			} else if ("department".equals(type)) {
				departments.add(c);
			} else if ("other".equals(type)) {
				JsonObject group = new JsonObject();
				group.add("deptId", c.get("departmentId"));
				group.add("deptName", c.get("departmentName"));
				JsonArray list = new JsonArray();
				list.add(c);
				group.add("calendarNameList", list);
				others.add(group);
			}
		}
		out.add("self", selfCalendar(cal, uid));
		out.add("departmentList", departments);
		out.add("otherList", others);
		return out;
	}

	/** The events of one calendar that touch [firstDay, lastDay]; others' private events stay hidden. */
	private static JsonArray events(JsonObject cal, String uid, String calendarId, StubServer.Request r)
			throws ParseException {
		long first = parse(r.param("firstDay") + " 00:00");
		long last = parse(r.param("lastDay") + " 00:00") + 24L * 3600 * 1000;
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : cal.getAsJsonArray("events")) {
			JsonObject ev = e.getAsJsonObject();
			if (ev.get("calendarNameId").getAsString().equals(calendarId)
					&& ev.get("startDate").getAsLong() < last && ev.get("endDate").getAsLong() >= first
					&& (ev.get("privacy").getAsInt() != 0 || ev.get("userId").getAsString().equals(uid))) {
				found.add(ev);
			}
		}
		found.sort(Comparator.comparingLong(ev -> ev.get("startDate").getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject ev : found) {
			JsonObject copy = ev.deepCopy();
			copy.add("calendarName", calendar(cal, calendarId).get("calendarName"));
			out.add(copy);
		}
		return out;
	}

	/** Bills newest first: of the last "latest" days, or of one year/month (-1 = any), one page. */
	private static JsonArray bills(JsonObject beans, StubServer.Request r) throws ParseException {
		int latest = Integer.parseInt(r.param("latest"));
		int year = Integer.parseInt(r.param("year"));
		int month = Integer.parseInt(r.param("month"));
		int page = Integer.parseInt(r.param("page"));
		int limit = Integer.parseInt(r.param("limit"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : beans.getAsJsonArray("bills")) {
			JsonObject b = e.getAsJsonObject();
			long time = parse(b.get("time").getAsString());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			if (b.get("userId").getAsString().equals(r.group(1))
					&& (latest <= 0 || time >= System.currentTimeMillis() - latest * 24L * 3600 * 1000)
					&& (year < 0 || c.get(Calendar.YEAR) == year)
					&& (month < 0 || c.get(Calendar.MONTH) + 1 == month)) {
				found.add(b);
			}
		}
		found.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
			JsonObject bill = new JsonObject();
			for (String k : new String[] {"title", "amount", "time"}) {
				bill.add(k, found.get(i).get(k));
			}
			out.add(bill);
		}
		return out;
	}

	private static void fill(JsonObject ev, StubServer.Request r, String start, String end) throws ParseException {
		ev.addProperty("title", r.param("title"));
		ev.addProperty("startDate", parse(r.param(start)));
		ev.addProperty("endDate", parse(r.param(end)));
		ev.addProperty("priority", Integer.parseInt(r.param("priority")));
		ev.addProperty("wholeDay", Integer.parseInt(r.param("wholeDay")));
	}

	private static JsonObject selfCalendar(JsonObject cal, String uid) {
		for (JsonElement e : cal.getAsJsonArray("calendars")) {
			JsonObject c = e.getAsJsonObject();
			if ("self".equals(c.get("calendarType").getAsString()) && c.get("userId").getAsString().equals(uid)) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject calendar(JsonObject cal, String id) {
		for (JsonElement e : cal.getAsJsonArray("calendars")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user's own calendar, and the calendars that name the user among their managers. */
	private static boolean canAdd(JsonObject c, String uid) {
		return c.has("userId") ? c.get("userId").getAsString().equals(uid)
				: c.has("managers") && Routes.contains(c.getAsJsonArray("managers"), uid);
	}

	/** An event the user created; others' events are not theirs to change. */
	private static JsonObject ownEvent(JsonObject cal, String uid, String id) {
		for (JsonElement e : cal.getAsJsonArray("events")) {
			JsonObject ev = e.getAsJsonObject();
			if (ev.get("id").getAsString().equals(id) && ev.get("userId").getAsString().equals(uid)) {
				return ev;
			}
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long relative(int days, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long parse(String text) throws ParseException {
		return new SimpleDateFormat(MINUTE, Locale.getDefault()).parse(text).getTime();
	}

	private static String format(long time) {
		return new SimpleDateFormat(MINUTE, Locale.getDefault()).format(time);
	}
}
