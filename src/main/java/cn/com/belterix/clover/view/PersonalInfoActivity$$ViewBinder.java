/*
 * Binds the views of PersonalInfoActivity's layout to its fields and releases them again. bind
 * looks up each id in source through the ButterKnife finder and casts the view wherever the field
 * type is narrower than View. unbind sets every bound field back to null so the target stops
 * holding the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class PersonalInfoActivity$$ViewBinder<T extends PersonalInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent and names the field from the quoted
    // description, so a layout that drops an id breaks here at bind time.
    view = finder.findRequiredView(source, R.id.userAvatarIv, "field 'userAvatarIv'");
    target.userAvatarIv = finder.castView(view, R.id.userAvatarIv, "field 'userAvatarIv'");
    view = finder.findRequiredView(source, R.id.personalNameTv, "field 'personalNameTv'");
    target.personalNameTv = finder.castView(view, R.id.personalNameTv, "field 'personalNameTv'");
    view = finder.findRequiredView(source, R.id.chatRecordTv, "field 'chatRecordTv'");
    // Fields declared as plain View take the found view directly, with no cast.
    target.chatRecordTv = view;
    view = finder.findRequiredView(source, R.id.signatureTv, "field 'signatureTv'");
    target.signatureTv = finder.castView(view, R.id.signatureTv, "field 'signatureTv'");
    view = finder.findRequiredView(source, R.id.addFriendBtn, "field 'addFrBtn'");
    target.addFrBtn = finder.castView(view, R.id.addFriendBtn, "field 'addFrBtn'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.chatFilesTv, "field 'chatFilesTv'");
    target.chatFilesTv = finder.castView(view, R.id.chatFilesTv, "field 'chatFilesTv'");
    // The id ll feeds the field personalV and header_back feeds vBack, so id and field names
    // differ; keep each pair together when renaming either.
    view = finder.findRequiredView(source, R.id.ll, "field 'personalV'");
    target.personalV = view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'vBack'");
    target.vBack = view;
  }

  @Override public void unbind(T target) {
    target.userAvatarIv = null;
    target.personalNameTv = null;
    target.chatRecordTv = null;
    target.signatureTv = null;
    target.addFrBtn = null;
    target.titleTv = null;
    target.chatFilesTv = null;
    target.personalV = null;
    target.vBack = null;
  }
}
