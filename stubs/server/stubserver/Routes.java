// Replacement of the app's backend: the paths the app calls (README, "Server paths"), answered from
// the stub server's state and from what the app sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Routes {
	private static final String LEXIN = "/services/lexin";
	private final StubServer s;

	Routes(StubServer server) {
		this.s = server;
	}

	void register() {
		s.route("GET", LEXIN + "/login/([^/]+)", r -> login(r));
		s.route("POST", LEXIN + "/preload/(\\w+)", r -> preload(r.group(1)));
		s.route("GET", LEXIN + "/app/(\\w+)/version", r -> s.data.get("version"));
		s.route("GET", LEXIN + "/cs/(\\w+)/last/week/roll", r -> roll(r.group(1)));
		s.route("GET", "/account/(\\w+)/avatar", r -> StubServer.picture());
		s.route("GET", "/space/(\\w+)/frontcover", r -> cover(r.group(1)));
		s.route("POST", LEXIN + "/user/(\\w+)/cover/upload", r -> changeCover(r));
		s.route("GET", LEXIN + "/user/(\\w+)/signature", r -> signature(r.group(1)));
		RoutesSettings.register(s);
		RoutesContacts.register(s);
		RoutesGroups.register(s);
		RoutesAnnouncements.registerClassFiles(s);
		RoutesNotices.register(s);
		RoutesAnnouncements.register(s);
		RoutesCalendar.register(s);
	}

	/**
	 * ContactDTO of the user whose name, or address on record ("emails"), and password the encrypted
	 * segment holds, with his rights ("configs") when he has any. Its classId is his own class followed
	 * by ",id" for each other class whose members hold him, as the app keeps it after a join.
	 */
	private JsonObject login(StubServer.Request r) {
		JsonObject auth = s.decryptLogin(r.group(1));
		String name = auth.get("username").getAsString();
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			JsonElement email = s.data.getAsJsonObject("emails").get(u.get("userId").getAsString());
			if ((u.get("userName").getAsString().equals(name) || email != null && email.getAsString().equals(name))
					&& u.get("password").getAsString().equals(auth.get("password").getAsString())) {
				JsonObject dto = new JsonObject();
				for (String k : new String[] {"userId", "userName", "name", "role", "type", "schoolId"}) {
					dto.add(k, u.get(k));
				}
				StringBuilder classIds = new StringBuilder(u.get("classId").getAsString());
				JsonArray classes = s.array("classes").deepCopy();
				classes.addAll(s.array("qrClasses"));
				for (JsonElement c : classes) {
					String id = c.getAsJsonObject().get("id").getAsString();
					if (contains(c.getAsJsonObject().getAsJsonArray("members"), u.get("userId").getAsString())
							&& !classIds(classIds.toString()).contains(id)) {
						classIds.append(',').append(id);
					}
				}
				dto.addProperty("classId", classIds.toString());
				dto.addProperty("status", "1");
				JsonObject school = s.data.getAsJsonObject("school");
				dto.addProperty("isCloudSchool", school.get("id").equals(u.get("schoolId")) && school.get("cloud").getAsBoolean());
				dto.addProperty("serverTime", String.valueOf(System.currentTimeMillis()));
				if (u.has("configs")) {
					dto.add("configs", u.get("configs"));
				}
				return dto;
			}
		}
		JsonObject no = new JsonObject();
		no.addProperty("userId", "");
		no.addProperty("message", "用户名或密码错误");
		return no;
	}

	/** The groups the user belongs to, as ForumDTOs. */
	JsonArray forums(String uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.array("groups")) {
			JsonObject g = e.getAsJsonObject();
			if (contains(g.getAsJsonArray("members"), uid)) {
				JsonObject f = new JsonObject();
				f.add("id", g.get("id"));
				f.add("forumId", g.get("id"));
				f.add("name", g.get("name"));
				f.add("fieldId", g.get("fieldId"));
				f.add("memberType", g.get("memberType"));
				f.addProperty("total", g.getAsJsonArray("members").size());
				out.add(f);
			}
		}
		return out;
	}

	private JsonObject preload(String uid) {
		JsonObject out = new JsonObject();
		out.addProperty("success", true);
		out.add("adsList", s.array("ads"));
		out.add("forumList", forums(uid));
		JsonObject own = s.data.has("noticeConfigs") ? s.data.getAsJsonObject("noticeConfigs") : null;
		out.add("noticeConfig", own != null && own.has(uid) ? own.get(uid) : s.data.get("noticeConfig"));
		JsonObject center = new JsonObject();
		center.addProperty("token", "token-" + uid);
		center.addProperty("schoolhost", s.hostPort());
		center.addProperty("districthost", s.hostPort());
		out.add("noticeCenterMap", center);
		return out;
	}

	/** Last week's activeness ranking: the school's classes, by their seeded percent. */
	private JsonObject roll(String schoolId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.array("classes")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.add("classId", c.get("id"));
			item.add("className", c.get("name"));
			item.add("percent", c.get("activeness"));
			list.add(item);
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", true);
		out.add("list", list);
		return out;
	}

	/** The user's status line and credit counts (MeView's header). */
	private JsonObject signature(String uid) {
		JsonObject u = s.user(uid);
		JsonObject out = new JsonObject();
		out.addProperty("success", u != null);
		if (u != null) {
			out.add("status", u.get("signature"));
			for (String k : new String[] {"creditGet", "creditLast", "creditLevel", "lbCount", "decorationCount"}) {
				out.addProperty(k, u.has(k) ? u.get(k).getAsString() : "0");
			}
		}
		return out;
	}

	/** The classes of a class id as the app sends the host's: a comma list ("301,302", ",302"), empty items left out. */
	static java.util.List<String> classIds(String classId) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (String id : classId == null ? new String[0] : classId.split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return out;
	}

	static boolean contains(JsonArray array, String value) {
		for (JsonElement e : array) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The user's cover: the picture last sent to cover/upload, else the default picture. */
	private byte[] cover(String uid) throws java.io.IOException {
		JsonObject u = s.user(uid);
		return u != null && u.has("cover") ? java.util.Base64.getDecoder().decode(u.get("cover").getAsString()) : StubServer.picture();
	}

	/**
	 * A new cover: one of the app's eight built-in backgrounds ("front" 151 to 158, the drawables
	 * preview_backgroud_1..8 that the server shares with the app) or the uploaded file. Answers a
	 * new version, "0" when there is no picture.
	 */
	private String changeCover(StubServer.Request r) throws java.io.IOException {
		JsonObject u = s.user(r.group(1));
		String front = r.param("front");
		boolean builtIn = front != null && front.matches("15[1-8]");
		int file = r.body.indexOf("filename=\"");
		if (u == null || !builtIn && file < 0) {
			return "0";
		}
		byte[] picture;
		if (builtIn) {
			picture = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
					"src/main/res/drawable/preview_backgroud_" + (Integer.parseInt(front) - 150) + ".png"));
		} else {
			// the file part: from after its headers to the next boundary line
			String boundary = r.body.substring(0, r.body.indexOf("\r\n"));
			int start = r.body.indexOf("\r\n\r\n", file) + 4;
			picture = r.body.substring(start, r.body.indexOf("\r\n" + boundary, start))
					.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		}
		u.addProperty("cover", java.util.Base64.getEncoder().encodeToString(picture));
		return String.valueOf(System.currentTimeMillis());
	}
}
