package cn.com.belterix.clover.manager.app;

import android.content.Context;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;

/**
 * 版本更新服务.
 */
public interface AppService {

	/** Returns the server's Update when its version differs from versionId, else null. */
	Update isExistNewVersion(String versionId, Context context) throws HttpException;
}
