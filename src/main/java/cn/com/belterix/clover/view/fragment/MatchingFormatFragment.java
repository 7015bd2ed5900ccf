/*
 * Builds the page for one matching-format exam question: a type header, the title, the matching
 * area, and optional answer, statistics and analysis sections. onCreateView keeps one inflated
 * view per position in mTransientStateViewsById and calls bindDatas only when that view is first
 * created. bindDatas picks one of three ways to fill the matching area through MatchHelper. It
 * then shows or hides each optional section through the filter methods. Every attachment tap, on
 * the type header or inside a helper, is passed to the hosting ExamQuestionView's loadAttachFile.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.clover.view.ExamQuestionView;

import com.ioc.view.BaseFragment;
import com.utils.StringUtils;

import java.util.ArrayList;

public class MatchingFormatFragment extends BaseExamFragment {
	
	@Bind(R.id.question_analysis)TextView qAnalysis;//解析
	@Bind(R.id.match_answer_stup)ViewStub answerStup;
	@Bind(R.id.question_answer)TextView qAnswer;//答案
	@Bind(R.id.question_type)TextView qType;
	@Bind(R.id.match_stup)ViewStub matchStup;
	@Bind(R.id.question_container)LinearLayout container;
	@Bind(R.id.question_title)TextView qTitle;
	@Bind(R.id.page_index_text)TextView pageIndex;
	@Bind(R.id.question_statistic)TextView qStatistic;
	
	/**
	 * Holds the last MatchHelper that bindDatas created; when answerFilter is true it ends up as
	 * the helper for the answer area, not the matching area.
	 */
	MatchHelper helper;
	/**
	 * Taken from appContext in onCreate, so bindDatas must run after onCreate; editable helpers
	 * are appended to this shared list.
	 */
	private ArrayList<MatchHelper> listMatch;

	
	/**
	 * Only position and studentFlag go into the arguments; unlike McqFragment.newInstance, no
	 * answer list is passed.
	 */
	public static MatchingFormatFragment newInstance(int position, boolean studentFlag){
		MatchingFormatFragment fragment = new MatchingFormatFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listMatch = appContext.getListmatcher();
	}

	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // A cached view may still be attached to an earlier parent, and Android refuses to add a
        // view that already has one, so the old parent is emptied first.
        if(mTransientStateViewsById.get(position) != null){
	        view = mTransientStateViewsById.get(position);
	        if (view.getParent() instanceof ViewGroup) {
				((ViewGroup)view.getParent()).removeAllViews();
			}
        }else{
	    	// The view is cached before bindDatas runs, and bindDatas is skipped on later calls,
	    	// so each stub below is inflated only once per view.
	    	view = inflater.inflate(R.layout.view_common_question, null);
			mTransientStateViewsById.put(position, view);
			
	    	bindDatas(view);
        }
		return view;
	}
	
	private void bindDatas(View view){
		
		Resources res = appContext.getResources();

		pageIndex.setText(getPageIndexText());
		
		// The type name and the que_type suffix fill the que_item_type format; when titleFilter is
		// true, the exam's success value is also wrapped in by buildResultString.
		String type = String.format(res.getString(R.string.que_item_type), exam.getType()+res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		if(titleFilter())
			buildImageGetter(qType,buildResultString(success, type));
		else
			buildImageGetter(qType,type);

		if(!StringUtils.isEmpty(exam.getFileType())){  
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
			// set to the intrinsic size first or the icon has no size.
			Drawable attachIcon = res.getDrawable(R.drawable.icon_attach_audio);  
			attachIcon.setBounds(0, 0,attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null,null,attachIcon,null);
			qType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String resId = String.valueOf(exam.getResourceModuleId());
					String attachName = exam.getResourceName() + "." + exam.getSuffix();
					// getActivity returns null once the fragment is detached, so the tap is
					// ignored in that case.
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					if(examView != null) {
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
					}
				}
			});
		}
		
		String titleStr = String.valueOf(exam.getQuestionTitle());
		titleStr = replaceTag(titleStr);
		buildImageGetter(qTitle, titleStr);
		
		// Inflating the stub puts the matching layout in place; R.id.container only exists after
		// this call.
		matchStup.inflate();
		LinearLayout pl = (LinearLayout) view.findViewById(R.id.container);
		// Editable mode creates an answering helper and records it in listMatch. Without
		// studentFlag and with no student answer, the right answer is shown. Every other case
		// shows the student's answer.
		if(editableFilter()){
			helper = new MatchHelper(getActivity(), exam, pl,true);
			listMatch.add(helper);
		}else if (!studentFlag&&isEmpty(stdAnswer)) {
			helper = new MatchHelper(getActivity(), exam, pl);
			helper.rightAnswer(true);
		}else {
			helper = new MatchHelper(getActivity(), exam, pl);
			helper.studentAnswer();
		}
		helper.setOpenAttachListener(new MatchHelper.OpenAttachListener() {
			@Override
			public void openAttach(String fileType, String resId, String attachName, String transPath, String suffix) {
				ExamQuestionView examView = (ExamQuestionView) getActivity();
				if(examView != null) {
					examView.loadAttachFile(fileType, resId, attachName, suffix, transPath);
				}

			}
		});
		// The answer section gets its own helper on answer_container, which replaces the value in
		// the helper field.
		if (answerFilter()) {
			answerStup.inflate();
			buildImageGetter(qAnswer, res.getString(R.string.que_answer));
			LinearLayout container = (LinearLayout) view.findViewById(R.id.answer_container);
			helper = new MatchHelper(getActivity(), exam, container);
			helper.rightAnswer(true);
			helper.setOpenAttachListener(new MatchHelper.OpenAttachListener() {
				@Override
				public void openAttach(String fileType, String resId, String attachName, String transPath, String suffix) {
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					if(examView != null) {
						examView.loadAttachFile(fileType, resId, attachName, suffix, transPath);
					}

				}
			});
		}else
			qAnswer.setVisibility(View.GONE);
			
		if(statisticFilter()){
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A null correct percent or fault count is shown as 0 so the format always receives
			// two numbers.
			String statistc = String.format(statisticF, exam.getCorrectPercent()==null?Integer.valueOf(0):exam.getCorrectPercent(),exam.getFaultCount()==null?Integer.valueOf(0):exam.getFaultCount());
			buildImageGetter(qStatistic, statistc);
		}else
			qStatistic.setVisibility(View.GONE);
		
		if(analysisFilter()){
			// The analysis label is placed before the exam's analysis text.
			String source = res.getString(R.string.analysis)+String.valueOf(exam.getAnalysis())+"";
			buildImageGetter(qAnalysis, source);
		}else 
			qAnalysis.setVisibility(View.GONE);
	}

	
}
