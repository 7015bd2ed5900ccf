/*
 * Lists learning-bean bills for one chosen month on top of ListFragment, which supplies the list
 * view, page, pageLimit, datas and app, and asks this class for its layout and adapter. The first
 * refresh picks the current year and month. Choosing a year and month in DateTimeDialog stores
 * them and starts a list refresh. Each refresh or load-more runs a new LoadBillsTask, cancelling
 * one that is still running, with a TaskListenerAdapter that carries the list update mode.
 */
package cn.com.belterix.aipay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.DateTimeDialog;
import cn.com.belterix.clover.view.fragment.ListFragment;

import com.ioc.view.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthlyBillFragment extends ListFragment<ArrayList<BillList.BillBean>, BillList.BillBean> {
    private FragmentActivity activity;
    private BillsListAdapter mAdapter;

    private LoadBillsTask billTask;
    @Bind(R.id.orderSelect)
    TextView orderSelect;
    @Bind(R.id.header_title)
    TextView title;

    /**
     * Stays true until the first onRefresh sets today's year and month, so later refreshes keep
     * the user's choice.
     */
    private boolean fristRefresh = true;
    private int year;
    /**
     * Held 1-based; Calendar.MONTH counts from 0, hence the +1 in onRefresh.
     */
    private int month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        init(root);
        return root;
    }

    private void init(View root) {
        title.setText(R.string.learning_bean_bill);

        root.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getSupportFragmentManager().popBackStack();
            }
        });

        orderSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeDialog dateTimeDialog = new DateTimeDialog(getActivity());
                dateTimeDialog.init();
                dateTimeDialog.setOnlyShowYearMonth();
                dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
                    @Override
                    public void onDateTimeChange(String dateTime) {
                        // The first two dash-separated parts are year and month; parseInt drops
                        // leading zeros, so "05" becomes 5.
                        String[] date = dateTime.split("-");
                        year = Integer.parseInt(date[0]);
                        month = Integer.parseInt(date[1]);
                        orderSelect.setText(getString(R.string.format_order_select, year, month));
                        // Triggers onRefresh, which reloads page 1 for the month just chosen.
                        mListView.startRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        if (fristRefresh) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            fristRefresh = false;
            orderSelect.setText(getString(R.string.format_order_select, year, month));
        }
        // A refresh always starts again from page 1.
        page = 1;
        updateEmptyStatus(false);
        // list update mode for a refresh
        loadBillRecord(273);
    }

    @Override
    public void onLoadMore() {
        page++;
        // list update mode for loading the next page
        loadBillRecord(272);
    }

    /**
     * 请求数据列表
     */
    private void loadBillRecord(final int type) {
        // A running task is cancelled so that only the newest request stays active.
        if (billTask != null && billTask.getStatus() == AsyncTask.Status.RUNNING) {
            billTask.cancel(true);
        }
        billTask = new LoadBillsTask(activity);
        billTask.setTaskListener(new TaskListenerAdapter(type));
        // The first slot is 0 here, where LearnBeansFragment passes its latest value; page and
        // pageLimit come from ListFragment.
        billTask.execute(new Integer[]{0, year, month, page, pageLimit});
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.monthly_bills;
    }

    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new BillsListAdapter(app, datas);
        }
        return mAdapter;
    }

}
