package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.zxing.CreateQRImage;
import com.google.zxing.WriterException;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 群二维码: the group in "key_forum_dto" with its avatar, name and a QR code holding
 * {"id": group id, "type": "groupCode", "uid": the host}, the JSON that the scanners
 * (StudentsGroupActivity, Main) read as a GroupQRModel to join the group.
 */
public class GroupCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ForumDTO forumDTO = getIntent().getParcelableExtra("key_forum_dto");
		if (forumDTO == null) {
			finish();
			return;
		}
		setContentView(R.layout.view_group_code);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AppContext appContext = AppContext.getInstance();
		((TextView) findViewById(R.id.tv_group_name)).setText(forumDTO.getName());
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		appContext.getBitmapManager().displayForumAvatarImage(
				Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId())),
				(ImageView) findViewById(R.id.iv_group_avatar));
		Map<String, String> code = new LinkedHashMap<String, String>();
		code.put("id", String.valueOf(forumDTO.getId()));
		code.put("type", Constants.QR_GROUP_CODE);
		code.put("uid", appContext.getHost().getId());
		int size = (int) (240 * getResources().getDisplayMetrics().density);
		try {
			((ImageView) findViewById(R.id.iv_qr_code))
					.setImageBitmap(CreateQRImage.createQRBitmap(new Gson().toJson(code), size, size));
		} catch (WriterException e) {
			// The JSON is short, so it always fits in a QR code.
		}
	}
}
