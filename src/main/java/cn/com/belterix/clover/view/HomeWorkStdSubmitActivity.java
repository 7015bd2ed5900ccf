package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.fragment.HomeWorkStdSubmitFragment;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;

/**
 * A student's submitted homework: hosts {@link HomeWorkStdSubmitFragment}, with this screen's
 * extras as its arguments. After a correction the fragment puts the next one in place through
 * {@link #addFragment}; the screen then answers RESULT_OK so the caller reloads its list.
 */
public class HomeWorkStdSubmitActivity extends BaseActivity implements HomeWorkStdSubmitFragment.OnTitleChangedListener {

	/** Set by the fragment once a homework was corrected here. */
	public boolean corrected_just_now;

	private HeaderView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_std_submit_activity);
		headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_stu_content_title);
		if (savedInstanceState == null) {
			HomeWorkStdSubmitFragment fragment = new HomeWorkStdSubmitFragment();
			Bundle extras = getIntent().getExtras();
			fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
			addFragment(fragment);
		}
	}

	/** Shows the fragment in place of the current one. */
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onTitleChanged(String title) {
		headerView.setTitle(title);
	}

	@Override
	public void finish() {
		if (corrected_just_now) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
