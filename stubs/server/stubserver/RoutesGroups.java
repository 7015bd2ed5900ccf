// Replacement of the app's backend: the paths of one part of the app (see Routes.java): discussion
// groups ("groups", with seed key "forumExtra": creator, admins, notices, files, albums), joining a
// class by its code, the seven-day chat history and the chat-record sync (seed key "chatHistory":
// the chat records the server keeps) and the school server's online disk (seed key "disk").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class RoutesGroups {
	private static final String FORUM = "/services/lexin/forum/(\\w+)/(\\d+)";
	private static final String SCHOOL = "/(?:lexueserver|cloudlexueserver)";

	private RoutesGroups() {
	}

	static void register(final StubServer s) {
		s.route("GET", "/forum/(\\d+)/avatar", r -> StubServer.picture());
		s.route("GET", FORUM + "/info", r -> info(s, r.param("hostId") != null ? r.param("hostId") : r.group(1), group(s, r.group(2))));
		s.route("GET", FORUM + "/member/ids", r -> group(s, r.group(2)).get("members"));
		s.route("GET", FORUM + "/(notice|file|album)/list", r -> extra(s, r.group(2)).get(r.group(3) + "s"));
		s.route("GET", FORUM + "/album/(\\d+)/pictures", r -> {
			for (JsonElement a : extra(s, r.group(2)).getAsJsonArray("albums")) {
				if (a.getAsJsonObject().get("id").getAsString().equals(r.group(3))) {
					return a.getAsJsonObject().get("pictures");
				}
			}
			return new JsonArray();
		});
		// the download of a group file (its name as its text) or an album picture (an image)
		s.route("GET", "/resource/((?:gf|f|p)\\w+)/download", r -> {
			for (java.util.Map.Entry<String, JsonElement> x : s.data.getAsJsonObject("forumExtra").entrySet()) {
				JsonObject f = byId(x.getValue().getAsJsonObject().getAsJsonArray("files"), r.group(1));
				if (f != null) {
					return f.get("name").getAsString();
				}
			}
			return StubServer.picture();
		});
		// A member leaves; the creator's leave dissolves the group: it is gone for every member.
		s.route("POST", FORUM + "/leave", r -> {
			JsonObject g = group(s, r.group(2));
			if (r.group(1).equals(extra(s, r.group(2)).get("creator").getAsString())) {
				s.data.getAsJsonObject("forumExtra").remove(r.group(2));
				return String.valueOf(s.array("groups").remove(g));
			}
			return String.valueOf(g.getAsJsonArray("members").remove(new JsonPrimitive(r.group(1))));
		});
		s.route("POST", FORUM + "/rename", r -> {
			JsonObject g = group(s, r.group(2));
			boolean ok = r.group(1).equals(extra(s, r.group(2)).get("creator").getAsString());
			if (ok) {
				g.addProperty("name", r.param("name"));
			}
			return success(ok);
		});
		s.route("POST", FORUM + "/setting", r -> {
			extra(s, r.group(2)).getAsJsonObject("settings").addProperty(r.group(1), Integer.parseInt(r.param("set")));
			JsonObject out = new JsonObject();
			out.addProperty("success", "true");
			return out;
		});
		s.route("POST", FORUM + "/members", r -> {
			JsonArray members = group(s, r.group(2)).getAsJsonArray("members");
			for (String uid : r.param("uids").split(",")) {
				JsonElement u = new JsonPrimitive(uid.trim());
				if ("true".equals(r.param("remove"))) {
					members.remove(u);
				} else if (!members.contains(u)) {
					members.add(u);
				}
			}
			JsonObject out = success(true);
			out.addProperty("dateline", System.currentTimeMillis());
			return out;
		});
		s.route("POST", FORUM + "/avatar", r -> success(true));
		s.route("POST", "/services/lexin/forum/(\\d+)/join", r -> {
			JsonObject g = group(s, r.group(1));
			JsonArray members = g.getAsJsonArray("members");
			JsonElement u = new JsonPrimitive(r.param("uid"));
			JsonObject out = success(!members.contains(u) && members.contains(new JsonPrimitive(r.param("shareUid"))));
			if (out.get("success").getAsBoolean()) {
				members.add(u);
			}
			out.addProperty("msg", out.get("success").getAsBoolean() ? "ok" : "已在群中或邀请无效");
			return out;
		});
		s.route("POST", "/services/lexin/forum/(\\w+)/file/sync", r -> {
			JsonObject f = new JsonObject();
			f.addProperty("id", "f" + System.nanoTime());
			for (String k : r.params.keySet()) {
				if (!k.equals("uid") && !k.equals("eventKey")) {
					String name = utf8(r.params.get(k));
					int dot = name.lastIndexOf('.');
					f.addProperty("name", dot < 0 ? name : name.substring(0, dot));
					f.addProperty("suffix", dot < 0 ? "" : name.substring(dot + 1));
				}
			}
			f.addProperty("uid", r.param("uid"));
			f.addProperty("userName", s.user(r.param("uid")).get("name").getAsString());
			f.addProperty("dateline", System.currentTimeMillis() / 1000);
			extra(s, r.group(1)).getAsJsonArray("files").add(f);
			return success(true);
		});
		s.route("POST", "/services/lexin/forum/(\\w+)/create", r -> create(s, r.group(1), r.param("memberIds")));
		registerClassCode(s);
		s.route("POST", "/services/lexin/im/(\\w+)/(friend|group)/(\\w+)/seven/history", r -> history(s, r));
		s.route("GET", "/services/lexin/im/(\\w+)/synchronizationChatRecord", r -> sync(s, r));
		registerDisk(s);
	}

	/** A multipart file name as sent (UTF-8), where it came read byte for byte as Latin-1. */
	private static String utf8(String name) {
		for (char c : name.toCharArray()) {
			if (c > 0xFF) {
				return name;
			}
		}
		return new String(name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** ForumMemberDTO of the group as the given user sees it. */
	private static JsonObject info(StubServer s, String uid, JsonObject g) {
		JsonObject x = extra(s, g.get("id").getAsString());
		JsonObject out = new JsonObject();
		out.add("name", g.get("name"));
		JsonArray members = new JsonArray();
		for (JsonElement m : g.getAsJsonArray("members")) {
			JsonObject one = new JsonObject();
			one.addProperty("uid", m.getAsLong());
			one.add("name", s.user(m.getAsString()).get("name"));
			members.add(one);
		}
		out.addProperty("total", members.size());
		out.addProperty("memberType", uid.equals(x.get("creator").getAsString()) ? "2"
				: Routes.contains(x.getAsJsonArray("admins"), uid) ? "1" : "0");
		JsonElement set = x.getAsJsonObject("settings").get(uid);
		out.addProperty("set", set == null ? 0 : set.getAsInt());
		out.add("members", members);
		return out;
	}

	private static JsonObject group(StubServer s, String id) {
		for (JsonElement e : s.array("groups")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("no group " + id);
	}

	private static JsonObject extra(StubServer s, String id) {
		JsonObject all = s.data.getAsJsonObject("forumExtra");
		if (!all.has(id)) {
			all.add(id, JsonParser.parseString("{\"creator\":\"\",\"admins\":[],\"notices\":[],\"files\":[],\"albums\":[]}"));
		}
		JsonObject x = all.getAsJsonObject(id);
		if (!x.has("settings")) {
			x.add("settings", new JsonObject());
		}
		return x;
	}

	private static JsonObject success(boolean ok) {
		JsonObject out = new JsonObject();
		out.addProperty("success", ok);
		return out;
	}

	/** The class name for a code, and joining the class by it (the teacher's approval is not needed). */
	private static void registerClassCode(final StubServer s) {
		s.route("GET", "/services/lexin/class/code/name", r -> {
			JsonObject c = classByCode(s, r.param("code"));
			JsonObject out = success(c != null);
			out.addProperty("message", c == null ? "班级码不存在" : c.get("name").getAsString());
			return out;
		});
		s.route("POST", "/services/lexin/class/(\\w+)/join/code", r -> {
			JsonObject c = classByCode(s, r.param("code"));
			JsonObject out = success(c != null && !Routes.contains(c.getAsJsonArray("members"), r.group(1)));
			if (!out.get("success").getAsBoolean()) {
				out.addProperty("msg", c == null ? "班级码不存在" : "已在班级中");
				return out;
			}
			c.getAsJsonArray("members").add(r.group(1));
			out.addProperty("approve", false);
			out.add("classId", c.get("id"));
			JsonObject configs = new JsonObject();
			configs.addProperty("apps", "");
			configs.addProperty("createForum", true);
			out.add("configs", configs);
			s.user(r.group(1)).add("configs", configs);
			return out;
		});
	}

	private static JsonObject classByCode(StubServer s, String code) {
		JsonArray all = new JsonArray();
		all.addAll(s.array("classes"));
		all.addAll(s.array("qrClasses"));
		for (JsonElement e : all) {
			if (e.getAsJsonObject().get("code").getAsString().equals(code == null ? "" : code.trim())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A discussion group of the creator and the given members, named after them; its ForumDTO. */
	private static JsonObject create(StubServer s, String uid, String memberIds) {
		JsonArray members = new JsonArray();
		members.add(uid);
		StringBuilder name = new StringBuilder(s.user(uid).get("name").getAsString());
		for (String m : memberIds.split(",")) {
			if (!members.contains(new JsonPrimitive(m.trim()))) {
				members.add(m.trim());
				name.append("、").append(s.user(m.trim()).get("name").getAsString());
			}
		}
		long id = 0;
		for (JsonElement e : s.array("groups")) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
		}
		JsonObject g = new JsonObject();
		g.addProperty("id", id + 1);
		g.addProperty("name", name.toString());
		g.addProperty("fieldId", 3);
		g.addProperty("memberType", "member");
		g.add("members", members);
		s.array("groups").add(g);
		extra(s, String.valueOf(id + 1)).addProperty("creator", uid);
		JsonObject out = success(true);
		out.addProperty("id", id + 1);
		out.addProperty("forumId", id + 1);
		out.addProperty("name", name.toString());
		out.addProperty("fieldId", 3);
		out.addProperty("memberType", "2");
		out.addProperty("total", members.size());
		return out;
	}

	/** Whether the stored chat record m is the user's: sent by or to him, or in a group of his. */
	private static boolean ofUser(StubServer s, JsonObject m, String uid) {
		String tid = m.get("tid").getAsString();
		return m.has("group") ? Routes.contains(group(s, tid).getAsJsonArray("members"), uid)
				: m.get("fid").getAsString().equals(uid) || tid.equals(uid);
	}

	/** A stored chat record as a ChatBean: the message JSON (a group's trailer added), its time in seconds and the sender's name. */
	private static JsonObject bean(StubServer s, JsonObject m) {
		JsonObject b = m.deepCopy();
		JsonObject bean = new JsonObject();
		bean.addProperty("t", 0);
		bean.add("msg", m.get("msg"));
		// a group message carries the group after the JSON: [$#gid[#$#]name#$]true
		String tid = m.get("tid").getAsString();
		b.addProperty("msg", bean + (m.has("group") ? "[$#" + tid + "[#$#]" + group(s, tid).get("name").getAsString() + "#$]true" : ""));
		b.addProperty("scrq", at(m) / 1000);
		b.add("name", s.user(m.get("fid").getAsString()).get("name"));
		return b;
	}

	private static long at(JsonObject m) {
		return System.currentTimeMillis() - m.get("minutesAgo").getAsLong() * 60000;
	}

	/**
	 * The user's chat records from the older of the app's newest messages it names (minMesId,
	 * maxMesId) on, when there are more of them than the app counted (mesCount): the app keeps
	 * those it lacks.
	 */
	private static JsonObject sync(StubServer s, StubServer.Request r) {
		String uid = r.group(1);
		Long from = null;
		for (JsonElement e : s.array("chatHistory")) {
			JsonObject m = e.getAsJsonObject();
			String id = m.get("msg_id").getAsString();
			if ((id.equals(r.param("minMesId")) || id.equals(r.param("maxMesId"))) && ofUser(s, m, uid)) {
				from = from == null ? at(m) : Math.min(from, at(m));
			}
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.array("chatHistory")) {
			JsonObject m = e.getAsJsonObject();
			if (from != null && ofUser(s, m, uid) && at(m) >= from) {
				list.add(bean(s, m));
			}
		}
		JsonObject out = success(true);
		out.add("list", list.size() > Integer.parseInt(r.param("mesCount")) ? list : new JsonArray());
		out.addProperty("thisSyncTime", System.currentTimeMillis());
		return out;
	}

	/** The messages of the last seven days between the user and a friend, or in a group, newer than syncTime. */
	private static JsonObject history(StubServer s, StubServer.Request r) {
		long since = r.param("syncTime") == null ? 0 : Long.parseLong(r.param("syncTime"));
		long week = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
		JsonArray list = new JsonArray();
		for (JsonElement e : s.array("chatHistory")) {
			JsonObject m = e.getAsJsonObject();
			String fid = m.get("fid").getAsString();
			String tid = m.get("tid").getAsString();
			boolean mine = r.group(2).equals("group") ? m.has("group") && tid.equals(r.group(3))
					: !m.has("group") && fid.equals(r.group(1)) && tid.equals(r.group(3)) || fid.equals(r.group(3)) && tid.equals(r.group(1));
			if (mine && at(m) > Math.max(since, week)) {
				list.add(bean(s, m));
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", true);
		out.add("list", list);
		out.addProperty("thisSyncTime", System.currentTimeMillis());
		return out;
	}

	/** The online disk of the school server: one user's folders and files, and what others shared with him. */
	private static void registerDisk(final StubServer s) {
		s.route("POST", SCHOOL + "/resource/personal/folder/content.do", r -> {
			String folder = r.param("folderId") == null || r.param("folderId").isEmpty() ? "document" : r.param("folderId");
			JsonObject out = new JsonObject();
			out.add("folders", inFolder(disk(s).getAsJsonArray("folders"), folder));
			out.add("files", inFolder(disk(s).getAsJsonArray("files"), folder));
			return out;
		});
		s.route("POST", SCHOOL + "/resource/rcvd/list.do", r -> {
			JsonObject out = new JsonObject();
			out.add("folders", new JsonArray());
			out.add("files", disk(s).get("received"));
			return out;
		});
		s.route("POST", SCHOOL + "/desktop/resource/getDesktopShareDetail.do", r -> {
			JsonObject f = byId(disk(s).getAsJsonArray("received"), r.param("fileId"));
			JsonObject out = new JsonObject();
			out.add("remark", f.get("remark"));
			out.add("receivePersonList", f.get("receivers"));
			return out;
		});
		s.route("POST", SCHOOL + "/resource/shift.do", r -> {
			JsonObject f = byId(disk(s).getAsJsonArray("received"), r.param("fileIds"));
			JsonObject copy = f.deepCopy();
			copy.addProperty("parent", r.param("folderId"));
			disk(s).getAsJsonArray("files").add(copy);
			f.addProperty("shift", 1);
			return diskMsg("1", "保存成功");
		});
		s.route("POST", SCHOOL + "/resource/rcvd/delete.do", r -> {
			disk(s).getAsJsonArray("received").remove(byId(disk(s).getAsJsonArray("received"), r.param("fileIds")));
			return diskMsg("1", "删除成功");
		});
		s.route("POST", SCHOOL + "/resource/share.do", r -> {
			JsonObject share = new JsonObject();
			share.addProperty("fileIds", r.param("fileIds"));
			share.addProperty("folderIds", r.param("folderIds"));
			share.addProperty("uids", r.param("uids"));
			share.addProperty("remark", r.param("remark"));
			s.array("diskShares").add(share);
			return diskMsg("1", "分享成功");
		});
		s.route("GET", SCHOOL + "/resource/file/download.do", r -> {
			JsonObject f = byId(disk(s).getAsJsonArray("files"), r.param("fileId"));
			return f == null ? byId(disk(s).getAsJsonArray("received"), r.param("fileId")).get("fileName").getAsString()
					: f.get("fileName").getAsString();
		});
	}

	private static JsonObject disk(StubServer s) {
		return s.data.getAsJsonObject("disk");
	}

	private static JsonArray inFolder(JsonArray all, String folder) {
		JsonArray out = new JsonArray();
		for (JsonElement e : all) {
			if (e.getAsJsonObject().get("parent").getAsString().equals(folder)) {
				out.add(e);
			}
		}
		return out;
	}

	private static JsonObject byId(JsonArray all, String id) {
		for (JsonElement e : all) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject diskMsg(String status, String msg) {
		JsonObject out = new JsonObject();
		out.addProperty("status", status);
		out.addProperty("msg", msg);
		return out;
	}
}
