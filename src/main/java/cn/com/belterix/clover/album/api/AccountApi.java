/*
 * Declares the account calls to the server: password change and retrieval, mobile and email
 * change, captcha requests and retrieval info. Each call reports a failure by throwing
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;

/**
 * 账号相关接口: 密码、手机、邮箱的修改与找回.
 */
public interface AccountApi {

	Result updatePassword(String oldPsw, String newPsw) throws AlbumConnectException;

	Result requestCaptcha(String viewFlag, String userId, String mobile) throws AlbumConnectException;

	Result updateMobile(String mobile, String captcha, String shielding) throws AlbumConnectException;

	Result retrievePasswordBySms(String userId, String mobile, String captcha) throws AlbumConnectException;

	Result retrievePasswordByMail(String userId, String email) throws AlbumConnectException;

	Result updateEmail(String email) throws AlbumConnectException;

	/**
	 * Takes the account and its role and returns a PasscodeRetrieve rather than a Result like the
	 * other calls.
	 */
	PasscodeRetrieve getRetrieveInfo(String account, String role) throws AlbumConnectException;
}
