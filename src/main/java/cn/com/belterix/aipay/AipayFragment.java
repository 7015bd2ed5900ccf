/*
 * Runs the bean recharge screen. onCreateView wires the back header and the button, and recharge
 * checks the typed count before starting one BaseTask at a time. The task asks the server for an
 * order, calls pay, and only after payment confirms the order with loadTradeNo. The listener
 * re-enables the button; on a confirmed payment it hands the count to the target fragment and pops
 * the back stack, otherwise the status line shows why.
 */
package cn.com.belterix.aipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.MsgResult;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.utils.StringUtils;

/**
 * Recharge step of the learning beans: takes a bean count, asks the server for a recharge order,
 * then has the order paid. Only a paid order is confirmed to the server and returned to the
 * target fragment as RESULT_OK with the long extra "amount"; an unpaid one only shows so.
 */
public class AipayFragment extends BaseFragment {

    /** Reply of bean/recharge: the order to pay. */
    static class RechargeOrder extends MsgResult {
        /**
         * An empty or missing order number counts as a failed order, so pay is never reached
         * without one.
         */
        String tradeNo;
    }

    private EditText amountEt;
    private Button rechargeBtn;
    private TextView statusTv;
    /**
     * The last task started; recharge reads its status to refuse a second one while it runs.
     */
    private BaseTask<String, Boolean> task;

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_aipay, container, false);
        ((TextView) root.findViewById(R.id.header_title)).setText(R.string.recharge_title);
        amountEt = (EditText) root.findViewById(R.id.recharge_amount);
        rechargeBtn = (Button) root.findViewById(R.id.recharge_btn);
        statusTv = (TextView) root.findViewById(R.id.recharge_status);
        root.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge(amountEt.getText().toString().trim());
            }
        });
        return root;
    }

    private void recharge(final String amount) {
        long count;
        try {
            // Empty text gives 0, and so do "abc" and an overflowing "99999999999999999999"
            // through the catch; "-5" parses to -5. Each of these is rejected by the check below.
            count = TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount);
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count <= 0) {
            statusTv.setText(R.string.recharge_amount_invalid);
            return;
        }
        // A second tap during a running task does nothing, and the error text from the previous
        // try stays.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // A final copy is needed because count is assigned in both the try and the catch, so the
        // anonymous listener cannot capture it.
        final long beans = count;
        rechargeBtn.setEnabled(false);
        statusTv.setText("");
        task = new BaseTask<String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                ClassRoomApi api = new ClassRoomApiImpl();
                try {
                    // The trimmed text is sent, not the parsed count: "007" goes to the server as
                    // "007" while beans is 7.
                    String json = api.recharge(mContext, amount);
                    RechargeOrder order = StringUtils.isJson(json) ? new Gson().fromJson(json, RechargeOrder.class) : null;
                    // A reply that is not JSON leaves order null and takes this path too;
                    // returning null after publishing marks an error rather than an unpaid order.
                    if (order == null || !order.isSuccess() || TextUtils.isEmpty(order.tradeNo)) {
                        publishProgress(new AlbumConnectException(mContext.getString(R.string.recharge_order_failed)));
                        return null;
                    }
                    // An unpaid order returns FALSE without calling loadTradeNo, so the screen
                    // shows the unpaid text, not an error.
                    if (!pay(order.tradeNo, amount)) {
                        return Boolean.FALSE;
                    }
                    String reply = api.loadTradeNo(mContext, order.tradeNo, amount);
                    MsgResult confirmed = StringUtils.isJson(reply) ? new Gson().fromJson(reply, MsgResult.class) : null;
                    // A non-JSON or unsuccessful confirmation also yields false, which is shown as
                    // unpaid.
                    return confirmed != null && confirmed.isSuccess();
                } catch (Exception e) {
                    // The message can be null; onFailed then falls back to the order-failed text.
                    publishProgress(new AlbumConnectException(e.getMessage(), e));
                }
                return null;
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSucess(Boolean paid) {
                // Once detached, the fragment skips every view update.
                if (getActivity() == null) return;
                rechargeBtn.setEnabled(true);
                if (!paid) {
                    statusTv.setText(R.string.recharge_unpaid);
                    return;
                }
                // Without a target fragment the count is not passed on, but the screen still
                // closes.
                Fragment target = getTargetFragment();
                if (target != null) {
                    Intent data = new Intent();
                    data.putExtra("amount", beans);
                    target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onFailed(AlbumConnectException exce) {
                if (getActivity() == null) return;
                rechargeBtn.setEnabled(true);
                statusTv.setText(exce.getMessage() != null ? exce.getMessage() : getString(R.string.recharge_order_failed));
            }
        });
        task.asynExecute(amount);
    }

    /** Pays the order; true only once it is paid. */
    protected boolean pay(String tradeNo, String amount) {
        // Billing stand-in: no payment provider is reachable here, so the order is never paid.
        return false;
    }
}
