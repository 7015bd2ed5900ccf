/*
 * Builds a screen with two swipeable pages of class pictures, a tab row to switch between them,
 * and a header. The header's back button closes the screen, and its plus button offers publish or
 * create actions. The tab rows and the ViewPager are kept in step in two directions. A tap on a
 * row restyles both tabs and moves the pager. A swipe reaches onPageSelected, which applies the
 * same styling. Page indexes 0 and 1 come from the order of the fragments in contents, and the
 * click handler and onPageSelected both rely on that order.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PhotoOperPopup;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class ClassPictureView extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The bound view fields must already be filled before init runs, because init dereferences
     * viewPager and both row containers straight away.
     */
    @Bind(R.id.picture_tweet_ln) View          tweetLinear;
    @Bind(R.id.picture_album_tv) TextView      albumTextView;
    @Bind(R.id.widget_class_pic_viewpager) ViewPager viewPager;
    @Bind(R.id.picture_album_im) ImageView     albumImageView;
    @Bind(R.id.picture_tweet_tv) TextView      tweetTextView;
    @Bind(R.id.picture_tweet_im) ImageView     tweetImageView;
    @Bind(R.id.picture_album_ln) View          albumLinear;
    
    /**
     * The list order fixes the page index: the tween picture fragment is page 0 and the pictures
     * fragment is page 1.
     */
    private ArrayList<Fragment>  contents = new ArrayList<Fragment>();
    ClassTweenPictureFragement classTweenPictureFragement;
    ClassPicturesFragement classPicturesFragement;
    
    private HeaderView headerView;
    AppContext appContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_class_picture);
        // This cast assumes the application object is an AppContext. The plus handler later calls
        // it to check permissions.
        appContext = (AppContext) getApplicationContext();
        init(savedInstanceState);
    }
    
    private void init(Bundle savedInstanceState) {
    	// Each fragment is created once here and reused for the life of the adapter.
    	classTweenPictureFragement = new ClassTweenPictureFragement();
    	classPicturesFragement = new ClassPicturesFragement();
        contents.add(classTweenPictureFragement);
        contents.add(classPicturesFragement);
        // 头部
    	headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
    	headerView.onCreate(savedInstanceState);
    	headerView.setOnButtonClickListener(buttonClickListener);
    	headerView.getRivPlus().setOnClickListener(plusClickListener);
    	// Any other header button press goes to buttonClickListener, which closes the screen.
    	headerView.setTitle(R.string.view_title_class_picture);
        
    	viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    	viewPager.setOnPageChangeListener(this);
    	// Setting the adapter does not report the first page to the listener. Calling
    	// onPageSelected(0) directly gives the tabs their starting highlight of tweet selected and
    	// album grey.
    	onPageSelected(0);
        
    	tweetLinear.setOnClickListener(radioClickListener);
    	albumLinear.setOnClickListener(radioClickListener);
    }
    /**
     * 加号按钮点击事件
     */
    private View.OnClickListener plusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Users who fail OperAuthorVerify get the join-class dialog instead of the popup. The
            // early return means no popup is created for them.
            if(! appContext.OperAuthorVerify()) {
                UIhelper.showJoinClassDialog(ClassPictureView.this, null);
                return;
            }
            // The popup is anchored to the plus button. It is final so the item handler below can
            // dismiss it.
            final PhotoOperPopup popupWindow = new PhotoOperPopup(
            		ClassPictureView.this, headerView.getRivPlus());

            popupWindow.setItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {

                    Intent intent = new Intent();
                    // Each recognised item starts its own activity. An item with any other id
                    // starts nothing but still closes the popup.
                    switch (v.getId()) {
                    case R.id.item_pop_publish:
                        intent.setClass(ClassPictureView.this,
                                PublishPicture.class);
                        startActivity(intent);
                        break;

                    case R.id.item_pop_create:

                        intent.setClass(ClassPictureView.this,
                                ClassPictureCreate.class);
                        startActivity(intent);
                        break;

                    default:
                        break;
                    }
                    // The popup is dismissed after every item click, whichever branch ran.
                    popupWindow.dismiss();
                }
            });

            popupWindow.show();
        }
    };
    
    // 点击事件监听
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
            // The styling here repeats onPageSelected. When setCurrentItem actually changes the
            // page, the listener applies the same styling again, so the two blocks must be changed
            // together.
            switch (v.getId()) {
            case R.id.picture_tweet_ln:
                tweetImageView.setBackgroundResource(R.drawable.pictures_selected);
                tweetTextView.setTextColor(getResources().getColor(R.color.green));
                albumImageView.setBackgroundResource(R.drawable.album_unselected);
                albumTextView.setTextColor(getResources().getColor(R.color.black_grey));
                // Page 0 is the tween picture fragment, and the smooth scroll animates the swipe.
                viewPager.setCurrentItem(0, true);
                break;

                case R.id.picture_album_ln:
                tweetImageView.setBackgroundResource(R.drawable.pictures_unselected);
                tweetTextView.setTextColor(getResources().getColor(R.color.black_grey));
                albumImageView.setBackgroundResource(R.drawable.album_selected);
                albumTextView.setTextColor(getResources().getColor(R.color.green));
                viewPager.setCurrentItem(1, true);
                break;

            default:
                     break;
            }
        }
    };
    
    private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View view) {
			// Returning true after finish tells HeaderView that the click was handled.
			finish();
			return true;
		}
    };
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
    	// This switch highlights the tab for the selected page and greys the other. Positions
    	// other than 0 and 1 leave the tabs unchanged.
    	switch (position) {
    	case 0:
    		tweetImageView.setBackgroundResource(R.drawable.pictures_selected);
            tweetTextView.setTextColor(getResources().getColor(R.color.green));
            albumImageView.setBackgroundResource(R.drawable.album_unselected);
            albumTextView.setTextColor(getResources().getColor(R.color.black_grey));
            break;
    	case 1:
    		tweetImageView.setBackgroundResource(R.drawable.pictures_unselected);
            tweetTextView.setTextColor(getResources().getColor(R.color.black_grey));
            albumImageView.setBackgroundResource(R.drawable.album_selected);
            albumTextView.setTextColor(getResources().getColor(R.color.green));
            break;

    	default:
    		break;
    	}
    } 
	
    /**
     * The adapter serves pages straight from contents, so adding a fragment there adds a page.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem returns the instance already built at that index rather than creating a new
            // fragment.
            return contents.get(position);
        }

        @Override
        public int getCount() {
            // This is always 2 here, because init adds two fragments.
            return contents.size();
        }
    }
}
