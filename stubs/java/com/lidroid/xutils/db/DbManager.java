// Replacement of the app's DbManager in its modified xUtils DB layer, written from its callers: the two app databases and per-user clean-up.
package com.lidroid.xutils.db;

import android.content.Context;

import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives one cached {@link DbUtils} per database: "clover.db" (accounts, settings) and "chat.db"
 * (chat messages, table t_message). Their tables are made on opening, so the app's own SQL on
 * them (e.g. on t_message or tb_account) finds them.
 */
public class DbManager {

    private static final String CLOVER_DB = "clover.db";
    private static final String CHAT_DB = "chat.db";
    private static final Map<String, DbUtils> DBS = new HashMap<String, DbUtils>();

    public static DbUtils getCloverDbUtils(Context context) {
        return get(context, CLOVER_DB, Account.class, NativeSetting.class);
    }

    public static DbUtils getChatDbUtils(Context context) {
        return get(context, CHAT_DB, XmppMsg.class);
    }

    /**
     * Deletes what is stored locally for the signed-in user who is leaving: that user's notice
     * settings (NativeSetting rows with this userId) and the chat records kept for that user's chat
     * account (t_message rows whose userid is the account the messages were saved under). Called
     * while that user is still the app's host. The saved account (tb_account) is left to the caller.
     */
    public static void clearCurUserRecord(Context context, String userId) throws DbException {
        getCloverDbUtils(context).delete(NativeSetting.class, WhereBuilder.b("userId", "=", userId));
        String account = new ServiceBuilder().getAccountName();
        if (account != null) {
            getChatDbUtils(context).delete(XmppMsg.class, WhereBuilder.b("userid", "=", account));
        }
    }

    private static synchronized DbUtils get(Context context, String name, Class<?>... entities) {
        DbUtils db = DBS.get(name);
        if (db == null || !db.getDatabase().isOpen()) {
            db = DbUtils.create(context, name);
            DBS.put(name, db);
            for (Class<?> entity : entities) {
                try {
                    db.createTableIfNotExist(entity);
                } catch (DbException e) {
                    // Left to the first call on that entity, which reports the error.
                }
            }
        }
        return db;
    }
}
