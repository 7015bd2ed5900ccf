package cn.com.belterix.clover.view;

/**
 * The public (校外) weike list, second page of TweetWeiKeFragmentActivity: the same list and sort
 * as {@link TweetWeiKeView}, over the weike other schools share.
 */
public class TweetPubWeiKeView extends TweetWeiKeView {

    @Override
    protected String getWeikeType() {
        return "public";
    }

    @Override
    protected boolean isMyWeike() {
        return false;
    }
}
