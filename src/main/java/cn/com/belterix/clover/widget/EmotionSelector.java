/*
 * Builds an emoji picker panel in code and attaches it to the host activity's view tree, hidden
 * until show() is called. onCreate must run first, because it creates the grid from
 * EmotionUtils.EMOTIONS_NORMAL, creates the delete key and places the panel. Until then show and
 * hide do nothing and isVisible reports false. Taps go to the registered EmotionActionListener,
 * and a picked icon is first turned into a spannable "[name]" token by buildEmotion.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.utils.EmotionUtils;

/**
 * 表情面板：8 个表情（EmotionUtils）与一个删除键。选中表情时回调 "[图片名]" 文字（带图片），
 * 与 ImageSpanUtils 的写法一致。面板放在页面的 widget_chat_input_emotions 容器里；
 * 页面没有该容器时浮在页面底部。
 */
public class EmotionSelector {

	/**
	 * Callbacks for the panel's owner; nothing in this class calls onBlankEmotionSelect.
	 */
	public interface EmotionActionListener {
		void onEmotionSelect(SpannableString emotion);

		void onEmotionDelete();

		void onBlankEmotionSelect();
	}

	private final Activity activity;
	private EmotionActionListener listener;
	/**
	 * Created in onCreate and null before it; the guards in show, hide and isVisible depend on
	 * that.
	 */
	private LinearLayout panel;

	public EmotionSelector(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		GridView grid = new GridView(activity);
		grid.setNumColumns(4);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return EmotionUtils.EMOTIONS_NORMAL.length;
			}

			@Override
			public Object getItem(int position) {
				return EmotionUtils.EMOTIONS_NORMAL[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled cell only when it is already an ImageView; otherwise it
				// creates a new one.
				ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
				iv.setImageResource(EmotionUtils.EMOTIONS_NORMAL[position]);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click that arrives before a listener is set is dropped.
				if (listener != null) {
					listener.onEmotionSelect(buildEmotion(EmotionUtils.EMOTIONS_NORMAL[position]));
				}
			}
		});
		TextView delete = new TextView(activity);
		delete.setText(R.string.sys_delete_now);
		delete.setGravity(Gravity.CENTER);
		// Converts 10dp to pixels; at density 2.0 this is 20px.
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		delete.setPadding(pad, pad, pad, pad);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onEmotionDelete();
			}
		});
		panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		panel.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starts hidden; the owner reveals it through show().
		panel.setVisibility(View.GONE);

		View holder = activity.findViewById(R.id.widget_chat_input_emotions);
		// instanceof also rejects null, so a page without the container falls through to the
		// floating placement.
		if (holder instanceof ViewGroup) {
			((ViewGroup) holder).addView(panel, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			// Assumes the activity's content root is a FrameLayout; Gravity.BOTTOM pins the panel
			// over the bottom edge of the page.
			FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
			content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	/**
	 * Builds the token text from the drawable's resource entry name and overlays the same icon, so
	 * the text stays "[name]" while it displays as an image.
	 */
	private SpannableString buildEmotion(int resId) {
		String token = "[" + activity.getResources().getResourceEntryName(resId) + "]";
		SpannableString ss = new SpannableString(token);
		Drawable d = activity.getResources().getDrawable(resId);
		// Icons are drawn 24dp square; at density 3.0 the bounds are 72 by 72 pixels.
		int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
		d.setBounds(0, 0, size, size);
		// The span covers the whole token and is exclusive at both ends, so text typed next to it
		// does not take on the image.
		ss.setSpan(new ImageSpan(d, token, ImageSpan.ALIGN_BOTTOM), 0, token.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public void setEmotionActionListener(EmotionActionListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (panel != null) panel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (panel != null) panel.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}
}
