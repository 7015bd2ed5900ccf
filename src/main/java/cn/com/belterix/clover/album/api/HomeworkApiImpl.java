package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Homework correction requests under services/lexin; bean and teacher id are resolved on every
 * call, and the raw body is returned unparsed.
 */
public class HomeworkApiImpl implements HomeworkApi {

	@Override
	public String nextNncorrect(String homeworkId) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/homework/")
				.append(uid).append("/").append(homeworkId).append("/uncorrected/next").toString();
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}

	@Override
	public String correctHomework(String uid, String homeworkId, String voicePath, String length, String score)
			throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String teacherId = AppContext.getInstance().getHost().getId();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/homework/")
				.append(teacherId).append("/").append(homeworkId).append("/correct").toString();
		Map<String, Object> params = new HashMap<>();
		// uid is the student whose work is corrected.
		params.put("uid", uid);
		if (!StringUtils.isEmpty(score)) {
			params.put("score", score);
		}
		Map<String, File> attachments = new LinkedHashMap<>();
		// The voice comment goes as a file part keyed by its name, with its length in seconds.
		if (!StringUtils.isEmpty(voicePath)) {
			File voice = new File(voicePath);
			if (voice.exists()) {
				attachments.put(voice.getName(), voice);
				params.put("duration", length);
			}
		}
		return httpUtils.httpPostForString(AppContext.getInstance(), url, params, attachments);
	}
}
