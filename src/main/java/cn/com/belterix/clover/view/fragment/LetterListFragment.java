/*
 * Shows the host's letters page by page on top of ListFragment. onRefresh and onLoadMore set page
 * and call loadLetters. Its background task fetches one page of JSON, converts each
 * LetterList.Letter into an XmppMsg and hands the list to ListFragment's TaskListenerAdapter,
 * which fills datas for LetterAdapter. Row taps and avatars both use the friend id trimmed by the
 * same ServiceBuilder. When needUpdateStatus is set, building the view also resets and refreshes
 * an XmppMsgController for SysType.LETTER.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.LettersApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.tools.ImageSpanUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;

/**
 * 私信列表: the host's letters, newest first, page by page (LettersApiImpl). A row shows the
 * sender, the time and the text, and opens the sender's profile. With setNeedUpdateStatus(true)
 * opening the list clears the unread-letters badge.
 */
public class LetterListFragment extends ListFragment<ArrayList<XmppMsg>, XmppMsg> {

	private final LettersApiImpl api = new LettersApiImpl();
	private final ServiceBuilder sb = new ServiceBuilder();
	private LetterAdapter mAdapter;
	private BaseTask<Void, ArrayList<XmppMsg>> mTask;
	/**
	 * Read only in onCreateView, so it must be set before the view is built to have any effect.
	 */
	private boolean needUpdateStatus;

	/** Whether opening the list marks the letters read (clears their badge). */
	public void setNeedUpdateStatus(boolean needUpdateStatus) {
		this.needUpdateStatus = needUpdateStatus;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super inflates the layout, sets up the list, its footer and adapter, and starts the
		// first refresh, so mListView is usable from here on.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		root.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getFragmentManager().popBackStack();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the list's own adapter; any position whose item is not an
				// XmppMsg, such as the footer ListFragment adds, is ignored.
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof XmppMsg && getActivity() != null) {
					XmppMsg msg = (XmppMsg) item;
					UIhelper.toSinature(getActivity(), sb.trimFriendId(msg.getFriendid()), null, msg.getUserName());
				}
			}
		});
		if (needUpdateStatus) {
			// Runs once each time the view is built, not on every refresh.
			XmppMsgController controller = XmppMsgController.Factory.create(0);
			controller.resert(SysType.LETTER);
			controller.refresh();
		}
		return root;
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadLetters(273);
	}

	@Override
	public void onLoadMore() {
		page++;
		loadLetters(272);
	}

	private void loadLetters(int type) {
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		// The page is copied before the task starts, so a later onRefresh or onLoadMore changing
		// page cannot alter the page this task asks for.
		final int p = page;
		mTask = new BaseTask<Void, ArrayList<XmppMsg>>() {
			@Override
			protected ArrayList<XmppMsg> doInBackground(Void... params) {
				ArrayList<XmppMsg> msgs = new ArrayList<XmppMsg>();
				try {
					String json = api.loadLetters(p, pageLimit, -1);
					// A non-JSON reply, or one without a list, yields an empty page.
					// TaskListenerAdapter treats an empty page as the last one, and after a
					// refresh it shows "no data".
					if (StringUtils.isJson(json)) {
						LetterList list = new Gson().fromJson(json, LetterList.class);
						if (list != null && list.getList() != null) {
							for (LetterList.Letter letter : list.getList()) {
								msgs.add(letter.convert());
							}
						}
					}
				} catch (Exception e) {
					// Errors are reported through publishProgress with the generic network-error
					// text rather than the exception's own message.
					publishProgress(new AlbumConnectException(app.getString(R.string.ex_network_error), e));
				}
				return msgs;
			}
		};
		mTask.setTaskListener(new TaskListenerAdapter(type));
		mTask.execute();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_letter_list;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new LetterAdapter();
		}
		return mAdapter;
	}

	private class LetterAdapter extends BaseAdapter {

		private final ImageSpanUtils spans = new ImageSpanUtils();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public XmppMsg getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interaction, parent, false);
			}
			XmppMsg msg = getItem(position);
			((TextView) convertView.findViewById(R.id.item_conversation_title)).setText(msg.getUserName());
			((TextView) convertView.findViewById(R.id.item_conversation_date))
					.setText(msg.getTranstime() == null ? "" : DateUtils.getDateToStr(msg.getTranstime().getTime()));
			// One ImageSpanUtils is shared by all rows and writes the message text into the
			// content view.
			spans.setImgTextView((TextView) convertView.findViewById(R.id.item_conversation_content), msg.getMessage());
			// The avatar URL is built from the base URL and the same trimmed friend id that a tap
			// opens.
			app.getBitmapManager().displayRoundImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(), sb.trimFriendId(msg.getFriendid())),
					(ImageView) convertView.findViewById(R.id.item_conversation_photo), -1);
			return convertView;
		}
	}
}
