// Replacement of the app's backend: the paths of one part of the app (see Routes.java).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RoutesContacts {
	private static final String LEXIN = "/services/lexin";

	private RoutesContacts() {
	}

	static void register(final StubServer s) {
		// The address book as ContactsFragment's groups (LoadContactsTask reads [ContactGroup]).
		s.route("GET", LEXIN + "/pm/(\\w+)/receivers/classify", r -> contactGroups(s, r.group(1)));
		// A contact's page (SignatureActivity).
		s.route("GET", LEXIN + "/user/(\\w+)/profile/(\\w+)", r -> profile(s, r.group(1), r.group(2)));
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

	private static JsonObject profile(StubServer s, String uid, String suid) {
		JsonObject u = s.user(suid);
		JsonObject p = new JsonObject();
		p.addProperty("success", u != null);
		if (u == null) {
			p.addProperty("message", "用户不存在");
			return p;
		}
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
