// Replacement of the app's backend: the paths of one part of the app (see Routes.java).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import cn.com.belterix.clover.entity.SysType;

/**
 * Settings and account paths: notice switches, password change and reset, mobile and e-mail, a
 * parent's relation to the child (kept as the user's "relation": 1 father, 2 mother).
 * Codes and new passwords "sent" by SMS or mail go to the "outbox" ({to, captcha|password|verify[, link]}), where
 * a test reads them as a user reads his phone. E-mail addresses: "emails" (user id -> address).
 */
final class RoutesSettings {
	private static final String LEXIN = "/services/lexin";
	/** Query keys of setNoticeConfig -> NativeSetting field names. */
	private static final String[][] NOTICE_KEYS = {{"isSoundRemind", "soundRemind"},
			{"isVibrationRemind", "vibrationRemind"}, {"isTweenNotice", "tweet"}, {"isInfoNotice", "infoNotice"},
			{"isGroupNotice", "groupNotice"}, {"isWeiKeNotice", "weiKeNotice"},
			{"isHomeWorkNotice", "homeWorkNotice"}, {"isExamNotice", "examNotice"}, {"isAtMeNotice", "atMeNotice"}};
	private static final Random RANDOM = new Random();

	private RoutesSettings() {
	}

	static void register(final StubServer s) {
		s.route("GET", LEXIN + "/(\\w+)/setNoticeConfig", r -> setNoticeConfig(s, r));
		s.route("GET", LEXIN + "/(\\w+)/noticeConfig", r -> noticeConfig(s, r.group(1)));
		s.route("POST", LEXIN + "/user/(\\w+)/update/password", r -> {
			JsonObject u = s.user(r.group(1));
			if (u == null || !u.get("password").getAsString().equals(r.param("oldPwd"))) {
				return result(false, "原密码错误");
			}
			u.addProperty("password", r.param("newPwd"));
			return result(true, null);
		});
		s.route("POST", LEXIN + "/user/password", r -> retrieveInfo(s, r.param("account"), r.param("role")));
		s.route("POST", LEXIN + "/user/(password|update/mobile)/captcha", r -> captcha(s, r));
		s.route("POST", LEXIN + "/user/password/mobile", r -> {
			JsonObject u = s.user(String.valueOf(r.param("userId")));
			if (u == null || !checkCaptcha(s, r.param("mobile"), r.param("captcha"))
					|| !u.get("mobile").getAsString().equals(r.param("mobile"))) {
				return result(false, "验证码错误");
			}
			return newPassword(s, u, r.param("mobile"));
		});
		s.route("POST", LEXIN + "/user/password/email", r -> {
			JsonObject u = s.user(String.valueOf(r.param("userId")));
			String email = u == null ? null : email(s, u);
			if (email == null || !email.equals(r.param("email"))) {
				return result(false, "邮箱与账号不符");
			}
			return newPassword(s, u, email);
		});
		s.route("GET", LEXIN + "/user/(\\w+)/info", r -> {
			JsonObject u = s.user(r.group(1));
			JsonObject out = result(u != null, u == null ? "用户不存在" : null);
			for (String k : new String[] {"name", "mobile", "district", "sex"}) {
				if (u != null && u.has(k)) {
					out.add(k, u.get(k));
				}
			}
			return out;
		});
		s.route("POST", LEXIN + "/user/(\\w+)/info/perfect", r -> perfectInfo(s, r));
		s.route("POST", LEXIN + "/user/(\\w+)/update/mobile", r -> updateMobile(s, r));
		s.route("POST", LEXIN + "/parent/(\\w+)/relation", r -> {
			JsonObject u = s.user(r.group(1));
			boolean ok = u != null && "parent".equals(u.get("role").getAsString())
					&& ("1".equals(r.param("relation")) || "2".equals(r.param("relation")));
			if (ok) {
				u.addProperty("relation", r.param("relation"));
			}
			JsonObject out = new JsonObject();
			out.addProperty("success", ok);
			out.addProperty("msg", ok ? "" : "关系设置失败");
			return out;
		});
		// A new e-mail waits in "pendingEmails" (user id -> {email, code}) with a verification mail
		// sent to it, carrying the code and a link; the address on record stays until the user
		// opens the link.
		s.route("POST", LEXIN + "/user/(\\w+)/update/email", r -> {
			JsonObject pending = new JsonObject();
			pending.addProperty("email", r.param("email"));
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			pending.addProperty("code", code);
			s.data.getAsJsonObject("pendingEmails").add(r.group(1), pending);
			send(s, r.param("email"), "verify", code).addProperty("link",
					s.baseUrl() + "services/lexin/user/" + r.group(1) + "/email/verify?code=" + code);
			return result(true, null);
		});
		// The mail's link: the pending address becomes the user's, and he gets the mail_change
		// system message.
		s.route("GET", LEXIN + "/user/(\\w+)/email/verify", r -> {
			JsonObject pending = s.data.getAsJsonObject("pendingEmails").getAsJsonObject(r.group(1));
			if (pending == null || !pending.get("code").getAsString().equals(r.param("code"))) {
				return "<html><body>链接无效</body></html>";
			}
			s.data.getAsJsonObject("pendingEmails").remove(r.group(1));
			s.data.getAsJsonObject("emails").add(r.group(1), pending.get("email"));
			JsonArray receivers = new JsonArray();
			receivers.add(r.group(1));
			s.push.send(receivers, SysType.MAIL_CHANGE.getSysTypeValue(), "邮箱已修改为" + pending.get("email").getAsString(),
					new JsonObject());
			return "<html><body>邮箱已确认</body></html>";
		});
	}

	static JsonObject result(boolean success, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		if (message != null) {
			o.addProperty("message", message);
		}
		return o;
	}

	/** The user's switches: his own once he changed one, else the school's default. */
	private static JsonObject noticeConfig(StubServer s, String uid) {
		JsonObject all = s.data.getAsJsonObject("noticeConfigs");
		if (!all.has(uid)) {
			all.add(uid, s.data.getAsJsonObject("noticeConfig").deepCopy());
		}
		return all.getAsJsonObject(uid);
	}

	private static JsonObject setNoticeConfig(StubServer s, StubServer.Request r) {
		if (s.user(r.group(1)) == null) {
			return result(false, "用户不存在");
		}
		JsonObject config = noticeConfig(s, r.group(1));
		boolean changed = false;
		for (String[] k : NOTICE_KEYS) {
			String v = r.param(k[0]);
			if ("true".equals(v) || "false".equals(v)) {
				config.addProperty(k[1], Boolean.parseBoolean(v));
				changed = true;
			}
		}
		return result(changed, changed ? null : "参数错误");
	}

	private static String email(StubServer s, JsonObject u) {
		JsonElement e = s.data.getAsJsonObject("emails").get(u.get("userId").getAsString());
		return e == null ? null : e.getAsString();
	}

	/**
	 * How the account can get a new password: the users whose user name, mobile or e-mail it is (in
	 * the given role); type says which of the three it was.
	 */
	private static JsonObject retrieveInfo(StubServer s, String account, String role) {
		JsonObject out = result(false, "该账号不存在");
		com.google.gson.JsonArray names = new com.google.gson.JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (account == null || (role != null && !role.equals(u.get("role").getAsString()))) {
				continue;
			}
			String type = account.equals(u.get("userName").getAsString()) ? "username"
					: account.equals(u.get("mobile").getAsString()) ? "mobile"
					: account.equals(email(s, u)) ? "email" : null;
			if (type == null) {
				continue;
			}
			out = result(true, null);
			out.addProperty("type", type);
			if (!"email".equals(type)) {
				out.add("mobile", u.get("mobile"));
			}
			if (!"mobile".equals(type) && email(s, u) != null) {
				out.addProperty("email", email(s, u));
			}
			JsonObject n = new JsonObject();
			n.add("userId", u.get("userId"));
			n.add("name", u.get("name"));
			names.add(n);
		}
		if (names.size() > 0) {
			out.add("nameList", names);
		}
		return out;
	}

	/** Sends a six-digit code to the mobile: for a password reset, the user's own number. */
	private static JsonObject captcha(StubServer s, StubServer.Request r) {
		String mobile = r.param("mobile");
		JsonObject u = s.user(String.valueOf(r.param("userId")));
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return result(false, "手机号码格式错误");
		}
		if (r.group(1).equals("password") && (u == null || !mobile.equals(u.get("mobile").getAsString()))) {
			return result(false, "手机号码与账号不符");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.data.getAsJsonObject("captchas").addProperty(mobile, code);
		send(s, mobile, "captcha", code);
		return result(true, null);
	}

	/** A code is good once, for the mobile it was sent to. */
	private static boolean checkCaptcha(StubServer s, String mobile, String code) {
		JsonObject captchas = s.data.getAsJsonObject("captchas");
		if (mobile == null || code == null || !captchas.has(mobile) || !captchas.get(mobile).getAsString().equals(code)) {
			return false;
		}
		captchas.remove(mobile);
		return true;
	}

	private static JsonObject newPassword(StubServer s, JsonObject u, String to) {
		String password = String.format("%06d", RANDOM.nextInt(1000000));
		u.addProperty("password", password);
		send(s, to, "password", password);
		return result(true, null);
	}

	private static JsonObject send(StubServer s, String to, String key, String value) {
		JsonObject m = new JsonObject();
		m.addProperty("to", to);
		m.addProperty(key, value);
		s.array("outbox").add(m);
		return m;
	}

	/** The profile page: name, mobile, district, sex ("1"/"2"); a mobile another user holds is refused. */
	private static JsonObject perfectInfo(StubServer s, StubServer.Request r) {
		JsonObject u = s.user(r.group(1));
		String mobile = r.param("mobile");
		if (u == null) {
			return result(false, "用户不存在");
		}
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			if (mobile != null && e != u && mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
				return result(false, "该手机号已被使用");
			}
		}
		for (String k : new String[] {"name", "mobile", "district", "sex"}) {
			if (r.param(k) != null) {
				u.addProperty(k, r.param(k));
			}
		}
		return result(true, null);
	}

	/** A number another user holds is taken from him only when the app sends shielding="shielding". */
	private static JsonObject updateMobile(StubServer s, StubServer.Request r) {
		JsonObject u = s.user(r.group(1));
		String mobile = r.param("mobile");
		if (u == null || !checkCaptcha(s, mobile, r.param("captcha"))) {
			return result(false, "验证码错误");
		}
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			JsonObject other = e.getAsJsonObject();
			if (other != u && mobile.equals(other.get("mobile").getAsString())) {
				if (!"shielding".equals(r.param("shielding"))) {
					s.data.getAsJsonObject("captchas").addProperty(mobile, r.param("captcha"));
					JsonObject out = result(false, "该号码已被" + other.get("name").getAsString() + "关联，是否覆盖？");
					out.addProperty("confirm", true);
					return out;
				}
				other.addProperty("mobile", "");
			}
		}
		u.addProperty("mobile", mobile);
		return result(true, null);
	}
}
