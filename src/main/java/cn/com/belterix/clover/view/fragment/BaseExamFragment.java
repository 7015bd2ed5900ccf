package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ExamQuestionDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.view.ExamQuestionView;

import com.ioc.view.BaseFragment;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the exam question pages hosted by {@link ExamQuestionView}. It reads the arguments
 * (position, studentFlag, answerDatas), takes its question from the host, and decides by role
 * what a page shows: the result beside the type, the class statistics, the analysis and right
 * answer, and whether the student may still answer.
 */
public class BaseExamFragment extends BaseFragment {

	/** The rows a list page shows. */
	public enum ContentType {
		QUESTION_TYPE, QUESTION_TITLE, QUESTION_OPTION, QUESTION_STATISTC, QUESTION_ANALYSIS
	}

	/** One row of a list page: its content (text or an option map) and, for options, state. */
	public static class Wraper {
		public Object content;
		public ContentType type;
		public boolean isChecked;
		public int number;

		public Wraper(Object content, ContentType type) {
			this(content, type, false, -1);
		}

		public Wraper(Object content, ContentType type, boolean isChecked, int number) {
			this.content = content;
			this.type = type;
			this.isChecked = isChecked;
			this.number = number;
		}
	}

	/** This page's view, built once per position and kept while the fragment lives. */
	protected SparseArray<View> mTransientStateViewsById = new SparseArray<View>();
	protected View view;
	protected int position;
	protected AppContext appContext;
	protected ExamQuestionDTO exam;
	/** The right answer and the student's answer. */
	protected String answer;
	protected String stdAnswer;
	/** The student's answer to this question while answering; added once to answerDatas. */
	protected QuestionAnswerBean answerBean;
	protected List<QuestionAnswerBean> answerDatas;
	/** True when a teacher views one student's paper. */
	protected boolean studentFlag;
	protected boolean isStudent;
	protected boolean isParent;
	protected BitmapManager bitManager;
	protected int screenWidth;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		bitManager = appContext.getBitmapManager();
		screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
		Bundle args = getArguments();
		if (args != null) {
			position = args.getInt("position");
			studentFlag = args.getBoolean("studentFlag");
			Object datas = args.getSerializable("answerDatas");
			if (datas instanceof List) {
				answerDatas = (List<QuestionAnswerBean>) datas;
			}
		}
		if (answerDatas == null) {
			answerDatas = new ArrayList<QuestionAnswerBean>();
		}
		String role = appContext.getHostRole();
		isStudent = "student".equals(role);
		isParent = "parent".equals(role);
		if (getActivity() instanceof ExamQuestionView) {
			exam = ((ExamQuestionView) getActivity()).getQuestion(position);
		}
		if (exam == null) {
			exam = new ExamQuestionDTO();
		}
		answer = exam.getAnswer();
		stdAnswer = exam.getStdAnswer();
		answerBean = new QuestionAnswerBean();
		answerBean.setQuestionId(exam.getId());
	}

	/** Whether the page shows someone's answer, so the type line carries the result. */
	protected boolean titleFilter() {
		return (isStudent || isParent || studentFlag) && !isEmpty(stdAnswer);
	}

	/** The class statistics are for the teacher's own view of the paper. */
	protected boolean statisticFilter() {
		return !isStudent && !isParent && !studentFlag;
	}

	/** The analysis shows once the question can no longer be answered. */
	protected boolean analysisFilter() {
		return !editableFilter();
	}

	/** The right answer shows once the question can no longer be answered. */
	protected boolean answerFilter() {
		return !editableFilter();
	}

	/** Only a student who has not answered yet may answer. */
	protected boolean editableFilter() {
		return isStudent && !studentFlag && isEmpty(stdAnswer)
				&& (exam.getStdAnswerAttach() == null || exam.getStdAnswerAttach().isEmpty());
	}

	/** The type line followed by the result: right (1), wrong (0) or waiting for marking. */
	protected String buildResultString(String success, String type) {
		String result;
		int code = strDoubleToInteger(success);
		if (code == 1) {
			result = "<font color='#3CB371'>" + appContext.getString(R.string.success) + "</font>";
		} else if (code == 0) {
			result = "<font color='#E24F4F'>" + appContext.getString(R.string.wrong) + "</font>";
		} else {
			return type;
		}
		return type + " " + result;
	}

	/** Makes server text displayable as HTML: no "null", paragraphs and newlines as line breaks. */
	protected String replaceTag(String source) {
		if (isEmpty(source)) {
			return "";
		}
		return StringUtils.replacePTag(source).replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	/** Shows HTML text in the view, loading its pictures. */
	protected void buildImageGetter(TextView textView, String source) {
		HtmlImageUtils.setHtmlText(textView, source == null ? "" : source);
	}

	/** "n/total" for this page. */
	protected String getPageIndexText() {
		int total = getActivity() instanceof ExamQuestionView
				? ((ExamQuestionView) getActivity()).getQuestionCount() : 0;
		return (position + 1) + "/" + total;
	}

	/** Null, empty and the text "null" count as empty. */
	protected boolean isEmpty(String value) {
		return TextUtils.isEmpty(value) || "null".equals(value);
	}

	/** "1", "1.0" and the like as an int; -1 when it is not a number. */
	protected int strDoubleToInteger(String value) {
		if (isEmpty(value)) {
			return -1;
		}
		try {
			return (int) Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
