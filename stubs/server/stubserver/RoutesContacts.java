// Replacement of the app's backend: the paths of one part of the app (see Routes.java).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.belterix.clover.entity.SysType;

final class RoutesContacts {
	private static final String LEXIN = "/services/lexin";

	private RoutesContacts() {
	}

	static void register(final StubServer s) {
		// The address book as ContactsFragment's groups (LoadContactsTask reads [ContactGroup]).
		s.route("GET", LEXIN + "/pm/(\\w+)/receivers/classify", r -> contactGroups(s, r.group(1)));
		// The school's organization (ShareToContactsActivity): its teachers, as a flat list.
		s.route("GET", LEXIN + "/school/(\\w+)/organization", r -> organization(s, r.group(1)));
		// A contact's page (SignatureActivity).
		s.route("GET", LEXIN + "/user/(\\w+)/profile/(\\w+)", r -> profile(s, r.group(1), r.group(2)));
		// Friends: search, apply (AddfriendsView), the requests to me and my answer (NewfriendsView), removal.
		s.route("POST", LEXIN + "/(\\w+)/search/users", r -> search(s, r.param("search")));
		s.route("POST", LEXIN + "/(\\w+)/friend/(\\w+)/apply", r -> apply(s, r.group(1), r.group(2), r.param("script")));
		s.route("GET", LEXIN + "/friend/(\\w+)/apply/list", r -> applies(s, r.group(1)));
		s.route("GET", LEXIN + "/friend/(\\w+)/apply/deel", r -> deal(s, r.group(1), r.param("ids"), "true".equals(r.param("agree"))));
		s.route("POST", LEXIN + "/(\\w+)/friend/(\\w+)/remove", r -> unfriend(s, r.group(1), r.group(2)));
		// An exam's score report for a parent or student (ScoreResultFragment); no examId = the latest.
		s.route("GET", LEXIN + "/exam/(\\w+)/score", r -> score(s, r.group(1), r.param("examId")));
		// Behaviour evaluation (BehaviorFragment, ClassRankingFragment).
		s.route("GET", LEXIN + "/behavior/(\\w+)/evaluate/list", r -> behavior(s, r.group(1), r.param("date")));
		s.route("GET", LEXIN + "/semester/current", r -> semester(s, r.param("schoolId")));
		s.route("GET", LEXIN + "/behavior/class/([\\w,]+)/ranking", r -> ranking(s, r.group(1), r.param("semesterId")));
		// A chat attachment (ChatMessageServiceImpl): kept with its file name, then served at its source URL.
		s.route("POST", LEXIN + "/resource/user/(\\w+)/upload", r -> upload(s, r.group(1), r.body));
		s.route("GET", "/chatfile/(\\w+)", r -> {
			for (JsonElement e : s.array("chatUploads")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(r.group(1))) {
					return e.getAsJsonObject().get("bytes").getAsString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
				}
			}
			return StubServer.picture();
		});
	}

	/** Keeps the body's file part (the last part: name and bytes) and answers its address, as XmppDto. */
	private static JsonObject upload(StubServer s, String uid, String body) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"[^\\n]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n")
				.matcher(body);
		if (!m.find()) {
			return result(false, "没有文件");
		}
		int end = body.lastIndexOf("\r\n--");
		JsonObject f = new JsonObject();
		String id = "cf" + (s.array("chatUploads").size() + 1);
		f.addProperty("id", id);
		f.addProperty("uid", uid);
		f.addProperty("name", new String(m.group(1).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),
				java.nio.charset.StandardCharsets.UTF_8));
		f.addProperty("bytes", body.substring(m.end(), end < 0 ? body.length() : end));
		s.array("chatUploads").add(f);
		JsonObject out = result(true, "");
		out.addProperty("id", id);
		out.add("name", f.get("name"));
		out.addProperty("source", s.baseUrl() + "chatfile/" + id);
		return out;
	}

	/** Users whose name or account contains the text. */
	private static JsonArray search(StubServer s, String text) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.array("users")) {
			JsonObject u = e.getAsJsonObject();
			if (text != null && !text.isEmpty() && (u.get("name").getAsString().contains(text)
					|| u.get("userName").getAsString().contains(text))) {
				out.add(contact(u));
			}
		}
		return out;
	}

	private static JsonObject result(boolean success, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("message", message);
		return o;
	}

	private static JsonObject apply(StubServer s, String uid, String fuid, String script) {
		JsonObject to = s.user(fuid);
		if (to == null || uid.equals(fuid)) {
			return result(false, "用户不存在");
		}
		if (Routes.contains(to.getAsJsonArray("friends"), uid)) {
			return result(false, "你们已经是好友");
		}
		for (JsonElement e : s.array("friendApplies")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("from").getAsString().equals(uid) && a.get("to").getAsString().equals(fuid)) {
				a.addProperty("script", script);
				return result(true, "");
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("from", uid);
		a.addProperty("to", fuid);
		a.addProperty("script", script);
		s.array("friendApplies").add(a);
		tell(s, fuid, SysType.NEW_APPLY, s.user(uid).get("name").getAsString() + "请求加你为好友", uid);
		return result(true, "");
	}

	/** Sends the user the system message of a friend request (extras: the other user's uid). */
	private static void tell(StubServer s, String to, SysType type, String text, String uid) {
		JsonArray receivers = new JsonArray();
		receivers.add(to);
		JsonObject extras = new JsonObject();
		extras.addProperty("uid", uid);
		s.push.send(receivers, type.getSysTypeValue(), text, extras);
	}

	/** The open requests to the user, as the requesters. */
	private static JsonArray applies(StubServer s, String uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.array("friendApplies")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("to").getAsString().equals(uid)) {
				JsonObject c = contact(s.user(a.get("from").getAsString()));
				c.add("script", a.get("script"));
				out.add(c);
			}
		}
		return out;
	}

	/** Closes the requests of the given requesters (comma separated); agreeing makes them friends. */
	private static JsonObject deal(StubServer s, String uid, String ids, boolean agree) {
		java.util.List<String> from = java.util.Arrays.asList(String.valueOf(ids).split(","));
		JsonArray open = s.array("friendApplies");
		int done = 0;
		for (int i = open.size() - 1; i >= 0; i--) {
			JsonObject a = open.get(i).getAsJsonObject();
			if (a.get("to").getAsString().equals(uid) && from.contains(a.get("from").getAsString())) {
				open.remove(i);
				done++;
				if (agree) {
					s.user(uid).getAsJsonArray("friends").add(a.get("from").getAsString());
					s.user(a.get("from").getAsString()).getAsJsonArray("friends").add(uid);
				}
				String name = s.user(uid).get("name").getAsString();
				tell(s, a.get("from").getAsString(), agree ? SysType.APPLY_SUCCESS : SysType.APPLY_FAIL,
						name + (agree ? "同意了你的好友请求" : "拒绝了你的好友请求"), uid);
			}
		}
		return result(done > 0, done > 0 ? "" : "该请求已处理");
	}

	private static JsonObject unfriend(StubServer s, String uid, String fuid) {
		JsonObject me = s.user(uid);
		JsonObject other = s.user(fuid);
		boolean was = other != null && Routes.contains(me.getAsJsonArray("friends"), fuid);
		if (was) {
			me.getAsJsonArray("friends").remove(new com.google.gson.JsonPrimitive(fuid));
			other.getAsJsonArray("friends").remove(new com.google.gson.JsonPrimitive(uid));
		}
		return result(was, was ? "" : "你们不是好友");
	}

	private static JsonObject score(StubServer s, String uid, String examId) {
		JsonObject u = s.user(uid);
		String student = u.has("children") && u.getAsJsonArray("children").size() > 0
				? u.getAsJsonArray("children").get(0).getAsString() : uid;
		JsonObject exam = null;
		for (JsonElement e : s.array("exams")) {
			if (examId == null || examId.isEmpty() || e.getAsJsonObject().get("id").getAsString().equals(examId)) {
				exam = e.getAsJsonObject();
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", exam != null);
		if (exam == null) {
			out.addProperty("msg", "考试不存在");
			return out;
		}
		out.add("title", exam.get("name"));
		JsonArray list = new JsonArray();
		for (JsonElement e : exam.getAsJsonArray("scores")) {
			if (e.getAsJsonObject().get("studentId").getAsString().equals(student)) {
				JsonObject row = new JsonObject();
				row.add("name", e.getAsJsonObject().get("subject"));
				row.add("score", e.getAsJsonObject().get("score"));
				list.add(row);
			}
		}
		out.add("list", list);
		return out;
	}

	/** A parent sees the first child's evaluations; the date defaults to today. */
	private static JsonObject behavior(StubServer s, String uid, String date) {
		JsonObject u = s.user(uid);
		String student = u.has("children") && u.getAsJsonArray("children").size() > 0
				? u.getAsJsonArray("children").get(0).getAsString() : uid;
		String day = date == null || date.isEmpty() ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) : date;
		JsonArray items = new JsonArray();
		int sum = 0;
		int lost = 0;
		int total = 0;
		for (JsonElement e : s.array("behaviorRecords")) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("studentId").getAsString().equals(student) && b.get("date").getAsString().equals(day)) {
				int score = b.get("score").getAsInt();
				sum += score;
				lost += Math.max(0, -score);
				total += Math.abs(score);
				items.add(b);
			}
		}
		JsonArray comments = new JsonArray();
		for (JsonElement e : s.array("behaviorComments")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("studentId").getAsString().equals(student) && c.get("date").getAsString().equals(day)) {
				comments.add(c);
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", true);
		out.addProperty("totalScore", total);
		out.addProperty("loseScore", lost);
		out.addProperty("computedScore", sum);
		out.add("list", items);
		out.add("comments", comments);
		return out;
	}

	/** The school's semester that started last (start dates are yyyy-MM-dd, so they sort as text). */
	private static JsonObject semester(StubServer s, String schoolId) {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JsonObject current = null;
		for (JsonElement e : s.array("semesters")) {
			JsonObject t = e.getAsJsonObject();
			String start = t.get("start").getAsString();
			if (t.get("schoolId").getAsString().equals(schoolId) && start.compareTo(today) <= 0
					&& (current == null || start.compareTo(current.get("start").getAsString()) > 0)) {
				current = t;
			}
		}
		JsonObject out = current == null ? new JsonObject() : current.deepCopy();
		out.addProperty("success", current != null);
		if (current == null) {
			out.addProperty("msg", "没有当前学期");
		}
		return out;
	}

	/** The listed classes' students by the sum of their scores since the semester's start, best first. */
	private static JsonObject ranking(StubServer s, String classId, String semesterId) {
		String start = null;
		for (JsonElement e : s.array("semesters")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(semesterId)) {
				start = e.getAsJsonObject().get("start").getAsString();
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", start != null);
		java.util.List<JsonObject> rows = new java.util.ArrayList<>();
		JsonArray classes = s.array("classes").deepCopy();
		classes.addAll(s.array("qrClasses"));
		for (JsonElement c : classes) {
			if (start == null || !Routes.classIds(classId).contains(c.getAsJsonObject().get("id").getAsString())) {
				continue;
			}
			for (JsonElement m : c.getAsJsonObject().getAsJsonArray("members")) {
				JsonObject u = s.user(m.getAsString());
				if (!"student".equals(u.get("role").getAsString())) {
					continue;
				}
				int sum = 0;
				for (JsonElement e : s.array("behaviorRecords")) {
					JsonObject b = e.getAsJsonObject();
					if (b.get("studentId").equals(u.get("userId")) && b.get("date").getAsString().compareTo(start) >= 0) {
						sum += b.get("score").getAsInt();
					}
				}
				JsonObject row = new JsonObject();
				row.add("name", u.get("name"));
				row.addProperty("score", String.valueOf(sum));
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Integer.parseInt(b.get("score").getAsString()) - Integer.parseInt(a.get("score").getAsString()));
		JsonArray list = new JsonArray();
		for (JsonObject row : rows) {
			row.addProperty("rank", list.size() + 1);
			list.add(row);
		}
		out.add("list", list);
		return out;
	}

	/** The user's groups, named as the app's default groups so that they take their place. */
	private static JsonArray contactGroups(StubServer s, String uid) {
		JsonObject me = s.user(uid);
		JsonArray teachers = new JsonArray();
		JsonArray parents = new JsonArray();
		JsonArray students = new JsonArray();
		for (JsonElement e : s.array("classes")) {
			JsonObject c = e.getAsJsonObject();
			if (!Routes.contains(c.getAsJsonArray("members"), uid)) {
				continue;
			}
			for (JsonElement m : c.getAsJsonArray("members")) {
				JsonObject u = s.user(m.getAsString());
				String role = u.get("role").getAsString();
				JsonArray into = "teacher".equals(role) ? teachers : "parent".equals(role) ? parents : students;
				if (!m.getAsString().equals(uid) && !contains(into, u)) {
					into.add(contact(u));
				}
			}
		}
		JsonArray friends = new JsonArray();
		for (JsonElement f : me.getAsJsonArray("friends")) {
			friends.add(contact(s.user(f.getAsString())));
		}
		JsonArray out = new JsonArray();
		if ("parent".equals(me.get("role").getAsString())) {
			JsonArray children = new JsonArray();
			for (JsonElement c : me.getAsJsonArray("children")) {
				children.add(contact(s.user(c.getAsString())));
			}
			out.add(group("班主任", 2, teachers));
			out.add(group("我的孩子", 4, children));
			out.add(group("学生家长", 3, parents));
		} else {
			out.add(group("我的好友", 5, friends));
			out.add(group("学生家长", 3, parents));
		}
		return out;
	}

	/** Organization of a school, flat: the teachers of the school, each with his platform user id (for the school server's sharing). */
	private static JsonObject organization(StubServer s, String schoolId) {
		JsonArray teachers = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if ("teacher".equals(u.get("role").getAsString()) && schoolId.equals(u.get("schoolId").getAsString())) {
				JsonObject t = contact(u);
				t.add("platuserid", u.get("userId"));
				teachers.add(t);
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", true);
		out.addProperty("tree", false);
		out.add("list", new JsonArray());
		out.add("teacher", teachers);
		return out;
	}

	private static JsonObject profile(StubServer s, String uid, String suid) {
		JsonObject u = s.user(suid);
		JsonObject p = new JsonObject();
		p.addProperty("success", u != null);
		if (u == null) {
			p.addProperty("message", "用户不存在");
			return p;
		}
		p.add("status", u.get("signature"));
		StringBuilder classes = new StringBuilder();
		boolean related = false;
		for (JsonElement e : s.array("classes")) {
			JsonObject c = e.getAsJsonObject();
			if (Routes.contains(c.getAsJsonArray("members"), suid)) {
				classes.append(classes.length() > 0 ? "," : "").append(c.get("name").getAsString());
				related |= Routes.contains(c.getAsJsonArray("members"), uid);
			}
		}
		p.add("id", u.get("userId"));
		p.add("name", u.get("name"));
		p.add("role", u.get("role"));
		p.add("mobile", u.get("mobile"));
		p.addProperty("classNames", classes.toString());
		p.add("schoolName", s.data.getAsJsonObject("school").get("name"));
		JsonArray friends = s.user(uid).getAsJsonArray("friends");
		if (Routes.contains(friends, suid)) {
			p.addProperty("friendStatus", "1");
		}
		p.addProperty("relativeStatus", related);
		for (String k : new String[] {"creditGet", "creditLast", "creditLevel"}) {
			p.addProperty(k, u.has(k) ? u.get(k).getAsString() : "0");
		}
		return p;
	}

	static JsonObject contact(JsonObject u) {
		JsonObject c = new JsonObject();
		c.addProperty("userId", u.get("userId").getAsLong());
		c.add("uid", u.get("userId"));
		c.add("name", u.get("name"));
		c.add("role", u.get("role"));
		return c;
	}

	private static boolean contains(JsonArray contacts, JsonObject u) {
		for (JsonElement e : contacts) {
			if (e.getAsJsonObject().get("uid").equals(u.get("userId"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject group(String name, long id, JsonArray users) {
		JsonObject g = new JsonObject();
		g.addProperty("name", name);
		g.addProperty("id", id);
		g.add("list", users);
		return g;
	}
}
