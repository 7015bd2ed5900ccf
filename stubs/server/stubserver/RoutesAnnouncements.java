// Replacement of the app's backend: the paths of one part of the app (see Routes.java): school
// announcements (under the school server's lexueserver/cloudlexueserver), the app store, the apps
// list, school activities, the user's classes, class album, timetable, growth record, channels and
// class activeness, news feeds and the property lookup. State: seed keys "announcements", "appstore",
// "activities", "classAlbums", "timetables", "growthRecords", "channels", "classLikes", "rss", "assets"
// (and the shared "classes", "users").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RoutesAnnouncements {
	private static final String LEXIN = "/services/lexin";
	private static final String LEXUE = "/(?:cloud)?lexueserver/announcement";

	private RoutesAnnouncements() {
	}

	static void register(final StubServer s) {
		registerClassRoutes(s);
		registerCourseRoutes(s);
		// Announcements; the stub cannot see the Authorization header, so readers are those of the
		// seed, and a new comment's author is the session's user (RoutesCalendar.session).
		s.route("POST", LEXUE + "/column/list.do", r -> ann(s).get("columns"));
		s.route("POST", LEXUE + "/list.do", r -> {
			JsonArray out = new JsonArray();
			int page = Integer.parseInt(r.param("page")), limit = Integer.parseInt(r.param("limit"));
			int i = 0;
			for (JsonElement e : ann(s).getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				String title = r.param("title");
				if (a.get("columnId").getAsString().equals(r.param("columnId"))
						&& (title == null || a.get("xxbt").getAsString().contains(title))
						&& i++ >= (page - 1) * limit && out.size() < limit) {
					JsonObject row = new JsonObject();
					for (String k : new String[] {"id", "columnId", "xxbt", "fbsj", "fjrsf"}) {
						row.add(k, a.get(k));
					}
					row.addProperty("ydbj", a.getAsJsonArray("readers").size() > 0 ? "1" : "0");
					out.add(row);
				}
			}
			return out;
		});
		s.route("POST", LEXUE + "/detail.do", r -> {
			JsonObject a = find(ann(s).getAsJsonArray("articles"), "id", r.param("id"));
			if (a == null) {
				return "";
			}
			JsonObject info = new JsonObject();
			for (String k : new String[] {"xxbt", "fjrsf", "fbsj", "info"}) {
				info.add(k, a.get(k));
			}
			JsonObject out = new JsonObject();
			out.add("information", info);
			out.add("attachs", a.get("attachs"));
			out.add("readStatus", a.get("readStatus"));
			return out;
		});
		// A comment keeps its likers ("likers"): the session's user may like it once (supportCheck).
		s.route("POST", LEXUE + "/comment/list.do", r -> {
			JsonArray parent = new JsonArray(), all = new JsonArray();
			for (JsonElement e : ann(s).getAsJsonArray("comments")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("articleId").getAsString().equals(r.param("articleId"))) {
					JsonObject o = c.deepCopy();
					o.remove("likers");
					o.addProperty("supportCheck", !Routes.contains(likers(c), RoutesCalendar.session(s)));
					(c.get("parentId").getAsString().isEmpty() ? parent : all).add(o);
				}
			}
			JsonObject out = new JsonObject();
			out.add("parent", parent);
			out.add("all", all);
			return out;
		});
		s.route("POST", LEXUE + "/comment/save.do", r -> {
			if (find(ann(s).getAsJsonArray("articles"), "id", r.param("articleId")) == null
					|| r.param("content") == null || r.param("content").trim().isEmpty()) {
				return "{\"code\":1}";
			}
			JsonArray comments = ann(s).getAsJsonArray("comments");
			JsonObject c = new JsonObject();
			c.addProperty("id", "k" + (comments.size() + 1));
			c.addProperty("articleId", r.param("articleId"));
			c.addProperty("parentId", r.param("parentId") == null ? "" : r.param("parentId"));
			c.addProperty("content", r.param("content"));
			String uid = RoutesCalendar.session(s);
			c.addProperty("uid", uid == null ? "" : uid);
			c.addProperty("uname", uid == null ? "" : s.user(uid).get("name").getAsString());
			c.addProperty("supportNum", 0);
			c.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			comments.add(c);
			JsonObject out = new JsonObject();
			out.add("commentId", c.get("id"));
			return out;
		});
		s.route("POST", LEXUE + "/comment/praise.do", r -> {
			JsonObject c = find(ann(s).getAsJsonArray("comments"), "id", r.param("commentId"));
			String uid = RoutesCalendar.session(s);
			if (c == null || uid == null || Routes.contains(likers(c), uid)) {
				return "{\"code\":1}";
			}
			likers(c).add(uid);
			c.addProperty("supportNum", c.get("supportNum").getAsInt() + 1);
			return "{\"code\":0}";
		});
		s.route("POST", LEXUE + "/read/statistics.do", r -> {
			JsonObject a = find(ann(s).getAsJsonArray("articles"), "id", r.param("id"));
			if (a == null) {
				return "";
			}
			JsonArray readers = a.getAsJsonArray("readers");
			JsonObject gy = new JsonObject();
			JsonArray keys = new JsonArray();
			int audience = 0;
			for (JsonElement e : s.array("users")) {
				JsonObject u = e.getAsJsonObject();
				if (!u.get("schoolId").getAsString().equals(a.get("schoolId").getAsString())) {
					continue;
				}
				audience++;
				// A group is named with the word a user reads for the role.
				String role = u.get("role").getAsString();
				role = "teacher".equals(role) ? "教师" : "parent".equals(role) ? "家长" : "student".equals(role) ? "学生" : role;
				if (Routes.contains(readers, u.get("userId").getAsString())) {
					if (!gy.has(role)) {
						gy.add(role, new JsonArray());
						keys.add(role);
					}
					gy.getAsJsonArray(role).add(u.get("name"));
				}
			}
			JsonObject out = new JsonObject();
			out.addProperty("readCount", readers.size());
			out.addProperty("notreadCount", audience - readers.size());
			out.add("keyList", keys);
			out.add("gyMap", gy);
			return out;
		});

		// Property lookup by the scanned code: an asset ("zc") and its record; an unknown code has none.
		s.route("POST", "/(?:cloud)?lexueserver/zc/queryAssetInfo.do", r -> {
			JsonObject a = find(s.array("assets"), "lsh", String.valueOf(r.param("lsh")).trim());
			if (a == null) {
				return "";
			}
			JsonObject value = a.deepCopy();
			value.remove("lsh");
			return with(with(new JsonObject(), "name", new com.google.gson.JsonPrimitive("zc")), "value", value);
		});

		// App store.
		s.route("POST", LEXIN + "/appstore/(\\w+)/list", r -> {
			JsonArray list = new JsonArray();
			int page = Integer.parseInt(r.param("page")), limit = Integer.parseInt(r.param("limit"));
			int i = 0;
			for (JsonElement e : s.array("appstore")) {
				JsonObject a = e.getAsJsonObject();
				String type = r.param("appType");
				// A category, or a tag (10011: the classroom's apps) among the apps the user added.
				if ((type == null || type.equals(a.get("contentClassify").getAsString()) || a.has("tags")
						&& Routes.contains(a.getAsJsonArray("tags"), type) && Routes.contains(a.getAsJsonArray("added"), r.group(1)))
						&& (r.param("appName") == null || a.get("name").getAsString().contains(r.param("appName")))
						&& i++ >= (page - 1) * limit && list.size() < limit) {
					list.add(storeApp(s, a, r.group(1)));
				}
			}
			return with(msg(true, ""), "list", list);
		});
		s.route("POST", LEXIN + "/appstore/(\\w+)/(\\w+)/category/list", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.array("appstore")) {
				JsonElement c = e.getAsJsonObject().get("contentClassify");
				if (!list.contains(c)) {
					list.add(c);
				}
			}
			return with(msg(true, ""), "list", list);
		});
		s.route("POST", LEXIN + "/appstore/(\\w+)/(\\w+)/details", r -> {
			JsonObject a = find(s.array("appstore"), "id", r.group(2));
			return a == null ? msg(false, "应用不存在") : with(msg(true, ""), "data", storeApp(s, a, r.group(1)));
		});
		s.route("POST", LEXIN + "/appstore/(\\w+)/(\\w+)/(add|remove)", r -> {
			JsonObject a = find(s.array("appstore"), "id", r.group(2));
			if (a == null || storeApp(s, a, r.group(1)).get("appStatus").getAsString().equals("-1")) {
				return msg(false, "无权操作该应用");
			}
			JsonArray added = a.getAsJsonArray("added");
			boolean has = Routes.contains(added, r.group(1));
			if (r.group(3).equals("add") == has) {
				return msg(false, has ? "应用已添加" : "应用未添加");
			}
			if (has) {
				for (int i = 0; i < added.size(); i++) {
					if (added.get(i).getAsString().equals(r.group(1))) {
						added.remove(i);
						break;
					}
				}
			} else {
				added.add(r.group(1));
			}
			return msg(true, "");
		});

		// School activities.
		s.route("GET", LEXIN + "/activity/(\\w+)/list", r -> {
			JsonArray list = new JsonArray();
			int page = Integer.parseInt(r.param("page")), limit = Integer.parseInt(r.param("limit"));
			int i = 0;
			String status = r.param("status");
			String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
			for (JsonElement e : s.array("activities")) {
				JsonObject a = e.getAsJsonObject();
				String start = a.get("start").getAsString(), end = a.get("end").getAsString();
				// The state filter of ActivitySift: not begun, going on, or over, at this moment.
				if ("willBegin".equals(status) && start.compareTo(now) <= 0
						|| "inProgress".equals(status) && (start.compareTo(now) > 0 || end.compareTo(now) < 0)
						|| "isOver".equals(status) && end.compareTo(now) >= 0) {
					continue;
				}
				if (i++ >= (page - 1) * limit && list.size() < limit) {
					list.add(activity(a));
				}
			}
			return with(msg(true, ""), "list", list);
		});
		s.route("GET", LEXIN + "/activity/(\\d+)/attend/list", r -> {
			JsonObject a = find(s.array("activities"), "id", r.group(1));
			if (a == null) {
				return msg(false, "活动不存在");
			}
			JsonArray list = new JsonArray();
			int page = Integer.parseInt(r.param("page")), limit = Integer.parseInt(r.param("limit"));
			JsonArray ids = a.getAsJsonArray("attendees");
			for (int i = (page - 1) * limit; i < ids.size() && list.size() < limit; i++) {
				JsonObject u = s.user(ids.get(i).getAsString());
				JsonObject b = new JsonObject();
				b.addProperty("uid", Long.parseLong(ids.get(i).getAsString()));
				b.add("name", u.get("name"));
				list.add(b);
			}
			return with(msg(true, ""), "list", list);
		});
		s.route("POST", LEXIN + "/activity/(\\d+)/comment", r -> {
			JsonObject a = find(s.array("activities"), "id", r.group(1));
			if (a == null) {
				return msg(false, "活动不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("uid", r.param("uid"));
			c.addProperty("content", r.param("content"));
			c.addProperty("duration", r.param("duration"));
			JsonArray files = new JsonArray();
			for (String k : r.params.keySet()) {
				if (!k.equals("uid") && !k.equals("content") && !k.equals("duration")) {
					files.add(r.param(k));
				}
			}
			c.add("files", files);
			a.getAsJsonArray("comments").add(c);
			JsonArray list = new JsonArray();
			list.add(activity(a));
			return with(msg(true, ""), "list", list);
		});
		// An activity's works (isResult 0) or results (1): the uploaded file, by its sender.
		s.route("POST", LEXIN + "/activity/(\\d+)/opus/upload", r -> {
			JsonObject a = find(s.array("activities"), "id", r.group(1));
			if (a == null || r.param("file") == null) {
				return msg(false, "活动不存在");
			}
			String kind = "1".equals(r.param("isResult")) ? "results" : "opus";
			if (!a.has(kind)) {
				a.add(kind, new JsonArray());
			}
			JsonObject o = new JsonObject();
			o.addProperty("uid", r.param("uid"));
			o.addProperty("file", r.param("file"));
			a.getAsJsonArray(kind).add(o);
			return msg(true, "");
		});
		s.route("POST", LEXIN + "/activity/(\\d+)/signin", r -> {
			JsonObject a = find(s.array("activities"), "id", r.group(1));
			if (a == null) {
				return msg(false, "活动不存在");
			}
			if (!Routes.contains(a.getAsJsonArray("attendees"), r.param("uid"))) {
				a.getAsJsonArray("attendees").add(r.param("uid"));
			}
			return msg(true, "签到成功");
		});

		// The user's classes, those joined by code or QR included (ClassModel ids are numbers: a
		// class id that is none gives its position from 1).
		s.route("GET", LEXIN + "/user/(\\w+)/classes", r -> {
			JsonArray out = new JsonArray();
			JsonArray classes = s.array("classes").deepCopy();
			classes.addAll(s.array("qrClasses"));
			for (int i = 0; i < classes.size(); i++) {
				JsonObject c = classes.get(i).getAsJsonObject();
				if (Routes.contains(c.getAsJsonArray("members"), r.group(1))) {
					JsonObject m = new JsonObject();
					String id = c.get("id").getAsString();
					m.addProperty("id", id.matches("\\d+") ? Long.parseLong(id) : i + 1);
					m.add("name", c.get("name"));
					m.add("level", c.get("level"));
					m.add("classCode", c.get("code"));
					m.addProperty("memberCount", c.getAsJsonArray("members").size());
					m.add("director", s.user(c.get("teacherId").getAsString()).get("name"));
					out.add(m);
				}
			}
			return out;
		});
	}

	/** The files of the listed classes (seed key "classFiles"), each downloaded as its text (before RoutesNotices' other resources). */
	static void registerClassFiles(final StubServer s) {
		s.route("GET", LEXIN + "/class/([\\w,]+)/files", r -> {
			JsonArray list = new JsonArray();
			for (String id : Routes.classIds(r.group(1))) {
				JsonArray files = s.data.getAsJsonObject("classFiles").getAsJsonArray(id);
				for (int i = 0; files != null && i < files.size(); i++) {
					JsonObject f = files.get(i).getAsJsonObject().deepCopy();
					f.remove("text");
					list.add(f);
				}
			}
			return with(msg(true, ""), "list", list);
		});
		s.route("GET", "/resource/(cf\\w+)/download", r -> {
			for (java.util.Map.Entry<String, JsonElement> c : s.data.getAsJsonObject("classFiles").entrySet()) {
				JsonObject f = find(c.getValue().getAsJsonArray(), "id", r.group(1));
				if (f != null) {
					return f.get("text").getAsString();
				}
			}
			throw new IllegalArgumentException("no class file " + r.group(1));
		});
	}

	/** Class album, timetable, growth record, channels and class activeness. */
	static void registerClassRoutes(final StubServer s) {
		s.route("GET", LEXIN + "/class/([\\w,]+)/(pictures|albums)", r -> with(msg(true, ""), "list", albumItems(s, r.group(1), r.group(2))));
		// A new picture or album goes to the first listed class (the host's own before those joined).
		s.route("POST", LEXIN + "/class/([\\w,]+)/(pictures|albums)", r -> {
			java.util.List<String> ids = Routes.classIds(r.group(1));
			JsonObject c = ids.isEmpty() ? null : s.data.getAsJsonObject("classAlbums").getAsJsonObject(ids.get(0));
			String name = r.param("name");
			if (c == null || name == null || name.trim().isEmpty()
					|| r.group(2).equals("pictures") && r.param("picture") == null) {
				return msg(false, "内容不完整");
			}
			JsonArray list = c.getAsJsonArray(r.group(2));
			for (JsonElement e : albumItems(s, r.group(1), r.group(2))) {
				if (r.group(2).equals("albums") && e.getAsJsonObject().get("name").getAsString().equals(name.trim())) {
					return msg(false, "相册已存在");
				}
			}
			// Ids are unique across classes: one more than the highest of every class's list.
			int last = 0;
			for (JsonElement e : albumItems(s, String.join(",", s.data.getAsJsonObject("classAlbums").keySet()), r.group(2))) {
				last = Math.max(last, Integer.parseInt(e.getAsJsonObject().get("id").getAsString().substring(1)));
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", r.group(2).charAt(0) + String.valueOf(last + 1));
			o.addProperty("name", name.trim());
			o.addProperty("uid", r.param("uid"));
			if (r.param("picture") != null) {
				o.addProperty("file", r.param("picture"));
			}
			list.add(o);
			return msg(true, "");
		});
		s.route("GET", "/resource/view/img(?:_thumb)?/(\\w+)", r -> s.files.containsKey(r.group(1)) ? s.files.get(r.group(1)) : StubServer.picture());
		// Timetable page of the user's class (the web page the app shows).
		s.route("GET", "/app/courseSchedule", r -> {
			JsonObject t = s.data.getAsJsonObject("timetables");
			String classId = r.param("classId") != null ? r.param("classId") : s.user(r.param("uid")).get("classId").getAsString();
			StringBuilder sb = new StringBuilder("<html><body><table>");
			for (String id : Routes.classIds(classId)) {
				for (JsonElement e : t.has(id) ? t.getAsJsonArray(id) : new JsonArray()) {
					sb.append("<tr><td>").append(e.getAsString()).append("</td></tr>");
				}
			}
			return sb.append("</table></body></html>").toString();
		});
		// Growth record: the user's records of the year, counted by kind.
		s.route("GET", LEXIN + "/growth/(\\w+)/record", r -> {
			String year = r.param("year");
			if (year == null || !year.matches("\\d{4}")) {
				return msg(false, "年份有误");
			}
			JsonObject out = msg(true, "");
			for (String k : new String[] {"exam", "homework", "micro", "activity", "essay"}) {
				out.addProperty(k, 0);
			}
			JsonArray recs = s.data.getAsJsonObject("growthRecords").getAsJsonArray(r.group(1));
			for (JsonElement e : recs == null ? new JsonArray() : recs) {
				JsonObject g = e.getAsJsonObject();
				if (g.get("date").getAsString().startsWith(year)) {
					out.addProperty(g.get("kind").getAsString(), out.get(g.get("kind").getAsString()).getAsInt() + 1);
				}
			}
			return out;
		});
		s.route("GET", LEXIN + "/channel/(\\w+)/list", r -> {
			JsonArray list = new JsonArray();
			JsonArray all = s.data.getAsJsonObject("channels").getAsJsonArray(r.group(1));
			int page = Integer.parseInt(r.param("page")), limit = Integer.parseInt(r.param("limit"));
			for (int i = (page - 1) * limit; all != null && i < all.size() && list.size() < limit; i++) {
				list.add(all.get(i));
			}
			return list;
		});
		// A channel thread's web page: its subject and text.
		s.route("GET", "/forum/bbs/thread/(\\w+)/index", r -> {
			for (java.util.Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("channels").entrySet()) {
				JsonObject t = find(e.getValue().getAsJsonArray(), "tid", r.group(1));
				if (t != null) {
					return webPage(t.get("subject").getAsString(), t.get("content").getAsString());
				}
			}
			return "<html><body>帖子不存在</body></html>";
		});
		// News feeds: those the user subscribes to, and one feed's entries.
		s.route("GET", LEXIN + "/rss/(\\w+)/list", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.array("rss")) {
				JsonObject f = e.getAsJsonObject();
				if (Routes.contains(f.getAsJsonArray("subscribers"), r.group(1))) {
					JsonObject o = new JsonObject();
					for (String k : new String[] {"id", "title", "icon"}) {
						o.add(k, f.get(k));
					}
					list.add(o);
				}
			}
			return list;
		});
		s.route("GET", LEXIN + "/rss/(\\w+)/content/list", r -> {
			JsonObject f = find(s.array("rss"), "id", r.group(1));
			JsonArray list = new JsonArray();
			for (JsonElement e : f == null ? new JsonArray() : f.getAsJsonArray("entries")) {
				// An entry's seed link is a path on this server; the reply carries its full address.
				JsonObject entry = e.getAsJsonObject().deepCopy();
				entry.addProperty("link", s.baseUrl() + entry.get("link").getAsString());
				list.add(entry);
			}
			JsonObject out = new JsonObject();
			out.add("title", f == null ? null : f.get("title"));
			out.add("list", list);
			return out;
		});
		// A news entry's web page: its title and text.
		s.route("GET", "/(rss/\\w+/\\d+\\.html)", r -> {
			for (JsonElement feed : s.array("rss")) {
				JsonObject e = find(feed.getAsJsonObject().getAsJsonArray("entries"), "link", r.group(1));
				if (e != null) {
					return webPage(e.get("title").getAsString(), e.get("description").getAsString());
				}
			}
			return "<html><body>资讯不存在</body></html>";
		});
		// Class activeness: the share of the class's members who liked it this week; one like a day.
		s.route("POST", LEXIN + "/cs/week/class/support", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.array("classes")) {
				JsonObject c = e.getAsJsonObject();
				if (Routes.contains(c.getAsJsonArray("members"), r.param("uid"))) {
					list.add(activeness(s, c));
				}
			}
			return with(msg(true, ""), "list", list);
		});
		s.route("POST", LEXIN + "/cs/(\\d+)/support", r -> {
			JsonObject c = find(s.array("classes"), "id", r.group(1));
			if (c == null) {
				return msg(false, "班级不存在");
			}
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			JsonArray likes = likes(s, r.group(1));
			for (JsonElement e : likes) {
				if (e.getAsJsonObject().get("uid").getAsString().equals(r.param("uid"))
						&& e.getAsJsonObject().get("date").getAsString().equals(today)) {
					return msg(false, "今天已为该班级点赞");
				}
			}
			JsonObject like = new JsonObject();
			like.addProperty("uid", r.param("uid"));
			like.addProperty("date", today);
			likes.add(like);
			return activeness(s, c);
		});
	}

	/** The courses of the user's classes (weike uploads name one), and the uploads, which join the school's weike. */
	static void registerCourseRoutes(final StubServer s) {
		s.route("GET", LEXIN + "/course/(\\w+)/list", r -> {
			JsonArray list = new JsonArray();
			int page = Integer.parseInt(r.param("page")), limit = Integer.parseInt(r.param("limit"));
			JsonArray mine = courses(s, r.group(1));
			for (int i = (page - 1) * limit; i < mine.size() && list.size() < limit; i++) {
				JsonObject c = new JsonObject();
				c.add("id", mine.get(i).getAsJsonObject().get("id"));
				c.add("courseName", mine.get(i).getAsJsonObject().get("courseName"));
				list.add(c);
			}
			return list;
		});
		s.route("POST", LEXIN + "/course/(\\w+)/uploadSmallClass", r -> {
			JsonObject course = find(courses(s, r.group(1)), "id", String.valueOf(r.param("courseId")));
			String file = r.param("file"), text = r.param("description");
			if (course == null || file == null || !file.endsWith(".mp4") || text == null || text.trim().isEmpty()) {
				return msg(false, "上传内容有误");
			}
			JsonArray weikes = s.array("weikes");
			JsonObject w = new JsonObject();
			w.addProperty("id", "w" + (weikes.size() + 1));
			w.addProperty("title", text.trim());
			w.addProperty("teacherId", r.group(1));
			w.add("teacherName", s.user(r.group(1)).get("name"));
			for (String k : new String[] {"subjectId", "subjectName", "levelId", "grade", "levelGradeName"}) {
				w.add(k, course.get(k));
			}
			w.addProperty("type", "school");
			w.addProperty("courseId", course.get("id").getAsLong());
			w.addProperty("file", file);
			w.addProperty("isCanView", r.param("isCanView"));
			weikes.add(w);
			return msg(true, "");
		});
		// Who of the class liked it on the day of the given time (epoch seconds), and who did not.
		s.route("POST", LEXIN + "/cs/(\\d+)/date/support/detail", r -> {
			JsonObject c = find(s.array("classes"), "id", r.group(1));
			if (c == null || r.param("date") == null || !r.param("date").matches("\\d+")) {
				return msg(false, "班级不存在");
			}
			String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(r.param("date")) * 1000));
			JsonArray liked = new JsonArray(), not = new JsonArray();
			for (JsonElement m : c.getAsJsonArray("members")) {
				boolean did = false;
				for (JsonElement e : likes(s, r.group(1))) {
					did |= e.getAsJsonObject().get("uid").getAsString().equals(m.getAsString())
							&& e.getAsJsonObject().get("date").getAsString().equals(day);
				}
				JsonObject u = new JsonObject();
				u.add("uid", m);
				u.add("name", s.user(m.getAsString()).get("name"));
				(did ? liked : not).add(u);
			}
			return with(with(msg(true, ""), "supportUser", liked), "notSupportUser", not);
		});
	}

	/** The courses of the classes the user is in. */
	private static JsonArray courses(StubServer s, String uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.array("courses")) {
			JsonObject c = find(s.array("classes"), "id", e.getAsJsonObject().get("classId").getAsString());
			if (c != null && Routes.contains(c.getAsJsonArray("members"), uid)) {
				out.add(e);
			}
		}
		return out;
	}

	/** A web page of a title and its text (a channel thread, a news entry). */
	private static String webPage(String title, String text) {
		return "<html><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}

	/** The pictures or albums of the listed classes (seed key "classAlbums"). */
	private static JsonArray albumItems(StubServer s, String classIds, String kind) {
		JsonArray list = new JsonArray();
		for (String id : Routes.classIds(classIds)) {
			JsonObject c = s.data.getAsJsonObject("classAlbums").getAsJsonObject(id);
			if (c != null) {
				list.addAll(c.getAsJsonArray(kind));
			}
		}
		return list;
	}

	private static JsonArray likes(StubServer s, String classId) {
		JsonObject all = s.data.getAsJsonObject("classLikes");
		if (!all.has(classId)) {
			all.add(classId, new JsonArray());
		}
		return all.getAsJsonArray(classId);
	}

	/** The class with its activeness: members who liked it in the last 7 days, in percent. */
	private static JsonObject activeness(StubServer s, JsonObject c) {
		java.util.Set<String> who = new java.util.HashSet<>();
		String since = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 6 * 86400000L));
		for (JsonElement e : likes(s, c.get("id").getAsString())) {
			if (e.getAsJsonObject().get("date").getAsString().compareTo(since) >= 0) {
				who.add(e.getAsJsonObject().get("uid").getAsString());
			}
		}
		JsonObject o = msg(true, "");
		o.addProperty("classId", Long.parseLong(c.get("id").getAsString()));
		o.add("className", c.get("name"));
		o.addProperty("percent", who.size() * 100 / c.getAsJsonArray("members").size() + "%");
		return o;
	}

	private static JsonArray likers(JsonObject comment) {
		if (!comment.has("likers")) {
			comment.add("likers", new JsonArray());
		}
		return comment.getAsJsonArray("likers");
	}

	private static JsonObject ann(StubServer s) {
		return s.data.getAsJsonObject("announcements");
	}

	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject msg(boolean success, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject with(JsonObject o, String key, JsonElement value) {
		o.add(key, value);
		return o;
	}

	/** A store app as ClassApp, its appStatus for uid: "-1" not for the user's school, "1" added, "0" not. */
	static JsonObject storeApp(StubServer s, JsonObject a, String uid) {
		JsonObject o = a.deepCopy();
		o.remove("added");
		o.remove("schools");
		o.addProperty("appStatus", !Routes.contains(a.getAsJsonArray("schools"), s.user(uid).get("schoolId").getAsString())
				? "-1" : Routes.contains(a.getAsJsonArray("added"), uid) ? "1" : "0");
		return o;
	}

	private static JsonObject activity(JsonObject a) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "title", "start", "end", "location", "publisher", "description"}) {
			o.add(k, a.get(k));
		}
		o.addProperty("attends", a.getAsJsonArray("attendees").size());
		return o;
	}
}
