/*
 * Lets the user choose the app language: the system default, Chinese or English. onCreate gives
 * all three rows one click listener and calls init, which marks the current choice based on
 * AppContext.language. A click applies the chosen locale through AppContext and moves the radio
 * mark. It then clears the context data other than the user id, sends a package-limited
 * ACCOUNT_RELOGIN broadcast and closes the screen.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;

import java.util.Locale;

public class SettingLanguage extends BaseActivity {

    HeaderView headerView;

    @Bind(R.id.view_settings_languge_ch_tv)
    TextView tvCh;
    @Bind(R.id.view_settings_languge_default_tv)
    TextView tvDefault;
    @Bind(R.id.view_settings_languge_en_tv)
    TextView tvEn;

    @Bind(R.id.view_settings_languge_ch_im)
    ImageView imCh;
    @Bind(R.id.view_settings_languge_default_im)
    ImageView imDefault;
    @Bind(R.id.view_settings_languge_en_im)
    ImageView imEn;
    @Bind(R.id.view_settings_languge_ch_ln)
    View lnCh;
    @Bind(R.id.view_settings_languge_en_ln)
    View lnEn;
    @Bind(R.id.view_settings_languge_default_ln)
    View lnDefault;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings_laguage);
        appContext = AppContext.getInstance();
        headerView = new HeaderView(this, ViewType.SETTINGS_SON);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.view_settings_language);
        lnDefault.setOnClickListener(clickListener);
        lnEn.setOnClickListener(clickListener);
        lnCh.setOnClickListener(clickListener);
        init();
    }

    /**
     * Only the three language rows use this listener, so the switch covers each view that can
     * reach it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_settings_languge_default_ln:
                    // The default row applies the device's current locale and is the only case
                    // that passes true.
                    appContext.UpdateResConfiguration(Locale.getDefault(), true);
                    imDefault.setBackgroundResource(R.drawable.ic_radio_text_s);
                    imEn.setBackgroundResource(R.drawable.icon_radio_btn_unchecked);
                    imCh.setBackgroundResource(R.drawable.icon_radio_btn_unchecked);
                    break;
                case R.id.view_settings_languge_ch_ln:
                    appContext.UpdateResConfiguration(Locale.CHINESE, false);
                    imCh.setBackgroundResource(R.drawable.ic_radio_text_s);
                    imDefault.setBackgroundResource(R.drawable.icon_radio_btn_unchecked);
                    imEn.setBackgroundResource(R.drawable.icon_radio_btn_unchecked);
                    break;
                case R.id.view_settings_languge_en_ln:
                    appContext.UpdateResConfiguration(Locale.ENGLISH, false);
                    imEn.setBackgroundResource(R.drawable.ic_radio_text_s);
                    imDefault.setBackgroundResource(R.drawable.icon_radio_btn_unchecked);
                    imCh.setBackgroundResource(R.drawable.icon_radio_btn_unchecked);
                    break;
            }
            // Runs after whichever row was chosen, so any language change drops cached context
            // data and asks the app to log in again.
            appContext.clearAllContextDataWithoutUserID();
            Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
            // Setting the package keeps the broadcast within this app's own receivers.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        }
    };

    /**
     * Sets only the selected radio image; the other two keep whatever background the layout gives
     * them. language must be non-null because equals is called on it.
     */
    private void init() {
        // "def" marks the system default, and any value other than the English or Chinese language
        // codes also falls back to the default row.
        if (appContext.language.equals("def")) {
            imDefault.setBackgroundResource(R.drawable.ic_radio_text_s);
        } else if (appContext.language.equals(Locale.ENGLISH.getLanguage())) {
            imEn.setBackgroundResource(R.drawable.ic_radio_text_s);
        } else if (appContext.language.equals(Locale.CHINESE.getLanguage())) {
            imCh.setBackgroundResource(R.drawable.ic_radio_text_s);
        } else {
            imDefault.setBackgroundResource(R.drawable.ic_radio_text_s);
        }
    }


}
