/*
 * Lets the user choose whether they are the father or the mother of a child and submits that
 * choice. The relation field holds 1 for father and 2 for mother; onCreateView sets its starting
 * value and selection from the relations string, and checkListener keeps the two choices
 * exclusive. The confirm button runs boundRelation, which posts the number in the background and
 * parses a MsgResult. On success the chosen label goes back to the target fragment through
 * onActivityResult, and this fragment pops itself off the back stack.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;

public class BoundRelationFragment extends BaseFragment {

	@Bind(R.id.childName) TextView childNameText;
	@Bind(R.id.header_title) TextView title;
	@Bind(R.id.ok) Button btnPositive;
	@Bind(R.id.check_father) TextView fatherCheck;
	@Bind(R.id.check_mother) TextView motherCheck;
	
	/**
	 * childName and relations are only read in onCreateView; nothing in this class assigns them.
	 */
	String childName;

	String relations;

	/**
	 * 1 means father and 2 means mother; onSucess maps the number back to the matching label.
	 */
	int relation = 1;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bound_relation, null);

		title.setText(R.string.friends_mychild);

		// 设置返回键
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundRelation();
			}
		});
		// Only the exact string "爸爸" preselects father; any other value, including null,
		// preselects mother.
		if ("爸爸".equals(relations)) {
			relation = 1;
			fatherCheck.setSelected(true);
		} else {
			relation = 2;
			motherCheck.setSelected(true);
		}
		fatherCheck.setOnClickListener(checkListener);
		motherCheck.setOnClickListener(checkListener);

		if (childName != null) {
			childNameText.setText(childName);
		}
		return view;
	}

	private View.OnClickListener checkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicking the choice already selected does nothing; clicking the other one flips both
			// views, so exactly one stays selected.
			if (v.getId() == R.id.check_mother) {
				if (!motherCheck.isSelected()) {
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
			} else {
				if (!fatherCheck.isSelected()) {
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
			}
		}
	};
	
	private void boundRelation() {
		BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>(AppContext.getInstance()) {

			@Override
			protected MsgResult doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				String json;
				try {
					// relation is read when the background work runs, so it reflects the last
					// selection made before the task started.
					json = service.boundRelation(mContext, relation);
					if (json != null) {
						return new Gson().fromJson(json, MsgResult.class);
					}
				} catch (Exception e) {}	
				return null;
			}
		};

		mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSucess(MsgResult result) {
				if (result.isSuccess()) {

					String s;
					if (relation == 1) {
						s = "爸爸";
					}else {
						s = "妈妈";
					}
					// Only a fragment set as this one's target receives the result, and it gets
					// the label string under "relation", not the number.
					if (getTargetFragment() != null) {
						Intent data = new Intent();
						data.putExtra("relation", s);
						getTargetFragment().onActivityResult(getTargetRequestCode(),
								Activity.RESULT_OK, data);
					}
					FoxToast.showToast(getActivity(), R.string.bound_relation, 0);
					// The task can finish after the fragment is detached, so the pop is skipped
					// when there is no activity.
					if (getActivity() != null) {
						getActivity().getSupportFragmentManager().popBackStack();
					}

				} else {
					FoxToast.showWarning(getActivity(), result.getMsg(), 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), 0);
			}
		});
		mTask.execute();
	}
}
