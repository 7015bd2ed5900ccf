package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.MsgResult;

import com.ioc.view.BaseFragment;

/**
 * Shows the reply of a scanned activity sign-in: the server's message, or "signed in" when it
 * sent none. Back pops it.
 */
public class SignInFragment extends BaseFragment {

	private MsgResult msgResult;

	/** The sign-in reply to show; set before the fragment is added. */
	public void setMsgResult(MsgResult msgResult) {
		this.msgResult = msgResult;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_sign_in, container, false);
		((TextView) root.findViewById(R.id.header_title)).setText(R.string.sign_in_title);
		TextView message = (TextView) root.findViewById(R.id.sign_in_message);
		if (msgResult != null && !TextUtils.isEmpty(msgResult.getMsg())) {
			message.setText(msgResult.getMsg());
		} else {
			message.setText(R.string.sign_in_success);
		}
		root.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.getSupportFragmentManager().popBackStack();
				}
			}
		});
		return root;
	}
}
