/*
 * Fetches preload configuration for ads, forums, notice settings and the notice center as JSON,
 * then applies it to app-wide state and returns the ad list. On a successful bean, initSettings
 * stores the notice switches, the shared forum list is refilled, and the notice-center token,
 * hosts and message are applied. An unsuccessful or unparsable response returns null, and any
 * exception is published so BaseTask cancels and reports onFailed.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class LoadConfigsTask extends BaseTask<Void, List<Advertisement>> {

	@Override
	protected List<Advertisement> doInBackground(Void... params) {
		SettingApiImpl impl = new SettingApiImpl();
		try {
			String ads = impl.preLoadConfig("ad,forum,notice_config,notice_center");

			Gson gson = new Gson();
			PreloadBean bean = gson.fromJson(ads, PreloadBean.class);

			if(bean != null && bean.isSuccess()){
				initSettings(bean.getNoticeConfig());
				if(bean.getForumList() != null){
					List<ForumDTO> fList = AppContext.getInstance().getForumList();
					// The list is refilled in place, so code already holding it from AppContext
					// sees the new forums.
					fList.clear();
					fList.addAll(bean.getForumList());
				}
				// bean was already checked non-null above, so whenever success is true this block
				// runs and the ad list is returned.
				if(bean != null){
					PreloadBean.NoticeCenterBean nb = bean.getNoticeCenterMap();

					if(nb != null){
						Constants.leXueToken = nb.getToken();
						H5AppsFragment.schoolhost = "http://"+nb.getSchoolhost()+"/lexueserver";
						H5AppsFragment.districthost = "http://"+nb.getDistricthost()+"/cloudlexueserver";
						// A failure while storing the notice message is only logged, so the ads
						// are still returned.
						try{
							if(XmppDbTool.getInstance(mContext).updateXmppMsg(nb.getMessage().convert())){
								XmppMsgController.appMsgCounter.incrementAndGet();
							}
						}catch(Exception e){
							LogUtils.e(e.getMessage());
						}

					}
					return bean.getAdsList();
				}
			}
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return null;
	}


	/**
	 * Copies the host id and nine notification switches into a new NativeSetting, saves it to the
	 * database and installs it in NativeUtils. A database error is only logged, and the in-memory
	 * setting is still applied; a null configs or host throws to the caller's catch.
	 */
	private void initSettings(NativeSetting configs){
		AppContext app = AppContext.getInstance();
		NativeSetting nsetting = new NativeSetting();
		nsetting.setUserId(app.getHost().getId());
		nsetting.setIsSoundRemind(configs.isSoundRemind());
		nsetting.setIsVibrationRemind(configs.isVibrationRemind());
		nsetting.setIsTweet(configs.isTweenNotice());
		nsetting.setInfoNotice(configs.isInfoNotice());
		nsetting.setGroupNotice(configs.isGroupNotice());
		nsetting.setWeiKeNotice(configs.isWeiKeNotice());
		nsetting.setHomeWorkNotice(configs.isHomeWorkNotice());
		nsetting.setExamNotice(configs.isExamNotice());
		nsetting.setAtMeNotice(configs.isAtMeNotice());

		try {
			DbManager.getCloverDbUtils(mContext).saveOrUpdate(nsetting);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		
		NativeUtils.getInstance(app).setNativeSetting(nsetting);
	}

}
