/*
 * Copies the views of a PreviewActivity's layout into its fields and later clears them. bind looks
 * up each id in the given source with findRequiredView, then casts the view to the field's widget
 * type. The quoted field name goes into the error ButterKnife raises when an id is absent or the
 * view has the wrong type. unbind sets the same eight fields back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The type parameter accepts PreviewActivity or a subclass, so the fields written below must stay
 * visible to this package, which rules out private.
 */
public class PreviewActivity$$ViewBinder<T extends PreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_button_positive, "field 'changeButton'");
    target.changeButton = (Button) finder.castView(view, R.id.dialog_button_positive, "field 'changeButton'");
    view = finder.findRequiredView(source, R.id.pic_content_tv, "field 'conTextView'");
    target.conTextView = (TextView) finder.castView(view, R.id.pic_content_tv, "field 'conTextView'");
    view = finder.findRequiredView(source, R.id.sign_tv, "field 'signTextView'");
    target.signTextView = (TextView) finder.castView(view, R.id.sign_tv, "field 'signTextView'");
    view = finder.findRequiredView(source, R.id.background_img, "field 'backImageView'");
    target.backImageView = (ImageView) finder.castView(view, R.id.background_img, "field 'backImageView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.dialog_button_negative, "field 'cancleButton'");
    target.cancleButton = (Button) finder.castView(view, R.id.dialog_button_negative, "field 'cancleButton'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'avar'");
    target.avar = (ImageView) finder.castView(view, R.id.user_avatar, "field 'avar'");
    view = finder.findRequiredView(source, R.id.pic_name_tv, "field 'picNameTextView'");
    target.picNameTextView = (TextView) finder.castView(view, R.id.pic_name_tv, "field 'picNameTextView'");
  }

  /**
   * Dropping the references lets the views be collected once the activity is done with them. After
   * this call, every one of these fields reads as null.
   */
  @Override public void unbind(T target) {
    target.changeButton = null;
    target.conTextView = null;
    target.signTextView = null;
    target.backImageView = null;
    target.userName = null;
    target.cancleButton = null;
    target.avar = null;
    target.picNameTextView = null;
  }
}
