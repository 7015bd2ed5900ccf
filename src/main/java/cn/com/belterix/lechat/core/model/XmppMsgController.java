package cn.com.belterix.lechat.core.model;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;

import com.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unread counters of the pushed messages, and the badges that show them. The chat service bumps
 * the counters; each screen gets the controller of its part from {@link Factory}: 0 the
 * conversation tab (chats, letters, feeds, notices, homework, exams, app messages), 1 the apps
 * tab (micro lessons, scores), 2 contacts (new friends), 3 me (messages related to me). A
 * controller shows its sum on the badges found in the views attached to it.
 */
public class XmppMsgController {

	public static final AtomicInteger newFriendCounter = new AtomicInteger();
	public static final AtomicInteger msgCounter = new AtomicInteger();
	public static final AtomicInteger letterCounter = new AtomicInteger();
	public static final AtomicInteger tweetCounter = new AtomicInteger();
	public static final AtomicInteger noticeCounter = new AtomicInteger();
	public static final AtomicInteger zuoyCounter = new AtomicInteger();
	public static final AtomicInteger ceyCounter = new AtomicInteger();
	public static final AtomicInteger weikCounter = new AtomicInteger();
	public static final AtomicInteger relativeCounter = new AtomicInteger();
	public static final AtomicInteger chengjdCounter = new AtomicInteger();
	public static final AtomicInteger classAlbumCounter = new AtomicInteger();
	public static final AtomicInteger classfileCounter = new AtomicInteger();
	public static final AtomicInteger appMsgCounter = new AtomicInteger();

	/** Id of the micro-lesson app in the apps grid. */
	private static final String MICRO_APP_ID = "10012";

	private final int part;
	private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
	private List<?> data;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private XmppMsgController(int part) {
		this.part = part;
	}

	/** One controller per part (0-3), made on first use. */
	public static class Factory {

		private static final XmppMsgController[] CONTROLLERS = new XmppMsgController[4];

		public static synchronized XmppMsgController create(int part) {
			if (CONTROLLERS[part] == null) {
				CONTROLLERS[part] = new XmppMsgController(part);
			}
			return CONTROLLERS[part];
		}
	}

	/** Adds a view whose badges this controller keeps; views that are gone are dropped. */
	public synchronized void attachView(View view) {
		for (int i = views.size() - 1; i >= 0; i--) {
			View v = views.get(i).get();
			if (v == null || v == view) {
				views.remove(i);
			}
		}
		views.add(new WeakReference<View>(view));
	}

	/** The items of the apps grid: micro lessons count only while their app is in it. */
	public synchronized void attachData(List<?> data) {
		this.data = data;
	}

	/** Clears the counter that messages of this type go to. */
	public void resert(SysType type) {
		AtomicInteger counter = counterOf(type.getSysTypeValue(), -1);
		if (counter != null) {
			counter.set(0);
		}
	}

	/** Shows the current sum on the attached views' badges (on the main thread). */
	public void refresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
		}
	}

	/** Sets every counter to zero. */
	public static void resetAll() {
		for (AtomicInteger c : new AtomicInteger[] { newFriendCounter, msgCounter, letterCounter, tweetCounter,
				noticeCounter, zuoyCounter, ceyCounter, weikCounter, relativeCounter, chengjdCounter,
				classAlbumCounter, classfileCounter, appMsgCounter }) {
			c.set(0);
		}
	}

	/**
	 * Adds n to the counters of a message of that sysType and sys, as the chat service counts a
	 * new one: a new friend application also counts as a message, and any sys 0 is a message.
	 */
	public static void count(String sysType, int sys, int n) {
		if (SysType.NEW_APPLY.getSysTypeValue().equals(sysType)) {
			newFriendCounter.addAndGet(n);
		}
		AtomicInteger counter = counterOf(sysType, sys);
		if (counter != null) {
			counter.addAndGet(n);
		}
	}

	private static AtomicInteger counterOf(String sysType, int sys) {
		if (SysType.NEW_APPLY.getSysTypeValue().equals(sysType) && sys < 0) {
			return newFriendCounter;
		}
		if (CollectionUtils.isContain(Constants.pm, sysType) || sys == 0) {
			return msgCounter;
		} else if (CollectionUtils.isContain(Constants.letter, sysType)) {
			return letterCounter;
		} else if (CollectionUtils.isContain(Constants.feed, sysType)) {
			return tweetCounter;
		} else if (SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)) {
			return noticeCounter;
		} else if (CollectionUtils.isContain(Constants.homework, sysType)) {
			return zuoyCounter;
		} else if (CollectionUtils.isContain(Constants.exam, sysType)) {
			return ceyCounter;
		} else if (SysType.NEW_MICRO.getSysTypeValue().equals(sysType)) {
			return weikCounter;
		} else if (CollectionUtils.isContain(Constants.relatedMe, sysType)) {
			return relativeCounter;
		} else if (SysType.SCORE_PUBLISH.getSysTypeValue().equals(sysType)) {
			return chengjdCounter;
		} else if (SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)) {
			return classAlbumCounter;
		} else if (SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)) {
			return classfileCounter;
		} else if (SysType.APP_MSG.getSysTypeValue().equals(sysType)) {
			return appMsgCounter;
		}
		return null;
	}

	private synchronized int sum() {
		switch (part) {
		case 0:
			return msgCounter.get() + letterCounter.get() + tweetCounter.get() + noticeCounter.get()
					+ zuoyCounter.get() + ceyCounter.get() + appMsgCounter.get();
		case 1:
			return (hasMicroApp() ? weikCounter.get() : 0) + chengjdCounter.get();
		case 2:
			return newFriendCounter.get();
		default:
			return relativeCounter.get();
		}
	}

	private boolean hasMicroApp() {
		if (data == null) {
			return true;
		}
		for (Object item : data) {
			if (item instanceof ClassApp && MICRO_APP_ID.equals(((ClassApp) item).getId())) {
				return true;
			}
		}
		return false;
	}

	private int badgeId() {
		switch (part) {
		case 0:
			return R.id.tweet_new_msg_count;
		case 1:
			return R.id.app_new_msg_count;
		case 2:
			return R.id.new_friends_icon;
		default:
			return R.id.relatede_me_new_msg_count;
		}
	}

	private void show() {
		int count = sum();
		List<View> live = new ArrayList<View>();
		synchronized (this) {
			for (WeakReference<View> ref : views) {
				View v = ref.get();
				if (v != null) {
					live.add(v);
				}
			}
		}
		for (View root : live) {
			View badge = root.findViewById(badgeId());
			if (badge instanceof TextView) {
				((TextView) badge).setText(count > 99 ? "99+" : String.valueOf(count));
				badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			} else if (badge instanceof ImageView) {
				// the new-friends icon shows a dot while applications wait
				if (count > 0) {
					((ImageView) badge).setImageResource(R.drawable.dot_focused);
				} else {
					((ImageView) badge).setImageDrawable(null);
				}
			}
		}
	}
}
