/*
 * Hosts two fragment pages in a ViewPager beneath a header that has two switch buttons and a sort
 * action. The header buttons and page swipes both update weikeSiftFlag and the header selection,
 * so the sort action is forwarded to the fragment of the page being shown. Each fragment can show
 * or hide the header layout through a listener set in onCreate. onAttachFragment captures
 * fragments that the fragment manager restores, so onCreate reuses them instead of creating second
 * copies.
 */
package cn.com.belterix.clover.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.utils.DisplayHeaderViewListener;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class TweetWeiKeFragmentActivity extends BaseActivity {


    /**
     * Values of weikeSiftFlag, which match pager positions 0 and 1.
     */
    private static final int WEIKE_SIFT = 0;
    private static final int WEIKE_SIFT_PUB = 1;

    /**
     * The order of this list defines the pager positions: onCreate puts tweetWeiKeFragment at 0
     * and tweetPubWeiKeFragment at 1.
     */
    private List<Fragment> listfrag = new ArrayList<>();
    private int weikeSiftFlag = WEIKE_SIFT;
    private HeaderView headerView;
    @Bind(value= R.id.widget_header_back)
    RotateImageView ritBack;
    private TextView tvOperate;
    @Bind(value= R.id.widget_header_title)
    TextView tvTitle;
    @Bind(value= R.id.pager)
    ViewPager mPager;

    private SectionsPagerAdapter mAdapter;

    private TweetWeiKeView tweetWeiKeFragment;
    private TweetPubWeiKeView tweetPubWeiKeFragment;

    private Resources res;
    private View headerViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weik);

        // res must be set before initHeaderView, which reads the button and sort labels from it.
        // Swapping these two lines would throw a NullPointerException.
        res=getResources();

        initHeaderView(savedInstanceState);

        // This layout is looked up before either listener below is attached, because both
        // listeners toggle its visibility.
        headerViewLayout = findViewById(R.id.weik_header);

        // After a restore the pager's fragments are already attached and picked up in
        // onAttachFragment, so new instances are made only when none exist.
        if (tweetWeiKeFragment == null)
            tweetWeiKeFragment = new TweetWeiKeView();
        // true shows the header layout. false sets it to GONE, so the page also takes the space
        // the header used.
        tweetWeiKeFragment.setDisplayHeaderViewListener(new DisplayHeaderViewListener() {
            @Override
            public void display(boolean isDisplay) {
                if (isDisplay) {
                    headerViewLayout.setVisibility(View.VISIBLE);
                } else {
                    headerViewLayout.setVisibility(View.GONE);
                }
            }
        });
        if (tweetPubWeiKeFragment == null)
            tweetPubWeiKeFragment = new TweetPubWeiKeView();
        tweetPubWeiKeFragment.setDisplayHeaderViewListener(new DisplayHeaderViewListener() {
            @Override
            public void display(boolean isDisplay) {
                if (isDisplay) {
                    headerViewLayout.setVisibility(View.VISIBLE);
                } else {
                    headerViewLayout.setVisibility(View.GONE);
                }
            }
        });


        listfrag.add(tweetWeiKeFragment);
        listfrag.add(tweetPubWeiKeFragment);


        // The adapter reads listfrag, so both fragments must be added before the adapter is set on
        // the pager.
        mAdapter=new SectionsPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initHeaderView(Bundle savedInstanceState) {

        // The header starts with both conversion buttons visible; their labels and the sort label
        // are filled in from res.
        headerView=new HeaderView(this, ViewType.TWEET_PUBLIC_WEIKE);
        headerView.onCreate(savedInstanceState);
        headerView.getTitleConversion().setVisibility(View.VISIBLE);
        headerView.setConversionVisible();

        headerView.getConversionLeftTextView().setText(res.getString(R.string.tv_in_weike_sift));
        headerView.getConversionRightTextView().setText(res.getString(R.string.tv_out_weike_sift));

        // Each conversion button sets the flag and the header selection itself and then moves the
        // pager. The flag therefore does not depend on the pager reporting a page change.
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View v) {
                switch (v.getId()) {
                    case R.id.widget_header_conversion_chat : {
                        weikeSiftFlag=WEIKE_SIFT;
                        headerView.selectConversionChat();
                        mPager.setCurrentItem(0);
                        break;
                    }
                    case R.id.widget_header_conversion_contacts : {
                        weikeSiftFlag = WEIKE_SIFT_PUB;
                        headerView.selectConversionContacts();
                        mPager.setCurrentItem(1);
                        break;
                    }
                }
                return false;
            }
        });

        ritBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TweetWeiKeFragmentActivity.this.finish();
            }
        });

        tvOperate=headerView.getOperateTextView();
        tvOperate.setVisibility(View.VISIBLE);
        tvOperate.setText(res.getString(R.string.tv_sort));
        // Sort is sent to the fragment of the current page. With the flag at WEIKE_SIFT it opens
        // the first fragment's activity; with any other value it opens the second's.
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(weikeSiftFlag==WEIKE_SIFT)
                    gotoWeikeSift();
                else
                    gotoPubWeikeSift();
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof TweetPubWeiKeView)
            tweetPubWeiKeFragment = (TweetPubWeiKeView) fragment;
        else if (fragment instanceof TweetWeiKeView)
            tweetWeiKeFragment = (TweetWeiKeView) fragment;
    }

    /**
     * Does nothing if no fragment has been created or captured yet.
     */
    private void gotoWeikeSift() {
        if(tweetWeiKeFragment!=null)
            tweetWeiKeFragment.startActivity();
    }

    private void gotoPubWeikeSift() {
        if(tweetPubWeiKeFragment!=null)
            tweetPubWeiKeFragment.startActivity();
    }

    @Override
    public boolean onKeyDown(final int keyCode,final KeyEvent event) {
        boolean use = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:{
                finish();
                break;
            }
            default:
                use = super.onKeyDown(keyCode, event);
        }
        return use;
    }

    /**
     * Serves the fixed fragment instances from listfrag. getItem returns the same object for a
     * position every time, and the count is the list size, which is two after onCreate.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listfrag.get(position);
        }

        @Override
        public int getCount() {
            return listfrag.size();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:{
                    headerView.selectConversionChat();
                    weikeSiftFlag = WEIKE_SIFT;
                    break;
                }
                case 1:{
                    headerView.selectConversionContacts();
                    weikeSiftFlag = WEIKE_SIFT_PUB;
                    break;
                }
            }

        }
    }

}
