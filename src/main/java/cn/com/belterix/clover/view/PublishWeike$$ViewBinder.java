/*
 * Connects PublishWeike's six annotated fields (preview image, description text, course row, add
 * icon, course label and preview icon) to the views of its inflated layout through ButterKnife.
 * bind handles the fields one after another, and unbind releases them all.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class PublishWeike$$ViewBinder<T extends cn.com.belterix.clover.view.PublishWeike> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, the view is looked up by id, which fails with the quoted field name if it is
   * missing, then cast to the field's type and assigned.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_preview, "field 'videoPreview'");
    target.videoPreview = finder.castView(view, R.id.video_preview, "field 'videoPreview'");
    view = finder.findRequiredView(source, R.id.view_weike_publish_words, "field 'etWords'");
    target.etWords = finder.castView(view, R.id.view_weike_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.view_weike_publish_to, "field 'selectCourse'");
    target.selectCourse = finder.castView(view, R.id.view_weike_publish_to, "field 'selectCourse'");
    view = finder.findRequiredView(source, R.id.add, "field 'addWeik'");
    target.addWeik = finder.castView(view, R.id.add, "field 'addWeik'");
    view = finder.findRequiredView(source, R.id.view_weike_publish_tag, "field 'textView'");
    target.textView = finder.castView(view, R.id.view_weike_publish_tag, "field 'textView'");
    view = finder.findRequiredView(source, R.id.prviewIcon, "field 'previewIcon'");
    target.previewIcon = finder.castView(view, R.id.prviewIcon, "field 'previewIcon'");
  }

  /**
   * Nulls every bound reference so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.videoPreview = null;
    target.etWords = null;
    target.selectCourse = null;
    target.addWeik = null;
    target.textView = null;
    target.previewIcon = null;
  }
}
