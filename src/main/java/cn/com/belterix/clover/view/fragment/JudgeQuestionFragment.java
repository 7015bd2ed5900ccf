/*
 * Shows one true/false exam question on a page and records the user's pick. newInstance stores the
 * page position, the student flag and the shared answer list as fragment arguments. onCreateView
 * keeps one view per position in mTransientStateViewsById and fills a view through bindDatas only
 * when it is first inflated. bindDatas reads question state inherited from BaseExamFragment, such
 * as exam, answer, stdAnswer and answerBean, and calls the inherited filter checks to decide which
 * parts are shown. When editing is allowed, the radio group listener writes the choice into
 * answerBean and adds it to answerDatas.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.view.ExamQuestionView;

import com.ioc.view.BaseFragment;
import com.utils.StringUtils;

import java.util.ArrayList;

/**
 * 判断题
 */
public class JudgeQuestionFragment extends BaseExamFragment {
	// 判断题标题
	@Bind(R.id.question_title)
	TextView qTitle;
	// 判断题答案
	@Bind(R.id.question_answer)
	TextView qAnswer;
	// 题统计/题得分
	@Bind(R.id.question_statistic)
	TextView qStatistic;
	// 判断题解析
	@Bind(R.id.question_analysis)
	TextView qAnalysis;
	//题型
	@Bind(R.id.question_type)
	TextView qType;
	/* 页码 */
	@Bind(R.id.page_index_text)
	TextView pageIndex;

	// 题型选项
	@Bind(R.id.judge_stup)
	ViewStub judgeStup;
	/**
	 * Audio attachment marker drawn to the right of the type label; it is set only when the
	 * question has a file type.
	 */
	Drawable attachIcon;
	
	/**
	 * Puts the three values into a Bundle under the keys position, studentFlag and answerDatas.
	 * The list is stored through putSerializable, which an ArrayList allows.
	 */
	public static JudgeQuestionFragment newInstance(int position, boolean studentFlag,
			ArrayList<QuestionAnswerBean> answerDatas) {
		JudgeQuestionFragment fragment = new JudgeQuestionFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		args.putSerializable("answerDatas", answerDatas);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is reused so its content is not bound again. It is detached from its old
        // parent first, because a view can have only one parent. removeAllViews clears every child
        // of that parent, not only this view.
        if(mTransientStateViewsById.get(position) != null){
            view = mTransientStateViewsById.get(position);
            if (view.getParent() instanceof ViewGroup) {
            	((ViewGroup) view.getParent()).removeAllViews();
            }
        } else{
        	view = inflater.inflate(R.layout.view_common_question, null);
        	mTransientStateViewsById.put(position, view);
        	bindDatas(view);
        }
		
		return view;
	}
	
	private void bindDatas(View view) {		
		final Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type = String.format(res.getString(R.string.que_item_type), 
				exam.getType()+ res.getString(R.string.que_type));
		
		String success = String.valueOf(exam.getSuccess());
		// When titleFilter holds, the type label also carries the result built from
		// exam.getSuccess(); otherwise it shows only the type text.
		if(titleFilter()){
			buildImageGetter(qType, buildResultString(success, type));
		}else{
			buildImageGetter(qType, type);
		}
		
		// setBounds is needed because setCompoundDrawables draws nothing for a drawable without
		// bounds.
		if(!StringUtils.isEmpty(exam.getFileType())) {
			attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());    
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   String resId = String.valueOf(exam.getResourceModuleId());
                   String attachName = exam.getResourceName()+"."+exam.getSuffix();
                   // getActivity returns null once the fragment is detached, hence the check. The
                   // cast requires the host activity to be an ExamQuestionView.
                   ExamQuestionView examView = (ExamQuestionView) getActivity();
                   if(examView != null) {
                	   examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
                   }
                }
            });
		}

		// 标题设置
		String titleStr = replaceTag(String.valueOf(exam.getOptions()));
		buildImageGetter(qTitle, titleStr);

		// 选项设置
		judgeStup.inflate();
		final RadioGroup groups = ((RadioGroup) view.findViewById(R.id.judge_content));
		
		if (!editableFilter()){
			// 设置选项状态不可以选择
			for (int i = 0; i < groups.getChildCount(); i += 1) {
				((RadioButton) groups.getChildAt(i)).setEnabled(false);
			}
		}else{
			// The right button records "1" and any other id records "0". Success is 1 when the
			// pick equals answer: with answer "0", picking wrong stores answer 0 and success 1.
			// The same answerBean object is reused, so it is added to answerDatas only on the
			// first pick.
			groups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.right_checked) {
						answerBean.setAnswer("1");
						if(answer.equals("1")){
							answerBean.setSuccess(Integer.valueOf("1"));
						}else{
							answerBean.setSuccess(Integer.valueOf("0"));
						}
					}else{
						answerBean.setAnswer("0");
						if(answer.equals("0")){
							answerBean.setSuccess(Integer.valueOf("1"));
						}else{
							answerBean.setSuccess(Integer.valueOf("0"));
						}
					}
					if(!answerDatas.contains(answerBean)){
						answerDatas.add(answerBean);
					}
				}			
			});
		}
		
		//解析答案
		if(answerFilter()){
			int answerInt = strDoubleToInteger(answer);
			// For students and parents, the radio shows stdAnswer while the label reports answer.
			// Other users see answer both checked and labelled.
			if ( studentFlag || isStudent || isParent) {
				int stdAnswerInt = strDoubleToInteger(stdAnswer);
				if (stdAnswerInt == Integer.parseInt("1")) {
					((RadioButton)view.findViewById(R.id.right_checked)).setChecked(true);
				}else {
					((RadioButton)view.findViewById(R.id.wrong_checked)).setChecked(true);
				}
				if (answerInt == Integer.parseInt("1")) {
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) + res.getString(R.string.success));
				}else{
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) + res.getString(R.string.wrong));
				}
			}else{
				if (answerInt == Integer.parseInt("1")) {
					((RadioButton)view.findViewById(R.id.right_checked)).setChecked(true);
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) + res.getString(R.string.success));
				}else{
					((RadioButton)view.findViewById(R.id.wrong_checked)).setChecked(true);
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) + res.getString(R.string.wrong));
				}			
			}
		}else{
			qAnswer.setVisibility(View.GONE);
		}
		
		//题统计/题得分
		if(statisticFilter()){
			String statisticF = res.getString(R.string.tv_statistics_info);
	        // A null correct percent or fault count is shown as 0, so the format call never gets
	        // null.
	        String statistc = String.format(statisticF, 
	    			exam.getCorrectPercent() == null ? Integer.valueOf(0) : exam.getCorrectPercent(), 
	    					exam.getFaultCount() == null ? Integer.valueOf(0) : exam.getFaultCount());
	    	buildImageGetter(qStatistic, statistc);
		}else{
			qStatistic.setVisibility(View.GONE);
		}
		
		// 解析
		if(analysisFilter()){
			String source = res.getString(R.string.analysis) 
					+ String.valueOf(exam.getAnalysis() + "");
			buildImageGetter(qAnalysis, source);
		}else{
			qAnalysis.setVisibility(View.GONE);
		}
	}	
}
