/*
 * Shows one student's homework submission: its header, text, attachments, score and text or voice
 * comment. For a teacher viewing uncorrected work, it adds a grading area that sends a score and a
 * recorded voice comment to the server. Data comes from the arguments read in onCreate, or, when
 * they hold no student uid, from a background request chosen by requestHomeWorks; both paths end
 * in the same update methods. The voice is wrapped in mVoiceItem and played through the app-wide
 * media player, whose callbacks reach PlayListener while the view exists.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.HomeworkApi;
import cn.com.belterix.clover.album.api.HomeworkApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.view.HomeWorkStdSubmitActivity;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.FleafRecordView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.media.FoxAudio;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements RecordListener so that mRecordView, once registered in updateCorrectArea, reports
 * each finished recording to onRecordComplete.
 */
public class HomeWorkStdSubmitFragment extends BaseFragment implements
		FleafRecordView.RecordListener {

	private View view;
	private String homeWorkId;
	HWStudentWorksDTO dto;
	public TextView annexText;
	private TextView tvContent;
	private BitmapManager bitManager;
	private HomeWorkService homeWorkService;
	private LoadingDialog dialogLoading;

	private AppContext appContext = null;

	private InputMethodManager imm;
	/**
	 * Passed to AttachLinearView; a message with what -1000 shows the loading dialog and one with
	 * -1001 hides it, and the weak reference inside the handler lets the fragment be collected
	 * while messages are pending.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private HttpUtils httpUtils;
	private int attachIconSize;
	private Resources res;
	private View headerLayoutInfo;
	private View close;
	private View startRTV;
	/**
	 * Path of the teacher's current recording, or null when none exists; correctHomework uses null
	 * to choose a request without audio.
	 */
	private String voicePath;
	@Bind(R.id.evaluationTv)
	TextView evaluationTv;
	private HomeworkApi service = new HomeworkApiImpl();
	private Gson gson = new Gson();
	/**
	 * Voice length in seconds minus one. For a 10-second clip it holds 9; correctHomework sends
	 * length + 1, which is "10", and PlayListener counts down from 9.
	 */
	private long length;
	private EditText scoreInput;
	private ViewSwitcher commentsSwitcher;
	@Bind(R.id.attach_layout)
	LinearLayout attachLayout;
	@Bind(R.id.correctHwStup)
	ViewStub correctHwStup;
	@Bind(R.id.recordView)
	FleafRecordView mRecordView;
	@Bind(R.id.commentvoiceLen)
	TextView voiceLength;
	@Bind(R.id.commentvoiceIcon)
	ImageView voiceIcon;
	@Bind(R.id.evaluation)
	TextView evaluationTitle;
	private AttachLinearView attachLinearView;
	@Bind(R.id.correct)
	View correct;
	@Bind(R.id.jobScore)
	TextView scoreTitle;
	@Bind(R.id.scoreTv)
	TextView scoreTv;
	@Bind(R.id.commentVoice)
	View voicePanel;
	@Bind(R.id.view_tweet_publish_voice_icon)
	ImageView ivVoiceIcon;
	/**
	 * Item handed to the shared media player; it is built by initSource or onRecordComplete and is
	 * null until a voice exists.
	 */
	private TweetItem mVoiceItem;
	private MediaplayerListener<TweetItem> playListener;
	private FoxAudio voice;
	private boolean isCorrected;
	int screenWidth;

	/**
	 * Full mark as text, such as "100". When it is null, the grading area hides the score row and
	 * correctHomework requires a voice comment instead of a score.
	 */
	private String homeworkScore;

	public void setHomeWorkId(String homeWorkId) {
		this.homeWorkId = homeWorkId;
	}

	public void setHomeworkScore(String score) {
		this.homeworkScore = score;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrected = isCorrect;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * On confirm, the host activity's result is set to RESULT_OK and ActivityManager finishes it.
	 * The null check covers a tap that arrives after the fragment has detached.
	 */
	public void showCorrectTips(String msg) {
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), appContext.getString(R.string.notice_msg), msg);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK);
					ActivityManager.getInstance().finishActivity();
				}
			}
		});
		foxDialog.setPositiveButtonText(R.string.confirm);
		foxDialog.show();
	}

	/**
	 * The attachment count label appears only for a non-empty list, but the AttachLinearView is
	 * built even for an empty or null list. Building it replaces any earlier instance that onPause
	 * and the loading dialog's cancel would interrupt.
	 */
	private void updateAttachView(ArrayList<HomeWorkAttachDTO> answer) {
		if (!CollectionUtils.isEmpty(answer)) {
			annexText.setVisibility(View.VISIBLE);
			annexText.setText(Html.fromHtml(appContext.getString(
					R.string.annex_text, answer.size())));
			annexText.setCompoundDrawables(null, null, null, null);
		}
		attachLinearView = new AttachLinearView(appContext, mHandler, answer,
				attachLayout);

		attachLinearView.setExpandSupport(false);
		attachLinearView.create(httpUtils, attachIconSize);
		attachLinearView.setActivity(getActivity());
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflaterBase,
			ViewGroup container, Bundle savedInstanceState) {
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// score field takes focus.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Rendering needs appContext, httpUtils and the other services, so it relies on onCreate
		// having run first.
		view = inflaterBase.inflate(R.layout.homework_std_submit_layout, null);
		tvContent = (TextView) view.findViewById(R.id.homework_content);
		annexText = (TextView) view.findViewById(R.id.annex_text);
		headerLayoutInfo = view.findViewById(R.id.header_layout_info);

		dialogLoading = new LoadingDialog(getActivity());
		dialogLoading.setCanceledOnTouchOutside(false);
		dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (attachLinearView != null) {
					attachLinearView.interrupt(false);
				}

			}
		});
		// Arguments that carried a student uid are rendered at once. With no dto, the work is
		// fetched in the background behind the loading dialog, and the header stays hidden until a
		// result arrives.
		if (dto != null) {
			if (!StringUtils.isEmpty(dto.getUid())) {
				creatHeaderInfo(dto);
				updateAttachView(dto.getAnswers());
				updateContent(dto.getContent());
				updateCorrectArea(view);
				upadteCommentArea();
			} else {
				headerLayoutInfo.setVisibility(View.GONE);
			}
		} else {
			showLoadingDialog();
			headerLayoutInfo.setVisibility(View.GONE);
			requestHomeWorks();
		}

		// Registered here and removed in onDestroyView; getMediaListener returns the same instance
		// both times, so the unbind matches.
		appContext.bindPlayerListener(getMediaListener());
		return view;
	}

	private void updateContent(String content) {
		if (!StringUtils.isEmpty(content)) {
			tvContent.setVisibility(View.VISIBLE);
			// Newlines become <br/> so that line breaks survive when the text is set as HTML.
			content = content.replaceAll("\n", "<br/>");
			buildImageGetter(tvContent, content);
		} else {
			tvContent.setVisibility(View.GONE);
		}
	}

	/**
	 * A teacher sees the student's score and a student sees their own, each formatted through
	 * socre_suffix. Both the text comment and the voice panel show the shared evaluation title.
	 */
	private void upadteCommentArea() {
		if (appContext.getHost().isTeacher()) {// 老师
			if (!TextUtils.isEmpty(dto.getStudentScore())) {
				scoreTitle.setVisibility(View.VISIBLE);
				scoreTv.setVisibility(View.VISIBLE);
				scoreTv.setText(appContext.getString(R.string.socre_suffix,
						dto.getStudentScore()));
			}
		} else {
			if (!TextUtils.isEmpty(dto.getMyScore())) {
				scoreTitle.setVisibility(View.VISIBLE);
				scoreTv.setVisibility(View.VISIBLE);
				scoreTv.setText(appContext.getString(R.string.socre_suffix,
						dto.getMyScore()));
			}
		}

		if (!TextUtils.isEmpty(dto.getComment())) {
			evaluationTitle.setVisibility(View.VISIBLE);
			evaluationTv.setVisibility(View.VISIBLE);
			buildImageGetter(evaluationTv, dto.getComment());
		}

		if (voice != null) {
			evaluationTitle.setVisibility(View.VISIBLE);
			voicePanel.setVisibility(View.VISIBLE);
			// Stored one below the duration to match what onRecordComplete keeps; for a 30-second
			// comment, length becomes 29.
			length = voice.getDuration() - 1;
			voiceLength.setText(StringUtils
					.secondsToString((int) voice.getDuration()));
			voicePanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playAudio();
				}
			});
		}
	}

	/**
	 * Runs only for a teacher viewing uncorrected work. startRTV is null until the stub is
	 * inflated, so the grading area is built once even though both loading paths call this method.
	 */
	private void updateCorrectArea(View view) {
		if (appContext.getHost().isTeacher()) {
			if (!isCorrected) {
				if (startRTV == null) {// 只在首次时展开批改区域
					mRecordView.setRecordListener(this);
					View correctContainer = correctHwStup.inflate();
					startRTV = correctContainer.findViewById(R.id.startRecord);
					commentsSwitcher = (ViewSwitcher) correctContainer
							.findViewById(R.id.commentSwitcher);
					close = correctContainer.findViewById(R.id.close);
					View scorell = correctContainer.findViewById(R.id.scorell);
					TextView scoreTips = (TextView) correctContainer.findViewById(R.id.scoreTips);
					if (homeworkScore == null) {
						scorell.setVisibility(View.GONE);
					} else {
						scoreTips.setText(appContext.getString(R.string.full_mark, homeworkScore));
					}
					scoreInput = (EditText) correctContainer.findViewById(R.id.scoreInput);
					// These assignments replace the ButterKnife-bound voicePanel, voiceIcon and
					// voiceLength with views inside the inflated grading area. From here on,
					// PlayListener and onRecordComplete update the recording's panel instead of
					// the read-only comment panel.
					voicePanel = correctContainer.findViewById(R.id.item_chat_voice);
					voiceIcon = (ImageView) correctContainer.findViewById(R.id.voiceIcon);
					voiceLength = (TextView) correctContainer.findViewById(R.id.voiceLength);
					startRTV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Starting a new recording deletes the previous clip's file. voicePath
							// keeps its old value until onRecordComplete overwrites it.
							imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
							mRecordView.setVisibility(View.VISIBLE);
							if (voicePath != null) {
								FileUtils.deleteFile(new File(voicePath));
							}
							mRecordView.openRecord();
						}
					});

					voicePanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playAudio();
						}
					});

					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Discarding a clip stops playback, deletes its file and clears
							// voicePath, then flips the switcher back to the record button.
							stopAudio();
							if (voicePath != null) {
								FileUtils.deleteFile(voicePath);
								voicePath = null;
							}
							commentsSwitcher.showPrevious();
						}
					});
					correct.setVisibility(View.VISIBLE);
					correct.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							correctHomework();
						}
					});
				}
			}
		}
	}

	/**
	 * When a full mark exists, an empty score or one above it stops the submission. With
	 * homeworkScore "100", an input of "120" clears the field and shows a warning. Without a full
	 * mark, only the presence of a recording is checked.
	 */
	private void correctHomework() {
		stopAudio();
		String score = scoreInput.getText().toString();
		if (homeworkScore != null) {
			int max = Integer.parseInt(homeworkScore);
			if (TextUtils.isEmpty(score)) {
				FoxToast.showToast(appContext, R.string.warn_fill_in_comments,
						Toast.LENGTH_SHORT);
				return;
			} else if (Integer.parseInt(score) > max) {
				scoreInput.setText("");
				FoxToast.showToast(appContext, R.string.warn_more_than_max,
						Toast.LENGTH_SHORT);
				return;
			}
		} else {
			if (voicePath == null) {
				FoxToast.showToast(appContext, R.string.warn_fill_in_comments, Toast.LENGTH_SHORT);
				return;
			}
		}
		CorrectHomeworkTask correctTask = new CorrectHomeworkTask();
		correctTask.setFeedListener(new DefaultFeedListener(scoreInput));
		correctTask
				.setTaskListener(new BaseTask.TaskListener<Boolean>() {
					@Override
					public void onSucess(Boolean result) {
						// The replacement fragment is given no arguments and isCorrected is false,
						// so its onCreateView finds no dto and fetches again. For a teacher, that
						// fetch goes through requestUncorrectHomework.
						if (result) {
							// 批改成功后重新创建Fragment
							HomeWorkStdSubmitActivity hwActivity = (HomeWorkStdSubmitActivity) getActivity();
							if (hwActivity != null) {
								hwActivity.corrected_just_now = true;
								HomeWorkStdSubmitFragment fragment = new HomeWorkStdSubmitFragment();
								fragment.setHomeWorkId(homeWorkId);
								fragment.setHomeworkScore(homeworkScore);
								hwActivity.addFragment(fragment);
							}
						}
					}

					@Override
					public void onFailed(AlbumConnectException exception) {
						FoxToast.showWarning(appContext, exception.getMessage(),
								Toast.LENGTH_SHORT);
					}
				});
		// The argument order must match CorrectHomeworkTask: student uid, homework id, voice path,
		// voice length, score. The length and path are sent only together.
		if (voicePath != null) {
			correctTask.execute(dto.getUid(), homeWorkId, voicePath,
					new StringBuilder(String.valueOf((length + 1))).toString(),
					score);
		} else {
			correctTask.execute(dto.getUid(), homeWorkId, null, null, score);
		}
	}

	/**
	 * Reads the voice field rather than its parameter, so callers assign voice before calling;
	 * both callers do.
	 */
	void initSource(FoxAudio autio) {
		mVoiceItem = new TweetItem();
		mVoiceItem.setId(voice.getId());
		mVoiceItem.setVoice(voice);
	}

	/**
	 * Works as a toggle on the shared player. If anything is playing, it pauses; otherwise it
	 * binds mVoiceItem and plays from there.
	 */
	private void playAudio() {
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().pause();
		} else {
			getMediaPlayerInstance().bindAudioSource(mVoiceItem);
			getMediaPlayerInstance().play();
		}
	}

	private void stopAudio() {
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
	}

	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	/**
	 * Sets up appContext and the services that every later step uses. The arguments rebuild a dto
	 * only when StudentUid is non-empty, so without a uid the fragment falls back to a network
	 * load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		homeWorkService = (HomeWorkService) BeanFactoryProxy
				.getBean("homeWorkService");
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

		bitManager = appContext.getBitmapManager();
		res = appContext.getResources();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);
		Bundle bundle = getArguments();
		if (bundle != null) {
			homeWorkId = bundle.getString("HomeWorkId");
			ArrayList<HomeWorkAttachDTO> studentWorks = bundle
					.getParcelableArrayList("StudentWorks");
			String uid = bundle.getString("StudentUid");
			String name = bundle.getString("StudentName");
			long dateline = bundle.getLong("StudentDateline");
			String count = bundle.getString("StudentCount");
			String content = bundle.getString("content");
			String comment = bundle.getString("comment");
			homeworkScore = bundle.getString("homeworkScore");
			String studentScore = bundle.getString("studentScore");
			isCorrected = bundle.getBoolean("correct");

			// A voice comment passed in the arguments is wrapped at once, so that the panel wired
			// in upadteCommentArea can play it.
			voice = (FoxAudio) bundle.getSerializable("audioComment");// 点评语音
			if (voice != null) {
				initSource(voice);
			}

			if (!StringUtils.isEmpty(uid)) {
				dto = new HWStudentWorksDTO();
				dto.setUid(uid);
				dto.setName(name);
				dto.setDateline(dateline);
				dto.setCount(count);
				dto.setContent(content);
				dto.setAnswers(studentWorks);
				dto.setHomeworkScore(homeworkScore);
				dto.setStudentScore(studentScore);
				dto.setComment(comment);
			}
		}
	}

	private void creatHeaderInfo(final HWStudentWorksDTO dto) {
		headerLayoutInfo.setVisibility(View.VISIBLE);
		ImageView img_photo = (ImageView) headerLayoutInfo
				.findViewById(R.id.img_photo);
		ImageView item_conversation_arrow = (ImageView) headerLayoutInfo
				.findViewById(R.id.item_conversation_arrow);
		item_conversation_arrow.setVisibility(View.GONE);
		TextView tv_date = (TextView) headerLayoutInfo
				.findViewById(R.id.tv_date);
		TextView tv_name = (TextView) headerLayoutInfo
				.findViewById(R.id.tv_name);
		bitManager.displayAvatarImage(Constants.buildAvatarUrl(
				httpUtils.getHost(), dto.getUid()), img_photo);
		tv_name.setText(dto.getName());
		// The dateline is in seconds and is scaled to milliseconds before formatting:
		// 1,500,000,000 becomes 1,500,000,000,000.
		String dateStr = DateUtils.getDateToStr(dto.getOrgiDateline() * 1000L);
		tv_date.setText(dateStr);
		if (getActivity() instanceof OnTitleChangedListener) {
			OnTitleChangedListener listener = (OnTitleChangedListener) getActivity();
			listener.onTitleChanged(dto.getName());
		}
	}

	/**
	 * Only a teacher looking at uncorrected work asks the server for the next uncorrected
	 * submission; every other case loads this homework's own work.
	 */
	private void requestHomeWorks() {
		if (appContext.getHost().isTeacher()) {// 老师
			if (!isCorrected) {
				requestUncorrectHomework();
			} else {
				requestHomework();
			}
		} else {
			requestHomework();
		}
	}

	private void requestUncorrectHomework() {
		@SuppressWarnings("unchecked")
		BaseTask<Void, UncorrectHomework> mTask = new BaseTask<Void, UncorrectHomework>() {
			@Override
			protected UncorrectHomework doInBackground(Void... params) {
				UncorrectHomework data = null;
				try {
					String result = service.nextNncorrect(new StringBuilder(
							String.valueOf(homeWorkId)).toString());
					// Gson fills homeworkLogMap along with the MsgResult fields. A failure is
					// published as progress, and the method then returns null.
					data = gson.fromJson(result, UncorrectHomework.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask.setTaskListener(new BaseTask.TaskListener<UncorrectHomework>() {
			@Override
			public void onSucess(UncorrectHomework result) {
				hideLoadingDialog();
				// A response with a false success flag means there is nothing left to show. Its
				// message goes to showCorrectTips, whose confirm closes the activity.
				if (result != null && result.isSuccess()) {
					HWStudentWorksDTO studentDto = result.homeworkLogMap;

					updateContent(studentDto.getContent());
					updateAttachView(studentDto.getAnswers());
					updateCorrectArea(view);

					creatHeaderInfo(studentDto);
					// Assigned after rendering, so correctHomework later reads this student's uid.
					dto = studentDto;
				} else if (result != null && !result.isSuccess()) {
					showCorrectTips(result.getMsg());
				} else {
					FoxToast.showException(appContext,
							R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext,
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void requestHomework() {
		@SuppressWarnings("unchecked")
		BaseTask<Void, HWStudentWorksDTO> mTask = new BaseTask<Void, HWStudentWorksDTO>() {

			@Override
			protected HWStudentWorksDTO doInBackground(Void... params) {
				HWStudentWorksDTO data = null;
				try {
					data = homeWorkService.loadHomeWorkAttach(appContext
							.getHost().getId(), homeWorkId, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask.setTaskListener(new BaseTask.TaskListener<HWStudentWorksDTO>() {
			@Override
			public void onSucess(HWStudentWorksDTO result) {
				hideLoadingDialog();
				// This path never calls creatHeaderInfo, so the header hidden in onCreateView
				// stays hidden.
				if (result != null) {
					dto = result;
					// 语音点评
					List<FoxAudio> audios = result.getAudioComment();
					if (!CollectionUtils.isEmpty(audios)) {
						// Only the first audio comment is used. Its local file name is the id
						// followed by the resource suffix, for example id 42 with ".amr" gives
						// "42.amr".
						voice = audios.get(0);
						voice.setSuffix(voice.getResSuffix());
						voice.setFilePath(Constants.buildFilePath());
						voice.setFileName(new StringBuilder(
								String.valueOf(voice.getId())).append(
								voice.getResSuffix()).toString());
						initSource(voice);
					}

					updateContent(result.getContent());
					updateAttachView(result.getAnswer());
					updateCorrectArea(view);

					upadteCommentArea();
				} else {
					FoxToast.showToast(appContext,
							R.string.no_data_msg, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext,
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});

		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Static so that a running request holds no reference to the fragment. It returns true only
	 * when the response JSON has success set to true; otherwise it publishes an
	 * AlbumConnectException carrying the server's msg or the thrown message, and returns false.
	 */
	private static class CorrectHomeworkTask extends BaseTask<String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			HomeworkApi service = new HomeworkApiImpl();
			try {
				String result = service.correctHomework(params[0], params[1],
						params[2], params[3], params[4]);
				if (result != null) {
					JSONObject json = new JSONObject(result);
					if (json.optBoolean("success")) {
						return true;
					} else {
						publishProgress(new AlbumConnectException(json
								.getString("msg")));
					}
				}
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}
			return false;
		}
	}

	/**
	 * Leaving the screen interrupts the attachment view and stops its audio, then stops this
	 * fragment's own player, so no playback keeps running in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (attachLinearView != null) {
			attachLinearView.interrupt(false);
			attachLinearView.stopAudio();
		}
		stopAudio();
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
	}

	void buildImageGetter(TextView tv, String sources) {
		HtmlImageUtils.setHtmlText(tv, sources);
	}

	private MediaplayerListener<TweetItem> getMediaListener() {
		if (playListener == null) {
			playListener = new PlayListener();
		}
		return playListener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		appContext.unbindPlayerListener(getMediaListener());
	}

	/**
	 * Called when a recording finishes. It flips the switcher to the recorded-voice panel and
	 * builds a new voice and item only when none exists, so a received comment's object is reused.
	 */
	@Override
	public void onRecordComplete(String id, String path, long length) {
		this.length = length - 1;
		commentsSwitcher.showNext();
		voicePath = path;
		voiceLength.setText(StringUtils.secondsToString((int) length));
		if (voice == null) {
			voice = new FoxAudio();
			mVoiceItem = new TweetItem();
		}
		voice.setSuffix("amr");
		voice.setFileName(new StringBuilder(String.valueOf(id))
				.append(".amr").toString());
		mVoiceItem.setId(id);
		voice.obj = new StringBuilder(appContext.getString(
				R.string.sys_voice_from_android, appContext.getDevicesInfo()))
				.append(".amr").toString();
		voice.setLength(length);
		File file = new File(path);
		// The size is in kilobytes, rounded to the nearest whole number: a 5,632-byte file gives
		// 5.5, which rounds to 6.
		float voiceSize = Math.round(file.length() / 1024.00f);
		voice.setSize(voiceSize);
		voice.setDuration(length);
		voice.setFilePath(Constants.buildFilePath());
		mVoiceItem.setVoice(voice);
	}

	private class PlayListener implements MediaplayerListener<TweetItem> {

		@Override
		public boolean onVoicePrepare() {
			return false;
		}

		@Override
		public boolean onVoiceStart() {
			// The icon's background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.start();
			return true;
		}

		@Override
		public void onVoiceChanged() {

		}

		@Override
		public void onVoiceProgress(int seconds) {
			// Shows a countdown. With length 9 and seconds 3, it displays 6; when length is zero
			// or less, the text is left unchanged.
			int progress = -1;
			if (length > 0) {
				progress = (int) (length - seconds);
			}
			if (progress >= 0) {
				voiceLength.setText(StringUtils.secondsToString(progress));
			}
		}

		@Override
		public void onVoiceStop(TweetItem item) {
			// Resets the label to the full duration and rewinds the animation to its first frame,
			// unlike pause, which only halts the animation.
			voiceLength.setText(StringUtils.secondsToString((int) voice
					.getDuration()));

			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.stop();
			ad.selectDrawable(0);
		}

		@Override
		public void onVoicePause() {
			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.stop();
		}

		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(getActivity(),
					R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}

	}

	static class MyHandler extends Handler {
		WeakReference<HomeWorkStdSubmitFragment> reference;

		public MyHandler(HomeWorkStdSubmitFragment activity) {
			reference = new WeakReference<HomeWorkStdSubmitFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeWorkStdSubmitFragment activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				case -1000:
					activity.showLoadingDialog();
					break;
				case -1001:
					activity.hideLoadingDialog();
					break;
				}
			}
		}
	}

	/**
	 * Extends MsgResult to add the student work that the server returns under the homeworkLogMap
	 * key.
	 */
	static class UncorrectHomework extends MsgResult {
		HWStudentWorksDTO homeworkLogMap;
	}

	/**
	 * Implemented by the host activity when it wants its title set to the student's name once the
	 * header is filled.
	 */
	public interface OnTitleChangedListener {
		void onTitleChanged(String title);
	}
}
