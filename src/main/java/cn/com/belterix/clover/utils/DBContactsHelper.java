package cn.com.belterix.clover.utils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.User;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Local store of the contact groups (clover database): one row per top-level group, holding the
 * group tree as JSON, in list order.
 */
public class DBContactsHelper {

	private static final DBContactsHelper INSTANCE = new DBContactsHelper();

	/** The parent link would loop back into the tree; it is rebuilt on load. */
	private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getDeclaringClass() == ContactGroup.class
					&& ("mParent".equals(f.getName()) || "uids".equals(f.getName()));
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}).create();

	private DBContactsHelper() {
	}

	public static DBContactsHelper getInstance() {
		return INSTANCE;
	}

	private DbUtils db() {
		return DbManager.getCloverDbUtils(AppContext.getInstance());
	}

	/** Stores the groups after the ones already stored. */
	public synchronized void saveAll(List<ContactGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		List<GroupRow> rows = new ArrayList<GroupRow>();
		for (ContactGroup group : new ArrayList<ContactGroup>(groups)) {
			GroupRow row = new GroupRow();
			row.name = group.getName();
			row.json = gson.toJson(group);
			rows.add(row);
		}
		try {
			db().saveAll(rows);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
	}

	/** The stored groups in the order they were saved; empty when nothing is stored. */
	public synchronized List<ContactGroup> loadAll() {
		List<ContactGroup> groups = new ArrayList<ContactGroup>();
		try {
			List<GroupRow> rows = db().findAll(Selector.from(GroupRow.class).orderBy("id"));
			for (GroupRow row : rows) {
				ContactGroup group = gson.fromJson(row.json, ContactGroup.class);
				if (group != null) {
					relink(group);
					groups.add(group);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return groups;
	}

	public synchronized void deleteAll() {
		try {
			db().deleteAll(GroupRow.class);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
	}

	/** Removes the user with this id from every stored group. */
	public void delete(String uid) {
		delete(db(), uid);
	}

	/** Removes the user with this id from every group stored in the given database. */
	public synchronized void delete(DbUtils db, String uid) {
		if (uid == null) {
			return;
		}
		try {
			List<GroupRow> rows = db.findAll(GroupRow.class);
			for (GroupRow row : rows) {
				ContactGroup group = gson.fromJson(row.json, ContactGroup.class);
				if (group != null && removeUser(group, uid)) {
					row.json = gson.toJson(group);
					db.update(row, "json");
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}

	private boolean removeUser(ContactGroup group, String uid) {
		boolean removed = false;
		if (group.getList() != null) {
			Iterator<User> it = group.getList().iterator();
			while (it.hasNext()) {
				if (uid.equals(String.valueOf(it.next().getUserId()))) {
					it.remove();
					removed = true;
				}
			}
		}
		if (!group.isLeaf()) {
			for (ContactGroup child : group.getChilds()) {
				removed |= removeUser(child, uid);
			}
		}
		return removed;
	}

	private void relink(ContactGroup group) {
		if (group.getList() == null) {
			group.setList(new ArrayList<User>(0));
		}
		if (!group.isLeaf()) {
			for (ContactGroup child : group.getChilds()) {
				child.setParent(group);
				relink(child);
			}
		}
	}

	/** One stored top-level group. */
	@Table(name = "t_contact_group")
	public static class GroupRow {
		@Id
		public long id;
		public String name;
		public String json;

		public GroupRow() {
		}
	}
}
