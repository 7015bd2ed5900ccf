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
	}

	/** ContactDTO of the user whose name and password the encrypted segment holds. */
	private JsonObject login(StubServer.Request r) {
		JsonObject auth = s.decryptLogin(r.group(1));
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("userName").getAsString().equals(auth.get("username").getAsString())
					&& u.get("password").getAsString().equals(auth.get("password").getAsString())) {
				JsonObject dto = new JsonObject();
				for (String k : new String[] {"userId", "userName", "name", "role", "type", "schoolId", "classId"}) {
					dto.add(k, u.get(k));
				}
				dto.addProperty("status", "1");
				dto.addProperty("serverTime", String.valueOf(System.currentTimeMillis()));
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
		out.add("noticeConfig", s.data.get("noticeConfig"));
		JsonObject center = new JsonObject();
		center.addProperty("token", "token-" + uid);
		center.addProperty("schoolhost", s.hostPort());
		center.addProperty("districthost", s.hostPort());
		out.add("noticeCenterMap", center);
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
}
