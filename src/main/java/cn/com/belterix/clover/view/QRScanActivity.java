/*
 * Shows the text from the intent's "text" extra in a single TextView, under a header titled with
 * the QR code text string; it makes no requests and keeps no other state.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

public class QRScanActivity extends BaseActivity {

	private HeaderView mHeaderView;
	@Bind(R.id.tv) TextView tv;
	AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scan_activity);
		appContext = AppContext.getInstance();
		
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.qr_code_text);
		
		String text = getIntent().getStringExtra("text");
		tv.setText(text);
	}

}
