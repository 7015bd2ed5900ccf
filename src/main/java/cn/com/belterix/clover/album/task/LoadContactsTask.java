package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.utils.DBContactsHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the contact groups. Without a forced refresh the stored groups are used when there are
 * any; otherwise the address book is fetched from the server and stored.
 */
public class LoadContactsTask extends BaseTask<Boolean, List<ContactGroup>> {

	@Override
	protected List<ContactGroup> doInBackground(Boolean... params) {
		boolean forceRefresh = params.length > 0 && params[0] != null && params[0];
		DBContactsHelper helper = DBContactsHelper.getInstance();
		if (!forceRefresh) {
			List<ContactGroup> cached = helper.loadAll();
			if (!CollectionUtils.isEmpty(cached)) {
				return cached;
			}
		}
		try {
			ClassRoomApi api = new ClassRoomApiImpl();
			String json = api.loadContacts(mContext);
			List<ContactGroup> groups = null;
			if (StringUtils.isJson(json)) {
				groups = new Gson().fromJson(json, new TypeToken<List<ContactGroup>>() {}.getType());
			}
			if (groups == null) {
				groups = new ArrayList<ContactGroup>();
			}
			for (ContactGroup group : groups) {
				linkParents(group);
			}
			if (!groups.isEmpty()) {
				helper.deleteAll();
				helper.saveAll(groups);
			}
			return groups;
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		return null;
	}

	/** Gson leaves the parent links empty; they are set from the tree. */
	private void linkParents(ContactGroup group) {
		if (group.getList() == null) {
			group.setList(new ArrayList<User>(0));
		}
		if (!group.isLeaf()) {
			for (ContactGroup child : group.getChilds()) {
				child.setParent(group);
				child.setParentId(group.getId());
				linkParents(child);
			}
		}
	}
}
