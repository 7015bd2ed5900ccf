/*
 * Drives a title bar that is already inflated in an Activity's layout. onCreate finds its views by
 * id, wires the back buttons and, when a ViewType was given, sets which buttons show for that kind
 * of screen. Nearly every setter reads those looked-up views, so onCreate must run first.
 * setTitle(String) measures the title and adds RelativeLayout rules so a long title sits between
 * whichever side buttons are visible. One OnButtonClickListener serves both back buttons and the
 * two conversion tabs; for the back buttons its boolean result decides whether the activity
 * finishes.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

import com.widget.RotateImageView;

/**
 * header类
 */
public class HeaderView {
    int limit;
    private TextView tvTitle;

    private RotateImageView rivBack, rivPlus, rivPlain,rivSetting;
    private ImageView rivSift;
    private RelativeLayout rlHeadView;
    private Activity activity;
    private LinearLayout llTitleConversion;
    private TextView tvCVChat;
    private TextView tvCVContacts;
    private TextView tvBack;
    private TextView tvRight;

    private View tvClose;

    private RadioGroup homeRadios;
    /**homwork-study**/
    private RadioGroup studyRadioGroup;
    /**homework-study end**/
    private TextView conversionCounter;
    private ImageView ivMarkStar;
    /**
     * Null when the one-argument constructor is used; onCreate then skips the whole visibility
     * setup.
     */
    private ViewType viewType;
    private TextView optionTv;

    public RelativeLayout getRlHeadView() {
        return rlHeadView;
    }

    public TextView getTvBack() {
        return tvBack;
    }

    /**
     * @return the searchView
     */
    public ImageView getSearchView() {
        return searchView;
    }

    private View HomeContainer;
    private View homeConversion;
    public TextView getOptionTv(){
        return optionTv;
    }

    private ImageView searchView;

    public View getTvClose() {
        return tvClose;
    }

    private View noticeNewIc,tweetNewIc;
    public View getNoticeNewMark() {
        return noticeNewIc;
    }
    public View getTweetNewMark() {
        return tweetNewIc;
    }

    /**
     * Only stores the arguments; no view is looked up until onCreate runs.
     */
    public HeaderView(Activity activity,ViewType viewType) {
        super();
        this.activity = activity;
        this.viewType = viewType;
    }

    /**
     * With viewType left null, onCreate only finds views and wires the back clicks, so every
     * button keeps the visibility given in the layout XML.
     */
    public HeaderView(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Reuses the back text view as a plain label and forces it visible; tvBack is null until
     * onCreate has run.
     */
    public void setHomeTitle(int resid){
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setText(resid);
    }

    /**
     * saveInstanceState is not read. Each lookup goes through activity.findViewById, so the
     * activity's content view must already hold these ids; tvBack and rivBack are used right after
     * the lookups, so those two ids must exist.
     */
    public void onCreate(Bundle saveInstanceState){
        optionTv = (TextView)activity.findViewById(R.id.header_extra_option);
        searchView = (ImageView)activity.findViewById(R.id.widget_header_search);
        tvBack = (TextView) activity.findViewById(R.id.tv_back);
        tvClose = activity.findViewById(R.id.tv_close);
        rivBack = (RotateImageView) activity.findViewById(R.id.widget_header_back);
        tvTitle = (TextView) activity.findViewById(R.id.widget_header_title);
        rivPlus = (RotateImageView) activity.findViewById(R.id.widget_header_plus);
        rivSift = (ImageView) activity.findViewById(R.id.widget_header_sift);
        rivPlain = (RotateImageView) activity.findViewById(R.id.widget_header_plain);
        rivSetting = (RotateImageView) activity.findViewById(R.id.widget_header_setting);
        rlHeadView = (RelativeLayout)activity.findViewById(R.id.view_main_title);

        llTitleConversion = (LinearLayout) activity.findViewById(R.id.widget_header_conversion);
        tvCVChat = (TextView) activity.findViewById(R.id.widget_header_conversion_chat);
        tvCVContacts = (TextView) activity.findViewById(R.id.widget_header_conversion_contacts);
        tvRight = (TextView) activity.findViewById(R.id.widget_header_tweet_text_operate);
        ivMarkStar = (ImageView) activity.findViewById(R.id.widget_header_tweet_img_star);
        /**homework-study**/
        studyRadioGroup = (RadioGroup) activity.findViewById(R.id.widget_header_study_group);
        /**homework-study end**/
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no listener is set, the activity finishes. Otherwise the click is passed to
                // rivBack's handler, which asks the listener once with rivBack.
                if(onButtonClickListener == null){
                    if (activity != null) {
                        activity.finish();
                    }
                }else{
                    // callOnClick runs rivBack's handler below, so a listener that returns false
                    // still ends in activity.finish().
                    rivBack.callOnClick();
                }
            }
        });
        rivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener gets the first say: returning true consumes the click and the
                // activity stays open; returning false, or having no listener, finishes it.
                if(!(onButtonClickListener!=null && onButtonClickListener.onClick(rivBack))){
                    if (activity != null) {
                        activity.finish();
                    }
                }

            }
        });
        // Types that match no branch leave the layout defaults alone. Some branches only set one
        // view: MAIN hides the back icon and nothing else, and FROM_HOMEWORK/FROM_EXAM only reveal
        // the text back and the close view.
        if(viewType != null){
            if(viewType == ViewType.MAIN){
                rivBack.setVisibility(View.GONE);
            }else if(viewType == ViewType.CHAT || viewType == ViewType.SETTINGS_SON){//会话、子设置页面
                rivBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                rivPlus.setVisibility(View.GONE);
                rivPlain.setVisibility(View.GONE);
                llTitleConversion.setVisibility(View.GONE);
            }else if(viewType == ViewType.TWEET_COMMENT
                    || viewType == ViewType.CREATE_ACTIVITY
                    || viewType == ViewType.ACTIVITY_BRIEF_INTRODUCTION
                    || viewType == ViewType.ACTIVITY_ATTENDS_LIST
                    || viewType == ViewType.CHOOSE_UPLOAD_FILE
                    || viewType == ViewType.REQLY_LIST){
                rivBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                rivPlus.setVisibility(View.GONE);
                rivPlain.setVisibility(View.GONE);
                llTitleConversion.setVisibility(View.GONE);
            }else if(viewType == ViewType.TWEET_PUB_NOTIFACATION
                    || viewType == ViewType.TWEET_PUB_NOTE
                    || viewType == ViewType.TWEET_PUB_HOMEWORK){
                rivBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                rivPlus.setVisibility(View.GONE);
                // Only the publish types show rivPlain; the other branches hide it.
                rivPlain.setVisibility(View.VISIBLE);
                llTitleConversion.setVisibility(View.GONE);
            }else if(viewType == ViewType.TWEET_AT_ME
                    || viewType == ViewType.TWEET_COMMENT_AT_ME
                    || viewType == ViewType.TWEET_HOMEWORK
                    || viewType == ViewType.TWEET_NOTIFIFATION
                    || viewType == ViewType.TWEET_WEIKE
                    || viewType == ViewType.TWEET_PRAISE_ME){//消息子界面的相关页面
                rivBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                rivPlus.setVisibility(View.GONE);
                rivPlain.setVisibility(View.GONE);
                llTitleConversion.setVisibility(View.GONE);
            }else if(viewType == ViewType.GROUP){
                // GROUP is the one branch that hides the back icon while showing the title.
                rivBack.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                rivPlus.setVisibility(View.GONE);
                rivPlain.setVisibility(View.GONE);
                llTitleConversion.setVisibility(View.GONE);
            }else if(viewType == ViewType.CONVERSATION || viewType == ViewType.TWEET_PUBLIC_WEIKE){//会话列表时用到
                // No visibility changes here; the tabs only forward clicks through l, which
                // ignores the listener's result.
                tvCVChat.setOnClickListener(l);
                tvCVContacts.setOnClickListener(l);
            }else if(viewType == ViewType.CLASS_ALBUM
                    || viewType == ViewType.ACTIVITY_LIST
                    || viewType == ViewType.ACTIVITY_OPUS_LIST
                    || viewType == ViewType.COMMENT_LIST
                    ){
                rivBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                // These list screens are the only ones that show rivPlus.
                rivPlus.setVisibility(View.VISIBLE);
                rivPlain.setVisibility(View.GONE);
                llTitleConversion.setVisibility(View.GONE);
            }else if(viewType == ViewType.CONTACTS){
                rivBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                rivPlus.setVisibility(View.GONE);
                rivPlain.setVisibility(View.GONE);
                llTitleConversion.setVisibility(View.GONE);
            } else if (viewType == ViewType.STUDENT_GROUP) {
                rivBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                rivPlus.setVisibility(View.GONE);
                rivPlain.setVisibility(View.GONE);
                llTitleConversion.setVisibility(View.GONE);
            }else if (viewType ==ViewType.FROM_HOMEWORK || viewType == ViewType.FROM_EXAM){
                tvBack.setVisibility(View.VISIBLE);
                tvClose.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getHomeContainer(){
        return HomeContainer;
    }

    public RadioGroup getHomeRadios() {
        return homeRadios;
    }

    /**
     * @return the study radiogroup.
     */
    public RadioGroup getStudyRadioGroup() {
        return studyRadioGroup;
    }

    public View getHomeConversion() {
        return homeConversion;
    }

    public TextView getConversionCounter() {
        return conversionCounter;
    }

    public void setTitle(int titleResourceId){
        // An empty string resource makes setTitle(String) return without changing the title.
        setTitle(activity.getString(titleResourceId));
    }

    /**
     * Uses the type passed in, not the one given to the constructor. For CHAT the title is
     * anchored between the back text and the plus button; for SETTINGS_SON it is anchored between
     * the back text and the operate text. Any other type returns without setting even the text.
     * Visibility is left unchanged.
     */
    public void setTitle(String title , ViewType type){
        switch (type) {
            case MAIN:
                tvTitle.setText(title);
                break;
            case CHAT:
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                tvTitle.setText(title);
                params.addRule(RelativeLayout.RIGHT_OF ,R.id.tv_back);
                params.addRule(RelativeLayout.LEFT_OF,R.id.widget_header_plus);
                break;
            case SETTINGS_SON:
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                tvTitle.setText(title);
                param.addRule(RelativeLayout.RIGHT_OF ,R.id.tv_back);
                param.addRule(RelativeLayout.LEFT_OF ,R.id.widget_header_tweet_text_operate);
                break;

            default:
                break;
        }

    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {

        // A null or empty title leaves the previous text and layout rules in place; the null check
        // on tvTitle covers calls made before onCreate.
        if (TextUtils.isEmpty(title)) return;
        if(tvTitle == null) return;
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // Measured width of the text in pixels with the title's own paint, compared below against
        // the two dimension limits.
        int width = (int)Layout.getDesiredWidth(title, tvTitle.getPaint());
        int limit2 = activity.getResources().getDimensionPixelSize(R.dimen.max_title_width2);
        //小于最小宽度
        if (width < limit2){
            //清空其他的布局
            params.addRule(RelativeLayout.BELOW,0);
            // addRule with anchor 0 removes that rule, so a short title drops any anchors set by
            // an earlier call.
            params.addRule(RelativeLayout.RIGHT_OF ,0);
            params.addRule(RelativeLayout.LEFT_OF,0);
        } else {
            // Past this point rules are only added, never cleared, so anchors from an earlier
            // longer title stay in place.
            if (tvClose.getVisibility() == View.VISIBLE){
                params.addRule(RelativeLayout.RIGHT_OF,R.id.tv_close);
                params.addRule(RelativeLayout.BELOW);
            }
            int maxLimit = activity.getResources().getDimensionPixelSize(R.dimen.max_title_width1);
            int limitTemp;
            // The threshold depends on the close view. If it is GONE, the larger max_title_width1
            // applies; otherwise the smaller max_title_width2 applies. For example, with close
            // gone, a title wider than max_title_width2 but not wider than max_title_width1 gets
            // no new anchors.
            if (tvClose.getVisibility() == View.GONE){
                limitTemp = maxLimit;
            }else {
                limitTemp = limit2;
            }
            // 宽度大于分配的最大宽度，并且extra_option显示了，那么让他在extra_option按钮的左边显示
            if (width > limitTemp && (tvRight.getVisibility() == View.VISIBLE || optionTv.getVisibility() == View.VISIBLE)) {
                params.addRule(RelativeLayout.LEFT_OF,R.id.header_extra_ll);
                if (tvClose.getVisibility() == View.GONE){
                    if (tvBack.getVisibility() == View.VISIBLE){
                        params.addRule(RelativeLayout.RIGHT_OF ,R.id.tv_back);
                    }else {
                        params.addRule(RelativeLayout.RIGHT_OF ,R.id.widget_header_back);
                    }
                }
            } else if(width > limitTemp && tvClose.getVisibility() == View.VISIBLE){
                params.addRule(RelativeLayout.RIGHT_OF,R.id.tv_close);
            } else if (width > limitTemp) {
                if (tvBack.getVisibility() == View.VISIBLE){
                    params.addRule(RelativeLayout.RIGHT_OF ,R.id.tv_back);
                }else {
                    params.addRule(RelativeLayout.RIGHT_OF ,R.id.widget_header_back);
                }
                if (rivPlus.getVisibility() == View.VISIBLE) {
                    params.addRule(RelativeLayout.LEFT_OF,R.id.widget_header_plus);
                }
            }
        }

    }

    public void setConversionVisible() {
        // Only hides the title; the conversion tabs' own visibility is not touched here.
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * @return the rivPlus
     */
    public RotateImageView getRivPlus() {
        return rivPlus;
    }

    /**
     * @return the rivSift
     */
    public ImageView getRivSift() {
        return rivSift;
    }

    /**
     * 获取返回按钮
     * @return  rivBack
     */
    public RotateImageView getRivBack() {
        return rivBack;
    }

    /**
     * @return the rivPlain
     */
    public RotateImageView getRivPlain() {
        return rivPlain;
    }

    public TextView getOperateTextView() {
        return tvRight;
    }

    public LinearLayout getTitleConversion() {
        return llTitleConversion;
    }

    /**
     * Highlights the chat tab with the selected left background and green text, and resets the
     * contacts tab to the normal background and white text. selectConversionContacts is the mirror
     * image.
     */
    public void selectConversionChat(){
        tvCVChat.setBackgroundResource(R.drawable.ic_header_left_c);
        tvCVChat.setTextColor(this.activity.getResources().getColor(R.color.green));
        tvCVContacts.setBackgroundResource(R.drawable.ic_header_right_n);
        tvCVContacts.setTextColor(Color.WHITE);
    }

    public void selectConversionContacts(){
        tvCVChat.setBackgroundResource(R.drawable.ic_header_left_n);
        tvCVChat.setTextColor(Color.WHITE);
        tvCVContacts.setBackgroundResource(R.drawable.ic_header_right_c);
        tvCVContacts.setTextColor(this.activity.getResources().getColor(R.color.green));

    }


    /**
     * 左上角tab回话
     * @return TextView
     */
    public TextView getConversionLeftTextView(){
        return tvCVChat;
    }

    /**
     * 右上角tab通讯录
     * @return TextView
     */
    public TextView getConversionRightTextView(){
        return tvCVContacts;
    }

    public ImageView getHomeWorkStarButton() {
        return ivMarkStar;
    }

    /**
     * For the back buttons, returning true keeps the activity open; for the conversion tabs the
     * return value is ignored.
     */
    public static interface OnButtonClickListener{
        public boolean onClick(View view);
    }
    /**
     * Read when a click happens, not when the handlers are built, so it may be set before or after
     * onCreate.
     */
    private OnButtonClickListener onButtonClickListener;
    /**
     * Attached only to the conversion tabs, and only for CONVERSATION and TWEET_PUBLIC_WEIKE; with
     * no listener set, a tab click does nothing.
     */
    View.OnClickListener l = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(onButtonClickListener != null)
                onButtonClickListener.onClick(v);
        }
    };

    /**
     * Replaces any earlier listener; null restores the default of finishing the activity on a back
     * click.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Applies to the root of the header, so it covers every button inside it.
     */
    public void setHeaderBgColor(int color){
        rlHeadView.setBackgroundColor(color);
    }
    public void setHeaderBgResources(int resid){
        rlHeadView.setBackgroundResource(resid);
    }

    public void setVisibility(int visibility){
        rlHeadView.setVisibility(visibility);
    }

    public RotateImageView getRivSetting() {
        return rivSetting;
    }

    /**
     * 获取主页面的title
     * @return TextView
     */
    public TextView getTitleTv() {
        return tvTitle;
    }

    /**
     * Returns the same field as getHomeContainer.
     */
    public View getHomeHeader() {
        return HomeContainer;
    }

}
