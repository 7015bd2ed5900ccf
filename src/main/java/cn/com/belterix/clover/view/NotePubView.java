/*
 * Drives the screen for composing and publishing a note made of text, up to nine pictures, an
 * optional recorded voice clip and, in emotion mode, preset mood text. onCreate reads
 * key_main_menu_id from the launching intent into selectedButtonId. That value decides which areas
 * are visible, whether the camera or album opens at once, and what filter requires before
 * publishing. Pictures are held in the static Bimp lists shared with the album helpers, the clip
 * in voice (filled by onRecordSuccess), and the text in etWords. createTweet gathers them, and
 * publishNote hands the result to the upload manager and closes the screen. MyHandler carries
 * delayed focus requests and publish outcomes back to the activity without keeping it alive.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.PerssionCheck;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.view.fragment.MediaRecordFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.entity.Tweet;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.sslcs.multiselectalbum.AlbumFileUtils;
import com.sslcs.multiselectalbum.Bimp;
import com.sslcs.multiselectalbum.GridAdapter;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serves as the RecordView listener for playing and deleting the attached clip, and as the
 * MediaRecordFragment listener that receives a finished recording in onRecordSuccess.
 */
public class NotePubView extends BaseActivity implements RecordView.RecordListener, MediaRecordFragment.MediaRecordListener{

	public static final String TAG = "Clover-NotePubView";

	/**
	 * Message codes handled by MyHandler. VIEW_STATE_REQUEST_FOCUS also doubles as the
	 * selectedButtonId value when the intent carries no extras, so it must stay different from
	 * every menu id used in the switches.
	 */
	public static final int VIEW_STATE_TWEET_ERROR                    = -1;
	public static final int VIEW_STATE_TWEET_PUBLISH_EMOTION_FAIL     = -10;
	public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS          = 10;
	public static final int VIEW_STATE_REQUEST_FOCUS                  = 11;
	public static final int VIEW_STATE_IMAGE_DONE                     = 20;


	private AppContext             appContext;
	private ContactItem            host;
	private InputMethodManager     imm;
	private EmotionSelector        emotionSelector;
	private HeaderView             headerView;
	private FoxConfirmDialog       dialogDeleteWarning;
	private FoxConfirmDialog       dialogClearWordsWarning;
	/**
	 * Visibility code attached to teachers' notes. It starts at -1 and is then overwritten by the
	 * essay default permission, by the visibility dialog, or set to 0 for students and parents.
	 */
	private int                    visual                 = -1;
	/**
	 * Becomes true on the first user interaction; after that, onNewIntent no longer obeys a
	 * "finish" command.
	 */
	private boolean                hasWaked;
	private String                 relativePeople = "";
	/**
	 * -1 until an emotion is chosen; after that it is NOTE_EMOTION_BASE_ID plus the grid position
	 * of the chosen preset.
	 */
	private int                    selectedEmotionId      = -1;
	/**
	 * Launch mode from key_main_menu_id, or VIEW_STATE_REQUEST_FOCUS when there are no extras;
	 * onCreate, filter, createTweet and onActivityResult all branch on it.
	 */
	private int                    selectedButtonId;
	private String                 statNotePubViewTitle   = "NotePubView";
	/**
	 * Besides handling messages, this handler runs delayed runnables: the camera permission check
	 * and the picture grid refresh.
	 */
	private MyHandler              tweetPubHandler        = new MyHandler(this);
	private long                   mediaLength;
	/**
	 * Non-null means a voice clip is attached; hasVoice looks only at this field, and
	 * onRecordDelete sets it back to null.
	 */
	private FoxAudio               voice;
	private BottomPopuWindow       window;
	private MediaPlayer            mediaPlayer;
	private List<TagItem>          visualDescriptionList;
	private FoxListViewDialog      dialogVisual;
	private Intent                 intent;
	/**
	 * File path of the latest recording. It is used for playback and is deleted before a new
	 * recording or on record delete.
	 */
	private String                 voicePath;
	private GridAdapter            adtPicture;
	private EmotionAdapter         adtEmotions;
    /**
     * EMOTIONS_NAME supplies grid labels and EMOTIONS_CONTENT the preset text. Both are indexed by
     * grid position, and the content array is chosen by host type in onCreate.
     */
    private String[] EMOTIONS_NAME;
    private String[] EMOTIONS_CONTENT;
	private SettingManager         setting;
	/**
	 * Taken lazily from ivVoicePlay's background on the first playback; stopping playback rewinds
	 * it to frame 0.
	 */
	private AnimationDrawable      animVoiceIcon;
	
	@Bind(R.id.view_note_publish_voice_arrow)
	    ImageView                  ivVoiceArrow;
	
	@Bind(R.id.view_tweet_publish_voice_icon)
	ImageView                  ivVoicePlay;
	
	@Bind(R.id.view_note_emotion_pictures)
	CustomGridView                  fgvEmotions;
    
    @Bind(R.id.view_note_publish_voice)
	View                           vAddRecord;
	
	@Bind(R.id.view_note_publish_voice_tag)
	TextView                       tvVoiceTag;
	@Bind(R.id.view_tweet_publish_voice_length)
	TextView                       tvVoiceLength;
	@Bind(R.id.view_note_publish_words)
	EditText                       etWords;

	@Bind(R.id.view_note_publish_pictures)
	GridView                       gvPictures;
	
    @Bind(R.id.view_note_publish_visual)
	LinearLayout                   llVisual;
	@Bind(R.id.view_note_publish_visual_text)
	TextView                       tvVisual;
	@Bind(R.id.view_note_publish_words_left)
	Button                         btnClearWords;
	
	@Bind(R.id.view_note_publish_keyboard)
	RotateImageView                rivKeyboard;
	
	@Bind(R.id.view_note_publish_emotion)
	RotateImageView                rivEmotion;
	@Bind(R.id.view_tweet_publish_voice_delete)
	RotateImageView                rivVoiceDelete;
	/**
	 * rivPlain and tvSend belong to the header, not the layout, and are fetched from headerView in
	 * onCreate.
	 */
	private RotateImageView        rivPlain;
	private TextView               tvSend;
	@Bind(R.id.view_note_publish_voice_record)
	RecordView               vVoice;

	@Bind(R.id.loading)
	ImageView                      ivLoading;
	@Bind(R.id.loading_box)
	View                           vLoading;
	@Bind(R.id.view_note_publish_content)
	View                           vEditArea;
	@Bind(R.id.dialog_picture_selector)
	View                           vPictureSelector;
	@Bind(R.id.cancel)
	Button                         btnCancel;
	@Bind(R.id.dialog_picture_selector_from_album)
	Button                         btnFromAlbum;

	@Bind(R.id.dialog_picture_selector_from_camara)
	Button                         btnFromCamara;
	@Bind(R.id.widget_chat_input_emotions)
	View                           emotiosPanel;

	
	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {
		
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			// The emotion span is inserted at the cursor, not appended, so text after the cursor
			// is kept.
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}
		
		@Override
		public void onEmotionDelete() {
			// Deletes a whole bracketed token when the character before the cursor is ']'. For
			// example, with "hi[smile]" and the cursor at 9, the last character is ']' and
			// lastIndexOf("[", 8) is 2, so range 2..9 is removed and "hi" remains. Any other
			// character is removed on its own, and a cursor at 0 deletes nothing.
			int selection = etWords.getSelectionStart();
			String content = etWords.getText().toString();
			if(selection > 0) {
				String strEndTag = content.substring(selection - 1, selection);
				int start = content.lastIndexOf("[", selection - 1);
				if ("]".equals(strEndTag) && start >= 0) {
					int end = selection;
					etWords.getText().delete(start, end);
				} else {
					etWords.getText().delete(selection-1, selection);
				}
			}
		}

		@Override
		public void onBlankEmotionSelect() {
			
		}
	};
	/**
	 * Camera output path returned by UIhelper.startActionCamera; onActivityResult request 1
	 * ignores the result when this is empty.
	 */
	private String path = "";

		/**
		 * Row 0 of the bottom picker opens the camera and row 1 the album; the window is dismissed
		 * whichever row was tapped.
		 */
		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				switch (position) {
				case 0:
					startActionCamera();
					break;
				case 1:
					startTakePicture();
					break;
				default:
					break;
				}
				window.dismiss();
			}
		};

	private void startActionCamera() {
		path = UIhelper.startActionCamera(this, "start_from_note");
		// Posts the permission-check runnable to run 3000 ms after the camera is launched.
		tweetPubHandler.postDelayed(PerssionCheck.getInstance(R.string.perssion_camera_refuse), 3000);
	}
		private void startTakePicture() {
			UIhelper.startTakePicture(this, "start_from_note");
		}

		private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position just past the last picture opens the add picker. For example, with
				// 3 pictures, index 3 shows the popup and indices 0 to 2 open the viewer at that
				// picture. The popup is built on first use and reused afterwards.
				if (position == Bimp.bmp.size()) {
					if (window == null) {
						window = new BottomPopuWindow(NotePubView.this, gvPictures);
						List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
						window.setInitAdapter(ops);
						window.setListViewItemListener(popItemClickListener);
					}
					window.show();
					hideBottomWidgets();
				} else {
					UIhelper.lookPictureAtIndex(NotePubView.this, position);
				}
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before any bound field below is touched, because they all
			// come from this content view.
			setContentView(R.layout.view_note_publish);
			
			appContext = (AppContext) getApplication();
			setting = appContext.getSettingManager();
			host = appContext.getHost();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			new FoxBitmap().setId("aaccb330b7814688af3b0022fea779e3");
			emotionSelector = new EmotionSelector(this);
			emotionSelector.onCreate(savedInstanceState);
			emotionSelector.setEmotionActionListener(emotionActionListener);
			// The background is set in code on the bound panel, after the emotion selector has
			// been created.
			emotiosPanel.setBackgroundColor(getResources().getColor(R.color.view_chat_view_bg));
			
	        EMOTIONS_NAME = getResources().getStringArray(R.array.emotions_name);
		        // Host types 4 and 7 get the teacher presets, 6 the student presets and 5 the
		        // parent presets.
		        if(appContext.getHost().getType() == 4 || appContext.getHost().getType() == 7){
		        	EMOTIONS_CONTENT = getResources().getStringArray(R.array.emotions_teacher);
		        }else if(appContext.getHost().getType() == 6){
		        	EMOTIONS_CONTENT = getResources().getStringArray(R.array.emotions_student);
		        }else if(appContext.getHost().getType() == 5){
		        	EMOTIONS_CONTENT = getResources().getStringArray(R.array.emotions_parent);
		        }
			
			adtEmotions = new EmotionAdapter();
			fgvEmotions.setAdapter(adtEmotions);
	        fgvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					// Marks the tapped preset as selected and replaces the whole text with its
					// content, so earlier typing is lost. The emotion id then becomes base id plus
					// position; for example, position 2 gives NOTE_EMOTION_BASE_ID + 2. The cursor
					// is moved to the end.
					adtEmotions.selectIndex=pos;
					adtEmotions.notifyDataSetChanged();
					etWords.setText(EMOTIONS_CONTENT[pos]);
					selectedEmotionId=pos+Constants.NOTE_EMOTION_BASE_ID;
					etWords.setSelection(etWords.getText().toString().length());
				}
			});

			headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
			headerView.onCreate(savedInstanceState);
			headerView.setTitle(R.string.view_tweet_type_eassy);
			rivPlain = headerView.getRivPlain();
			rivPlain.setVisibility(View.GONE);
			tvSend = headerView.getOperateTextView();
			tvSend.setVisibility(View.VISIBLE);
			tvSend.setText(R.string.publish_operate_text);
		
			// The counter shows 1000 minus the current length, matching the LengthFilter below;
			// for example, 12 characters show 988.
			btnClearWords.setText(getString(R.string.view_note_publish_words_left, 1000 - etWords.getText().toString().length()));
			btnClearWords.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clear confirmation only appears when there is text to clear.
					if(!StringUtils.isEmpty(etWords.getText().toString())){
						dialogClearWordsWarning.show();
					}
				}
			});
			
			InputFilter[] filters = new InputFilter[] { 
					new InputFilter.LengthFilter(1000) 
			};

			etWords.setFilters(filters);
			
			etWords.addTextChangedListener(new TextWatcher() {
				// length holds the text length after the previous change, so afterTextChanged can
				// tell growth from deletion.
				int length = 0;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					btnClearWords.setText(getString(R.string.view_note_publish_words_left, 1000 - etWords.getText().toString().length()));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The contact picker (request 2) opens only when the text grew and its last
					// character is '@'. Typing "@" after "hi" (length 2 to 3) opens it, while
					// deleting back to an '@' does not.
					if(s.length() > length) {
						int pos = s.length() - 1;
						if(s.charAt(pos) == '@') {
							Intent intent = new Intent(NotePubView.this, GroupView.class);
							intent.putExtra("key_view_type", ViewType.TWEET_PUB_NOTE.toString());
							startActivityForResult(intent, 2);
						}
					}
					length = s.length();
				}
			});
			
			dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
			dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					etWords.setText("");
				}
			}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogClearWordsWarning.hide();
				}
			}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);

			dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
			dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Discarding clears the shared picture state and deletes the recorded file
					// before finishing.
					Bimp.destory();
					if(hasVoice()) {
						FileUtils.deleteFile(voice.getUri());
					}
					finish();
				}
			}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogDeleteWarning.hide();
				}
			}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);

			adtPicture = new GridAdapter(this);
			gvPictures.setAdapter(adtPicture);
			gvPictures.setOnItemClickListener(picsItemListener);
			
            intent = getIntent();
            Bundle bundle = intent.getExtras();
            // With no extras the mode is VIEW_STATE_REQUEST_FOCUS. Bundle.getInt returns 0 for an
            // absent key, and 0 falls to default, which leaves the layout's own visibility
            // untouched.
            if(bundle == null) {
            	selectedButtonId = VIEW_STATE_REQUEST_FOCUS;
            } else {
            	selectedButtonId = bundle.getInt("key_main_menu_id");
            }
            switch (selectedButtonId) {
			case VIEW_STATE_REQUEST_FOCUS: 
				statNotePubViewTitle = getString(R.string.from_album) + getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.VISIBLE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				break;
			case R.id.view_main_menu_note_words:
				statNotePubViewTitle = getString(R.string.from_text) + getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.GONE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				break;
			// Camera and album modes launch the picker at once; a cancelled picker then finishes
			// the screen through onActivityResult.
			case R.id.view_main_menu_note_camera:
				statNotePubViewTitle = getString(R.string.from_camara) + getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.VISIBLE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				startActionCamera();
				break;
			case R.id.view_main_menu_note_album:
				statNotePubViewTitle = getString(R.string.from_album) + getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.VISIBLE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				startTakePicture();
				break;
			// Emotion mode hides pictures, voice and visibility, preselects preset 0 with the base
			// emotion id, and puts its text in the editor.
			case R.id.view_main_menu_note_emotion:
				statNotePubViewTitle = getString(R.string.from_emotion) + getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.GONE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.GONE);
				llVisual.setVisibility(View.GONE);
				fgvEmotions.setVisibility(View.VISIBLE);
				selectedEmotionId=Constants.NOTE_EMOTION_BASE_ID;
				etWords.setText(EMOTIONS_CONTENT[0]);
				etWords.setSelection(etWords.getText().toString().length());
				headerView.getTitleTv().setText(R.string.mood);//为了修改title显示
				break;
			default:
				break;
			}
            
            
            
            rivEmotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmotionSelector();
                }
            });
            
            rivKeyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImm();
                }
            });
            
            // Before a new recording, any earlier recording file is deleted. The keyboard and
            // emotion panel are hidden, and the recording fragment is pushed.
            vAddRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(voicePath!=null){
                        FileUtils.deleteFile(voicePath);
                    }
                    hideBottomWidgets();
	      			UIhelper.addFragmentToStack(NotePubView.this, new MediaRecordFragment());
                }
            });
            
            etWords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImm();
                }
            });
            
            etWords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus closes the emotion panel and shows the emotion icon in place
                    // of the keyboard icon, as showImm does.
                    if(hasFocus){
                        emotionSelector.hide();
                        rivEmotion.setVisibility(View.VISIBLE);
                        rivKeyboard.setVisibility(View.GONE);
                    }
                }
            });
            
            
            
            vVoice.setListener(this);

            tvSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publishNote();
				}
			});
            
            headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            // An empty draft (no text, pictures or voice) closes at once; anything else
		            // asks for confirmation first.
		            if(StringUtils.isEmpty(etWords.getText().toString())&&!hasPicture()&&!hasVoice())
		                finish();
		            else
		                dialogDeleteWarning.show();
				}
			});

            // The empty click listener consumes taps on the loading overlay, so views beneath it
            // cannot be used while it is shown.
            vLoading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});

			// This list is shared with the dialog adapter and refilled on each click of llVisual,
			// so the adapter always shows the latest rows.
			visualDescriptionList = new ArrayList<TagItem>();
			ListDialogAdapter adtReceiver = new ListDialogAdapter(visualDescriptionList, false, this, false);

			dialogVisual = new FoxListViewDialog(this, R.string.operation, adtReceiver);
			dialogVisual.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
				@Override
				public void onDialogShow() {
					dialogVisual.flush();
				}
				@Override
				public void onDialogHide() {
				}
			}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialogVisual.dismiss();
					// The row index is shifted down by one, so row 0 gives -1 and row 3 gives 2;
					// the label always comes from the tapped row.
					visual = position - 1;
					tvVisual.setText(visualDescriptionList.get(position).getTitle());
				}
			});
			
			// Students and parents do not get the visibility row, and their visual is fixed at 0.
			if(appContext.getHostRole() == "student" || appContext.getHostRole() == "parent") {
				llVisual.setVisibility(View.GONE);
				visual = 0;
			}
			llVisual.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Rows are built only when a class id is stored: six for teachers and five for
					// students. For other roles the list is left empty but the dialog still opens.
					if(!TextUtils.isEmpty(setting.getString("key_class_id"))) {
						visualDescriptionList.clear();
						if(appContext.getHostRole() == "teacher") {
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_allschool)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_me)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_all_teacher)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_my_student)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_parent)));
						} else if(appContext.getHostRole() == "student") {
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_all)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_teacher)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_classmate)));
							visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_parent)));
						}
						dialogVisual.show();
					}
				}
			});
			// For host type 4 outside emotion mode, the essay default permission is used only when
			// it is 2 (labelled for all teachers). Any other value becomes -1 with the all-school
			// label.
			if(appContext.getHost().getType() == 4 && selectedButtonId != R.id.view_main_menu_note_emotion) {
				visual = appContext.getEssayDefaultPerm();
				if(visual == 2) {
					tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher));
				} else {
					visual = -1;
					tvVisual.setText(getString(R.string.view_note_publish_visual_for_allschool));
				}
			}
			// When logged out the screen sends the user to login and ignores shared images; when
			// logged in, ACTION_SEND and ACTION_SEND_MULTIPLE with an image MIME type fill the
			// picture grid.
			if(!appContext.isLogin()) {
				UIhelper.toLoginView(this);
			} else {
	            String action = intent.getAction(); 
	            String type = intent.getType(); 
	 
	            if (Intent.ACTION_SEND.equals(action) && type != null) { 
	                if (type.startsWith("image/")) { 
	                    handSendImage(intent); // Handle single image being sent with share picture 
	                } 
	            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) { 
	                if (type.startsWith("image/")) { 
	                    handSendMultipleImages(intent); 
	                } 
	            }
	            // Any launch that carries a MIME type hides the emotion grid, even in emotion
	            // mode.
	            if(type != null) {
	            	fgvEmotions.setVisibility(View.GONE);
	            }
			}
		}
		
			
		/**
		 * Swaps the emotion icon for the keyboard icon, hides the soft keyboard and shows the
		 * emotion panel; showImm does the reverse.
		 */
		private void showEmotionSelector() {
	    	rivEmotion.setVisibility(View.GONE);
	    	rivKeyboard.setVisibility(View.VISIBLE);
	        imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        emotionSelector.show();
		}
		
		private void showImm() {
			rivEmotion.setVisibility(View.VISIBLE);
			rivKeyboard.setVisibility(View.GONE);
	    	emotionSelector.hide();
	       imm.showSoftInput(etWords, 0);
	   }
		
		/**
		 * Used after a delete: it re-enables the add-record row and shows the tag and arrow in
		 * place of the player.
		 */
		private void showAddVoiceTag() {
			vVoice.setVisibility(View.GONE);
			vAddRecord.setEnabled(true);
			tvVoiceTag.setVisibility(View.VISIBLE);
			ivVoiceArrow.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Disables vAddRecord, so no second recording can start until the current one is deleted.
		 */
		private void showVoice() {
			tvVoiceTag.setVisibility(View.GONE);
			ivVoiceArrow.setVisibility(View.GONE);
			vVoice.setVisibility(View.VISIBLE);
			tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
			vAddRecord.setEnabled(false);
		}
		
		private void playAudio() {
            // One player is created with a completion listener that calls stopAudio; later calls
            // reset the existing player instead.
            if(mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopAudio();
                    }
                });
            } else {
                mediaPlayer.reset();
            }
            
            if(mediaPlayer.isPlaying()) {
                stopAudio();
            } else {
                try {
                	// The icon animation starts before playback. If voicePath cannot be played, it
                	// is stopped, rewound to frame 0, and a warning is shown.
                	if (animVoiceIcon == null) {
						animVoiceIcon = (AnimationDrawable) ivVoicePlay.getBackground();
					}
                	animVoiceIcon.start();
                    PhoneUtils.playAudio(mediaPlayer, voicePath);
                } catch (IOException e) {
                	animVoiceIcon.stop();
                	animVoiceIcon.selectDrawable(0);
                    FoxToast.showWarning(this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
                }
            }
		}
		
		/**
		 * Each part is checked for null, so this can run before anything has been played.
		 */
		private void stopAudio() {
            if(mediaPlayer != null) {
                mediaPlayer.stop();
            }
            if(animVoiceIcon != null) {
            	animVoiceIcon.stop();
            	animVoiceIcon.selectDrawable(0);
            }
		}
		
		@Override
		protected void onNewIntent(Intent intent) {
			// A "finish" command closes the screen only if the user has not interacted. Any other
			// intent refreshes the picture grid with action 1 and brings back the edit area.
			String commond = intent.getStringExtra("commond");
			if("finish".equals(commond) && !hasWaked) {
				finish();
			} else {
				adtPicture.setAction(1);
				adtPicture.update();

				vPictureSelector.setVisibility(View.GONE);
				vEditArea.setVisibility(View.VISIBLE);
			}
		}

		private void addPictureToNote(String path){
			// Pictures are capped at nine; a tenth is dropped with no message.
			if (Bimp.drr.size() < 9) {
				Bimp.drr.add(path);
				adtPicture.setAction(0);
				adtPicture.update();
			}
		}

	private void addPicturesToNote(List<String> paths){
		// Adds shared paths until nine pictures are held, then warns once and stops. For example,
		// sharing 12 images into an empty grid keeps the first 9, and the 10th triggers the
		// warning. The grid refresh is delayed 500 ms.
		for(String path : paths){
			if (Bimp.drr.size() < 9) {
				Bimp.drr.add(path);
			}else {
				FoxToast.showWarning(this, R.string.share_picture_count_limit, 1000);
				break;
			}
		}
		AppContext.getInstance().setCameraAction("start_from_note");
		tweetPubHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				adtPicture.update();
			}
		}, 500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK finishes the activity unless selectedButtonId is -1.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
            	if(StringUtils.isEmpty(path)) {
            		return;
            	}
				// The camera result path is added to the note and also recorded in
				// Bimp.oriCameraPaths.
				addPictureToNote(path);
				Bimp.oriCameraPaths.add(path);
				vPictureSelector.setVisibility(View.GONE);
				vEditArea.setVisibility(View.VISIBLE);
            	break;
            case 2:
            	if(data != null) {
	                String currentContactId = data.getStringExtra("key_contact_id");
	                if(!StringUtils.isEmpty(currentContactId)) {
	                	ContactItem currentContactItem = appContext.getContactItem(currentContactId);
	                	// The contact name and a space are appended after the '@' already typed,
	                	// so "hi @" becomes "hi @" plus the name plus " ".
	                	etWords.setText(etWords.getText() + currentContactItem.getName() + " ");
	                	etWords.setSelection(etWords.getText().length());
				        // Each picked contact adds "@" + name + " :" + status + ","; the trailing
				        // comma is removed in createTweet.
				        relativePeople += "@" + currentContactItem.getName() + " :" 
	        				+ currentContactItem.getStatus() + ",";
	                	// The keyboard is reopened 200 ms later through MyHandler's
	                	// VIEW_STATE_REQUEST_FOCUS case, which calls showImm.
	                	tweetPubHandler.sendEmptyMessageDelayed(VIEW_STATE_REQUEST_FOCUS, 200);
	                }
            	}
            	break;
            }
        } else {
        	if (selectedButtonId != -1) {
				finish();
			}
        }
	}
	
	/**
	 * Checks what the launch mode requires. Default mode needs text, a picture or voice; words and
	 * emotion modes need text; camera and album modes need a picture. On failure it warns and
	 * returns false; any other mode passes.
	 */
	private boolean filter() {
		boolean result = false;

		switch (selectedButtonId) {
		case VIEW_STATE_REQUEST_FOCUS:
			if(!hasVoice() && !hasWords() && !hasPicture()) {
				FoxToast.showWarning(this, getResources().getString(R.string.ex_note_content_not_found), Toast.LENGTH_SHORT);
				return result;
			}
			break;
		case R.id.view_main_menu_note_words:
			if(!hasWords()) {
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_word_not_found), Toast.LENGTH_SHORT);
				return result;
			}
			break;
		case R.id.view_main_menu_note_camera:
			if(!hasPicture()){
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_picture_not_found), Toast.LENGTH_SHORT);
				return result;
			}
			break;
		case R.id.view_main_menu_note_album:
			if(!hasPicture()) {
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_picture_not_found), Toast.LENGTH_SHORT);
				return result;
			}
			break;
		case R.id.view_main_menu_note_emotion:
			if(!hasWords()) {
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_emotion_word_not_found), Toast.LENGTH_SHORT);
				return result;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The upload is handed off and the screen finishes at once, without waiting for the outcome.
	 */
	private void publishNote() {
		if(filter()) {
			hideBottomWidgets(); 
			stopAudio();

	        appContext.getUploadManager().upload(createTweet());
	        finish();
		}
	}
	
	/**
	 * Restores the header title, send and back controls, and removes the loading overlay; a toast
	 * is shown only for a non-empty message.
	 */
	private void onTweetPublishedFailed(String errorMsg){
		initTitle(); // 恢复头部
		tvSend.setVisibility(View.VISIBLE);
		headerView.getRivBack().setVisibility(View.VISIBLE);
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
		if(!StringUtils.isEmpty(errorMsg)) {
			FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
		}
	}

	private void onTweetPublishedSuccess() {
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
        visual = -1;
        finish();
	}
	
	private void emotionTweetPublishedFailer() {
        FoxToast.showToast(this, R.string.view_emotion_tweet_publish_failer, Toast.LENGTH_SHORT);
        // Passes null so the generic failure path restores the header without a second toast.
        onTweetPublishedFailed(null);
	}

	private void initTitle() {
        headerView.setTitle(R.string.view_tweet_type_eassy);
	}

	private void hideBottomWidgets() {
        emotionSelector.hide();
        imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Builds the note from the host identity, the current time, mode-dependent emotion id, role,
	 * picked contacts, text, teacher visibility, pictures and voice. Pictures and voice are
	 * serialized with appContext's Gson.
	 */
	private Tweet createTweet() {
		Tweet tweet=new Tweet();
		tweet.setId(StringUtils.getUUID());
		tweet.setUid(appContext.getHost().getId());
        tweet.setCreateDate(new Date());
        tweet.setOwenerName(appContext.getHost().getName());
        
        // The emotion id is sent only in emotion mode with a positive id; all other notes get -1.
        if(selectedButtonId == R.id.view_main_menu_note_emotion && selectedEmotionId > 0) {
            tweet.setEmotionId(selectedEmotionId);
        }else{
        	tweet.setEmotionId(-1);
        }
        
        tweet.setRelation(appContext.getHostRole());
        
        if(!"".equals(relativePeople)) {
        	// Drops the trailing comma, so "@A :x,@B :y," becomes "@A :x,@B :y". The field itself
        	// is changed, so a second call would cut one more character.
        	relativePeople = relativePeople.substring(0, relativePeople.length() - 1);
        	tweet.setRelative(relativePeople);
        }

        // Text over 200 characters sets the more flag, but the full text is still stored.
        if(etWords.getText().toString().length() > 200) {
        	tweet.setMore(true);
        }
        tweet.setWords(etWords.getText().toString());
        
        if(host.isTeacher()){
        	tweet.setVisual(visual);
        }
		// Pictures are read through AlbumFileUtils.fillListInDir and are added only when that list
		// is non-empty.
		List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
		if(!CollectionUtils.isEmpty(bitmaps)) {
			tweet.setPicturesJson(appContext.expandGson().toJson(bitmaps));
		}
		
		if(hasVoice()) {
			tweet.setVoiceJson(appContext.expandGson().toJson(voice));
		}
		
		return tweet;
	}

	private boolean hasPicture() {
		// Looks only at Bimp.bmp, the shared list that the picture grid click also compares
		// against.
		return Bimp.bmp.size() > 0;
	}

	private boolean hasVoice() {
		return voice != null;
	}

	private boolean hasWords() {
		return StringUtils.isValidInput(etWords.getText().toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is acquired here and released in onPause, so every resume is paired with a
		// release.
		appContext.getmWakeLock().acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		appContext.getmWakeLock().release();
        // Removes the permission-check runnable that startActionCamera posted, so it does not fire
        // after the screen has paused.
        tweetPubHandler.removeCallbacks(PerssionCheck.getInstance(0));
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before destruction. The shared Bimp records are cleared and the
		// player is released before super.onDestroy.
		if(dialogDeleteWarning != null) {
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		if(dialogClearWordsWarning != null) {
			dialogClearWordsWarning.dismiss();
			dialogClearWordsWarning = null;
		}

		Bimp.clearRecords();
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		System.gc();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back first closes the emotion panel, then goes to the top fragment and is consumed.
		// Otherwise a non-empty draft shows the discard dialog and the key is consumed; an empty
		// draft lets the key reach the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
	        if(emotionSelector.isVisible()) {
	            emotionSelector.hide();
	            rivEmotion.setVisibility(View.VISIBLE);
	            rivKeyboard.setVisibility(View.GONE);
	            return handled;
	        }
			// A top fragment that is not a BaseFragment still consumes the key, but is not told
			// about it.
			Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(topFragment != null) {
				if(topFragment instanceof BaseFragment) {
					BaseFragment fragment = (BaseFragment) topFragment;
					fragment.onKeyDown(keyCode, event);
				}
				return handled;
			} else {
				if(!StringUtils.isEmpty(etWords.getText().toString()) || hasPicture() || hasVoice()) {
					dialogDeleteWarning.show();
					return handled;
				}
			}
		}

		handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	private void handSendMultipleImages(Intent intent) { 
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		List<String> paths = new ArrayList<>();
		// A missing stream list still reaches addPicturesToNote with no paths, which only
		// schedules a grid refresh.
		if (imageUris != null) {
			for (Uri uri : imageUris) {
				String path = FileUtils.getAbsolutePathFromUri(this, uri);
				paths.add(path);
			}
		}
		addPicturesToNote(paths);
	} 
	
	private void handSendImage(Intent intent) { 
		// A single shared image is added the same way as a camera result, subject to the
		// nine-picture cap.
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String path = FileUtils.getAbsolutePathFromUri(this, imageUri);
			addPictureToNote(path);
			AppContext.getInstance().setCameraAction("start_from_note");
        } 
    } 
	
	enum RecordOperStatus {NONE, START, PAUSE};
	
	@Override
	public void onUserInteraction() {
		// Any touch or key press sets hasWaked, which onNewIntent checks before obeying "finish".
		hasWaked = true;
	}
	
	
	@Override
	public void onRecordDelete() {
		// Deletes the file, stops playback, clears voice so hasVoice becomes false, and shows the
		// add-record tag again.
		FileUtils.deleteFile(voicePath);
		stopAudio();
		voice = null;
		showAddVoiceTag();
	}

	@Override
	public void onRecordStart() {
        // Toggles playback of the attached clip: a playing player is stopped, otherwise playAudio
        // starts it.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
        }
        
        if(mediaPlayer.isPlaying()) {
            stopAudio();
        } else {
            playAudio();
        }
	}

	@Override
	public void onRecordSuccess(String id, String path, long length) {
        voicePath = path;
        mediaLength = length;
        // The FoxAudio object is built once; its id is the record id plus the file extension, and
        // later recordings only update the other fields.
        if(voice == null) {
    		voice = new FoxAudio();
    		voice.setSuffix("amr");
            voice.setId(id + "." + FileUtils.getExt(path));
        }
        voice.obj = getString(R.string.sys_voice_from_android,
				appContext.getDevicesInfo())+".amr";
        voice.setLength(length);
        File file = new File(path);
        // Size is in kilobytes rounded to the nearest whole number; for example, 5000 bytes gives
        // 5000/1024 = 4.88, which rounds to 5.
        float voiceSize = Math.round(file.length() / 1024f);
        voice.setSize(voiceSize);
        voice.setUri(path);
        voice.setUrl(path);
        voice.setDownloadState(2);
        showVoice();
	}
	

    /**
     * The row count comes from EmotionUtils.EMOTIONS_NORMAL, so EMOTIONS_NAME and the
     * EMOTIONS_CONTENT used on click need at least as many entries.
     */
    class EmotionAdapter extends BaseAdapter {
    	
        /**
         * Starts at 0, matching the preset that emotion mode selects in onCreate.
         */
        private int selectIndex=0;

    	@Override
    	public int getCount() { return EmotionUtils.EMOTIONS_NORMAL.length; }
    	@Override
    	public Object getItem(int pos) {
    		return EmotionUtils.EMOTIONS_NORMAL[pos];
    	}
    	@Override
    	public long getItemId(int position) { return position; }
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ContentHolder holder;
    		// Recycled rows reuse the ContentHolder kept in the view tag, so findViewById runs
    		// only when a row is first inflated.
    		if (convertView == null) {
    			convertView = getLayoutInflater().inflate(R.layout.item_emotion, null);
    	       	holder = new ContentHolder();
    	       	holder.ivPic = (ImageView) convertView.findViewById(R.id.emotion_pic);
    	       	holder.tvName = (TextView) convertView.findViewById(R.id.emotion_name);
    	       	convertView.setTag(holder);
    		}else{
    			holder = (ContentHolder) convertView.getTag();
    		}
    		// The selected cell shows the EMOTIONS_SELECTED drawable at the same index, and every
    		// other cell shows the normal one.
    		if(selectIndex==position){
    	       	holder.ivPic.setImageResource(EmotionUtils.EMOTIONS_SELECTED[position]);
    		}else{
    	       	holder.ivPic.setImageResource(EmotionUtils.EMOTIONS_NORMAL[position]);
    		}
    		holder.tvName.setText(EMOTIONS_NAME[position]);
    		return convertView;
    	}
    	
    	class ContentHolder {
    	   	public ImageView ivPic ;
    	   	public TextView tvName;
    	}
    }
    
	/**
	 * Holds the activity only weakly, so a message still queued after the activity is gone is
	 * dropped instead of keeping it alive.
	 */
	static class MyHandler extends Handler{
		
		final WeakReference<NotePubView> reference;
		
		public MyHandler(NotePubView activity){
			this.reference = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NotePubView activity = reference.get();
			if(activity == null) return;
			switch(msg.what) {
			case VIEW_STATE_TWEET_ERROR:
				String errorMsg = (String) msg.obj;
				activity.onTweetPublishedFailed(errorMsg);
				break;
			case VIEW_STATE_TWEET_PUBLISH_EMOTION_FAIL:
				activity.emotionTweetPublishedFailer();
				break;
			case VIEW_STATE_TWEET_PUBLISH_SUCCESS:
				activity.onTweetPublishedSuccess();
				break;
			case VIEW_STATE_REQUEST_FOCUS:
				activity.showImm();
				break;
			}

			// The message is passed to Handler's default handling after the switch, including for
			// codes the switch does not match.
			super.handleMessage(msg);
		}
	}
}
