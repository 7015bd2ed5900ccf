package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;

/**
 * Asks a parent for their relation to the child (father or mother, mother preselected) and sends
 * it to the server (1 father, 2 mother). When the server accepts, boundRelation gets the chosen
 * label ("爸爸"/"妈妈"); a refusal shows the server's message and keeps the dialog.
 */
public class BoundRelationDialog extends Dialog {

	private final Activity activity;
	private final TextView fatherCheck;
	private final TextView motherCheck;
	private int relation = 2;

	public BoundRelationDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bound_relation);
		fatherCheck = (TextView) findViewById(R.id.check_father);
		motherCheck = (TextView) findViewById(R.id.check_mother);
		View.OnClickListener checkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(v.getId() == R.id.check_father ? 1 : 2);
			}
		};
		fatherCheck.setOnClickListener(checkListener);
		motherCheck.setOnClickListener(checkListener);
		select(relation);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void select(int which) {
		relation = which;
		fatherCheck.setSelected(which == 1);
		motherCheck.setSelected(which == 2);
		int on = activity.getResources().getColor(R.color.green);
		int off = activity.getResources().getColor(R.color.main_text);
		fatherCheck.setTextColor(which == 1 ? on : off);
		motherCheck.setTextColor(which == 2 ? on : off);
	}

	private void send() {
		final int chosen = relation;
		BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>(activity.getApplicationContext()) {
			@Override
			protected MsgResult doInBackground(Void... params) {
				try {
					String json = new RoleApiImpl().boundRelation(mContext, chosen);
					if (json != null) {
						return new Gson().fromJson(json, MsgResult.class);
					}
				} catch (Exception e) {
					// reported as no result
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSucess(MsgResult result) {
				if (result.isSuccess()) {
					boundRelation(activity.getString(chosen == 1 ? R.string.relation_father : R.string.relation_mother));
				} else {
					FoxToast.showWarning(activity, result.getMsg(), 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(activity, exception.getMessage(), 0);
			}
		});
		task.execute();
	}

	/** The server took the relation (its label): tells the user and closes the dialog. */
	protected void boundRelation(String relation) {
		FoxToast.showToast(activity, R.string.bound_relation, 0);
		dismiss();
	}
}
