/*
 * Stores settings per account, each account in its own SharedPreferences file. A separate history
 * file lists up to MaxLoginAccount remembered account names under the keys account1, account2 and
 * so on. The object's index decides which account the typed accessors use: 0 reads the current uid
 * from ShareData on every call, and a positive index picks that entry in the history. Accounts
 * pushed off the history or deleted from it lose their stored password but keep their other
 * settings.
 */
package com.lanvevan.tracker.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据(按账号保存)
 * <p>
 * new ShareDataUser(context): 当前账号(ShareData中的"uid", 在每次读写时确定, 因为登录前就会创建本对象);
 * new ShareDataUser(context, index): 登录页记住的第index个账号(1..Constants.Config.MaxLoginAccount, 1为最近登录).
 * 每个账号的数据保存在自己的SharedPreferences中, 记住的账号列表只保存账号名.
 */
public class ShareDataUser {
    private static final String PREFS_ACCOUNT = "ShareDataUser_";
    private static final String PREFS_HISTORY = "ShareDataUserHistory";
    private static final String KEY_HISTORY_ACCOUNT = "account";

    private final Context mContext;
    /**
     * 0: 当前账号; 1..MaxLoginAccount: 记住的账号
     */
    private final int mIndex;

    public ShareDataUser(Context context) {
        this(context, 0);
    }

    public ShareDataUser(Context context, int index) {
        // Nothing is read here; the target file is chosen on each access.
        mContext = context.getApplicationContext();
        mIndex = index;
    }

    private SharedPreferences getHistory() {
        return mContext.getSharedPreferences(PREFS_HISTORY, Context.MODE_PRIVATE);
    }

    /**
     * Uri.encode turns characters such as "/" into %-escapes, so account "a/b" uses the file
     * ShareDataUser_a%2Fb.
     */
    private SharedPreferences getAccount(String uid) {
        // 账号名可能含有文件名不允许的字符
        return mContext.getSharedPreferences(PREFS_ACCOUNT + Uri.encode(uid), Context.MODE_PRIVATE);
    }

    /**
     * 记住的账号列表(最近登录的在前)
     */
    private List<String> getHistoryList() {
        List<String> list = new ArrayList<>();
        SharedPreferences history = getHistory();
        // Empty slots are skipped, so the returned list has no gaps.
        for (int i = 1; i <= Constants.Config.MaxLoginAccount; i++) {
            String uid = history.getString(KEY_HISTORY_ACCOUNT + i, "");
            if (!TextUtils.isEmpty(uid)) {
                list.add(uid);
            }
        }
        return list;
    }

    private void saveHistoryList(List<String> list) {
        SharedPreferences.Editor editor = getHistory().edit();
        for (int i = 1; i <= Constants.Config.MaxLoginAccount; i++) {
            // Slots beyond the list length are removed so an old entry does not reappear after the
            // list shrinks. For example, saving two names over three stored ones writes account1
            // and account2 and removes account3.
            if (i <= list.size()) {
                editor.putString(KEY_HISTORY_ACCOUNT + i, list.get(i - 1));
            } else {
                editor.remove(KEY_HISTORY_ACCOUNT + i);
            }
        }
        editor.apply();
    }

    /**
     * 本对象对应的账号数据, 记住的账号位置为空时返回null
     */
    private SharedPreferences getPreferences() {
        // Index 0 reads the uid on every call, so a login saved after this object was built is
        // picked up.
        if (mIndex <= 0) {
            return getAccount(new ShareData(mContext).getString(ShareDataUserKeys.UID, ""));
        }
        List<String> list = getHistoryList();
        // Returns null for an empty history slot; the accessors then return defaults or skip the
        // write.
        if (mIndex > list.size()) {
            return null;
        }
        return getAccount(list.get(mIndex - 1));
    }

    /**
     * 登录成功后保存账号: 设为当前账号, 并放到记住的账号列表的最前面(不重复, 最多MaxLoginAccount个)
     */
    public void saveLoginAccount(String uid, String password, boolean remPw, boolean autoLogin) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Written first, so an index-0 object sees this account at once.
        new ShareData(mContext).setString(ShareDataUserKeys.UID, uid);

        SharedPreferences.Editor editor = getAccount(uid).edit();
        editor.putString(ShareDataUserKeys.UID, uid);
        // When the password is not remembered, any password stored by an earlier login is removed.
        if (remPw) {
            editor.putString(ShareDataUserKeys.PASSWORD, password);
        } else {
            editor.remove(ShareDataUserKeys.PASSWORD);
        }
        editor.putBoolean(ShareDataUserKeys.REMPW, remPw);
        editor.putBoolean(ShareDataUserKeys.AUTOLOGIN, autoLogin);
        editor.apply();

        List<String> list = getHistoryList();
        // Removing and then inserting at 0 moves an existing uid to the front without a duplicate.
        // With a limit of 3 and [a, b, c], logging in as d gives [d, a, b, c]; c is dropped and
        // its password is forgotten.
        list.remove(uid);
        list.add(0, uid);
        while (list.size() > Constants.Config.MaxLoginAccount) {
            // 超出个数的账号不再记住密码
            String dropped = list.remove(list.size() - 1);
            getAccount(dropped).edit().remove(ShareDataUserKeys.PASSWORD).apply();
        }
        saveHistoryList(list);
    }

    /**
     * 修改当前账号保存的密码(md5)
     */
    public void changePw(String password) {
        // If this object points at an empty remembered slot, nothing is written.
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }
        sp.edit().putString(ShareDataUserKeys.PASSWORD, password).apply();
    }

    /**
     * 删除记住的第index个账号(后面的账号依次前移), 并忘记其密码
     */
    public void delUserByIndex(int index) {
        List<String> list = getHistoryList();
        // The index is 1-based; a value out of range does nothing.
        if (index < 1 || index > list.size()) {
            return;
        }
        // Later entries shift forward by one, and saveHistoryList rewrites all slots.
        String uid = list.remove(index - 1);
        getAccount(uid).edit().remove(ShareDataUserKeys.PASSWORD).apply();
        saveHistoryList(list);
    }

    /**
     * Every typed accessor resolves the file through getPreferences on each call. When it returns
     * null, getters return defValue and setters do nothing.
     */
    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public long getLong(String key, long defValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public String getString(String key, String defValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}
