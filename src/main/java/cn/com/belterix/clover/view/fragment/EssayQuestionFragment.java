/*
 * Shows one essay-style exam question and, where allowed, records the typed answer. newInstance
 * packs the page position, the student flag and the shared answer list into the fragment's
 * arguments. onCreateView either reuses the view cached for that position or inflates a new layout
 * and fills it through bindDatas. bindDatas sets the type, title, answer box, optional audio link,
 * student attachment, statistics and analysis from exam. Clicking the attachment icon calls
 * download, which fetches the file through a download window and opens it when the download
 * finishes.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.DownloadWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseFragment;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.ArrayList;

public class EssayQuestionFragment extends BaseExamFragment {

	@Bind(R.id.page_index_text)
	TextView pageIndex;
	@Bind(R.id.question_title)
	TextView qTitle;
	@Bind(R.id.question_analysis)
	TextView qAnalysis;
	@Bind(R.id.essay_stup)
	ViewStub essayStup;
	@Bind(R.id.question_statistic)
	TextView qStatistic;
	@Bind(R.id.question_answer)
	TextView qAnswer;
	@Bind(R.id.question_type)
	TextView qType;
	View startRTv;
	Drawable attachIcon;
	/**
	 * Fetched in onCreate; download uses its host to build the file URL.
	 */
	private HttpUtils httpUtils;
	public static EssayQuestionFragment newInstance(int position, boolean studentFlag, ArrayList<QuestionAnswerBean> datas){
		EssayQuestionFragment fragment = new EssayQuestionFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		args.putSerializable("answerDatas", datas);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}
	
	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // A cached view already holds its data, so it is returned without calling bindDatas
		 // again; a second call would fail on the already inflated ViewStub.
		 if (mTransientStateViewsById.get(position) != null) {
 	    	view = mTransientStateViewsById.get(position);
 	    	// Android will not add a view that still has a parent, so the old container is emptied
 	    	// first; this removes all of that container's children, not only this view.
 	    	if(view.getParent() instanceof ViewGroup) {
 	    		((ViewGroup) view.getParent()).removeAllViews();
 	    	}
         } else {
		      view = inflater.inflate(R.layout.view_common_question,null);
		      bindDatas(view);
         }
		return view;
	}
	

	/**
	 * Reads the bound widget fields, so they must already point into view; exam, the answers and
	 * the filter checks are inherited.
	 */
	private void bindDatas(View view) {
		Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type = String.format(res.getString(R.string.que_item_type), 
				exam.getType() + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		// When titleFilter holds, buildResultString combines the result from exam.getSuccess()
		// with the type label; otherwise only the label is shown.
		if(titleFilter()) buildImageGetter(qType, buildResultString(success, type));
		else buildImageGetter(qType,type);
		if(!StringUtils.isEmpty(exam.getFileType())) {
			attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the icon is
			// first sized to its intrinsic width and height.
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String resId = String.valueOf(exam.getResourceModuleId());
					String attachName = exam.getResourceName() + "." + exam.getSuffix();
					// The host activity must be an ExamQuestionView, or the cast throws. It is
					// null once the fragment is detached, and the click then does nothing.
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					if(examView != null) {
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(),exam.getTransPath());
					}
				}
			});
		}
		String titleStr = replaceTag(String.valueOf(exam.getOptions()));
		buildImageGetter(qTitle, titleStr);
		// The input box lives in the stub's layout, so findViewById below finds it only after this
		// inflate; a stub can be inflated only once.
		essayStup.inflate();
		EditText editText = (EditText)view.findViewById(R.id.question_input);
		if(isStudent || isParent || studentFlag) {
			// && binds before ||, so editing is locked when stdAnswer is neither empty nor the
			// text "null", or when an answer attachment exists. With neither, the box stays
			// editable.
			if(!"".equals(stdAnswer)&& !"null".equals(stdAnswer) || !StringUtils.isEmpty(exam.getStdAnswerAttach())){
				editText.setEnabled(false);
				if(!isEmpty(stdAnswer)) {
					buildImageGetter(editText, stdAnswer);
				}
			}
		} else {
			editText.setEnabled(false);
			if(!isEmpty(answer)) {
				buildImageGetter(editText, answer);
			}
		}
		if(editableFilter()) {
			editText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				
				public void afterTextChanged(Editable s) {
					String editStr = String.valueOf(s);
					// Each change overwrites the answer and the status on the single answerBean.
					// The contains check adds the bean to answerDatas only if it is not there yet,
					// so repeated edits do not add it again.
					answerBean.setAnswer(String.valueOf(editStr));
					answerBean.setSuccess(Integer.valueOf("2"));
			    	  if(!answerDatas.contains(answerBean)) {
			    		  answerDatas.add(answerBean);
			    	  }
				}
			});
		}
		
		if(!CollectionUtils.isEmpty(exam.getStdAnswerAttach()) 
				&& (isParent || isStudent || studentFlag)) {
			view.findViewById(R.id.attach_ll).setVisibility(View.VISIBLE);
			// Only the first attachment is shown, and its icon is chosen by its suffix.
			final HomeWorkAttachDTO attachDto = exam.getStdAnswerAttach().get(0);
			ImageView attachImage = (ImageView) view.findViewById(R.id.attachImage);
			attachImage.setImageBitmap(UIhelper.getFileBm(appContext, attachDto.getSuffix()));
			attachImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download(attachDto);
				}
			});
		}
		
		// 统计信息
		if (statisticFilter()) {
			String statisticF = res.getString(R.string.tv_statistics_info);
			String statistc   = String.format(statisticF,
			exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent(),
			exam.getFaultCount() == null ? 0 : exam.getFaultCount());
			buildImageGetter(qStatistic, statistc);
		} else {
			qStatistic.setVisibility(View.GONE);
		}
		
		if (analysisFilter()) {
			String source = res.getString(R.string.analysis) + String.valueOf((new StringBuilder(String.valueOf(exam.getAnalysis())).toString()));
			buildImageGetter(qAnalysis, source);
		} else {
			qAnalysis.setVisibility(View.GONE);
		}
	}
	
	private void download(final HomeWorkAttachDTO attachDto) {
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setModelId(6);
		classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), attachDto.getResourceId()));
		classFileDTO.setSavePath(Constants.buildFilePath());
		classFileDTO.setSaveName(attachDto.getId()+"."+attachDto.getSuffix());
		classFileDTO.setAction("download");
		classFileDTO.setUid(appContext.getHost().getId());
		classFileDTO.setId(attachDto.getId());
		classFileDTO.setNotityStatus(2);
		// getFilePath returns the same directory and id.suffix name that were set as the save path
		// above, so onFinished opens the file that was just written.
		final DownloadWindow	window = new DownloadWindow(getActivity()) {
			@Override
			public String getFilePath() {
				return Constants.buildFilePath() + attachDto.getId()+"."+attachDto.getSuffix();
			}
		};
		window.setOnDownloadListener(new DownloadWindow.OnDownloadListener() {
			@Override
			public void onFinished(DownloadWindow dw) {
				try {
					FileUtils.openFile(dw.getFilePath(), appContext);
				} catch (Exception e) {
					// Any exception from opening the file, not only a missing file, ends in this
					// warning.
					FoxToast.showWarning(getActivity(), R.string.ex_file_not_found,
                            Toast.LENGTH_SHORT);
				}
			}
		});
		window.download(classFileDTO);
		window.show(pageIndex);
	}
}
