package cn.com.belterix.clover.service.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * An empty element whose namespace carries a value, e.g. &lt;cb xmlns="uuid"/&gt;: the form of
 * the cb (callback uuid), ff (c2c/c2g) and to (receiver id) fields of a chat acknowledgement.
 */
public class SimplePacketExtension implements PacketExtension {

	private final String elementName;
	private String namespace;

	public SimplePacketExtension(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public String toXML() {
		return "<" + elementName + " xmlns=\"" + StringUtils.escapeForXML(namespace == null ? "" : namespace) + "\"/>";
	}
}
