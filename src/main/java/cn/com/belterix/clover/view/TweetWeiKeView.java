/*
 * Shows weike titles fetched from the server as one-line rows, filtered by the subject picked in
 * SiftView. onCreateView builds the list once and starts the first load. startActivity sends the
 * current grade, subject and teacher to SiftView, and onActivityResult stores what comes back and
 * loads again. loadWeike runs the request on a BaseTask, turns the JSON into strings with
 * toTitles, and its listener refills the titles list the adapter reads from.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TeacherDTO;
import cn.com.belterix.clover.utils.DisplayHeaderViewListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ioc.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's (校内) weike list, first page of TweetWeiKeFragmentActivity. The host's sort button
 * calls {@link #startActivity()}, which opens SiftView; the chosen subject filters the list. While
 * the list is scrolled to its top the host shows its header, else hides it.
 */
public class TweetWeiKeView extends BaseFragment {

    /**
     * Request code matched in onActivityResult, so only SiftView's answer triggers a reload.
     */
    private static final int REQUEST_SIFT = 1;

    private DisplayHeaderViewListener displayHeaderViewListener;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged sees the new rows.
     */
    private final List<String> titles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;
    private View view;
    /**
     * The last choice from SiftView. All three are sent back to SiftView so it shows that choice,
     * but only the subject's id reaches the request.
     */
    private GradeDTO grade;
    private SubjectDTO subject;
    private TeacherDTO teacher;

    public void setDisplayHeaderViewListener(DisplayHeaderViewListener listener) {
        this.displayHeaderViewListener = listener;
    }

    /** The weike type sent with the list request. */
    protected String getWeikeType() {
        return "school";
    }

    /** SiftView's "isMyWeik": the school's own weike. */
    protected boolean isMyWeike() {
        return true;
    }

    /** Opens the sort (SiftView) with the current choice ticked. */
    public void startActivity() {
        Intent intent = new Intent(getActivity(), SiftView.class);
        intent.putExtra("isMyWeik", isMyWeike());
        intent.putExtra("GradeDTO", grade);
        intent.putExtra("SubjectDTO", subject);
        intent.putExtra("TeacherDTO", teacher);
        startActivityForResult(intent, REQUEST_SIFT);
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls. A view can have only one parent, so it is
        // detached from the old container before being returned, and returning early skips a
        // second load.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.fragment_weike_list, container, false);
        tvEmpty = (TextView) view.findViewById(R.id.weike_empty);
        ListView listView = (ListView) view.findViewById(R.id.weike_list);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
                // The header shows only when the first row is position 0 and its top edge is not
                // above the list. For example, first 0 with child top -12 hides it, and top 0
                // shows it. A list with no child counts as being at the top.
                if (displayHeaderViewListener != null) {
                    View top = v.getChildAt(0);
                    displayHeaderViewListener.display(first == 0 && (top == null || top.getTop() >= 0));
                }
            }
        });
        loadWeike();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SiftView answers with code 0 and an intent only when its OK was tapped.
        if (requestCode == REQUEST_SIFT && data != null) {
            Bundle bundle = data.getExtras();
            // A missing extras bundle clears all three choices, so the list reloads unfiltered.
            grade = bundle == null ? null : (GradeDTO) bundle.getParcelable("GradeDTO");
            subject = bundle == null ? null : (SubjectDTO) bundle.getParcelable("SubjectDTO");
            teacher = bundle == null ? null : (TeacherDTO) bundle.getParcelable("TeacherDTO");
            loadWeike();
        }
    }

    private void loadWeike() {
        // The empty or error text is hidden while loading and shown again only by the listener.
        tvEmpty.setVisibility(View.GONE);
        // Read on the UI thread into a final local, so the background request uses the subject
        // chosen at the time of the call.
        final String subjectId = subject == null ? null : subject.getSubjectId();
        BaseTask<Void, List<String>> task = new BaseTask<Void, List<String>>(getActivity()) {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Any failure in the request or in parsing is wrapped in AlbumConnectException and
                // passed to publishProgress, and null is returned.
                try {
                    String json = new ClassRoomApiImpl().loadTaWeiKeItems(getActivity(), subjectId, getWeikeType());
                    return toTitles(new JsonParser().parse(json));
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<List<String>>() {
            @Override
            public void onSucess(List<String> result) {
                titles.clear();
                titles.addAll(result);
                adapter.notifyDataSetChanged();
                if (titles.isEmpty()) {
                    tvEmpty.setText(R.string.no_data_msg);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exce) {
                tvEmpty.setText(R.string.ex_network_error);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });
        task.asynExecute();
    }

    /** One line per weike: its title and its teacher. */
    private List<String> toTitles(JsonElement root) {
        List<String> result = new ArrayList<String>();
        // Accepts either a top-level array or an object holding a "list" array. Any other shape
        // gives no rows, which the success listener shows as the no-data message.
        JsonArray array = root.isJsonArray() ? root.getAsJsonArray()
                : root.isJsonObject() && root.getAsJsonObject().has("list")
                        ? root.getAsJsonObject().getAsJsonArray("list") : new JsonArray();
        for (JsonElement element : array) {
            JsonObject weike = element.getAsJsonObject();
            result.add(getString(R.string.tweet_weike_title, text(weike, "title"), text(weike, "teacherName")));
        }
        return result;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // A missing field or JSON null becomes an empty string, so a weike without a teacher still
        // gets a line.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
