package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.belterix.clover.AppContext;

/**
 * The exam results reached from the applications tab: the score report of the latest exam of the
 * host's class. The target is the fragment that opened it.
 */
public class ExamResultsFragment extends ScoreResultFragment {

	private Fragment target;

	public void setTarget(Fragment target) {
		this.target = target;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classId = AppContext.getInstance().getHost().getClassId();
	}
}
