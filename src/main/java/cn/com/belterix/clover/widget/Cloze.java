/*
 * Renders a fill-in-the-blank question into a container. The title's blanks are renumbered, and
 * one row per blank follows, holding an input box when the answering side has not answered yet, or
 * else the stored student answer for that blank. Answers for several blanks are kept as one string
 * split on '|', and getAnswer formats the correct answer the same way.
 */
package cn.com.belterix.clover.widget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.manager.dto.ExamQuestionDTO;

import com.utils.BitmapManager;

/**
 * 填空题：题干中的空（连续 3 个及以上下划线，或空括号）编号为 (1)(2)…，下面每空一行：
 * 可作答时是输入框，否则显示学生的答案。多个空的答案（正确答案与学生答案）以 "|" 分隔。
 */
public class Cloze {

	/**
	 * A blank is three or more underscores, or an empty pair of ASCII or full-width parentheses
	 * with only whitespace inside.
	 */
	private static final Pattern BLANK = Pattern.compile("_{3,}|\\(\\s*\\)|（\\s*）");

	private final ExamQuestionDTO exam;
	private Activity activity;
	private BitmapManager bitManager;
	private int screenWidth;

	public Cloze(ExamQuestionDTO exam, Activity activity) {
		this.exam = exam;
		this.activity = activity;
	}

	public void initArguments(Activity activity, BitmapManager bitManager, int screenWidth) {
		this.activity = activity;
		this.bitManager = bitManager;
		this.screenWidth = screenWidth;
	}

	/**
	 * @param noStdAnswer 学生还没有作答
	 * @param answerSide  学生/家长一方在看（可作答或看自己的答案）
	 */
	public void onCreateView(LinearLayout container, boolean noStdAnswer, boolean answerSide) {
		String title = exam.getQuestionTitle() == null ? "" : exam.getQuestionTitle();
		Matcher m = BLANK.matcher(title);
		StringBuffer sb = new StringBuffer();
		int count = 0;
		// E.g. 'A ___ B ( )' becomes 'A (1)____ B (2)____' with count 2, so two rows are added
		// below.
		while (m.find()) {
			count++;
			m.appendReplacement(sb, "(" + count + ")____");
		}
		m.appendTail(sb);
		TextView tvTitle = new TextView(activity);
		tvTitle.setMaxWidth(screenWidth);
		tvTitle.setText(Html.fromHtml(sb.toString()));
		container.addView(tvTitle);

		String[] stdAnswers = split(exam.getStdAnswer());
		boolean editable = noStdAnswer && answerSide;
		for (int i = 0; i < count; i++) {
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView index = new TextView(activity);
			index.setText("(" + (i + 1) + ") ");
			row.addView(index);
			TextView blank = editable ? new EditText(activity) : new TextView(activity);
			if (!editable) {
				// When the student answer has fewer parts than there are blanks, the missing ones
				// show '____'.
				blank.setText(i < stdAnswers.length ? stdAnswers[i] : "____");
			}
			row.addView(blank, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			container.addView(row);
		}
		container.setVisibility(View.VISIBLE);
	}

	private static String[] split(String s) {
		// Limit -1 keeps trailing empty parts, so 'a||' gives three answers and the last two
		// blanks show empty.
		return s == null || s.length() == 0 ? new String[0] : s.split("\\|", -1);
	}

	/** 正确答案：一个空时原样，多个空时 "(1)a (2)b" */
	public String getAnswer() {
		String[] answers = split(exam.getAnswer());
		if (answers.length <= 1) {
			return exam.getAnswer() == null ? "" : exam.getAnswer();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < answers.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append('(').append(i + 1).append(')').append(answers[i]);
		}
		return sb.toString();
	}
}
