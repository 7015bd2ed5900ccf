/*
 * Lets the user pick at most one grade, one subject and one teacher from lists loaded in the
 * background, then returns those picks to the caller as the activity result. onCreate seeds the
 * three selected lists from any earlier picks in the intent extras and starts loadData. It also
 * wires the radio group so each tab attaches its own adapter to the single ListView and records
 * the tab in sort. loadData refills, in place, the three data lists that the inner adapters hold
 * by reference, and flushAdapter then redraws the adapters. A row click toggles the current tab's
 * single pick, each adapter checks the row matching that pick, and the header's OK text packs the
 * picks into the result Intent.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TeacherDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按年级、学科、教师筛选
 */
public class SiftView  extends BaseActivity {
    @Bind(R.id.rg_sift)
    RadioGroup rgSift;
    @Bind(R.id.view_load_fail)
    View       noDataView;

    @Bind(R.id.rb_grade)
    RadioButton  rbGrade;
    @Bind(R.id.rb_subject)
    RadioButton  rbSubject;
    @Bind(R.id.rb_teacher)
    RadioButton  rbTeacher;
    @Bind(R.id.loading)
    ImageView    ivLoading;
    @Bind(R.id.siftList)
    ListView     siftList;
    @Bind(R.id.grade_layout)
    RelativeLayout grade_layout;

    /**
     * The three adapters live as long as the activity; switching tabs only reattaches one of them
     * to siftList, so nothing is rebuilt or reloaded.
     */
    private TeacherAdater teacherAdapter;
    private SubjectAdater subjectAdater;
    private GradeAdater   gradeAdapter;

    /**
     * These names are keys of the map returned by tweetService and also the values of sort. The
     * lookups in onSucess and the tab checks in the click listener therefore share one set of
     * names.
     */
    private static final String GRADLEVELLIST = "gradLevelList";
    private static final String SUBJECTLIST = "subjectList";
    private static final String TEACHERLIST = "teacherList";

    /**
     * Picks passed in through the intent extras; they are used only to seed the selected lists in
     * onCreate.
     */
    private GradeDTO   cacheGradeDTO;
    private SubjectDTO cacheSubjectDTO;
    private TeacherDTO cacheTeacherDTO;

    /**
     * Records which tab is showing. It starts on the grade tab to match the grade adapter attached
     * in onCreate.
     */
    private String sort = GRADLEVELLIST;

    private Animation animLoading;

    /**
     * Read from the "ClassFlag" extra. It stays 0 when there are no extras, which sends loadData
     * down the loadSiftOfWeike branch.
     */
    private int classFlag;
    private static final int CLASS_FLAG = 1000;

    /**
     * Each selected list holds zero or one item, because every write clears it first. get(0) is
     * therefore the whole pick, and an empty list means that category has no pick.
     */
    private ArrayList<TeacherDTO> teacherSelected = new ArrayList<TeacherDTO>();
    private ArrayList<SubjectDTO> subjectSelected = new ArrayList<SubjectDTO>();
    private ArrayList<GradeDTO>   gradeSelected = new ArrayList<GradeDTO>();

    /**
     * These list objects are handed to the adapters in onCreate and are only ever cleared and
     * refilled, never reassigned. That is why notifyDataSetChanged is enough for the adapters to
     * see new rows; assigning new lists would leave the adapters reading the old ones.
     */
    private ArrayList<TeacherDTO> teacherData = new ArrayList<TeacherDTO>();
    private ArrayList<SubjectDTO> subjectData = new ArrayList<SubjectDTO>();
    private ArrayList<GradeDTO> gradeData = new ArrayList<GradeDTO>();

    private AppContext appContext;
    private TweetService tweetService;

    private HeaderView headerView;
    private ImageView headerBack;
    private TextView tvOk;

    /**
     * Set from the "isMyWeik" extra; it hides the teacher tab and is passed on to loadSiftOfWeike.
     */
    private boolean isMyWeik;
    /**
     * Holds the current load so that a later loadData call can cancel it if it is still running.
     */
    private BaseTask<Void,HashMap<String,Object>> mTask;

    /**
     * The order matters here. The selected lists are seeded and the adapters built before
     * loadData, so the first redraw after loading already shows the passed-in picks as checked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tweet_sift_layout);
        appContext = (AppContext) getApplication();
        tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
        animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
        
        initHeaderview(savedInstanceState);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classFlag = bundle.getInt("ClassFlag");
            cacheGradeDTO = (GradeDTO) bundle.get("GradeDTO");
            cacheSubjectDTO = (SubjectDTO) bundle.get("SubjectDTO");
            cacheTeacherDTO = (TeacherDTO) bundle.get("TeacherDTO");

            isMyWeik = bundle.getBoolean("isMyWeik");
        }
        // Hiding the tab makes TEACHERLIST unreachable, but a teacher passed in the extras is
        // still seeded below and returned by OK.
        if (isMyWeik) {
        	rbTeacher.setVisibility(View.GONE);
		}

        // Seeding makes the earlier picks appear checked, and they are sent back unchanged if the
        // user taps OK without touching anything.
        if (cacheGradeDTO != null) {
            gradeSelected.add(cacheGradeDTO);
        }
        if (cacheSubjectDTO != null) {
            subjectSelected.add(cacheSubjectDTO);
        }
        if (cacheTeacherDTO != null) {
            teacherSelected.add(cacheTeacherDTO);
        }

        teacherAdapter = new TeacherAdater(teacherData);
        subjectAdater = new SubjectAdater(subjectData);
        gradeAdapter = new GradeAdater(gradeData);
        // The grade adapter is attached first to match sort's starting value. The list stays
        // hidden behind the loading view until the data arrives.
        siftList.setAdapter(gradeAdapter);
        showLoadingView();
        loadData();

        // Switching tabs only swaps the adapter and sort, and the picks in all three lists are
        // kept, so OK returns picks made on every tab.
        rgSift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbGrade.getId() == checkedId) {
                    sort = GRADLEVELLIST;
                    siftList.setAdapter(gradeAdapter);
                } else if (rbSubject.getId() == checkedId) {
                    sort = SUBJECTLIST;
                    siftList.setAdapter(subjectAdater);
                } else if (rbTeacher.getId() == checkedId) {
                    sort = TEACHERLIST;
                    siftList.setAdapter(teacherAdapter);
                }
            }
        });

        siftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch toggles a single pick: tapping the row equal to the current pick
                // clears it, and any other row replaces it. Grades match only when both levelId
                // and grade are equal. For example, a pick with levelId "2" and grade "3" is
                // cleared only by a row with those same two values, while a row with levelId "2"
                // and grade "4" replaces it.
                if (GRADLEVELLIST.equals(sort)) {
                    if (gradeSelected.size() != 0) {
                        if (gradeSelected.get(0).getLevelId()
                                .equals(gradeData.get(position).getLevelId())
                                && gradeSelected.get(0).getGrade()
                                .equals(gradeData.get(position).getGrade())) {
                            gradeSelected.clear();
                        } else {
                            gradeSelected.clear();
                            gradeSelected.add(gradeData.get(position));
                        }
                    } else {
                        gradeSelected.clear();
                        gradeSelected.add(gradeData.get(position));
                    }
                    // Redrawing lets getView move the check mark to the new pick, or remove it
                    // when the pick was cleared.
                    gradeAdapter.notifyDataSetChanged();
                } else if (SUBJECTLIST.equals(sort)) {
                    if (subjectSelected.size() != 0) {
                        if (subjectSelected.get(0).getSubjectId()
                                .equals(subjectData.get(position).getSubjectId())) {
                            subjectSelected.clear();
                        } else {
                            subjectSelected.clear();
                            subjectSelected.add(subjectData.get(position));
                        }
                    } else {
                        subjectSelected.clear();
                        subjectSelected.add(subjectData.get(position));
                    }
                    subjectAdater.notifyDataSetChanged();
                } else if (TEACHERLIST.equals(sort)) {
                    if (teacherSelected.size() != 0) {
                        if (teacherSelected.get(0).getTeacherId()
                                .equals(teacherData.get(position).getTeacherId())) {
                            teacherSelected.clear();
                        } else {
                            teacherSelected.clear();
                            teacherSelected.add(teacherData.get(position));
                        }
                    } else {
                        teacherSelected.clear();
                        teacherSelected.add(teacherData.get(position));
                    }
                    teacherAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * Builds the header. The back image finishes without setting a result, while the OK text
     * finishes with the picks.
     */
    private void initHeaderview(Bundle savedInstanceState) {
    	headerView = new HeaderView(this);
    	headerView.onCreate(savedInstanceState);
    	headerView.setTitle(R.string.tv_sort);
    	headerBack = headerView.getRivBack();
    	tvOk = headerView.getOperateTextView();
    	tvOk.setVisibility(View.VISIBLE);
    	tvOk.setText(R.string.tv_ok);
    	headerBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A category with no pick is left out of the bundle, so its key is absent from the
                // result extras. Each DTO is cast to Parcelable so it can go through
                // putParcelable.
                if (gradeSelected.size() != 0) {
                    bundle.putParcelable("GradeDTO", (Parcelable) gradeSelected.get(0));
                }
                if (subjectSelected.size() != 0) {
                    bundle.putParcelable("SubjectDTO", (Parcelable) subjectSelected.get(0));
                }
                if (teacherSelected.size() != 0) {
                    bundle.putParcelable("TeacherDTO", (Parcelable) teacherSelected.get(0));
                }
                intent.putExtras(bundle);
                // The result is set before finish so that it reaches the calling activity together
                // with the extras.
                setResult(0, intent);
				finish();
			}
		});
    }

    /**
     * Spins the loading image and hides the list while data loads; flushAdapter or onNotFoundData
     * undoes this.
     */
    private void showLoadingView() {
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animLoading);
        siftList.setVisibility(View.GONE);
    }

    /**
     * All three adapters are refreshed, not only the visible one, because one load fills all three
     * lists at once.
     */
    private void flushAdapter() {
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
        gradeAdapter.notifyDataSetChanged();
        teacherAdapter.notifyDataSetChanged();
        subjectAdater.notifyDataSetChanged();
        siftList.setVisibility(View.VISIBLE);
    }

    /**
     * Handles both a null result and a failure. It stops the spinner and shows the no-data view
     * with a network-error warning, while the list stays hidden.
     */
    private void onNotFoundData() {
        ivLoading.setVisibility(View.GONE);
        ivLoading.clearAnimation();
        noDataView.setVisibility(View.VISIBLE);
        FoxToast.showWarning(getApplicationContext(), getString(R.string.ex_network_error),
				     Toast.LENGTH_SHORT);
    }

    private void loadData() {
    	if (mTask!=null && mTask.getStatus()==AsyncTask.Status.RUNNING) {
    		mTask.cancel(true);
    	}
    	mTask = new BaseTask<Void,HashMap<String,Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				// data stays null if the service throws; the exception's message is published
				// instead, wrapped in an AlbumConnectException.
				HashMap<String, Object> data = null;
	    		try {
	    			// CLASS_FLAG selects loadSiftOfExam, and any other flag value selects
	    			// loadSiftOfWeike, which also takes isMyWeik. Both calls use the id of
	    			// appContext's current host.
	    			if (CLASS_FLAG == classFlag) {
						data = tweetService.loadSiftOfExam(
			        			appContext.getHost().getId(),
			        			SiftView.this);
					} else {
						data = tweetService.loadSiftOfWeike(
			        			appContext.getHost().getId(),
			        			SiftView.this,
			        			isMyWeik);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		
		mTask.setTaskListener(new BaseTask.TaskListener<HashMap<String,Object>>() {

			@Override
			public void onSucess(HashMap<String, Object> t) {
				// A non-null map must hold a list under each of the three keys. Each data list is
				// cleared and refilled in place, so the adapters that share these list objects see
				// the new rows.
				if (t != null) {
		            ArrayList<GradeDTO> tempGradeData = (ArrayList<GradeDTO>) t
		                    .get(GRADLEVELLIST);
		            gradeData.clear();
		            gradeData.addAll(tempGradeData);
		            ArrayList<SubjectDTO> tempSubjectData = (ArrayList<SubjectDTO>) t
		                    .get(SUBJECTLIST);
		            subjectData.clear();
		            subjectData.addAll(tempSubjectData);
		            ArrayList<TeacherDTO> tempTeacherData = (ArrayList<TeacherDTO>) t
		                    .get(TEACHERLIST);
		            teacherData.clear();
		            teacherData.addAll(tempTeacherData);
		            flushAdapter();
		            // Hides the no-data view again in case an earlier failed load had shown it.
		            noDataView.setVisibility(View.GONE);
		        } else {
		            onNotFoundData();
		        }
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				onNotFoundData();
			}
		});
		mTask.execute();
    }

    /**
     * Lists grades in the item_sift layout and checks the row whose levelId and grade both equal
     * the current grade pick.
     */
    class GradeAdater extends BaseAdapter {
        class ViewHolder {
            private TextView  tv_name;
            private ImageView rb_checked;
        }

        private LayoutInflater     inflater;
        private ArrayList<GradeDTO> gradeData;

        public GradeAdater(ArrayList<GradeDTO> gradeData) {
            // Keeps the activity's own gradeData list rather than a copy, so the refills in
            // onSucess show up here.
            this.gradeData = gradeData;
            inflater = LayoutInflater.from(SiftView.this);
        }

        @Override
        public int getCount() {
            return gradeData == null ? 0 : gradeData.size();
        }

        @Override
        public Object getItem(int position) {
            return gradeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener tells rows apart by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycles rows: a new row is inflated and its child views are cached in a ViewHolder
            // tag, while a reused row gets them back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(gradeData.get(position).getLevelGradeName());
            // The check mark's visibility is set in every branch, because a recycled row may still
            // carry the mark from the item it drew before.
            if (gradeSelected.size() != 0) {
                if (gradeSelected.get(0).getLevelId()
                        .equals(gradeData.get(position).getLevelId())
                        && gradeSelected.get(0).getGrade()
                        .equals(gradeData.get(position).getGrade())) {
                    holder.rb_checked.setVisibility(View.VISIBLE);
                } else {
                    holder.rb_checked.setVisibility(View.GONE);
                }
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Follows the same pattern as GradeAdater over subjectData. It shows getSubjectName and
     * matches the subject pick by subjectId.
     */
    class SubjectAdater extends BaseAdapter {
        class ViewHolder {
            private TextView  tv_name;
            private ImageView rb_checked;
        }

        private LayoutInflater      inflater;
        private ArrayList<SubjectDTO> subjectData;

        public SubjectAdater(ArrayList<SubjectDTO> subjectData) {
            this.subjectData = subjectData;
            inflater = LayoutInflater.from(SiftView.this);
        }

        @Override
        public int getCount() {
            return subjectData == null ? 0 : subjectData.size();
        }

        @Override
        public Object getItem(int position) {
            return subjectData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(subjectData.get(position).getSubjectName());
            if (subjectSelected.size() != 0) {
                if (subjectSelected.get(0).getSubjectId()
                        .equals(subjectData.get(position).getSubjectId())) {
                    holder.rb_checked.setVisibility(View.VISIBLE);
                } else {
                    holder.rb_checked.setVisibility(View.GONE);
                }
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Follows the same pattern over teacherData. It shows getAuthorName and matches the teacher
     * pick by teacherId.
     */
    class TeacherAdater extends BaseAdapter {
        class ViewHolder {
            private TextView  tv_name;
            private ImageView rb_checked;

        }

        private LayoutInflater      inflater;
        private ArrayList<TeacherDTO> teacherData;

        public TeacherAdater(ArrayList<TeacherDTO> teacherData) {
            this.teacherData = teacherData;
            inflater = LayoutInflater.from(SiftView.this);
        }

        @Override
        public int getCount() {
            return teacherData == null ? 0 : teacherData.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(teacherData.get(position).getAuthorName());
            if (teacherSelected.size() != 0) {
                if (teacherSelected.get(0).getTeacherId()
                        .equals(teacherData.get(position).getTeacherId())) {
                    holder.rb_checked.setVisibility(View.VISIBLE);
                } else {
                    holder.rb_checked.setVisibility(View.GONE);
                }
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

}
