package cn.com.belterix.lechat.core.service;

import android.content.Context;

import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.exception.HttpException;

import http.WebCallback;

import java.io.FileNotFoundException;

/**
 * 聊天附件上传服务.
 */
public interface ChatMessageService {

	XmppDto uploadAttachment(XmppMsg xMsg, Context context, WebCallback<Object> callback)
			throws HttpException, FileNotFoundException;
}
