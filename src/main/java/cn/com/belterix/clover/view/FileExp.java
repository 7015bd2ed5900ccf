/*
 * Lets the user browse external storage from its root and pick files up to a limit, then returns
 * their absolute paths to the calling activity. Every tap on a list item goes through open(). On a
 * folder it pushes a breadcrumb into ll_file_nav and calls showFilesInFolder, which clears the
 * shared mfiles list, refills it through the type and extension filter in addItem, and sorts it.
 * On a file it toggles the path in mSelectedFiles against the count limit. Breadcrumb taps and the
 * back key move up by trimming ll_file_nav and calling showFilesInFolder directly, so the
 * breadcrumb row and mCurrentPathFile must change together; the header button, the complete button
 * and back at the root all end in setResultData.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.adapter.FileExpAdapter;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileExp extends BaseActivity {

    /**
     * Set only from the save_option checkbox, which is shown only when the intent action is
     * ACTION_SYN; when true, setResultData adds a true ACTION_SYN flag to the result.
     */
    private boolean isSyn;
    private String action;
    public static final String ACTION_SYN = "syn";
    /**
     * Values compared with the TYPE_SUF extra to choose the extension list in addItem; TYPE_SUF is
     * both the extra key and the value that selects groupNotice.
     */
    public static final String TYPE_OPUS_RESULT = "type_opus_result";
    public static final String TYPE_SUF = "type_suff";
    /**
     * Extra keys: FILES_DATA carries the selected paths back, FILES_COUNT is how many files the
     * caller already holds, and FILES_MAX_COUNT is the total limit.
     */
    public static final String FILES_DATA = "list_data";
    public static final String FILES_COUNT = "count";
    public static final String FILES_MAX_COUNT = "max_count";
    private ListView mListView;
    /**
     * The same list object is handed to madapter in initUI and is only cleared and refilled
     * afterwards, never replaced.
     */
    private List<File> mfiles = null;
    @Bind(R.id.ll_file_nav)
    LinearLayout ll_file_nav;
    private TextView mNoTextView;
    /**
     * Absolute paths in the order they were picked; this list is handed to madapter and returned
     * as FILES_DATA.
     */
    private ArrayList<String> mSelectedFiles = null;
    private FileExpAdapter madapter = null;
    private Button mcompleteButton;
    private String mSDCardPath = null;
    /**
     * The folder currently listed; while it is null the back key falls through to the default
     * handling.
     */
    private File mCurrentPathFile = null;
    private HeaderView headerView;
    private CheckBox saveOption;
    /**
     * mCount is the caller's existing count and is added to the new selection size when checking
     * against maxCount, which is 9 unless the intent gives FILES_MAX_COUNT.
     */
    private int mCount = 0;
    private int maxCount = 9;
    private String defaultRootFolderName;
    private String type;
    /**
     * 过滤类型
     */
    private String groupNotice = "doc,docx,ppt,pptx,txt,xls,xlsx,pdf,xps";
    /**
     * Each list holds comma-separated lowercase extensions; addItem wraps both the list and the
     * candidate in commas, so "doc" does not match inside "docx".
     */
    private String activityOpusResult = "jpg,gif,png,bmp,doc,docx,xls,xlsx";
    private String suffitString = "doc,docx,ppt,pptx,txt,xls,xlsx,gif,apk,txt,rar,zip,pdf,rm,mov,amv,3gp,avi,mp4,wmv,wav,mp3,wav,png,jpg,jpeg";

    /**
     * 增加导航路径
     * @param name
     */
    private void addNavView(String name,String path){
        // Each breadcrumb is a TextView labelled "name >" whose tag holds the folder's absolute
        // path; the 10 px left margin spaces the crumbs.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(10, 0, 0, 0);
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        TextView tv = new TextView(this);
        tv.setLayoutParams(layoutparams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        tv.setTag(path);
        tv.setText(name + " >");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tmpId = (String) v.getTag();
                // A crumb tap drops every crumb to its right, then shows that folder directly
                // rather than via open(), so no new crumb is added. Example: with crumbs root, A,
                // B, a tap on A (index 1) removes 3 - 1 - 1 = 1 view, leaving root and A.
                int index = ll_file_nav.indexOfChild(v);
                ll_file_nav.removeViews(index + 1, ll_file_nav.getChildCount() - index - 1);
                File f = new File(tmpId);
                showFilesInFolder(f);
            }
        });
        ll_file_nav.addView(tv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_exp);

        action = getIntent().getAction();
        type = getIntent().getStringExtra(TYPE_SUF);
        mCount = getIntent().getIntExtra(FILES_COUNT, 0);
        maxCount = getIntent().getIntExtra(FILES_MAX_COUNT, 9);
        // initData needs both mSDCardPath set here and the adapter built in initUI, so this order
        // matters.
        checkEnvironment();
        defaultRootFolderName = getString(R.string.sdcard_rootpath_name);
        initUI(savedInstanceState);
        initData();
    }


    public void initUI(Bundle savedInstanceState) {
        mListView = (ListView) findViewById(R.id.files_list);
        mNoTextView = (TextView) this.findViewById(R.id.files_nofile);
        mcompleteButton = (Button) this.findViewById(R.id.bt);
        // The checkbox is wired only for ACTION_SYN starts, so isSyn stays false otherwise.
        if (ACTION_SYN.equals(action)) {
            saveOption = (CheckBox) this.findViewById(R.id.save_option);
            saveOption.setVisibility(View.VISIBLE);
            saveOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    isSyn = checked;
                }
            });
        }
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View v) {
                // Both this header button and the complete button return the current selection and
                // close.
                setResultData();
                return true;
            }
        });
        headerView.getOperateTextView().setVisibility(View.GONE);
        headerView.getOperateTextView().setText("");
        headerView.setTitle(R.string.classfile_select_file);
        // Starts with only the caller's count, since nothing is selected yet.
        mcompleteButton.setText(String.format(getString(R.string.files_checked_maxcount), mCount, maxCount));

        mcompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
            }
        });
        mfiles = new ArrayList<>();
        mSelectedFiles = new ArrayList<>();
        madapter = new FileExpAdapter(this,
                mfiles,
                mSelectedFiles);
        mListView.setAdapter(madapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item taps go through open(), so a folder is entered and a file is toggled in the
                // selection.
                File mselectedFile = madapter.getItem(position);
                if (mselectedFile != null) {
                    open(mselectedFile);
                }
            }
        });
        // The no-files text appears whenever the adapter is empty, including for folders with
        // nothing listable.
        mListView.setEmptyView(mNoTextView);
    }

    private void setResultData() {
        // Returns RESULT_OK even when nothing was picked, with an empty FILES_DATA list.
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putStringArrayList(FILES_DATA, mSelectedFiles);
        if (isSyn) {
            data.putBoolean(ACTION_SYN, true);
        }
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {
        // Browsing starts at the storage root; if storage was not mounted, nothing is listed and
        // no breadcrumb is added.
        File file = null;
        if (mSDCardPath != null) {
            file = new File(mSDCardPath);
        }
        if (file != null) {
            open(file);
        }
    }

    /**
     * 显示文件夹
     * @param folder
     */
    private void showFilesInFolder(File folder) {
        // The list is cleared first, so a folder with nothing to show leaves an empty list rather
        // than the previous folder's entries.
        deleteAllItems();
        mCurrentPathFile = folder;
        File[] files = folder.listFiles();
        if (!CollectionUtils.isEmpty(files)) {
            List<File> list = Arrays.asList(files);
            // 对目录进行排序
            Collections.sort(list, new FileComparator());
            // Hidden and unreadable entries are skipped; addItem then decides by type and
            // extension.
            for (final File file : list) {
                if (!file.isHidden() && file.canRead()) {
                    addItem(file);
                }
            }
            madapter.notifyDataSetChanged();
        }
    }

    private void open(File f) {
        // Missing or unreadable entries are ignored.
        if (f != null && f.exists() && f.canRead()) {
            if (f.isFile()) {
                try {
                    // Tapping a selected file deselects it; otherwise the file is added only while
                    // mCount plus the selection stays below maxCount. Example: mCount 7 and
                    // maxCount 9 allow two picks (7+0 and 7+1 are below 9); a third sees 7+2 = 9
                    // and shows the warning.
                    if (mSelectedFiles.contains(f.getAbsolutePath())) {
                        mSelectedFiles.remove(f.getAbsolutePath());
                        mcompleteButton.setText(String.format(getString(R.string.files_checked_maxcount), (mCount + mSelectedFiles.size()), maxCount));
                    } else {
                        if (mSelectedFiles.size() + mCount < maxCount) {
                            mSelectedFiles.add(f.getAbsolutePath());
                            mcompleteButton.setText(String.format(getString(R.string.files_checked_maxcount), (mCount + mSelectedFiles.size()), maxCount));
                        } else {
                            FoxToast.showWarning(this, String.format(getString(R.string.choose_file_format), maxCount), Toast.LENGTH_SHORT);
                        }
                    }
                    // Redraws rows so their selection state matches mSelectedFiles.
                    madapter.notifyDataSetChanged();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (f.isDirectory()) {
                // The storage root's crumb uses the localized root name; every other folder uses
                // its own name.
                if (mSDCardPath.equals(f.getAbsolutePath())) {
                    addNavView(defaultRootFolderName,f.getAbsolutePath());
                } else {
                    addNavView(f.getName(), f.getAbsolutePath());
                }
                showFilesInFolder(f);
            }
        }
    }

    /**
     * 将下列文件显示在列表中
     * @param f 文件
     */
    private void addItem(File f) {
        // Folders are always listed so the user can descend into them; they never also pass the
        // isFile checks below.
        if (f.isDirectory()) {
            mfiles.add(f);
        }
        // TYPE_SUF selects groupNotice, TYPE_OPUS_RESULT selects activityOpusResult, and any other
        // value, including no extra, selects suffitString. The extension is the lowercased text
        // after the last dot of the absolute path; e.g. "Report.PDF" gives ",pdf,", which is found
        // in ",doc,...,pdf,xps,".
        if (TYPE_SUF.equals(type)) {
            if (f.isFile() && f.getAbsolutePath().lastIndexOf(".") != -1 && ("," + groupNotice + ",").contains("," + f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase() + ",")) {
                mfiles.add(f);
            }
        } else if (TYPE_OPUS_RESULT.equals(type)) {
            if (f.isFile() && f.getAbsolutePath().lastIndexOf(".") != -1 && ("," + activityOpusResult + ",").contains("," + f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase() + ",")) {
                mfiles.add(f);
            }
        } else {
            if (f.isFile() && f.getAbsolutePath().lastIndexOf(".") != -1 && ("," + suffitString + ",").contains("," + f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase() + ",")) {
                mfiles.add(f);
            }
        }
    }

    /**
     * 清空列表
     */
    private void deleteAllItems() {
        mfiles.clear();
        madapter.notifyDataSetChanged();
    }

    /**
     * 获取sdcard的根目录
     */
    private void checkEnvironment() {
        // mSDCardPath is set only when external storage is mounted; otherwise it stays null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            mSDCardPath = Environment.getExternalStorageDirectory().toString();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the storage root, back returns the selection just as the complete button does;
        // deeper, it shows the parent folder and drops the last crumb, which keeps the breadcrumb
        // row in step with mCurrentPathFile.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentPathFile != null) {
                if (mSDCardPath.equals(mCurrentPathFile.getAbsolutePath())) {
                    setResultData();
                } else {
                    showFilesInFolder(mCurrentPathFile.getParentFile());
                    ll_file_nav.removeViews(ll_file_nav.getChildCount() - 1, 1);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Orders folders before files, and within each group puts the newer lastModified first.
     * Example: files modified at 2000 and 1000 give dis = 1000 > 0, so result stays -1 and the
     * 2000 one sorts first; a file compared against a folder returns 1, which moves the folder
     * ahead.
     */
    private class FileComparator implements Comparator<File> {
        public int compare(File file1, File file2) {
            int result = -1;
            if (!file1.isDirectory() || file2.isDirectory()) {
                if (!file1.isDirectory() && file2.isDirectory()) {
                    result = 1;
                } else {
                    long dis = file1.lastModified() - file2.lastModified();
                    if (dis <= 0) {
                        result = dis < 0 ? 1 : 0;
                    }
                }
            }
            return result;
        }
    }

}
