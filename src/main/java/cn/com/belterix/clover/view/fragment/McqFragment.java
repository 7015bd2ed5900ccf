/*
 * Shows a multiple-choice question as one scrolling list of Wraper rows: a type header, the title,
 * one row per option, then optional statistics, analysis and correct-answer rows. bindDatas builds
 * the datas list once per cached view and hands it to McOptionAdapter. The adapter draws option
 * rows as checkbox items and every other row as text. In editable mode, a click toggles an option
 * and rebuilds the chosen-index string in mAnswers. That string is compared with answer and
 * written into answerBean, which is added to answerDatas. In read-only views, checkboxes come from
 * answerArray or stdAnswerArray, depending on the role flags.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.VertScrollList;

import com.ioc.view.BaseFragment;
import com.tools.MathUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 多选题
 */
public class McqFragment extends BaseExamFragment{

    /**
     * Holds every row of the question, including the header and title, not just the options.
     */
    @Bind(R.id.single_option_list) VertScrollList optionList;

    /**
     * Set only when answerFilter is true; otherwise it stays null, and getView checks for that.
     */
    ArrayList<Integer> answerArray;//	存储正确答案
    /**
     * Set only when answerFilter is true and a student answer exists; otherwise it is null.
     */
    ArrayList<Integer> stdAnswerArray;//存储学生答案
    McOptionAdapter adapter;
    /**
     * Row order here is list position. Position 0 is always the type header, and getSingleText
     * relies on that to place the page index and the attachment icon.
     */
    List<Wraper> datas = new ArrayList<Wraper>();
    /**
     * Read by analysis rows in getSingleText, so it must be set before the adapter draws anything.
     */
    private float textSizePx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same reuse scheme as MatchingFormatFragment: one view per position, with bindDatas run
        // only on first inflation so datas is not filled twice.
        if(mTransientStateViewsById.get(position) != null){
            view = mTransientStateViewsById.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeAllViews();
            }
        }else{
            view = inflater.inflate(R.layout.view_option, null);
            mTransientStateViewsById.put(position, view);

            bindDatas();
        }
        return view;
    }

    private void bindDatas() {
        Resources res = appContext.getResources();
        textSizePx = res.getDimensionPixelSize(R.dimen.font_h4);
        String type = String.format(res.getString(R.string.que_item_type), exam.getType()+res.getString(R.string.que_type));
        String success = String.valueOf(exam.getSuccess());
        // The type header is added first so it lands at position 0.
        if(titleFilter())
            datas.add(new Wraper(buildResultString(success, type), ContentType.QUESTION_TYPE));
        else
            datas.add(new Wraper(type, ContentType.QUESTION_TYPE));
        String titleStr = String.valueOf(exam.getQuestionTitle());
        titleStr = replaceTag(titleStr);
        datas.add(new Wraper(titleStr, ContentType.QUESTION_TITLE));
        // Each option map becomes one option row built with its list index i. That index is later
        // turned into a letter and compared against answer indices.
        List<Map<String, String>> quizOptions = (List<Map<String, String>>) exam.getOptions();
        for (int i = 0;i < quizOptions.size();i++) {
            Map<String, String> map = quizOptions.get(i);
            datas.add(new Wraper(map, ContentType.QUESTION_OPTION, false,i));
        }

        if(statisticFilter()){
            String statisticF = res.getString(R.string.tv_statistics_info);
            String statistc = String.format(statisticF, exam.getCorrectPercent()==null?Integer.valueOf(0):exam.getCorrectPercent(),exam.getFaultCount()==null?Integer.valueOf(0):exam.getFaultCount());
            datas.add(new Wraper(statistc, ContentType.QUESTION_STATISTC));
        }
        if(analysisFilter()){
            String source = res.getString(R.string.analysis)+String.valueOf(exam.getAnalysis())+"";
            datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
        }

        // The answer row lists letters for the correct indices. For answer "0|2" it is the
        // que_answer label followed by Number2Alphabet(0) and Number2Alphabet(2). It reuses
        // QUESTION_ANALYSIS so it is drawn like the analysis text.
        if(answerFilter()){
            String source = res.getString(R.string.que_answer);
            answerArray = toIntegerArray(answer);
            for (Integer integer : answerArray) {
                source += StringUtils.Number2Alphabet(integer);
            }

            if(!isEmpty(stdAnswer)){
                stdAnswerArray = toIntegerArray(stdAnswer);
            }
            datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
        }
        adapter = new McOptionAdapter(getActivity());
        // Only option rows react, and only in editable mode; isEnabled already keeps other rows
        // from being clickable.
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Wraper wraper = (Wraper) parent.getItemAtPosition(position);
                if(ContentType.QUESTION_OPTION == wraper.type){
                    if (editableFilter()) {
                        wraper.isChecked = !wraper.isChecked;
                        // The adapter is refreshed straight after the toggle so the checkbox in
                        // getView shows the new state.
                        adapter.notifyDataSetChanged();
                        if (wraper.isChecked) {
                            // mAnswers keeps indices in click order. Success is 1 when the chosen
                            // indices equal those in answer in any order, so "2|0" matches "0|2".
                            mAnswers.add(wraper.number + "");
                        } else if (mAnswers.contains(wraper.number + "")) {
                            // Removes the first matching index string, so deselecting drops the
                            // index wherever it sits in click order.
                            mAnswers.remove(wraper.number + "");
                        }
                        // With every option cleared, mAnswer is "" and splits to a set holding
                        // just "", so success is 0 whenever answer has any index.
                        String mAnswer = multipleAnswer(mAnswers);
                        answerBean.setAnswer(mAnswer);
                        if (new HashSet<String>(Arrays.asList(answer.split("\\|")))
                                .equals(new HashSet<String>(Arrays.asList(mAnswer.split("\\|"))))) {
                            answerBean.setSuccess(Integer.valueOf("1"));
                        } else
                            answerBean.setSuccess(Integer.valueOf("0"));
                        // answerBean is added only once; later clicks change the same object, so
                        // the entry in answerDatas always holds the latest choice.
                        if (!answerDatas.contains(answerBean)) {
                            answerDatas.add(answerBean);
                        }
                    }
                }
            }
        });
        optionList.setAdapter(adapter);
        adapter.setList(datas);
    }

    /**
     * Indices of the checked options as strings, in the order they were checked.
     */
    List<String> mAnswers = new ArrayList<String>();
    /**
     * Joins the entries with "|" and cuts the trailing separator, so ["2","0"] becomes "2|0|" and
     * then "2|0"; an empty list gives "".
     */
    private String multipleAnswer(List<String> list) {
        int multipleOptionsSize = list.size();
        if (multipleOptionsSize != 0) {
            StringBuffer sb = new StringBuffer();
            for (String id : list) {
                sb.append(id);
                sb.append("|");
            }
            String answerStr = sb.toString();
            return answerStr.substring(0, answerStr.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Unlike MatchingFormatFragment, the shared answer list is also passed through the arguments
     * as a Serializable.
     */
    public static McqFragment newInstance(int position, boolean studentFlag, ArrayList<QuestionAnswerBean> datas){
        McqFragment fragment = new McqFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("studentFlag", studentFlag);
        args.putSerializable("answerDatas", datas);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes every "|" and parses each remaining character as one digit, so "0|2" gives [0, 2]. A
     * two-digit index would split into two entries, and a non-digit character throws
     * NumberFormatException.
     */
    private ArrayList<Integer> toIntegerArray(String answerStr){
        char[] answerArray = null;
        ArrayList<Integer> integerArray = new ArrayList<Integer>();
        if(String.valueOf(answerStr) == null)
            integerArray = null;
        else{
            String answerFormat = answerStr.replace("|", "");
            answerArray = answerFormat.toCharArray();
            int answerArraySize = answerArray.length;
            for (int i = 0; i < answerArraySize; i++) {
                integerArray.add(Integer.valueOf(String.valueOf(answerArray[i])));
            }
        }
        return integerArray;
    }

    /**
     * Serves the datas rows to optionList, using a checkbox layout for options and text views for
     * everything else.
     */
    private class McOptionAdapter extends ArrayListAdapter<Wraper>{

        public McOptionAdapter(Activity context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
        /**
         * Title rows are type 1, analysis and answer rows are type 2, and type-header and
         * statistics rows share type 3. Option rows use the base class value, which getView
         * expects not to be above 0.
         */
        @SuppressWarnings("unchecked")
        @Override
        public int getItemViewType(int position) {
            Wraper wraper = mList.get(position);
            return (wraper.type == ContentType.QUESTION_OPTION? super.getItemViewType(position)
                    :(wraper.type == ContentType.QUESTION_TITLE?1:(wraper.type == ContentType.QUESTION_ANALYSIS?2:3)));
        }
        @Override
        public boolean isEnabled(int position) {
            Wraper wraper = mList.get(position);
            return (wraper.type == ContentType.QUESTION_OPTION);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any type above 0 is drawn by getSingleText, so only option rows reach the holder
            // code below.
            int viewType = getItemViewType(position);

            if(viewType>0){
                return getSingleText(position, convertView);
            }

            ViewHolder mHolder = null;
            // The holder is stored in the view's tag, so a recycled item_mc_option view skips the
            // findViewById lookups.
            if(convertView == null){
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mc_option, null);
                mHolder.option = (CheckBox) convertView.findViewById(R.id.option);
                mHolder.attachIcon = (ImageView) convertView.findViewById(R.id.attach_icon);
                mHolder.optionContent = (TextView) convertView.findViewById(R.id.option_content);
                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) convertView.getTag();
            }

            Wraper item = mList.get(position);
            Map<String, String> optionItem = (Map<String, String>) item.content;

            // Only the first entry of an option's resource list is opened. An empty or missing
            // list hides the icon, which also clears an icon left on a recycled view.
            Object optionsRes = optionItem.get("resource");
            if(optionsRes != null){
                final List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
                if(optionsResList.size()>0){
                    mHolder.attachIcon.setVisibility(View.VISIBLE);
                    mHolder.attachIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> resFile = optionsResList.get(0);
                            String resId = String.valueOf(resFile.get("id"));
                            String attachName = resFile.get("name");
                            ExamQuestionView examView = (ExamQuestionView) getActivity();
                            if(examView != null) {
                                examView.loadAttachFile(resFile.get("fileType"), resId, attachName, resFile.get("suffix"), resFile.get("transPath"));
                            }
                        }
                    });
                }else
                    mHolder.attachIcon.setVisibility(View.GONE);
            }else
                mHolder.attachIcon.setVisibility(View.GONE);

            // With no role flag set, the correct answers are marked; otherwise the student's
            // answer is. This only ever sets isChecked, never clears it.
            if(!isStudent&&!isParent&&!studentFlag){
                if (answerArray!=null && answerArray.contains(item.number)) {
                    //答案页面
                    item.isChecked = true;
                }
            }else{
                if(stdAnswerArray!=null && stdAnswerArray.contains(item.number)){
                    //教师预览
                    item.isChecked = true;
                }
            }

            // The checkbox is set both ways because a recycled view may still show the state of
            // another option.
            if(item.isChecked){
                mHolder.option.setChecked(true);
            } else {
                mHolder.option.setChecked(false);
            }
            mHolder.option.setText( StringUtils.Number2Alphabet(item.number));
            String sources = String.valueOf(optionItem.get("text"));
            sources = replaceTag(sources);
            // The processed option text is also stored as the content view's tag.
            mHolder.optionContent.setTag(sources);
            buildImageGetter(mHolder.optionContent, sources);
            return convertView;
        }

        /**
         * Draws every non-option row. Analysis and answer rows are built as a new FleafTextView on
         * each call, without using convertView. Title and type-header rows reuse the
         * view_option_title layout.
         */
        private View getSingleText(int position, View convertView){
            Wraper wraper = mList.get(position);
            View view;
            if(wraper.type == ContentType.QUESTION_ANALYSIS){
                FleafTextView view1 = new FleafTextView(mContext);
                view = view1;
                // Padding is 5 dp converted to pixels for the current screen density.
                int padding = MathUtils.dip2px(mContext, 5.0f);
                view1.setPadding(padding, padding, padding, padding);
                view1.setCustomTouch(false);
                view1.setTextColor(mContext.getResources().getColor(R.color.main_text));
                view1.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizePx);
                final String sources = String.valueOf(wraper.content);
                buildImageGetter(view1, sources);
            }else{

                if(convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.view_option_title, null);
                TextView title = (TextView) convertView.findViewById(R.id.question_title);
                final TextView indexText = (TextView) convertView.findViewById(R.id.page_index_text);
                View line = convertView.findViewById(R.id.line);
                final String sources = String.valueOf(wraper.content);
                buildImageGetter(title, sources);
                // Only the type header at position 0 shows the page index, the divider line and
                // the exam attachment icon.
                if(position == 0){
                    indexText.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    indexText.setText(getPageIndexText());

                    if(!StringUtils.isEmpty(exam.getFileType())){
                        Drawable attachIcon = appContext.getResources().getDrawable(R.drawable.icon_attach_audio);  
                        // Unlike setCompoundDrawables, this call sets the drawable's bounds from
                        // its intrinsic size.
                        title.setCompoundDrawablesWithIntrinsicBounds(null, null, attachIcon, null);
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String resId = String.valueOf(exam.getResourceModuleId());
                                String attachName = exam.getResourceName() + "." + exam.getSuffix();
                                ExamQuestionView examView = (ExamQuestionView) getActivity();
                                if(examView != null) {
                                    examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
                                }
                            }
                        });
                    }
                }else{
                    // A statistics row shares view type 3 with the header and may get its recycled
                    // view. The line, index, icon and click listener are therefore cleared here.
                    line.setVisibility(View.GONE);
                    indexText.setVisibility(View.GONE);
                    title.setCompoundDrawables(null, null, null, null);
                    title.setOnClickListener(null);
                }
                view = convertView;
            }
            return view;
        }
    }

    /**
     * Caches the checkbox, attachment icon and option text of one item_mc_option view.
     */
    private static class ViewHolder {
        CheckBox option;
        ImageView attachIcon;
        TextView optionContent;
    }
}
