/*
 * Builds the attachment menu entries for a chat input box. Each entry pairs a view id, a string
 * resource and a drawable, and which entries are added depends on the chat type and on whether the
 * current host is a teacher.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.ViewType;

import java.util.ArrayList;
import java.util.List;

public class AttachModel {
	
	/**
	 * Never cleared, so each load call appends to the entries earlier calls on this instance
	 * added.
	 */
	private List<AttachMentBean> attachMents = new ArrayList<AttachMentBean>();
	
	/**
	 * Types other than CHAT and GROUP_CHAT add nothing. The internal list itself is returned, not
	 * a copy.
	 */
	public List<AttachMentBean> load(ViewType type) {
		switch (type) {
		case CHAT:
			loadChatAttach();
			break;
		case GROUP_CHAT:
			loadGroupAttach();
			break;
		default:
			break;
		}
		
		return attachMents;
	}
	
	private void fill(int id,int name,int resId) {
		AttachMentBean b = new AttachMentBean();
		b.id = id;
		b.name = name;
		b.resId = resId;
		
		attachMents.add(b);
	}
	
	/**
	 * Group chats add video and document after picture and camera; the comment entry comes last
	 * and only for teachers.
	 */
	private void loadGroupAttach() {
		fill(R.id.widget_input_attachments_picture, R.string.widget_chat_input_attachments_picture, R.drawable.icon_attachments_picture);
		fill(R.id.widget_input_attachments_camera, R.string.widget_chat_input_attachments_camera, R.drawable.icon_attachments_camera);
		fill(R.id.widget_input_attachments_video, R.string.video, R.drawable.icon_attachments_video);
		fill(R.id.widget_input_attachments_document, R.string.document, R.drawable.icon_attachments_doc);
		if(AppContext.getInstance().getHost().isTeacher()) {
			fill(R.id.widget_input_attachments_comment, R.string.widget_chat_input_attachments_comment, R.drawable.chat_commons);
		}
	}
	
	private void loadChatAttach() {
		fill(R.id.widget_input_attachments_picture, R.string.widget_chat_input_attachments_picture, R.drawable.icon_attachments_picture);
		fill(R.id.widget_input_attachments_camera, R.string.widget_chat_input_attachments_camera, R.drawable.icon_attachments_camera);
		if(AppContext.getInstance().getHost().isTeacher()) {
			fill(R.id.widget_input_attachments_comment, R.string.widget_chat_input_attachments_comment, R.drawable.chat_commons);
		}
	}
	
	
	
	
	public static class AttachMentBean{
		int id;
		int name;
		int resId;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getName() {
			return name;
		}
		public void setName(int name) {
			this.name = name;
		}
		public int getResId() {
			return resId;
		}
		public void setResId(int resId) {
			this.resId = resId;
		}
	}
}
