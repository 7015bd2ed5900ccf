/*
 * Shows the host's classes as swipeable pages, one QR code per class, with labels for the selected
 * class. loadClasses runs FindClassesTask, and classTaskListener passes the list to init, which
 * builds the pages, the pager adapter, the page listener and the arrow handlers. currentIndex is
 * shared by swipes and arrow clicks so the arrows and the page stay in step. A long press on a QR
 * records that view in saveView and opens a one-item dialog that saves it as a JPEG. The list
 * reloads after a child screen returns OK or RESULT_FIRST_USER, on a new intent, and on an
 * observable message with what 512.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.google.zxing.CreateQRImage;
import com.google.zxing.WriterException;
import com.sslcs.multiselectalbum.Bimp;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ClassesCodeActivity extends BaseStackActivity implements Observer {

    private AppContext appContext;
    private LayoutInflater inflater;
    private HeaderView mHeaderView;
    /**
     * Pages built by the latest init, one per class, in result order; mPagerAdapter reads from
     * this list.
     */
    private ArrayList<View> views;
    /**
     * True when the activity was started with the action "join_class"; it makes back return
     * RESULT_OK and finish.
     */
    private boolean joinClass;
    @Bind(R.id.parent_layout)
    View parent_layout;
    @Bind(R.id.btnLeftSlide)
    ImageView btnLeftSlide;
    @Bind(R.id.joinClass)
    TextView joinClassTv;
    @Bind(R.id.classCode)
    TextView classCodeTv;
    @Bind(R.id.createClass)
    TextView createClassTv;
    @Bind(R.id.navText)
    TextView navTextTv;
    @Bind(R.id.mViewPager)
    ViewPager mViewPager;
    @Bind(R.id.directorName)
    TextView directorNameTv;
    @Bind(R.id.classMembers)
    TextView classMembersTv;
    @Bind(R.id.btnRightSlide)
    ImageView btnRightSlide;
    @Bind(R.id.b_linear)
    View bLinear;
    @Bind(R.id.view_load_fail)
    View view_load_fail;
    @Bind(R.id.className)
    TextView classNameTv;
    /**
     * Index of the shown page, written by onPageSelected and by the arrow handlers.
     */
    private int currentIndex;
    /**
     * Half the screen width in pixels, used as both sides of each QR bitmap.
     */
    private int mScreenWidth;
    /**
     * Null whenever the latest load returned no classes; onSucess checks it before filling page
     * 0's labels.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LoadingWindow mLoading;
    private String classCodeString;
    private SettingManager setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        classCodeString = appContext.getString(R.string.class_code);
        setting = appContext.getSettingManager();
        setContentView(R.layout.class_code_layout);
        joinClass = "join_class".equals(getIntent().getAction());
        initHeader(savedInstanceState);
        // For example, a 1080 px wide display gives 540 x 540 px QR bitmaps.
        mScreenWidth = getScreenWidth() / 2;
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        loadClasses();
        TagItem tagItme = new TagItem(getString(R.string.view_oper_dialog_item_save));
        // Only one operation is offered, and onItemClickListener ignores the position, so any
        // click in the dialog saves.
        operationsList.add(tagItme);
        dialogAdapter = new ListDialogAdapter(operationsList, false, this, false);
        dialog = new FoxListViewDialog(this, R.string.view_oper_dialog_title, dialogAdapter);
        dialog.setOnItemClickListener(onItemClickListener);
    }

    private void loadClasses() {
        showLoadingDialog();
        FindClassesTask findClassesTask = new FindClassesTask(this);
        findClassesTask.setTaskListener(classTaskListener);
        // The host's id and the literal "1" are the task arguments; the result comes back through
        // classTaskListener, which hides the loading window on both success and failure.
        findClassesTask.execute(appContext.getHost().getId(),"1");
    }

    void initHeader(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(R.string.view_settings_class_code);
        final ContactItem host = appContext.getHost();
        // The join label is offered only when settings allow joining, and then to teachers, or to
        // students when isDaXingVersion is false; anyone else never sees it.
        if(setting.isCanJoinClass() && (host.isTeacher() || (host.isStudent() && !setting.isDaXingVersion()))) {
            joinClassTv.setVisibility(View.VISIBLE);
            joinClassTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A student already in a class gets a refusal toast instead of the join
                    // screen.
                    if(host.isStudent() && setting.isHaveClass()) {
                        FoxToast.showToast(ClassesCodeActivity.this, R.string.refuse_join_class, 0);
                    } else {
                        Intent intent = new Intent(ClassesCodeActivity.this, JoinClassByCodeActivity.class);
                        intent.setAction("join_class");
                        // The result is handled by onActivityResult, which reloads on RESULT_OK or
                        // RESULT_FIRST_USER.
                        startActivityForResult(intent, UIhelper.REQUEST_JOIN_CLASS);
                    }
                }
            });
        }
        if(setting.isCanCreateClass()) {
            createClassTv.setVisibility(View.VISIBLE);
            // Runs after the join block, so the join label's final visibility is known; without it
            // the create label loses its compound drawables.
            if (joinClassTv.getVisibility() != View.VISIBLE){
                createClassTv.setCompoundDrawables(null,null,null,null);
            }
            createClassTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ClassesCodeActivity.this, ClassCreateActivity.class);
                    // Request code 1 is never checked, because onActivityResult looks only at
                    // resultCode.
                    startActivityForResult(intent, 1);
                }
            });
        }
        // Only when opened for joining does the header's back icon finish with RESULT_OK.
        if(joinClass) {
            mHeaderView.getRivBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToPerInfo();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code qualifies; a cancelled child screen causes no reload.
        if (resultCode == RESULT_FIRST_USER || resultCode == RESULT_OK) {
            loadClasses();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redelivered intent only reloads; joinClass keeps the value read from the first intent.
        loadClasses();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_OK here, and the event still goes on to super
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK && joinClass) {
            backToPerInfo();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToPerInfo(){
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * classModes is replaced on every load. An empty result hides the content, drops the page
     * listener and shows the fail view, and returns before the pager or arrows are touched.
     */
    private void init(final List<ClassModel> result) {
        classModes.clear();
        classModes.addAll(result);
        if(result.size() <= 0){
            parent_layout.setVisibility(View.GONE);
            pageChangeListener = null;
            view_load_fail.setVisibility(View.VISIBLE);
            return;
        }
        // A fresh list is built on each load, so the new adapter only ever sees this load's pages.
        views = new ArrayList<>();
        final int viewSize = result.size();
        Gson gson = new Gson();
        // One model is reused for every page; its JSON is produced within the same iteration,
        // before the next class overwrites it.
        GroupQRModel model = new GroupQRModel();
        for (int i = 0; i < viewSize; i++) {
            ClassModel cm = result.get(i);
            View view = inflater.inflate(R.layout.item_class_code_layout, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_code);
            TextView className = (TextView) view.findViewById(R.id.tv_class_title);
            // isApprove is true when the class has no code: the title then shows the to_examine
            // text through Html.fromHtml, and the page gets no QR image and no long-press.
            boolean isApprove = TextUtils.isEmpty(cm.getClassCode());
            if(isApprove){
                String source = getString(R.string.to_examine, classCodeString);
                className.setText(Html.fromHtml(source));
            } else {
                className.setText(classCodeString);
            }
            try {
                // The id is set even for classes without a code, but only pages with a code encode
                // it.
                model.setId(result.get(i).getClassCode());
                model.setType("classCode");
                if (!isApprove) {
                    // The QR content is the Gson JSON of the model, which holds the class code and
                    // the type "classCode", drawn at mScreenWidth square.
                    iv.setImageBitmap(CreateQRImage.createQRBitmap(gson.toJson(model), mScreenWidth, mScreenWidth));
                    iv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Remembers which image was pressed, so the dialog's save acts on this
                            // page's QR and not on another one.
                            saveView = v;
                            dialog.show(false);
                            return true;
                        }
                    });
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
            views.add(view);
        }
        mPagerAdapter adapter = new mPagerAdapter();
        mViewPager.setAdapter(adapter);
        // With one class both arrows are hidden; otherwise the right arrow shows now, and the left
        // arrow is set when onSucess calls onPageSelected(0).
        if(1 == viewSize){
            btnLeftSlide.setVisibility(View.GONE);
            btnRightSlide.setVisibility(View.GONE);
        } else {
            btnRightSlide.setVisibility(View.VISIBLE);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Swipes update currentIndex too, so the next arrow click starts from the page
                // actually shown.
                currentIndex = arg0;

                setOperateBtnState(viewSize, currentIndex);
                // For example, the second of three pages shows "2/3".
                navTextTv.setText(new StringBuilder().append(arg0 + 1).append("/").append(viewSize).toString());
                classNameTv.setText(getString(R.string.format_class_name, result.get(arg0).getLevel(), result.get(arg0).getName()));
                classMembersTv.setText(getString(R.string.format_class_member, result.get(arg0).getMemberCount()));
                String classCode = result.get(arg0).getClassCode();
                // Both a missing class code and a missing director fall back to the same no_code
                // string.
                if(TextUtils.isEmpty(classCode)) {
                    classCode = getString(R.string.no_code);
                }
                classCodeTv.setText(getString(R.string.format_class_code, classCode));
                String director = result.get(arg0).getDirector();
                if(TextUtils.isEmpty(director)){
                    director = getString(R.string.no_code);
                }
                directorNameTv.setText(getString(R.string.format_director_name, director));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        // Replaces any listener left by an earlier load, so the older list and page count are no
        // longer consulted.
        mViewPager.setOnPageChangeListener(pageChangeListener);

        btnLeftSlide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at 0, the first page.
                if (currentIndex > 0) {
                    currentIndex--;
                }
                setCurrentPager(result, viewSize, currentIndex);
            }
        });
        btnRightSlide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right arrow is hidden on the last page by setOperateBtnState; for example,
                // with three pages at index 0 a click moves to 1 and shows both arrows.
                if (currentIndex < viewSize) {
                    currentIndex++;
                }
                setCurrentPager(result, viewSize, currentIndex);
            }
        });
        parent_layout.setVisibility(View.VISIBLE);
        view_load_fail.setVisibility(View.GONE);
    }

    /**
     * result is not used; both callers pass currentIndex as index, so the buttons and the pager
     * agree.
     */
    private void setCurrentPager(List<ClassModel> result, int totality, int index){
        setOperateBtnState(totality, index);
        mViewPager.setCurrentItem(currentIndex);
    }

    private void setOperateBtnState(int totality, int index){
        // With three pages, index 0 hides left, index 2 hides right, and index 1 shows both; with
        // one page both are hidden.
        if(index == 0){
            btnLeftSlide.setVisibility(View.GONE);
        } else {
            btnLeftSlide.setVisibility(View.VISIBLE);
        }
        if(totality - 1 == index){
            btnRightSlide.setVisibility(View.GONE);
        } else {
            btnRightSlide.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private int getScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Serves the prebuilt views list instead of inflating pages itself; each page object is the
     * view itself.
     */
    private class mPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so destroyItem has to remove it before the pager
            // adds it again here.
            View view = views.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as gone when data changes, so
            // pages are re-created and not reused.
            return POSITION_NONE;
        }
    }

    /**
     * Receives the outcome of each FindClassesTask started by loadClasses.
     */
    private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
        @Override
        public void onSucess(List<ClassModel> result) {
            // Setting an adapter does not fire onPageSelected for page 0, so it is called by hand
            // to fill the labels. The listener is null unless the latest result was non-empty.
            init(result);
            if(pageChangeListener != null){
                pageChangeListener.onPageSelected(0);
            }
            hideLoadingDialog();
            // bLinear is shown after either outcome.
            bLinear.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            hideLoadingDialog();
            bLinear.setVisibility(View.VISIBLE);
            // The toast shows the message of the exception's cause, not of the exception itself.
            FoxToast.showException(ClassesCodeActivity.this, exception.getCause().getMessage(), 1);
        }

    };

    private void showLoadingDialog() {
        // Created once and reused; hideLoadingDialog expects this to have run first, since it
        // dismisses mLoading without a null check.
        if(mLoading == null){
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    private void hideLoadingDialog() {
        mLoading.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // java.util.Observable ignores an observer that is already added, so repeated resumes
        // register this activity only once; it stays registered until onDestroy.
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a Message with what 512 reloads the list, and only that message is recycled here.
        if(data != null) {
            Message msg = (Message) data;
            switch (msg.what){
                case 512:
                    loadClasses();
                    msg.recycle();
                    break;
            }
        }
    }

    private FoxListViewDialog dialog;
    /**
     * Holds the single save item added in onCreate.
     */
    private List<TagItem> operationsList = new ArrayList<TagItem>();
    private ListDialogAdapter dialogAdapter;
    /**
     * The QR view that was last long-pressed, read when the dialog item is clicked.
     */
    private View saveView;
    /**
     * Copy of the latest loaded class list, refilled by init on each load.
     */
    private List<ClassModel> classModes = new ArrayList<ClassModel>();

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Saves whichever view was last long-pressed, whatever item was clicked.
                    saveViewToSd(saveView);
                    dialog.dismiss();
        }
    };

    /**
     * 保存页面视图成图片
     */
    private void saveViewToSd(View v) {
        // An empty path leads to the sd_card_no_mound warning instead of a save.
        String filePath = Constants.buildSavePicturePath();
        if (!StringUtils.isEmpty(filePath)) {
            // Named by the current time in milliseconds, so each save gets a new file.
            String fileName = System.currentTimeMillis() + ".jpg";
            // The drawing cache is turned on so getDrawingCache returns a bitmap of the view as
            // drawn.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = v.getDrawingCache();
            boolean result = BitmapUtils.persistImageToSdCard(filePath, fileName, bitmap);
            if (result) {
                String success = getString(R.string.view_oper_result_success_tips, filePath, fileName);
                FoxToast.showToast(this, success, 1000);
                // The scanned path is filePath and fileName joined with no separator added.
                Bimp.scanPhoto(this, filePath + fileName);
            } else {
                FoxToast.showToast(this, R.string.view_oper_result_fail_tips, 1000);
            }
        } else {
            FoxToast.showWarning(this, R.string.sd_card_no_mound, 1000);
        }
    }
}
