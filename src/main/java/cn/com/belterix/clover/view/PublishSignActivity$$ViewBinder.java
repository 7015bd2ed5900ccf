/*
 * Connects PublishSignActivity's two annotated fields to the views of its inflated layout through
 * ButterKnife. bind finds each view by id, casts it to the field's type and assigns it, and unbind
 * clears both references.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class PublishSignActivity$$ViewBinder<T extends cn.com.belterix.clover.view.PublishSignActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the layout lacks this id, so the
    // layout must contain both views.
    view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    target.btnClearWords = finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
  }

  @Override public void unbind(T target) {
    target.btnClearWords = null;
    target.etWords = null;
  }
}
