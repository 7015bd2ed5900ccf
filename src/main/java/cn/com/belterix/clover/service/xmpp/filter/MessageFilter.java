package cn.com.belterix.clover.service.xmpp.filter;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Lets the chat service's message listener see message packets, but not error bounces (those
 * repeat the body of a message this client sent). Also tells group messages by their body.
 */
public class MessageFilter implements PacketFilter {

	private static final String GROUP_START = "[$#";
	private static final String GROUP_SEPARATOR = "[#$#]";
	private static final String GROUP_END = "#$]true";

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof Message && ((Message) packet).getType() != Message.Type.error;
	}

	/** True for a group message body: JSON followed by "[$#groupId[#$#]groupName#$]true". */
	public static boolean isGroupMessage(String body) {
		if (body == null) {
			return false;
		}
		int start = body.indexOf(GROUP_START);
		int separator = start < 0 ? -1 : body.indexOf(GROUP_SEPARATOR, start);
		return separator > start && body.lastIndexOf(GROUP_END) > separator;
	}
}
