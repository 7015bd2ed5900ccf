/*
 * Shows a forum group screen titled with the name of the ForumDTO passed in its extras. A back
 * button closes the screen, and a header action opens GroupInfoActivity for the same forum.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

public class ChatGroupView extends BaseActivity {

	private HeaderView headerView;
	private RotateImageView headerBack;
	private ForumDTO forumDTO;
	private TextView tvRightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.char_group_layout);

		// Needs a "ForumDTO" extra. Its name becomes the title, and the same object is forwarded
		// to GroupInfoActivity under the key that screen reads.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			forumDTO = (ForumDTO) b.get("ForumDTO");
		}
		String name = forumDTO.getName();
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(name);

		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only closes this screen; nothing is returned to the caller.
				finish();
			}
		});

		// The header's operate text view is made visible and used as the group-info action.
		tvRightText = headerView.getOperateTextView();
		tvRightText.setVisibility(View.VISIBLE);

		tvRightText.setText(getResources().getString(
				R.string.view_title_group_info));
		tvRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatGroupView.this,
						GroupInfoActivity.class);
				Bundle b = new Bundle();
				// The extra is written with putParcelable, so this path depends on ForumDTO being
				// Parcelable.
				b.putParcelable("key_forum_dto", forumDTO);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}
}
