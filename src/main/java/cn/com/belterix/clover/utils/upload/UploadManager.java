package cn.com.belterix.clover.utils.upload;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.tweet.entity.Tweet;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.util.LogUtils;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Publishes items in the background, one after another (fire and forget for the caller). An item
 * is posted as a form of its Gson fields to services/lexin/{type}/{uid}/publish, where type is the
 * item's class name in lower case (a Tweet goes to .../tweet/{uid}/publish); a Tweet's pictures
 * and voice go with it, each file as a part named by its file name. Items whose post
 * failed stay in the job list. A published mood note (a Tweet with an emotion id) stores the day
 * under its publisher's id, which Main's "+" menu reads for the once-a-day rule.
 */
public class UploadManager<T> {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final List<T> jobs = new ArrayList<T>();
	private final Gson gson = new Gson();

	public void upload(final T item) {
		synchronized (jobs) {
			jobs.add(item);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (post(item)) {
					synchronized (jobs) {
						jobs.remove(item);
					}
					// A mood note is one a day: Main's "+" menu reads the day under the host's id.
					if (item instanceof Tweet && ((Tweet) item).getEmotionId() > 0) {
						AppContext.getSharedPreferenceUtils().put(((Tweet) item).getUid(), DateUtils.formatDay(new Date()));
					}
				}
			}
		});
	}

	/** The items that are waiting, being sent, or failed. */
	public List<T> getUploadJobProvider() {
		synchronized (jobs) {
			return new ArrayList<T>(jobs);
		}
	}

	private boolean post(T item) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String uid = AppContext.getInstance().getHost().getId();
			String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
					.append(item.getClass().getSimpleName().toLowerCase()).append("/").append(uid)
					.append("/publish").toString();
			Map<String, Object> params = new HashMap<String, Object>();
			JsonObject fields = gson.toJsonTree(item).getAsJsonObject();
			for (Entry<String, JsonElement> e : fields.entrySet()) {
				JsonElement v = e.getValue();
				params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
			Map<String, File> files = new LinkedHashMap<String, File>();
			if (item instanceof Tweet) {
				Tweet tweet = (Tweet) item;
				if (tweet.getPicturesJson() != null) {
					for (FoxBitmap picture : gson.fromJson(tweet.getPicturesJson(), FoxBitmap[].class)) {
						files.put(new File(picture.getUri()).getName(), new File(picture.getUri()));
					}
				}
				if (tweet.getVoiceJson() != null) {
					File voice = new File(gson.fromJson(tweet.getVoiceJson(), FoxAudio.class).getUri());
					files.put(voice.getName(), voice);
				}
			}
			String reply = httpUtils.httpPostForString(AppContext.getInstance(), url, params, files);
			return reply != null && reply.contains("true");
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			return false;
		}
	}
}
