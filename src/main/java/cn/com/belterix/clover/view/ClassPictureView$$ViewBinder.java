/*
 * Copies the seven views that ClassPictureView works with from its inflated layout into that
 * activity's fields, and clears them again. bind looks up each id and casts it to the field's
 * type, and unbind nulls the same fields.
 */
package cn.com.belterix.clover.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ClassPictureView$$ViewBinder<T extends ClassPictureView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails if the id is missing. Its quoted field name goes into that error message.
   * castView is applied only to fields that need a specific widget type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The two row containers stay plain View, so they skip the cast step.
    view = finder.findRequiredView(source, R.id.picture_tweet_ln, "field 'tweetLinear'");
    target.tweetLinear = view;
    view = finder.findRequiredView(source, R.id.picture_album_tv, "field 'albumTextView'");
    target.albumTextView = finder.<TextView>castView(view, R.id.picture_album_tv, "field 'albumTextView'");
    view = finder.findRequiredView(source, R.id.widget_class_pic_viewpager, "field 'viewPager'");
    target.viewPager = finder.<ViewPager>castView(view, R.id.widget_class_pic_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.picture_album_im, "field 'albumImageView'");
    target.albumImageView = finder.<ImageView>castView(view, R.id.picture_album_im, "field 'albumImageView'");
    view = finder.findRequiredView(source, R.id.picture_tweet_tv, "field 'tweetTextView'");
    target.tweetTextView = finder.<TextView>castView(view, R.id.picture_tweet_tv, "field 'tweetTextView'");
    view = finder.findRequiredView(source, R.id.picture_tweet_im, "field 'tweetImageView'");
    target.tweetImageView = finder.<ImageView>castView(view, R.id.picture_tweet_im, "field 'tweetImageView'");
    view = finder.findRequiredView(source, R.id.picture_album_ln, "field 'albumLinear'");
    target.albumLinear = view;
  }

  /**
   * This clears exactly the seven fields that bind set, so the activity keeps no references to the
   * old views.
   */
  @Override public void unbind(T target) {
    target.tweetLinear = null;
    target.albumTextView = null;
    target.viewPager = null;
    target.albumImageView = null;
    target.tweetTextView = null;
    target.tweetImageView = null;
    target.albumLinear = null;
  }
}
