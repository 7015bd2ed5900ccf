/*
 * Shows one student's exam paper as swipeable pages, one per question. onCreate clears two shared
 * lists on AppContext, reads the uid, the exam and the student flag, and calls loadQuestions. That
 * method fetches and parses the questions in a BaseTask and only then sets the pager adapter. Each
 * page fragment is built from its position and the student flag. getQuestion and getQuestionCount
 * expose the loaded questions by page position. onDestroy clears the AppContext lists again.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.DownloadWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ExamDTO;
import cn.com.belterix.clover.manager.dto.ExamQuestionDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.fragment.BlankFillingFragment;
import cn.com.belterix.clover.view.fragment.EssayQuestionFragment;
import cn.com.belterix.clover.view.fragment.JudgeQuestionFragment;
import cn.com.belterix.clover.view.fragment.MatchingFormatFragment;
import cn.com.belterix.clover.view.fragment.McqFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.google.gson.Gson;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One student's exam paper, a page per question (extras "UID" long, "ExamDTO", "StudentFlag").
 * The questions come from services/lexin/exam/{examId}/student/{uid}/questions; each page is the
 * fragment of its question's kind. Attachments of a question open through
 * {@link #loadAttachFile}.
 */
public class ExamQuestionView extends BaseStackActivity {

	private ViewPager pager;
	private TextView stateText;
	private HeaderView headerView;
	private AppContext appContext;
	private HttpUtils httpUtils;

	private long uid;
	private ExamDTO examDTO;
	private boolean studentFlag;
	/**
	 * Filled only by a successful load with a non-empty list; until then it is empty and
	 * getQuestion returns null.
	 */
	private final List<ExamQuestionDTO> questions = new ArrayList<ExamQuestionDTO>();
	/** The answers given on this paper, shared by its pages. */
	private final ArrayList<QuestionAnswerBean> answerDatas = new ArrayList<QuestionAnswerBean>();

	/** The server's reply: the questions of the paper. */
	static class QuestionList {
		/**
		 * Gson fills these fields by name from the JSON reply; a missing field keeps its default
		 * of false or null.
		 */
		boolean success;
		String msg;
		List<ExamQuestionDTO> list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_question_view);
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// Both AppContext lists are emptied before any page exists, and again in onDestroy.
		appContext.getListblank().clear();
		appContext.getListmatcher().clear();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing extras leave uid at 0 and examDTO null; loadQuestions then shows no data and
			// makes no request.
			uid = bundle.getLong("UID");
			examDTO = bundle.getParcelable("ExamDTO");
			studentFlag = bundle.getBoolean("StudentFlag");
		}
		pager = (ViewPager) findViewById(R.id.exam_question_pager);
		stateText = (TextView) findViewById(R.id.exam_question_state);
		headerView = new HeaderView(this, ViewType.FROM_EXAM);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(examDTO != null && !StringUtils.isEmpty(examDTO.getTitle())
				? examDTO.getTitle() : getString(R.string.titile_exam_header));
		headerView.getTvClose().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resertStack();
			}
		});
		loadQuestions();
	}

	@Override
	protected void onDestroy() {
		appContext.getListblank().clear();
		appContext.getListmatcher().clear();
		super.onDestroy();
	}

	/** The question shown on page position, or null. */
	public ExamQuestionDTO getQuestion(int position) {
		// Out-of-range positions, including any before the load, give null instead of throwing.
		return position >= 0 && position < questions.size() ? questions.get(position) : null;
	}

	public int getQuestionCount() {
		return questions.size();
	}

	private void loadQuestions() {
		if (examDTO == null) {
			stateText.setText(R.string.no_data_msg);
			return;
		}
		BaseTask<String, QuestionList> task = new BaseTask<String, QuestionList>(this) {
			@Override
			protected QuestionList doInBackground(String... params) {
				try {
					// params[0] is the exam id and params[1] the uid, in the order execute passes
					// them: exam 12 and uid 34 give a path ending exam/12/student/34/questions.
					String url = httpUtils.getHost() + "services/lexin/exam/" + params[0] + "/student/"
							+ params[1] + "/questions";
					String json = httpUtils.httpGetForString(mContext, url);
					// A reply that is not JSON becomes the failure message itself; String.valueOf
					// turns a null reply into the text "null".
					if (!StringUtils.isJson(json)) {
						publishProgress(new AlbumConnectException(String.valueOf(json)));
						return null;
					}
					return new Gson().fromJson(json, QuestionList.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<QuestionList>() {
			@Override
			public void onSucess(QuestionList result) {
				// The adapter is set only when questions arrive, so a failed or empty load leaves
				// the pager with no pages and the state text in view.
				if (result.success && result.list != null && !result.list.isEmpty()) {
					questions.clear();
					questions.addAll(result.list);
					stateText.setVisibility(View.GONE);
					pager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
				} else {
					// The server's msg is shown when present; otherwise the no-data text is shown.
					stateText.setText(StringUtils.isEmpty(result.msg) ? getString(R.string.no_data_msg) : result.msg);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// A failure is reported both in the state text and as a toast.
				stateText.setText(R.string.ex_network_error);
				FoxToast.showWarning(appContext, getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
			}
		});
		task.execute(String.valueOf(examDTO.getId()), String.valueOf(uid));
	}

	/**
	 * Downloads a question's attachment (resource resId, saved as name) and opens it.
	 * transPath, when the server gives one, is the resource of a converted copy to fetch instead.
	 */
	public void loadAttachFile(String fileType, String resId, final String name, String suffix, String transPath) {
		// When transPath is set it replaces resId as the resource downloaded, but the file record
		// below still keeps resId as its id.
		String resource = StringUtils.isEmpty(transPath) ? resId : transPath;
		// Without a name, the file is saved as resId plus the suffix: resId "abc" with suffix
		// "pdf" gives "abc.pdf".
		final String saveName = StringUtils.isEmpty(name) ? resId + "." + suffix : name;
		ClassFileDTO file = new ClassFileDTO();
		file.setModelId(6);
		file.setId(resId);
		file.setUrl(Constants.buildFileUrl(httpUtils.getHost(), resource));
		file.setSavePath(Constants.buildFilePath());
		file.setSaveName(saveName);
		file.setSuffix(suffix);
		file.setAction("download");
		file.setUid(appContext.getHost().getId());
		file.setNotityStatus(2);
		DownloadWindow window = new DownloadWindow(this) {
			// Overridden so the path opened afterwards is the save directory plus the same
			// saveName the download uses.
			@Override
			public String getFilePath() {
				return Constants.buildFilePath() + saveName;
			}
		};
		window.setOnDownloadListener(new DownloadWindow.OnDownloadListener() {
			@Override
			public void onFinished(DownloadWindow dw) {
				// Any failure to open the file is shown as file-not-found.
				try {
					FileUtils.openFile(dw.getFilePath(), ExamQuestionView.this);
				} catch (Exception e) {
					FoxToast.showWarning(ExamQuestionView.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
				}
			}
		});
		window.download(file);
		window.show(pager);
	}

	/** A page per question, of its kind's fragment. */
	private class QuestionPagerAdapter extends FragmentPagerAdapter {

		QuestionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The question's kind picks the fragment; any kind not matched, null included, gets
			// the multiple-choice page.
			String kind = questions.get(position).getQuestionType();
			if (ExamQuestionDTO.TYPE_JUDGE.equals(kind)) {
				// Judge, essay and multiple-choice pages receive the shared answerDatas list;
				// blank and matching pages do not.
				return JudgeQuestionFragment.newInstance(position, studentFlag, answerDatas);
			} else if (ExamQuestionDTO.TYPE_BLANK.equals(kind)) {
				return BlankFillingFragment.newInstance(position, studentFlag);
			} else if (ExamQuestionDTO.TYPE_ESSAY.equals(kind)) {
				return EssayQuestionFragment.newInstance(position, studentFlag, answerDatas);
			} else if (ExamQuestionDTO.TYPE_MATCHING.equals(kind)) {
				return MatchingFormatFragment.newInstance(position, studentFlag);
			}
			return McqFragment.newInstance(position, studentFlag, answerDatas);
		}

		@Override
		public int getCount() {
			// The count comes from questions, which is filled before this adapter is created.
			return questions.size();
		}
	}
}
