package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.content.Intent;

import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.TweetPubView;
import cn.com.belterix.clover.widget.ViewType;

/**
 * Opens the chat and publish screens with the extras they read.
 */
public class UIUtils {

	/** Opens the group chat of the forum; id is the chat partner id of the group. */
	public static void toChatView(Activity activity, String id, ForumDTO forum) {
		Intent intent = new Intent(activity, FleafChatView.class);
		intent.putExtra("key_contact_id", id);
		intent.putExtra("key_contact_name", forum.getName());
		intent.putExtra("key_forum_dto", forum);
		activity.startActivity(intent);
	}

	/** Opens the publish form of the given kind; isSchool picks a school-wide notice. */
	public static void toTweetPubView(Activity activity, ViewType viewType, boolean isSchool) {
		Intent intent = new Intent(activity, TweetPubView.class);
		intent.putExtra("key_view_type", viewType.toString());
		intent.putExtra("key_is_school", isSchool);
		activity.startActivity(intent);
	}
}
