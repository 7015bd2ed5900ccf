/*
 * Fetches one page of the host's bills. The address is the httpUtils host plus the bills path for
 * the host's id, and formatUrl adds the five params. A GET follows and Gson reads the JSON array.
 * A non-JSON reply gives an empty list, while an exception publishes the error and returns null,
 * so callers can tell "no bills" from "failed".
 */
package cn.com.belterix.aipay;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page of the host's learning-bean bills. Params: {latest, year, month, page, limit};
 * latest &gt; 0 asks for the bills of the last that many days, otherwise year and month filter
 * (-1 = any).
 */
public class LoadBillsTask extends BaseTask<Integer, ArrayList<BillList.BillBean>> {

	public LoadBillsTask(Context context) {
		super(context);
	}

	@Override
	protected ArrayList<BillList.BillBean> doInBackground(Integer... params) {
		try {
			// The shared HttpUtils comes from BeanFactoryProxy by its bean name.
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			// The path is appended right after the host, so the host string must end with a
			// separator.
			String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/learningbean/")
					.append(AppContext.getInstance().getHost().getId()).append("/bills").toString();
			Map<String, Object> map = new HashMap<String, Object>();
			// Params are read by index, so fewer than five throw and end in the catch below. For
			// example {7, -1, -1, 1, 20} asks for page 1 of the last seven days' bills, 20 per
			// page.
			map.put("latest", params[0]);
			map.put("year", params[1]);
			map.put("month", params[2]);
			map.put("page", params[3]);
			map.put("limit", params[4]);
			String json = httpUtils.httpGetForString(mContext, httpUtils.formatUrl(url, map));
			if (!StringUtils.isJson(json)) {
				return new ArrayList<BillList.BillBean>();
			}
			ArrayList<BillList.BillBean> list = new Gson().fromJson(json,
					new TypeToken<ArrayList<BillList.BillBean>>() {}.getType());
			// A null parse result also becomes an empty list, keeping null for errors only.
			return list == null ? new ArrayList<BillList.BillBean>() : list;
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		return null;
	}
}
