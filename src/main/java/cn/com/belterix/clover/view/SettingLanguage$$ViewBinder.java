/*
 * Binds SettingLanguage's nine view fields for its three language rows: default, English and
 * Chinese. Each row has a container view, a label and a radio image, and unbind sets all nine to
 * null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class SettingLanguage$$ViewBinder<T extends SettingLanguage> implements ButterKnife.ViewBinder<T> {
	/**
	 * Every lookup is required, so a missing id fails the bind. Labels are cast to TextView and
	 * radio images to ImageView, while the row containers stay plain Views because they are only
	 * used as click targets.
	 */
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.view_settings_languge_en_tv, "field 'tvEn'");
		target.tvEn = (TextView) finder.castView(view, R.id.view_settings_languge_en_tv, "field 'tvEn'");
		view = finder.findRequiredView(source, R.id.view_settings_languge_en_im, "field 'imEn'");
		target.imEn = (ImageView) finder.castView(view, R.id.view_settings_languge_en_im, "field 'imEn'");
		view = finder.findRequiredView(source, R.id.view_settings_languge_ch_ln, "field 'lnCh'");
		target.lnCh = view;
		view = finder.findRequiredView(source, R.id.view_settings_languge_default_ln, "field 'lnDefault'");
		target.lnDefault = view;
		view = finder.findRequiredView(source, R.id.view_settings_languge_ch_im, "field 'imCh'");
		target.imCh = (ImageView) finder.castView(view, R.id.view_settings_languge_ch_im, "field 'imCh'");
		view = finder.findRequiredView(source, R.id.view_settings_languge_ch_tv, "field 'tvCh'");
		target.tvCh = (TextView) finder.castView(view, R.id.view_settings_languge_ch_tv, "field 'tvCh'");
		view = finder.findRequiredView(source, R.id.view_settings_languge_default_im, "field 'imDefault'");
		target.imDefault = (ImageView) finder.castView(view, R.id.view_settings_languge_default_im, "field 'imDefault'");
		view = finder.findRequiredView(source, R.id.view_settings_languge_default_tv, "field 'tvDefault'");
		target.tvDefault = (TextView) finder.castView(view, R.id.view_settings_languge_default_tv, "field 'tvDefault'");
		view = finder.findRequiredView(source, R.id.view_settings_languge_en_ln, "field 'lnEn'");
		target.lnEn = view;
	}

	/**
	 * Clears every field set in bind, so the activity keeps no references to the views after it is
	 * unbound.
	 */
	public void unbind(T target) {
		target.tvEn = null;
		target.imEn = null;
		target.lnCh = null;
		target.lnDefault = null;
		target.imCh = null;
		target.tvCh = null;
		target.imDefault = null;
		target.tvDefault = null;
		target.lnEn = null;
	}
}
