// Replacement of the app's backend: the paths of one part of the app (see Routes.java).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.belterix.clover.entity.SysType;

/** Notices, homework, the H5 apps, notes (tweets) and the signature. */
final class RoutesNotices {
	private static final String LEXIN = "/services/lexin";

	private RoutesNotices() {
	}

	static void register(final StubServer s) {
		final SystemMessages push = s.push;
		s.route("GET", LEXIN + "/notice/(\\w+)/list", r -> page(noticeList(s, r.group(1)), r));
		s.route("GET", LEXIN + "/notice/(\\w+)/(\\w+)/detail", r -> noticeDetail(s, r.group(1), r.group(2)));
		s.route("POST", LEXIN + "/notice/(\\w+)/(\\w+)/receipt", r -> receipt(s, r.group(1), r.group(2)));
		s.route("GET", LEXIN + "/app/(\\w+)/h5/list", r -> h5Apps(s, r.group(1)));
		s.route("GET", LEXIN + "/homework/(\\w+)/list", r -> page(homeworks(s, r.group(1), r.param("teacherIds")), r));
		s.route("GET", LEXIN + "/homework/(\\w+)/teachers", r -> homeworkTeachers(s, r.group(1)));
		s.route("GET", LEXIN + "/homework/(\\w+)/(\\w+)/content", r -> homeworkContent(s, r.group(1), r.group(2)));
		s.route("POST", LEXIN + "/homework/(\\w+)/(\\w+)/star", r -> star(s, r.group(1), r.group(2), r.param("star")));
		s.route("POST", LEXIN + "/homework/(\\w+)/(\\w+)/submit", r -> submit(s, r.group(1), r.group(2), r));
		s.route("GET", LEXIN + "/homework/(\\w+)/(\\w+)/work", r -> work(s, r.group(1), r.group(2)));
		s.route("POST", LEXIN + "/homework/(\\w+)/publish", r -> publishHomework(s, r.group(1), r));
		s.route("POST", LEXIN + "/tweet/(\\w+)/publish", r -> publishTweet(s, push, r.group(1), r));
		s.route("GET", LEXIN + "/tweet/(\\w+)/list", r -> page(tweets(s), r));
		s.route("GET", LEXIN + "/tweet/(\\w+)/(\\w+)/comments", r -> tweetComments(s, r.group(1), r.group(2)));
		s.route("POST", LEXIN + "/tweet/(\\w+)/(\\w+)/(comment|praise|report|transmit)",
				r -> operateTweet(s, push, r.group(1), r.group(2), r.group(3), r.param("content")));
		s.route("POST", LEXIN + "/user/(\\w+)/update/status", r -> updateStatus(s, r.group(1), r.param("status")));
		s.route("GET", LEXIN + "/user/(\\w+)/signature", r -> signature(s, r.group(1)));
		s.route("POST", LEXIN + "/notice/(\\w+)/publish", r -> publishNotice(s, push, r.group(1), r));
		s.route("GET", LEXIN + "/course/(\\w+)/weike/list", r -> weikes(s, r.param("type"), r.param("subjectId")));
		s.route("GET", LEXIN + "/course/(\\w+)/weike/sift", r -> weikeSift(s, "true".equals(r.param("isMy"))));
		s.route("GET", "/resource/(\\w+)/download", r -> s.files.containsKey(r.group(1)) ? s.files.get(r.group(1))
				: s.data.getAsJsonObject("voiceClips").has(r.group(1)) ? voiceClip(s, r.group(1)) : adPicture(s, r.group(1)));
	}

	/** One page (page counted from 1) of a list, as the app's pagers ask for. */
	private static JsonArray page(JsonArray all, StubServer.Request r) {
		int limit = r.param("limit") == null ? all.size() : Integer.parseInt(r.param("limit"));
		int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * limit; i >= 0 && i < all.size() && i < page * limit; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonObject find(StubServer s, String array, String id) {
		for (JsonElement e : s.array(array)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray list(JsonObject o, String name) {
		if (!o.has(name)) {
			o.add(name, new JsonArray());
		}
		return o.getAsJsonArray(name);
	}

	private static void addOnce(JsonArray a, String v) {
		if (!Routes.contains(a, v)) {
			a.add(v);
		}
	}

	private static JsonObject msg(boolean success, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("msg", msg);
		return o;
	}

	/** The notices the user received or sent, newest first, as TweetDTOs seen by that user. */
	private static JsonArray noticeList(StubServer s, String uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.array("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (Routes.contains(n.getAsJsonArray("receivers"), uid) || n.get("uid").getAsString().equals(uid)) {
				int i = 0;
				while (i < out.size() && out.get(i).getAsJsonObject().get("createDate").getAsLong()
						> n.get("createDate").getAsLong()) {
					i++;
				}
				JsonArray tail = new JsonArray();
				while (out.size() > i) {
					tail.add(out.remove(i));
				}
				out.add(noticeDto(n, uid));
				out.addAll(tail);
			}
		}
		return out;
	}

	private static JsonObject noticeDto(JsonObject n, String uid) {
		JsonObject d = new JsonObject();
		for (String k : new String[] {"id", "uid", "owenerName", "createDate", "title", "words", "type", "receipt"}) {
			d.add(k, n.get(k));
		}
		d.add("noticeId", n.get("id"));
		if (n.has("voice")) {
			d.add("voice", n.get("voice"));
		}
		int read = list(n, "read").size();
		d.addProperty("readCount", read);
		d.addProperty("notReadCount", n.getAsJsonArray("receivers").size() - read);
		d.addProperty("readStatus", Routes.contains(list(n, "read"), uid) ? 2 : 1);
		d.addProperty("receiptStatus", Routes.contains(list(n, "receipted"), uid) ? 2 : 1);
		d.addProperty("hasSent", n.get("uid").getAsString().equals(uid));
		d.addProperty("success", true);
		return d;
	}

	/** Opening a notice marks it read for the reader. */
	private static JsonObject noticeDetail(StubServer s, String uid, String id) {
		JsonObject n = find(s, "notices", id);
		if (n == null) {
			return msg(false, "通知已经被删除");
		}
		if (Routes.contains(n.getAsJsonArray("receivers"), uid)) {
			addOnce(list(n, "read"), uid);
		}
		return noticeDto(n, uid);
	}

	private static JsonObject receipt(StubServer s, String uid, String id) {
		JsonObject n = find(s, "notices", id);
		if (n == null || !Routes.contains(n.getAsJsonArray("receivers"), uid)) {
			return msg(false, "通知已经被删除");
		}
		addOnce(list(n, "receipted"), uid);
		return msg(true, "");
	}

	private static JsonObject h5Apps(StubServer s, String uid) {
		JsonObject o = new JsonObject();
		o.addProperty("token", "token-" + uid);
		o.addProperty("schoolhost", s.hostPort());
		o.addProperty("districthost", s.hostPort());
		// The school's apps, then the store apps the user added.
		JsonArray list = s.array("h5apps").deepCopy();
		for (JsonElement e : s.array("appstore")) {
			if (Routes.contains(e.getAsJsonObject().getAsJsonArray("added"), uid)) {
				list.add(RoutesAnnouncements.storeApp(s, e.getAsJsonObject(), uid));
			}
		}
		o.add("list", list);
		return o;
	}

	/** Whose homework the user sees: a parent's is the first child's. */
	private static String pupil(StubServer s, String uid) {
		JsonObject u = s.user(uid);
		if (u != null && u.has("children") && u.getAsJsonArray("children").size() > 0) {
			return u.getAsJsonArray("children").get(0).getAsString();
		}
		return uid;
	}

	private static boolean inClassOf(StubServer s, JsonObject hw, String uid) {
		for (JsonElement e : s.array("classes")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("id").equals(hw.get("classId")) && Routes.contains(c.getAsJsonArray("members"), uid)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject workOf(JsonObject hw, String pupil) {
		for (JsonElement e : list(hw, "works")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(pupil)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The homework of the user's classes, newest first, optionally of the given teachers only. */
	private static JsonArray homeworks(StubServer s, String uid, String teacherIds) {
		JsonArray out = new JsonArray();
		for (int i = s.array("homeworks").size() - 1; i >= 0; i--) {
			JsonObject hw = s.array("homeworks").get(i).getAsJsonObject();
			if (!inClassOf(s, hw, uid) || teacherIds != null && !teacherIds.isEmpty()
					&& !("," + teacherIds + ",").contains("," + hw.get("authorId").getAsString() + ",")) {
				continue;
			}
			JsonObject d = new JsonObject();
			for (String k : new String[] {"id", "title", "subject", "authorName", "dateline", "end", "stdCount"}) {
				d.add(k, hw.get(k));
			}
			d.addProperty("star", Routes.contains(list(hw, "stars"), uid) ? 1 : 0);
			d.addProperty("submitCount", list(hw, "works").size());
			d.addProperty("readed", Routes.contains(list(hw, "readers"), uid) ? 1 : 0);
			out.add(d);
		}
		return out;
	}

	private static JsonArray homeworkTeachers(StubServer s, String uid) {
		JsonArray out = new JsonArray();
		JsonArray seen = new JsonArray();
		for (JsonElement e : s.array("homeworks")) {
			JsonObject hw = e.getAsJsonObject();
			if (inClassOf(s, hw, uid) && !Routes.contains(seen, hw.get("authorId").getAsString())) {
				seen.add(hw.get("authorId"));
				JsonObject t = new JsonObject();
				t.add("uid", hw.get("authorId"));
				t.add("name", hw.get("authorName"));
				out.add(t);
			}
		}
		return out;
	}

	/** Reading the homework marks it read; isAnswered tells whether the pupil's work is in. */
	private static JsonObject homeworkContent(StubServer s, String uid, String id) {
		JsonObject hw = find(s, "homeworks", id);
		JsonObject d = new JsonObject();
		if (hw == null) {
			d.addProperty("message", "作业已经被删除");
			return d;
		}
		addOnce(list(hw, "readers"), uid);
		for (String k : new String[] {"content", "end", "score"}) {
			d.add(k, hw.get(k));
		}
		d.addProperty("canEndUp", true);
		d.add("resList", new JsonArray());
		d.addProperty("submitCount", list(hw, "works").size());
		boolean answered = workOf(hw, pupil(s, uid)) != null;
		d.addProperty("isAnswered", answered ? 1 : 0);
		if (answered) {
			d.add("referenceAnswer", hw.get("referenceAnswer"));
			d.add("referenceAnswerAttachs", new JsonArray());
		}
		return d;
	}

	private static JsonObject star(StubServer s, String uid, String id, String flag) {
		JsonObject hw = find(s, "homeworks", id);
		if (hw == null) {
			return msg(false, "作业已经被删除");
		}
		JsonArray stars = list(hw, "stars");
		if ("1".equals(flag)) {
			addOnce(stars, uid);
		} else {
			for (int i = stars.size() - 1; i >= 0; i--) {
				if (stars.get(i).getAsString().equals(uid)) {
					stars.remove(i);
				}
			}
		}
		return msg(true, "");
	}

	/** The pupil's work (a parent hands it in for the child); a second one replaces the first. */
	private static JsonObject submit(StubServer s, String uid, String id, StubServer.Request r) {
		JsonObject hw = find(s, "homeworks", id);
		if (hw == null) {
			JsonObject no = msg(false, "作业已经被删除");
			no.addProperty("message", "作业已经被删除");
			return no;
		}
		String pupil = pupil(s, uid);
		JsonObject old = workOf(hw, pupil);
		if (old != null) {
			list(hw, "works").remove(old);
		}
		JsonObject w = new JsonObject();
		w.addProperty("uid", pupil);
		w.addProperty("submitter", uid);
		w.add("name", s.user(pupil).get("name"));
		w.addProperty("content", r.param("content"));
		w.addProperty("uuid", r.param("uuid"));
		w.addProperty("fileNames", r.param("fileNames"));
		w.addProperty("dateline", System.currentTimeMillis());
		w.addProperty("correct", false);
		list(hw, "works").add(w);
		JsonObject ok = new JsonObject();
		ok.addProperty("success", true);
		ok.add("referenceAnswer", hw.get("referenceAnswer"));
		ok.add("referenceAnswerAttachs", new JsonArray());
		return ok;
	}

	private static Object work(StubServer s, String uid, String id) {
		JsonObject hw = find(s, "homeworks", id);
		JsonObject w = hw == null ? null : workOf(hw, pupil(s, uid));
		if (w == null) {
			return msg(false, "还没有提交作业");
		}
		JsonObject d = new JsonObject();
		for (String k : new String[] {"uid", "name", "dateline", "correct", "content"}) {
			d.add(k, w.get(k));
		}
		d.addProperty("count", "1");
		d.add("homeworkScore", hw.get("score"));
		d.add("answers", new JsonArray());
		return d;
	}

	/**
	 * A homework for each given class, by the publisher, for the class's students; its list title is
	 * the start of its words.
	 */
	private static JsonObject publishHomework(StubServer s, String uid, StubServer.Request r) {
		JsonObject u = s.user(uid);
		String content = r.param("content") == null ? "" : r.param("content");
		if (u == null || r.param("classIds") == null || content.isEmpty() && r.param("duration") == null) {
			return msg(false, "作业内容不能为空");
		}
		JsonObject ok = msg(true, "");
		for (String classId : r.param("classIds").split(",")) {
			int students = 0;
			for (JsonElement e : s.array("users")) {
				JsonObject o = e.getAsJsonObject();
				students += classId.equals(o.get("classId").getAsString()) && "student".equals(o.get("role").getAsString()) ? 1 : 0;
			}
			JsonObject hw = new JsonObject();
			hw.addProperty("id", "hw" + (s.array("homeworks").size() + 1) + "_" + System.currentTimeMillis());
			hw.addProperty("title", content.substring(0, Math.min(20, content.length())));
			hw.addProperty("authorId", uid);
			hw.add("authorName", u.get("name"));
			hw.addProperty("classId", classId);
			hw.addProperty("dateline", System.currentTimeMillis());
			hw.addProperty("stdCount", String.valueOf(students));
			hw.addProperty("content", content);
			hw.addProperty("duration", r.param("duration"));
			s.array("homeworks").add(hw);
			if (!ok.has("id")) {
				ok.add("id", hw.get("id"));
			}
		}
		return ok;
	}

	/**
	 * A note is kept with the fields the app sent; its publisher's name comes from the state. Each
	 * of its pictures and its voice whose file came as a part (named as the file of its uri) is kept
	 * as a resource. The publisher's classmates get a new_feed system message.
	 */
	private static String publishTweet(StubServer s, SystemMessages push, String uid, StubServer.Request r) {
		JsonObject t = new JsonObject();
		for (String k : r.params.keySet()) {
			t.addProperty(k, r.param(k));
		}
		if (r.param("picturesJson") != null) {
			JsonArray pictures = new JsonArray();
			for (JsonElement p : com.google.gson.JsonParser.parseString(r.param("picturesJson")).getAsJsonArray()) {
				if (keep(s, r, p.getAsJsonObject(), "id")) {
					pictures.add(p);
				}
			}
			t.add("pictures", pictures);
		}
		JsonObject voice = r.param("voiceJson") == null ? null : com.google.gson.JsonParser.parseString(r.param("voiceJson")).getAsJsonObject();
		if (voice != null && keep(s, r, voice, "obj")) {
			t.add("voice", voice);
		}
		t.addProperty("id", "t" + (s.array("tweets").size() + 1) + "_" + System.currentTimeMillis());
		t.addProperty("uid", uid);
		t.add("owenerName", s.user(uid).get("name"));
		t.addProperty("createDate", System.currentTimeMillis());
		s.array("tweets").add(t);
		feedMessage(s, push, t, SysType.NEW_FEED);
		return "true";
	}

	/** Keeps the uploaded file of a picture or voice under a new resource id, put in its field; the phone's paths are dropped. */
	private static boolean keep(StubServer s, StubServer.Request r, JsonObject media, String field) {
		byte[] bytes = media.has("uri") ? r.files.get(new java.io.File(media.get("uri").getAsString()).getName()) : null;
		if (bytes == null) {
			return false;
		}
		String id = "r" + (s.files.size() + 1) + "x" + System.currentTimeMillis();
		s.files.put(id, bytes);
		media.addProperty(field, id);
		media.remove("uri");
		media.remove("url");
		return true;
	}

	private static JsonArray tweets(StubServer s) {
		JsonArray out = new JsonArray();
		for (int i = s.array("tweets").size() - 1; i >= 0; i--) {
			JsonObject t = s.array("tweets").get(i).getAsJsonObject();
			JsonObject d = new JsonObject();
			for (String k : new String[] {"id", "uid", "owenerName", "createDate", "title", "words", "pictures", "voice"}) {
				d.add(k, t.get(k));
			}
			d.addProperty("success", true);
			out.add(d);
		}
		return out;
	}

	/** A tweet's comments (oldest first), its like count and whether the user liked it. */
	private static JsonObject tweetComments(StubServer s, String uid, String id) {
		JsonObject t = find(s, "tweets", id);
		if (t == null) {
			return msg(false, "动态已经被删除");
		}
		JsonObject o = msg(true, "");
		o.addProperty("praiseCount", list(t, "likes").size());
		o.addProperty("praised", Routes.contains(list(t, "likes"), uid));
		o.add("comments", list(t, "comments"));
		return o;
	}

	/** A comment is kept; a like is given or taken back; a report is kept; a forward is a new tweet of the user. */
	private static JsonObject operateTweet(StubServer s, SystemMessages push, String uid, String id, String action, String content) {
		JsonObject t = find(s, "tweets", id);
		JsonObject u = s.user(uid);
		if (t == null || u == null) {
			return msg(false, "动态已经被删除");
		}
		if ("comment".equals(action)) {
			if (content == null || content.trim().isEmpty()) {
				return msg(false, "评论不能为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("uid", uid);
			c.add("name", u.get("name"));
			c.addProperty("content", content);
			c.addProperty("dateline", System.currentTimeMillis());
			list(t, "comments").add(c);
		} else if ("praise".equals(action)) {
			JsonArray likes = list(t, "likes");
			for (int i = likes.size() - 1; i >= 0; i--) {
				if (likes.get(i).getAsString().equals(uid)) {
					likes.remove(i);
					return msg(true, "");
				}
			}
			likes.add(uid);
		} else if ("report".equals(action)) {
			addOnce(list(t, "reports"), uid);
		} else {
			JsonObject f = new JsonObject();
			f.addProperty("id", "t" + (s.array("tweets").size() + 1) + "_" + System.currentTimeMillis());
			f.addProperty("uid", uid);
			f.add("owenerName", u.get("name"));
			f.addProperty("createDate", System.currentTimeMillis());
			f.addProperty("title", "转发自" + t.get("owenerName").getAsString());
			f.add("words", t.get("words"));
			f.add("from", t.get("id"));
			s.array("tweets").add(f);
			feedMessage(s, push, f, SysType.NEW_SHARE);
		}
		return msg(true, "");
	}

	/** The publisher's classmates (the same class, not the publisher) get a system message of the tweet. */
	private static void feedMessage(StubServer s, SystemMessages push, JsonObject t, SysType type) {
		String uid = t.get("uid").getAsString();
		String classes = "," + s.user(uid).get("classId").getAsString() + ",";
		JsonArray receivers = new JsonArray();
		for (JsonElement e : s.array("users")) {
			String id = e.getAsJsonObject().get("userId").getAsString();
			String classId = e.getAsJsonObject().get("classId").getAsString();
			if (!classId.isEmpty() && classes.contains("," + classId + ",") && !id.equals(uid)) {
				receivers.add(id);
			}
		}
		JsonObject extras = new JsonObject();
		extras.add("id", t.get("id"));
		push.send(receivers, type.getSysTypeValue(), t.get("owenerName").getAsString() + ": "
				+ (t.has("words") && !t.get("words").isJsonNull() ? t.get("words").getAsString() : ""), extras);
	}

	private static String updateStatus(StubServer s, String uid, String status) {
		JsonObject u = s.user(uid);
		if (u == null || status == null) {
			return "false";
		}
		u.addProperty("signature", status);
		return "true";
	}

	private static JsonObject signature(StubServer s, String uid) {
		JsonObject u = s.user(uid);
		JsonObject o = msg(u != null, u == null ? "用户不存在" : "");
		if (u != null) {
			o.add("status", u.get("signature"));
		}
		return o;
	}

	/**
	 * A notice goes to the members of the given classes (a school notice: the whole school), not its
	 * sender; each receiver gets a new_notice system message.
	 */
	private static JsonObject publishNotice(StubServer s, SystemMessages push, String uid, StubServer.Request r) {
		JsonObject u = s.user(uid);
		if (u == null || r.param("title") == null || r.param("title").isEmpty()) {
			return msg(false, "通知标题不能为空");
		}
		String classIds = "," + r.param("classIds") + ",";
		JsonArray receivers = new JsonArray();
		for (JsonElement e : s.array("users")) {
			JsonObject o = e.getAsJsonObject();
			String id = o.get("userId").getAsString();
			boolean to = "school".equals(r.param("type")) ? o.get("schoolId").equals(u.get("schoolId"))
					: classIds.contains("," + o.get("classId").getAsString() + ",");
			if (to && !id.equals(uid)) {
				receivers.add(id);
			}
		}
		JsonObject n = new JsonObject();
		n.addProperty("id", "n" + (s.array("notices").size() + 1) + "_" + System.currentTimeMillis());
		n.addProperty("uid", uid);
		n.add("owenerName", u.get("name"));
		n.addProperty("createDate", System.currentTimeMillis());
		n.addProperty("title", r.param("title"));
		n.addProperty("words", r.param("words"));
		n.addProperty("type", r.param("type"));
		n.addProperty("receipt", 0);
		n.add("receivers", receivers);
		s.array("notices").add(n);
		JsonObject extras = new JsonObject();
		extras.add("id", n.get("id"));
		push.send(receivers, SysType.NEW_NOTICE.getSysTypeValue(), r.param("title"), extras);
		JsonObject ok = msg(true, "");
		ok.add("id", n.get("id"));
		return ok;
	}

	/** Weike of one kind ("school" or "public"), of one subject when one is given. */
	private static JsonArray weikes(StubServer s, String type, String subjectId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.array("weikes")) {
			JsonObject w = e.getAsJsonObject();
			if (w.get("type").getAsString().equals(type) && (subjectId == null || subjectId.isEmpty()
					|| w.get("subjectId").getAsString().equals(subjectId))) {
				out.add(w);
			}
		}
		return out;
	}

	/** The grades, subjects and teachers that the weike of that kind have, each once. */
	private static JsonObject weikeSift(StubServer s, boolean isMy) {
		String[][] lists = {{"gradLevelList", "levelId", "grade", "levelGradeName"},
				{"subjectList", "subjectId", "subjectName"}, {"teacherList", "teacherId", "authorName"}};
		JsonObject o = new JsonObject();
		for (String[] l : lists) {
			JsonArray out = new JsonArray();
			JsonArray seen = new JsonArray();
			for (JsonElement e : weikes(s, isMy ? "school" : "public", null)) {
				JsonObject w = e.getAsJsonObject();
				String key = w.get(l[1]).getAsString() + "/" + w.get(l[2].replace("authorName", "teacherName")).getAsString();
				if (!Routes.contains(seen, key)) {
					seen.add(key);
					JsonObject d = new JsonObject();
					for (int i = 1; i < l.length; i++) {
						d.add(l[i], w.get(l[i].replace("authorName", "teacherName")));
					}
					out.add(d);
				}
			}
			o.add(l[0], out);
		}
		return o;
	}

	/**
	 * The picture of an advertisement of the preload's "ads" (by its resourceModuleId): the default
	 * picture, or for a big ad (picSize 2) a plain light placeholder of a phone screen's size.
	 */
	private static byte[] adPicture(StubServer s, String id) throws java.io.IOException {
		for (JsonElement e : s.array("ads")) {
			JsonObject ad = e.getAsJsonObject();
			if (id.equals(ad.get("resourceModuleId").getAsString())) {
				if (!ad.has("picSize") || ad.get("picSize").getAsInt() != 2) {
					return StubServer.picture();
				}
				java.awt.image.BufferedImage big = new java.awt.image.BufferedImage(720, 1280, java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = big.getGraphics();
				g.setColor(new java.awt.Color(0xBBDEFB));
				g.fillRect(0, 0, 720, 1280);
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				javax.imageio.ImageIO.write(big, "png", out);
				return out.toByteArray();
			}
		}
		throw new IllegalArgumentException("no resource " + id);
	}

	/** A stored voice clip: a WAV file (8 kHz, 8 bit, mono) of silence as long as the clip's seconds. */
	private static byte[] voiceClip(StubServer s, String id) {
		int n = s.data.getAsJsonObject("voiceClips").get(id).getAsInt() * 8000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(n);
		while (b.hasRemaining()) {
			b.put((byte) 0x80);
		}
		return b.array();
	}
}
