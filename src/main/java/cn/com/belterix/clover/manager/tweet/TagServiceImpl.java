/*
 * Fetches the classes a teacher teaches and maps the JSON reply to a list of CCTagDTO with Gson.
 * It uses a TypeToken because a generic list type cannot be passed as a plain class.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class tags under services/lexin. A reply that is not JSON gives an empty list.
 */
public class TagServiceImpl implements TagService {

	private HttpUtils httpUtils;

	private void initBeans() {
		if (httpUtils == null)
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override
	public List<CCTagDTO> loadClassroomsOfTeacher(String userId, Context context) throws HttpException {
		initBeans();
		// Starts as an empty list, so a reply that is not JSON gives an empty list rather than
		// null; an HttpException from the request still propagates to the caller.
		List<CCTagDTO> result = new ArrayList<CCTagDTO>();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/teacher/")
				.append(userId).append("/classrooms").toString();
		String json = httpUtils.httpGetForString(context, url);
		if (StringUtils.isJson(json)) {
			result = new Gson().fromJson(json, new TypeToken<List<CCTagDTO>>(){}.getType());
		}
		return result;
	}
}
