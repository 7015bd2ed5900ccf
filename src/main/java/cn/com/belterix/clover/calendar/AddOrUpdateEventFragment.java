/*
 * Shows a form for creating or editing a calendar item and sends it through CalendarApi; an
 * activity offers a choice of calendar and privacy, a task offers a priority. onCreate reads the
 * arguments into fields, and onCreateView builds the widgets once and fills them through
 * initViewByType, initSpinner and initTimeView. The radio, spinner and text listeners keep
 * privacyFlag, priorityFlag, calendarNameId and the length counter current. The date row opens
 * TimeSelectorFragment, whose result returns through onActivityResult into startDate, endDate and
 * isAllday. The OK button validates the form and sends an add or update request; on success it
 * hands the saved event to the target fragment and pops the back stack.
 */
package cn.com.belterix.clover.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseFragment;
import com.sslcs.multiselectalbum.LoadingWindow;

import http.WebCallback;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

public class AddOrUpdateEventFragment extends BaseFragment implements
			View.OnClickListener{
	
	@Bind(R.id.addActContent)
	EditText inputEdit;
	@Bind(R.id.addTaskPropertity)
	RadioGroup priorityGroup;
	@Bind(R.id.addActCalendar) 
	Spinner  typeSpinner;
	@Bind(R.id.addActSecrity) 
	RadioGroup secrityGroup;
	
	@Bind(R.id.contentlength)
	TextView lengthTips;
	@Bind(R.id.addStartActHour)
	TextView startHour;
	@Bind(R.id.addEndActHour)
	TextView endHour;
	@Bind(R.id.header_title)
	TextView title;
	@Bind(R.id.header_operate)
	TextView operateTv;
	
	@Bind(R.id.header_back)
	View backV;
	@Bind(R.id.task_priority_view)
	View priorityView;
	@Bind(R.id.calendar_add_act_choose_date)
	View timeSelectorV;
	@Bind(R.id.linear_choose_addtype)
	View typeSelectorV;
	@Bind(R.id.activity_privacy_view)
	View privacyView;
	
	
	/**
	 * Used only by the length counter and the over-length warning in the text watcher; the shown
	 * code does not trim longer text.
	 */
	private static final int MAX_CONTENT_LENGTH = 400;
	
	private View root;
	/**
	 * The day supplied by the caller. initTimeView takes the year, month and day from it for a new
	 * item, so it must be present when no event is passed.
	 */
	private Date myDate;
	/**
	 * True only when the caller's eventType equals the add-activity button id; any other value
	 * gives the task layout.
	 */
	private boolean isAct;
	private String calendarName;
	private Date startDate;
	private Date endDate;
	/**
	 * Starts from the event or the arguments, then follows the spinner selection. It is sent with
	 * activities and with updates.
	 */
	private String calendarNameId;
	/**
	 * The only calendar for which the privacy row stays visible; new tasks are always saved under
	 * it.
	 */
	private String selfCalendarId;
	private boolean isAllday;
	private CalendarEventDTO event;
	/**
	 * Parallel lists: spinner position i shows calendarNameList[i], whose id is calendarIdList[i].
	 * Both must always be changed together.
	 */
	private List<String> calendarIdList = new ArrayList<String>();
	private List<String> calendarNameList = new ArrayList<String>();
	private ArrayAdapter<String> spinnerAdapter;
	private LoadingWindow mLoading;
	private AppContext appContext = AppContext.getInstance();
	/**
	 * Passed to TimeSelectorFragment as the target request code. onActivityResult tests for the
	 * literal 1, so the two must stay equal.
	 */
	private int requestCode = 1;
	/**
	 * Pads minutes to two digits, so 5 becomes "05"; hours are printed unpadded.
	 */
	private DecimalFormat format = new DecimalFormat("00");
	private CalendarEventDTO newEvent;
	private CalendarApi service = new CalendarApiImpl();
	/**
	 * Set by priorityGroup: 1 for addTaskHigh, 0 for addTaskMiddle, -1 for any other button. It
	 * defaults to 1 for a new task.
	 */
	private int priorityFlag = 1;
	/**
	 * 0 when addPrivate is checked and 2 for any other button; it starts at 0 for a new activity.
	 */
	private int privacyFlag;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments every field keeps its default, and myDate stays null.
		Bundle bundle = this.getArguments();
		if (null != bundle) {
			myDate = (Date) bundle.getSerializable("date");
			isAct = bundle.getInt("eventType")==R.id.calendar_bt_addact;
			event = (CalendarEventDTO) bundle.getSerializable("event");
			// An existing event overrides the calendar id and name from the arguments, and sets
			// isAllday when wholeDay equals 1.
			if(null!=event){
				isAllday = (event.getWholeDay() ==1);
				calendarNameId = event.getCalendarNameId();
				calendarName = event.getCalendarName();
			}else{
				calendarNameId = bundle.getString("calendarNameId");
				calendarName = bundle.getString("calendarName");
			}
			selfCalendarId = bundle.getString("selfCalendarId");
			// Seeds the spinner with the one known calendar, so it shows an entry before
			// getSelfCalendars replies.
			if(calendarNameId!=null){
				calendarIdList.add(calendarNameId);
				calendarNameList.add(calendarName);
			}
		}
	};
	

	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root is kept across view recreation. If it is still attached to an old parent, that
		// parent's children are removed so the same root can be attached again. All the setup
		// below runs only on the first inflation.
		if (root != null) {
			if (root.getParent() != null) {
				ViewGroup parent = (ViewGroup) root.getParent();
				parent.removeAllViews();
			}
		}else {
			root = inflater.inflate(R.layout.add_calenday, null);
			operateTv.setOnClickListener(this);
			timeSelectorV.setOnClickListener(this);
			typeSelectorV.setOnClickListener(this);
			backV.setOnClickListener(this);
			operateTv.setVisibility(View.VISIBLE);
			operateTv.setText(R.string.tv_ok);
			lengthTips.setText(appContext.getString
					(R.string.format_page_index,0,MAX_CONTENT_LENGTH));
			// The title is filled before the watcher is registered, so the counter for this
			// prefilled text is set in initViewByType instead.
			if(event != null){
				inputEdit.setText(event.getTitle());
			}
			inputEdit.addTextChangedListener(new TextWatcher() {
				// onTextChanged runs before afterTextChanged for the same edit, so temp always
				// holds the current text when the counter is redrawn.
				CharSequence temp;
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					this.temp = s;
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					lengthTips.setText(appContext.getString
							(R.string.format_page_index,temp.length(),MAX_CONTENT_LENGTH));
					// Warns only above the limit: 401 characters shows the warning, while exactly
					// 400 does not.
					if(temp.length() > MAX_CONTENT_LENGTH && s.length() > MAX_CONTENT_LENGTH){
						FoxToast.showWarning(appContext, R.string.warn_more_than_max_lenth,0);
					}
				}});
			initViewByType();
			initTimeView();
		}
		return root;
	}
	
	/**
	 * Hides the rows that do not apply: tasks lose the privacy row and calendar selection, and
	 * activities lose the priority row. For an edited event the radio button is checked before the
	 * listener is attached. That preset therefore does not pass through the listener, and the flag
	 * keeps the event's value.
	 */
	private void initViewByType() {
		if(isAct){
			title.setText(R.string.add_activity);
			priorityView.setVisibility(View.GONE);
			if(null!=event){
				privacyFlag = event.getPrivacy();
				// Privacy 2 checks the second button; any other value leaves the layout's default
				// check.
				if(privacyFlag==2)
				((RadioButton)secrityGroup.getChildAt(1)).setChecked(true);
			}
			secrityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.addPrivate:
						privacyFlag = 0;
						break;
					default:
						privacyFlag = 2;
						break;
					}
				}
			});
			initSpinner();
		}else{
			title.setText(R.string.add_task);
			privacyView.setVisibility(View.GONE);
			typeSelectorV.setVisibility(View.GONE);
			if(null!=event){
				priorityFlag = event.getPriority();
				// Priority 0 checks the second button and -1 the third; 1 or any other value
				// leaves the layout default.
				if(priorityFlag==0)
				((RadioButton)priorityGroup.getChildAt(1)).setChecked(true);
				else if(priorityFlag==-1)
					((RadioButton)priorityGroup.getChildAt(2)).setChecked(true);
			}
			priorityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.addTaskHigh:
						priorityFlag = 1;
						break;
					case R.id.addTaskMiddle:
						priorityFlag = 0;
						break;
					default:
						priorityFlag = -1;
						break;
					}
				}
			});
		}
		// Shows the length of text prefilled from the event, which the watcher did not see.
		if(!TextUtils.isEmpty(inputEdit.getText())){
			lengthTips.setText(appContext.getString
					(R.string.format_page_index,inputEdit.getText().length(),MAX_CONTENT_LENGTH));
		}
	}



	private void initSpinner() {
		// The adapter is backed by calendarNameList itself, so clearing and refilling that list,
		// then calling notifyDataSetChanged, updates the spinner.
		spinnerAdapter=new ArrayAdapter<String>(getActivity(),
				R.layout.simple_text, calendarNameList);
		spinnerAdapter.setDropDownViewResource(R.layout.calendar_spinner_list);
		typeSpinner.setAdapter(spinnerAdapter);
		typeSpinner.setGravity(Gravity.LEFT);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				calendarNameId = calendarIdList.get(position);
				// Choosing any calendar other than selfCalendarId hides the privacy row.
				if(!calendarNameId.equals(selfCalendarId)){
					privacyView.setVisibility(View.GONE);
				}else{
					privacyView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		service.getSelfCalendars(new WebCallback.SimpleCallback<List<CalendarNameDTO>>() {

			@Override
			public void onSuccess(List<CalendarNameDTO> results) {
				// An empty result keeps the single seeded entry.
				if(results.size()==0){
					return;
				}
				calendarNameList.clear();
				calendarIdList.clear();
				for (CalendarNameDTO calendarNameDTO : results) {
					calendarIdList.add(calendarNameDTO.getId());
					calendarNameList.add(calendarNameDTO.getCalendarName());
				}
				spinnerAdapter.notifyDataSetChanged();
				// Restores the preselected calendar in the refreshed list. indexOf gives -1 when
				// the id is absent, and neither -1 nor 0 is passed to setSelection.
				int indexOf = calendarIdList.indexOf(calendarNameId);
				if(indexOf > 0){
					typeSpinner.setSelection(indexOf);
				}
			}

			@Override
			public List<CalendarNameDTO> parseNetworkResponse(Response response) throws Exception {
				// Reads the whole body as UTF-8 and parses it with Gson into a list of
				// CalendarNameDTO.
				String json = response.body().source().readUtf8();
				Type type = new TypeToken<List<CalendarNameDTO>>() {
				}.getType();
				return new Gson().fromJson(json,type);
			}
		});
	}
	
	/**
	 * Year and month labels add 1900 and 1 because Date counts years from 1900 and months from 0.
	 */
	private void initTimeView(){
		// A new item proposes the next whole hour through the hour after it, on myDate's day. The
		// Date constructor rolls overflowing hours into the next day.
		if(null==event){
			Calendar calendar = Calendar.getInstance();
			startDate = new Date(myDate.getYear(),myDate.getMonth(),
					myDate.getDate(),calendar.get(Calendar.HOUR_OF_DAY) + 1 ,0);
			endDate = new Date(myDate.getYear(),myDate.getMonth(),
					myDate.getDate(),calendar.get(Calendar.HOUR_OF_DAY) + 2,0);
			// At 22:xx the start is 23:00, and end hour 24 rolls to 00:00. The end label reads
			// endDate, so it shows the next day's date.
			if(22==calendar.get(Calendar.HOUR_OF_DAY)){
				startHour.setText(myDate.getYear()+1900 +"年"+ (myDate.getMonth() + 1)+"月"+myDate.getDate()+"日 " + (calendar.get(Calendar.HOUR_OF_DAY) + 1 )+ ":00");
				endHour.setText(endDate.getYear()+1900 +"年"+ (endDate.getMonth() + 1)+"月"+endDate.getDate() +"日 " + "00:00");
			}else if(23==calendar.get(Calendar.HOUR_OF_DAY)){
				// At 23:xx the start hour 24 and end hour 25 become 00:00 and 01:00 of the next
				// day, so both labels read from the rolled dates.
				startHour.setText(startDate.getYear()+1900 +"年"+ (startDate.getMonth() + 1)+"月"+ startDate.getDate() +"日 " + "00:00");
				endHour.setText(endDate.getYear()+1900 +"年"+ (endDate.getMonth() + 1)+"月"+endDate.getDate() +"日 " + "01:00");
			}else{
				startHour.setText(myDate.getYear()+1900 +"年"+ (myDate.getMonth() + 1)+"月"+myDate.getDate()+"日 " + (calendar.get(Calendar.HOUR_OF_DAY) + 1 )+ ":00");
				endHour.setText(myDate.getYear()+1900 +"年"+ (myDate.getMonth() + 1)+"月"+myDate.getDate() +"日 " + (calendar.get(Calendar.HOUR_OF_DAY) + 2 )+ ":00");
			}
		}else{
			startDate = event.getStart();
			endDate = event.getEnd();
			// An all-day event shows dates only; otherwise the labels show hour and padded
			// minutes, for example 9:05.
			if(event.getWholeDay() == 1){
				startHour.setText(startDate.getYear()+1900 +"年"+ (startDate.getMonth() + 1)+"月"+startDate.getDate()+"日 ");
				endHour.setText(endDate.getYear()+1900 +"年"+ (endDate.getMonth() + 1)+"月"+endDate.getDate() +"日 ");
			}else{
				startHour.setText(startDate.getYear()+1900 +"年"+ (startDate.getMonth() + 1)+"月"+startDate.getDate()+"日 " + (startDate.getHours())+ ":"+format.format(startDate.getMinutes()));
				endHour.setText(endDate.getYear()+1900 +"年"+ (endDate.getMonth() + 1)+"月"+endDate.getDate() +"日 " + (endDate.getHours())+ ":"+format.format(endDate.getMinutes()));
			}
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_add_act_choose_date:
			chooseDate();
			break;
		case R.id.header_back:
			// Back leaves without sending any result to the target fragment.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.header_operate:
			addOrUpdateEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * Validation runs before any request: empty text or an end before the start only shows a
	 * toast. Equal start and end times are accepted.
	 */
	private void addOrUpdateEvent() {
		UIhelper.hideSoftInput(getActivity());
		if(TextUtils.isEmpty(inputEdit.getText())){
			FoxToast.showToast(appContext, R.string.warn_empty_input, 0);
		}else if(endDate.getTime()<startDate.getTime()){
			FoxToast.showToast(appContext, R.string.end_latter_start, 0);
		}else{
			// The loading window is created once, anchored to backV, and reused for later submits.
			if(mLoading == null){
				mLoading = new LoadingWindow(getActivity(), backV);
			}
			mLoading.show();
			if(event == null){
				//添加
				if(isAct){
					newEvent = new CalendarEventDTO(inputEdit.getText().toString(), startDate.getTime(), endDate.getTime(), 
							isAllday?1:0, privacyFlag, calendarNameId, appContext.getHost().getId(), "active");
				}else{
					newEvent = new CalendarEventDTO(inputEdit.getText().toString(), 
							startDate.getTime(), endDate.getTime(), isAllday?1:0, priorityFlag, 
							appContext.getHost().getId(), "arrange");
					newEvent.setCalendarNameId(selfCalendarId);
				}
				newEvent.setName(appContext.getHost().getName());
				service.addCalendarEvent(newEvent, isAct, new WebCallback.SimpleCallback<String>() {
					@Override
					public String parseNetworkResponse(Response response) throws Exception {
						return response.body().source().readUtf8();
					}

					@Override
					public void onSuccess(String id) {
						// The add response body is the new id. After newlines are stripped, only a
						// 32-character string counts as success. The id is then set on newEvent
						// and returned to the target fragment under "event" before the fragment
						// pops itself.
						id = id.replace("\n", "");
						if (id.length() == 32) {
							FoxToast.showToast(appContext , R.string.class_picture_create_success , 0);
							mLoading.dismiss();
							Intent intent = new Intent();
							newEvent.setId(id);
							intent.putExtra("event", newEvent);
							getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							mLoading.dismiss();
							FoxToast.showWarning(appContext , R.string.class_picture_create_success , 0);
						}
					}

					@Override
					public void onFailure(Exception e) {
						super.onFailure(e);
						mLoading.dismiss();
					}
				});
			}else{
				//更新
				newEvent = new CalendarEventDTO();
				// The update copies the identity fields (id, eventId, eventType, name) from the
				// original event and takes everything else from the form. privacyFlag and
				// priorityFlag are both sent, whatever the item type.
				newEvent.setId(event.getId());
				newEvent.setEventId(event.getEventId());
				newEvent.setEventType(event.getEventType());
				newEvent.setTitle(inputEdit.getText().toString());
				newEvent.setName(event.getName());
				newEvent.setPrivacy(privacyFlag);
				newEvent.setPriority(priorityFlag);
				newEvent.setCalendarNameId(calendarNameId);
				newEvent.setWholeDay(isAllday?1:0);
				newEvent.setStart(startDate.getTime());
				newEvent.setEnd(endDate.getTime());
				service.updateCalendarEvent(newEvent, isAct, new WebCallback.SimpleCallback<Boolean>() {

					@Override
					public Boolean parseNetworkResponse(Response response) throws Exception {
						// Boolean.parseBoolean returns true only for "true" in any case, so any
						// other body reports modify_fail.
						String json = response.body().source().readUtf8().replace("\n", "");
						return Boolean.parseBoolean(json);
					}

					@Override
					public void onSuccess(Boolean success) {
						mLoading.dismiss();
						if (success) {
							FoxToast.showToast(appContext , R.string.modify_success, 0);
							Intent intent = new Intent();
							intent.putExtra("event", newEvent);
							getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							FoxToast.showToast(appContext , R.string.modify_fail, 0);
						}
					}

					@Override
					public void onFailure(Exception e) {
						// Dismisses the loading window after the superclass failure handling, so
						// the form can be submitted again.
						super.onFailure(e);
						mLoading.dismiss();
					}
				});
			}
		}
	}



	private void chooseDate() {
		// Opens TimeSelectorFragment with the current range and all-day flag, targeting this
		// fragment with requestCode so its result arrives in onActivityResult.
		TimeSelectorFragment f = new TimeSelectorFragment();
		f.setTargetFragment(this, requestCode);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAllday", isAllday);
		bundle.putSerializable("start", startDate);
		bundle.putSerializable("end", endDate);
		f.setArguments(bundle);
		UIhelper.addFragmentToStack(getActivity(), f);
	}
	
	@Override
	public void onActivityResult(int _requestCode, int resultCode, Intent data) {
		// Handles only request 1 from chooseDate and ignores resultCode. isAllday falls back to
		// false when the extra is missing.
		if(_requestCode == 1){
			startDate=(Date) data.getSerializableExtra("start");
			endDate=(Date) data.getSerializableExtra("end");
			isAllday=data.getBooleanExtra("isAllday", false);
			// All-day labels show only the date; otherwise they add the hour and two-digit
			// minutes, as in 14:30.
			if(isAllday){
				startHour.setText(startDate.getYear()+1900 +"年"+ (startDate.getMonth() + 1)+"月"+startDate.getDate()+"日 ");
			}else{
				startHour.setText(startDate.getYear()+1900 +"年"+ (startDate.getMonth() + 1)+"月"+startDate.getDate()+"日 " + (startDate.getHours())+ ":"+format.format(startDate.getMinutes()));
			}
			if(isAllday){
				endHour.setText(endDate.getYear()+1900 +"年"+ (endDate.getMonth() + 1)+"月"+endDate.getDate() + "日 ");
			}else if(endDate.getDate()!=startDate.getDate()){
				endHour.setText(endDate.getYear()+1900 +"年"+ (endDate.getMonth() + 1)+"月"+endDate.getDate() + "日 " +(endDate.getHours())+ ":"+format.format(endDate.getMinutes()));
			}else{
				endHour.setText(endDate.getYear()+1900 +"年"+ (endDate.getMonth() + 1)+"月"+endDate.getDate() + "日 " +(endDate.getHours())+ ":"+format.format(endDate.getMinutes()));
			}
		}
	}


}
