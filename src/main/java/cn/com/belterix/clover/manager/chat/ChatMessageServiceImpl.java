/*
 * Uploads a chat message's local file to the current user's upload endpoint and parses the JSON
 * reply into an XmppDto. The shared HttpUtils bean is fetched lazily on first use. The URL joins
 * that bean's host with the host user's id, and the message type decides what is attached.
 */
package cn.com.belterix.clover.manager.chat;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.service.ChatMessageService;

import com.google.gson.Gson;
import com.tools.HttpUtils;

import http.WebCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ChatMessageServiceImpl implements ChatMessageService {

    private HttpUtils httpUtils;
    
    /**
     * The bean is looked up only while the field is null, so later uploads reuse the cached
     * HttpUtils.
     */
    private void initBeans(){
    	if(httpUtils == null)
    	    httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }
    
	@Override
	public XmppDto uploadAttachment(XmppMsg xMsg, Context context, WebCallback<Object> callback)
			throws HttpException, FileNotFoundException {
		initBeans();		
		String uid = AppContext.getInstance().getHost().getId();
		StringBuilder sb = new StringBuilder(String.valueOf(httpUtils.getHost()));
		sb.append("services/lexin/resource/user/").append(uid).append("/upload");
		
		String url = sb.toString();
		Map<String, File> attachments = new HashMap<String, File>();
		Map<String, Object> parameters = new HashMap<String, Object>();
		String filePath;
		File picfile;
		// Types 1 and 3 attach only the file, and type 2 also sends its length as duration. Any
		// other type posts with no attachment and no parameters.
		switch (xMsg.getMessageType()) {
		case 1:
		case 3:
			filePath = xMsg.getLocalPath();
			picfile = new File(filePath);
			if(!picfile.exists()){
				throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
			}
			// The local path is the map key, so each message contributes exactly one attachment
			// entry.
			attachments.put(filePath, picfile);
			break;
		case 2:
			// voice messages also send their duration
			filePath = xMsg.getLocalPath();
			File file = new File(filePath);
			if(!file.exists()){
				throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
			}
			attachments.put(filePath, file);
			parameters.put("duration", xMsg.getLength());
			break;
		default:
			break;
		}
		
		String result = httpUtils.httpPostForString(context, url, parameters,
				attachments,callback);
		// The reply goes straight to Gson with no JSON check first, so a malformed body surfaces
		// as a Gson exception to the caller.
		return new Gson().fromJson(result, XmppDto.class);
	}
	
}
