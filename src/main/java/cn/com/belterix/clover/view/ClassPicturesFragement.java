package cn.com.belterix.clover.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Second tab of the class album: the class's albums by name, from
 * services/lexin/class/{classId}/albums ({"success", "list": [{"id", "name"}]}).
 */
public class ClassPicturesFragement extends ClassTweenPictureFragement {

	@Override
	protected String path() {
		return "albums";
	}

	@Override
	protected View bindItem(String[] item, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setPadding(8, 32, 8, 32);
		text.setText(item[1]);
		return text;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// albums are shown by name only
	}
}
