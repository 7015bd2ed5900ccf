// Replacement of the backend's push: the server's system messages, sent through the chat server
// (prosody) as the system account, in the form the app's MessageListener and ServiceBuilder read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import java.util.UUID;

import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;

/** Sends system messages (sys 1, a sysType) to users, logged in as the seeded system account "10". */
final class SystemMessages {
	private static final String SYSTEM = "10";
	private final StubServer s;
	private XMPPConnection connection;

	SystemMessages(StubServer server) {
		this.s = server;
	}

	/**
	 * Sends each receiver {"t":0, "msg", "sys":1, "sysType", "extras", "name"} with a cb uuid of its
	 * own (the app drops a uuid it has seen). Chat's host, port and domain are the app's settings.
	 */
	synchronized void send(JsonArray receivers, String sysType, String text, JsonObject extras) {
		try {
			if (connection == null || !connection.isAuthenticated()) {
				ConnectionConfiguration config = new ConnectionConfiguration(
						System.getProperty("clover.xmpp.host", "127.0.0.1"),
						Integer.parseInt(System.getProperty("clover.xmpp.port", "5222")),
						System.getProperty("clover.xmpp.domain", "localhost"));
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				connection = new XMPPConnection(config);
				connection.connect();
				connection.login(SYSTEM, s.user(SYSTEM).get("password").getAsString(), "stub" + s.hostPort());
			}
			for (JsonElement uid : receivers) {
				JsonObject body = new JsonObject();
				body.addProperty("t", 0);
				body.addProperty("msg", text);
				body.addProperty("sys", 1);
				body.addProperty("sysType", sysType);
				body.addProperty("extras", extras.toString());
				body.add("name", s.user(SYSTEM).get("name"));
				Message m = new Message(uid.getAsString() + "@" + connection.getServiceName(), Message.Type.chat);
				m.setBody(body.toString());
				SimplePacketExtension cb = new SimplePacketExtension("cb");
				cb.setNamespace(UUID.randomUUID().toString());
				m.addExtension(cb);
				connection.sendPacket(m);
			}
		} catch (XMPPException | RuntimeException e) {
			System.err.println("stub server: system message not sent: " + e);
		}
	}
}
