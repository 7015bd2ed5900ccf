package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.entity.XmppBean;

import com.google.gson.Gson;

/**
 * Reads the JSON of a chat message body ({t, msg, size}) into an XmppBean.
 */
public class XmppBeanBuilder {

	private final Gson gson = new Gson();

	/** Null for an empty text; throws JsonSyntaxException when it is not such JSON. */
	public XmppBean build(String json) {
		return gson.fromJson(json, XmppBean.class);
	}
}
