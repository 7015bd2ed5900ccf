/*
 * Renders one fill-in-the-blank exam question page. newInstance stores the page position and
 * studentFlag as arguments, onCreate takes the shared listblank from appContext, and onCreateView
 * either reuses the view cached for this position in mTransientStateViewsById or inflates a new
 * one and fills it through bindDatas. bindDatas fills the page index and type label, adds an audio
 * icon when there is an attachment, inflates the blank stub into a Cloze widget, registers that
 * widget in listblank when editable, and shows or hides the answer, statistics and analysis
 * according to the base class filters.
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
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.clover.widget.Cloze;

import com.ioc.view.BaseFragment;
import com.utils.StringUtils;

import java.util.ArrayList;

public class BlankFillingFragment extends BaseExamFragment {
	private ArrayList<Cloze> listblank;

	public static BlankFillingFragment newInstance(int position, boolean studentFlag) {
		BlankFillingFragment f = new BlankFillingFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		// The page position and student flag are stored in the arguments bundle under the keys
		// "position" and "studentFlag".
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// listblank is the list held by appContext, so each Cloze added here can be reached by
		// other code through that same list.
		listblank = appContext.getListblank();
	}

	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Caching by position means bindDatas runs at most once per cached page; the ViewStub can
		// only be inflated once, so rebuilding the same view would fail. A reused view is detached
		// from its old parent first.
		if (mTransientStateViewsById.get(position) != null) {
			view = mTransientStateViewsById.get(position);
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		} else {
			view = inflater.inflate(R.layout.view_common_question, null);
			mTransientStateViewsById.put(position, view);
			bindDatas(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private Drawable attachIcon;
	
	@Bind(R.id.page_index_text) TextView pageIndex;
	@Bind(R.id.question_title) TextView qTitle;
	@Bind(R.id.question_type)TextView qType;
	@Bind(R.id.question_statistic) TextView qStatistic;
	@Bind(R.id.question_analysis) TextView qAnalysis;
	@Bind(R.id.question_answer) TextView qAnswer;
	@Bind(R.id.blank_filling_stup) ViewStub blankStup;
	
	private void bindDatas(View view) {
		Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());

		String type = String.format(res.getString(R.string.que_item_type),
				String.valueOf(exam.getType()).toString() + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess()).toString();

		// When titleFilter passes, the type label is combined with the success value through
		// buildResultString; otherwise only the type text is shown.
		if (titleFilter()) {
			buildImageGetter(qType, buildResultString(success, type));
		} else {
			buildImageGetter(qType, type);
		}

		if (!StringUtils.isEmpty(exam.getFileType())) {
			attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			// setCompoundDrawables draws nothing without bounds, so the icon is given its
			// intrinsic size first.
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String resId = String.valueOf(exam.getResourceModuleId());
					// The file name is the resource name plus its suffix, e.g. name "a" and suffix
					// "mp3" give "a.mp3".
					String attachName = exam.getResourceName() + "." + exam.getSuffix();

					ExamQuestionView examView = (ExamQuestionView) getActivity();
					// getActivity returns null once the fragment is detached, so a late click is
					// ignored; otherwise the host activity is expected to be an ExamQuestionView.
					if (null != examView) {
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(),
								exam.getTransPath());
					}
				}
			});
		}
		qTitle.setVisibility(View.GONE);
		blankStup.inflate();
		LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		Cloze cloze = new Cloze(exam, getActivity());
		cloze.initArguments(getActivity(), bitManager, screenWidth);
		// The second argument is true when stdAnswer is empty, and the third is true when any of
		// isParent, isStudent or studentFlag is set.
		cloze.onCreateView(container, isEmpty(stdAnswer), isParent || isStudent || studentFlag);
		if (editableFilter()) {
			listblank.add(cloze);
		}
		if (answerFilter()) {
			buildImageGetter(qAnswer, res.getString(R.string.que_answer) + cloze.getAnswer());
		} else {
			qAnswer.setVisibility(View.GONE);
		}
		
		// 显示正确率信息
		if (statisticFilter()) {
			String statisticF = res.getString(R.string.tv_statistics_info);
			String statistc = String.format(statisticF,
					(exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent()),
					(exam.getFaultCount() == null ? 0 : exam.getFaultCount()));
			buildImageGetter(qStatistic, statistc);
		} else {
			qStatistic.setVisibility(View.GONE);
		}

		if (analysisFilter()) {
			String source = res.getString(R.string.analysis) + exam.getAnalysis();
			buildImageGetter(qAnalysis, source);
		} else {
			qAnalysis.setVisibility(View.GONE);
		}
	}

}
