package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.fragment.ContactsFragment;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;

/**
 * Picks where to forward a chat message ("ForwardContent", an XmppMsg): hosts a ContactsFragment
 * in forward mode, which opens the chat with the chosen contact or group and closes this screen.
 */
public class ForwardViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		XmppMsg content = (XmppMsg) getIntent().getSerializableExtra("ForwardContent");
		if (content == null) {
			finish();
			return;
		}
		if (savedInstanceState == null) {
			ContactsFragment fragment = new ContactsFragment();
			Bundle args = new Bundle();
			args.putSerializable("ForwardContent", content);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	/** BACK goes to the fragment shown (a contact list steps back, the first one closes this screen). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment instanceof BaseFragment) {
				return ((BaseFragment) fragment).onKeyDown(keyCode, event);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
