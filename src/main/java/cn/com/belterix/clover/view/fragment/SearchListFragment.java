package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;

import com.ioc.view.BaseFragment;

/**
 * 搜索列表: a search box over a dimmed list, pushed on the activity's fragment stack. The
 * subclass runs the query in {@link #onQuerySubmit} and fills {@link #getAdapter()}; a query
 * turns to the waiting page with {@link #showNext()}, and the results turn back to the list with
 * another showNext. Queries run on the keyboard's search key, or on every change with
 * {@code setSync(true)}. Cancel and BACK close it, and {@link #onDialogDismiss} follows.
 *
 * @param <T> the row type
 */
public abstract class SearchListFragment<T> extends BaseFragment {

	private View root;
	private EditText etKeyword;
	private ViewFlipper flipper;
	private ListView listView;
	private TextView emptyView;
	private OnItemClickListener itemClickListener;
	private boolean sync = false;
	private int backgroundColor;
	private boolean hasBackground;

	/** Runs the search for the text in the box. */
	public abstract void onQuerySubmit(String editable);

	/** The adapter that shows the results. */
	public abstract ArrayListAdapter<T> getAdapter();

	/** Called when the search closes. */
	public void onDialogDismiss() {
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_search_list, container, false);
		etKeyword = (EditText) root.findViewById(R.id.et_search_keyword);
		flipper = (ViewFlipper) root.findViewById(R.id.vf_search);
		listView = (ListView) root.findViewById(R.id.lv_search);
		emptyView = (TextView) root.findViewById(R.id.tv_search_empty);
		listView.setAdapter(getAdapter());
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
		if (hasBackground) {
			root.setBackgroundColor(backgroundColor);
		}
		root.findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					submit();
					return true;
				}
				return false;
			}
		});
		etKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (sync) {
					submit();
				}
			}
		});
		etKeyword.requestFocus();
		return root;
	}

	private void submit() {
		String text = etKeyword.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			onQuerySubmit(text);
		}
	}

	/** Turns between the result list and the waiting page. */
	public void showNext() {
		if (flipper != null) {
			flipper.showNext();
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}

	/** true: search on every change of the text; false: only on the search key. */
	public void setSync(boolean sync) {
		this.sync = sync;
	}

	/** Shows or hides the "no data" line over the list. */
	public void updateEmptyStatus(boolean empty) {
		if (emptyView != null) {
			emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	/** Replaces the dimmed background, once there are results to show. */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		hasBackground = true;
		if (root != null) {
			root.setBackgroundColor(color);
		}
	}

	/** Closes the search: back to the fragment below. */
	public void close() {
		if (getActivity() != null) {
			UIhelper.hideSoftInput(getActivity());
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onDialogDismiss();
	}
}
