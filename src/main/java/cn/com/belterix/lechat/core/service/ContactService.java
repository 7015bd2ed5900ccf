package cn.com.belterix.lechat.core.service;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.Addfriend;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Receivers;
import cn.com.belterix.lechat.core.exception.ContactLoginException;

import java.util.List;

/**
 * 登录、联系人与好友服务.
 */
public interface ContactService {

	Receivers loadContacts(String userId, Context context) throws HttpException;

	Account login(String username, String password, Context context) throws ContactLoginException;

	List<ContactItem> loadRelativeContacts(String userId, Context context) throws HttpException;

	List<NewFriend> getNewFriends(boolean version, String ids) throws AlbumConnectException;

	String dealFriendApply(String ids, boolean agree) throws AlbumConnectException;

	List<Addfriend> searchUsers(String search) throws AlbumConnectException;

	Result postFriendApply(String fuid, String script) throws AlbumConnectException;

	Result removeFriend(String fuid) throws AlbumConnectException;
}
