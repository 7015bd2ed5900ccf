/*
 * Connects a TweetPubView instance to the views in its layout by resource id, in the ButterKnife
 * view-binder style. bind looks up each id in the given source through the Finder, casts it where
 * the target field needs a narrower type, and stores it straight into the matching field of the
 * target; unbind later writes null into the same fields. The binder itself holds no state, so one
 * instance can serve many targets. bind must run before the target touches any of these fields,
 * and unbind only after it stops using them.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The type parameter is bounded by TweetPubView, so subclasses can reuse this binder. Fields are
 * written directly on the target, so they must be visible from this package rather than private.
 */
public class TweetPubView$$ViewBinder<T extends TweetPubView> implements ButterKnife.ViewBinder<T> {

    /**
     * Each id is resolved on its own, with no lookup depending on another, so entries can be
     * reordered or added freely. If any lookup or cast throws, the method stops there: fields
     * assigned above that point stay set and those below stay as they were.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // A single scratch reference is reused for every lookup; each step overwrites it and
        // nothing reads it after its own assignment pair.
        View view;
        // findRequiredView fails rather than returning null when the id is absent from the source.
        // The quoted field text is what appears in that failure message, so keep it matching the
        // field name when renaming.
        view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
        // castView converts the found view to the field's declared type. A layout element of the
        // wrong class makes it throw with the same description, instead of a bare
        // ClassCastException.
        target.ivRecorderBmp = finder.castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");

        view = finder.findRequiredView(source, R.id.view_tweet_publish_pictures, "field 'gvPictures'");
        target.gvPictures = finder.castView(view, R.id.view_tweet_publish_pictures, "field 'gvPictures'");

        view = finder.findRequiredView(source, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
        target.scrollContent = finder.castView(view, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");

        view = finder.findRequiredView(source, R.id.view_tweet_publish_admin_input, "field 'adminEditText'");
        target.adminEditText = finder.castView(view, R.id.view_tweet_publish_admin_input, "field 'adminEditText'");

        view = finder.findRequiredView(source, R.id.view_note_publish_record_button_box, "field 'vRecordWidgets'");
        // This is stored without castView, which only compiles because the field accepts a plain
        // View. The same holds for vAddRecord, vLoading, receiverView, rivReceiverAdd and
        // timerLayout.
        target.vRecordWidgets = view;
        view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'vAddRecord'");
        target.vAddRecord = view;
        view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");
        target.rivVoiceDelete = finder.castView(view, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");

        view = finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
        target.endRecording = finder.castView(view, R.id.confim_to_end_recording, "field 'endRecording'");
        view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
        target.tvVoiceTag = finder.castView(view, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");

        view = finder.findRequiredView(source, R.id.view_tweet_publish_subject, "field 'llSubject'");
        target.llSubject = finder.castView(view, R.id.view_tweet_publish_subject, "field 'llSubject'");

        view = finder.findRequiredView(source, R.id.timer_text, "field 'timerText'");
        target.timerText = finder.castView(view, R.id.timer_text, "field 'timerText'");

        view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
        target.vLoading = view;
        view = finder.findRequiredView(source, R.id.view_tweet_publish_subject_input, "field 'etSubject'");
        target.etSubject = finder.castView(view, R.id.view_tweet_publish_subject_input, "field 'etSubject'");
        view = finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
        target.ivVoiceArrow = finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_course_add, "field 'rivCourseAdd'");
        target.rivCourseAdd = finder.castView(view, R.id.view_tweet_publish_course_add, "field 'rivCourseAdd'");
        view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnWords'");
        target.btnWords = finder.castView(view, R.id.view_note_publish_words_left, "field 'btnWords'");
        view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
        target.vVoice = finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_classroom_add, "field 'rivClassroomAdd'");
        target.rivClassroomAdd = finder.castView(view, R.id.view_tweet_publish_classroom_add, "field 'rivClassroomAdd'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_subject_add, "field 'rivSubjectAdd'");
        target.rivSubjectAdd = finder.castView(view, R.id.view_tweet_publish_subject_add, "field 'rivSubjectAdd'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_title, "field 'llTitle'");
        target.llTitle = finder.castView(view, R.id.view_tweet_publish_title, "field 'llTitle'");
        // receiverView and llReceiver come from two distinct ids, so both elements must exist in
        // the layout for bind to succeed.
        view = finder.findRequiredView(source, R.id.receiver_ll, "field 'receiverView'");
        target.receiverView = view;
        view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
        target.tvVoiceLength = finder.castView(view, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_content_input, "field 'etContent'");
        target.etContent = finder.castView(view, R.id.view_tweet_publish_content_input, "field 'etContent'");
        view = finder.findRequiredView(source, R.id.view_settings_timer, "field 'timerSetting'");
        target.timerSetting = finder.castView(view, R.id.view_settings_timer, "field 'timerSetting'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_receiver_input, "field 'actvReceiver'");
        target.actvReceiver = finder.castView(view, R.id.view_tweet_publish_receiver_input, "field 'actvReceiver'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_receiver, "field 'llReceiver'");
        target.llReceiver = finder.castView(view, R.id.view_tweet_publish_receiver, "field 'llReceiver'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_icon, "field 'ivVoiceIcon'");
        target.ivVoiceIcon = finder.castView(view, R.id.view_tweet_publish_voice_icon, "field 'ivVoiceIcon'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_admin, "field 'adminLayout'");
        target.adminLayout = finder.castView(view, R.id.view_tweet_publish_admin, "field 'adminLayout'");
        view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
        target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_course, "field 'llCourse'");
        target.llCourse = finder.castView(view, R.id.view_tweet_publish_course, "field 'llCourse'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_classroom, "field 'llClassroom'");
        target.llClassroom = finder.castView(view, R.id.view_tweet_publish_classroom, "field 'llClassroom'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_classroom_input, "field 'etClassroom'");
        target.etClassroom = finder.castView(view, R.id.view_tweet_publish_classroom_input, "field 'etClassroom'");

        view = finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
        target.removeRecording = finder.castView(view, R.id.remove_recording, "field 'removeRecording'");

        view = finder.findRequiredView(source, R.id.recorder_box, "field 'llRecorderBox'");
        target.llRecorderBox = finder.castView(view, R.id.recorder_box, "field 'llRecorderBox'");

        view = finder.findRequiredView(source, R.id.view_tweet_publish_receiver_add, "field 'rivReceiverAdd'");
        target.rivReceiverAdd = view;

        view = finder.findRequiredView(source, R.id.view_tweet_publish_content, "field 'llContent'");
        target.llContent = finder.castView(view, R.id.view_tweet_publish_content, "field 'llContent'");
        // Every lookup in this method is required and none is optional. A layout used with this
        // target that lacks any one of these ids makes bind fail, not just leave that field null.
        view = finder.findRequiredView(source,R.id.tv_choose_count,"field 'tvReceiverCount'");
        target.tvReceiverCount = finder.castView(view, R.id.tv_choose_count, "field 'tvReceiverCount'");
        view = finder.findRequiredView(source,R.id.view_tweet_publish_title_input,"field 'etTitle'");
        target.etTitle = finder.castView(view, R.id.view_tweet_publish_title_input, "field 'etTitle'");
        view = finder.findRequiredView(source,R.id.send_timer,"field 'timerLayout'");
        target.timerLayout = view;
        view = finder.findRequiredView(source, R.id.tv_publish_admin, "field 'tvPublishAdmin'");
        target.tvPublishAdmin = finder.castView(view, R.id.tv_publish_admin, "field 'tvPublishAdmin'");
        view = finder.findRequiredView(source,R.id.cb_checked,"field 'cbChecked'");
        target.cbChecked = finder.castView(view, R.id.cb_checked, "field 'cbChecked'");
        view = finder.findRequiredView(source, R.id.view_tweet_publish_course_input, "field 'etCourse'");
        target.etCourse = finder.castView(view, R.id.view_tweet_publish_course_input, "field 'etCourse'");
        view = finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
        target.rivPressToTalk = finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
        // This is the last lookup. Adding a field means a new find-and-assign pair here and a
        // matching null in unbind; otherwise the new view stays referenced after unbinding.
        view = finder.findRequiredView(source, R.id.view_tweet_publish_voice, "field 'rlVoice'");
        target.rlVoice = finder.castView(view, R.id.view_tweet_publish_voice, "field 'rlVoice'");
    }

    /**
     * Sets every field that bind assigned back to null, in the same order, so the target no longer
     * holds references to the layout's views. This binder attaches no listeners, so clearing the
     * fields is all the teardown it does.
     */
    @Override
    public void unbind(T target) {
        // After this runs, any target code that reads these fields sees null, so it must not use
        // them until bind is called again.
        target.ivRecorderBmp = null;
        target.gvPictures = null;
        target.scrollContent = null;
        target.adminEditText=null;
        target.vRecordWidgets = null;
        target.vAddRecord = null;
        target.rivVoiceDelete = null;
        target.endRecording = null;
        target.tvVoiceTag = null;
        target.llSubject = null;
        target.timerText = null;
        target.vLoading = null;
        target.etSubject = null;
        target.ivVoiceArrow = null;
        target.rivCourseAdd = null;
        target.btnWords = null;
        target.vVoice = null;
        target.rivClassroomAdd = null;
        target.rivSubjectAdd = null;
        target.llTitle = null;
        target.receiverView = null;
        target.tvVoiceLength = null;
        target.etContent = null;
        target.timerSetting = null;
        target.actvReceiver = null;
        target.llReceiver = null;
        target.ivVoiceIcon = null;
        target.adminLayout = null;
        target.ivLoading = null;
        target.llCourse = null;
        target.llClassroom = null;
        target.etClassroom = null;
        target.removeRecording = null;
        target.llRecorderBox = null;
        target.rivReceiverAdd = null;
        target.llContent = null;
        target.tvReceiverCount = null;
        target.etTitle = null;
        target.timerLayout = null;
        target.tvPublishAdmin = null;
        target.cbChecked = null;
        target.etCourse = null;
        // The forty-four fields cleared here match the forty-four assigned in bind one for one.
        target.rivPressToTalk=null;
        target.rlVoice=null;
    }

}
