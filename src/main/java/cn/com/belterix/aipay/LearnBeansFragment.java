/*
 * Shows the user's learning-bean balance, passed in as the "lbCount" argument, above a paged list
 * of recent bills. onCreateView builds the root view once and reuses it later; each call resets to
 * page 1 and reloads. loadBillList runs a LoadBillsTask whose callbacks replace or extend the
 * shared data list and stop paging when a short page arrives. Recharge opens AipayFragment with
 * this fragment as its target and request code 1, and onActivityResult adds the returned amount to
 * the shown balance. On back, invokeTarget passes the shown balance to this fragment's own target
 * before the stack is popped.
 */
package cn.com.belterix.aipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;

import com.ioc.view.BaseFragment;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习豆界面
 *
 */
public class LearnBeansFragment extends BaseFragment implements View.OnClickListener, IXListViewLoadMore {
    /**
     * Cached in onCreate and used for tasks, adapters and the fragment manager.
     */
    private FragmentActivity activity;

    private View root;
    @Bind(R.id.header_back)
    View backBtn;
    @Bind(R.id.header_operate)
    TextView operateText;
    @Bind(R.id.moreText)
    TextView moreBill;
    @Bind(R.id.rechargeBtn)
    Button rechargeBtn;
    @Bind(R.id.header_title)
    TextView titleText;
    @Bind(R.id.beansCount)
    TextView beansCount;

    /**
     * Balance string from the arguments, shown as is in beansCount and parsed as an int in
     * onActivityResult.
     */
    private String lbCount;

    @Bind(R.id.BillList)
    IXListView billList;
    @Bind(R.id.emptyView)
    View emptyView;

    private BillsListAdapter billAdapter;
    /**
     * Created in the constructor so the adapter and every task callback share this one list.
     */
    private List<BillList.BillBean> data;
    /**
     * Page size sent with each request; a page with fewer items means no more pages.
     */
    private int limit = 12;
    /**
     * 1-based page number, raised by onLoadMore and lowered again when a later page fails.
     */
    private int page;
    /**
     * Sent as the first task parameter on every request.
     */
    private int latest = 30;

    public LearnBeansFragment() {
        data = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            lbCount = bundle.getString("lbCount");
        }
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once, so returning from the back stack keeps the same list
        // and adapter. A reused root is first detached from its old parent, because a view that
        // still has a parent cannot be added again.
        if (root == null) {
            root = inflater.inflate(R.layout.learn_beans, null);

            // Reports the balance to the target before popping, as the back key does in onKeyDown.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeTarget();
                    activity.getSupportFragmentManager().popBackStack();
                }
            });
            titleText.setText(R.string.learning_beans);

            rechargeBtn.setOnClickListener(this);
            operateText.setText(R.string.view_purpose);
            // The operate text is configured but stays hidden.
            operateText.setVisibility(View.GONE);
            operateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            operateText.setOnClickListener(this);
            moreBill.setOnClickListener(this);

            if (beansCount != null)
                beansCount.setText(lbCount);

            // Paging only grows at the bottom; pull-to-refresh is turned off.
            billList.disablePullRefreash();
            billList.setPullLoadEnable(this);
            billAdapter = new BillsListAdapter(activity, data);
            billList.setAdapter(billAdapter);
        } else {
            if (root.getParent() instanceof ViewGroup)
                ((ViewGroup) root.getParent()).removeAllViews();
        }

        // Runs on every onCreateView, so a reused view reloads page 1 and its success callback
        // clears the old rows.
        page = 1;
        loadBillList(latest);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rechargeBtn:
                AipayFragment af = new AipayFragment();
                // Request code 1 is the case handled in onActivityResult.
                af.setTargetFragment(this, 1);
                UIhelper.addFragmentToStack(activity, af);
                break;
            case R.id.moreText:
                UIhelper.addFragmentToStack(activity, new MonthlyBillFragment());
                break;
            default:
                break;
        }
    }

    /**
     * 请求数据列表
     */
    private void loadBillList(int latest) {
        LoadBillsTask mLoadTask = new LoadBillsTask(activity);
        // Only the first page gets a DefaultFeedListener tied to the window's decor view; later
        // pages run without one.
        if (page == 1) {
            mLoadTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
        }
        mLoadTask.setTaskListener(new BaseTask.TaskListener<ArrayList<BillList.BillBean>>() {
            @Override
            public void onSucess(ArrayList<BillList.BillBean> result) {
                billList.stopLoadMore();

                // An empty result turns off load-more and shows emptyView, and data keeps any rows
                // already shown.
                if (CollectionUtils.isEmpty(result)) {
                    billList.disablePullLoad();
                    billList.setEmptyView(emptyView);
                } else {
                    // Page 1 replaces the rows and later pages append. With limit 12, a page of 7
                    // items is added and then load-more is turned off.
                    if (page == 1)
                        data.clear();
                    data.addAll(result);
                    if (result.size() < limit)
                        billList.disablePullLoad();
                    billAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // Rolling page back makes the next onLoadMore ask for the same page again, e.g.
                // page 3 fails, page becomes 2, and the next load asks for 3.
                billList.stopLoadMore();
                if (page > 1)
                    page--;
            }
        });
        // Positional parameters: the two -1 values fill the slots where MonthlyBillFragment passes
        // year and month.
        mLoadTask.execute(new Integer[]{latest, -1, -1, page, limit});
    }

    @Override
    public void onLoadMore() {
        page++;
        loadBillList(latest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    long amount = data.getLongExtra("amount", 0);
                    int lb = Integer.parseInt(lbCount);
                    amount += lb;
                    beansCount.setText(String.valueOf(amount));
                    break;
            }
        }
    }

    /**
     * Sends the shown count as a string "amount" extra, with this fragment's own target request
     * code.
     */
    private void invokeTarget() {
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.putExtra("amount", beansCount.getText().toString());
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            invokeTarget();
        }
        return super.onKeyDown(keyCode, event);
    }
}
