/*
 * Keeps the remembered-login list as JSON through SPUtils. save either adds an entry or removes
 * entries and then rewrites the whole list, and getSave reads the list back newest first.
 */
package com.tellerel.sdk2.utils.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.utils.SPUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class AccountUtils {

    private static Gson gson = new Gson();
    /**
     * Records ArrayList<MemberUserBean> as a generic Type so Gson rebuilds typed list elements.
     */
    private static Type type = new TypeToken<ArrayList<MemberUserBean>>() {
    }.getType();

    public static void save(String name, String pswAes, boolean error) {
        String json = SPUtils.getSaveAccount();
        ArrayList<MemberUserBean> save = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            save = gson.fromJson(json, type);
        }
        //需要清除
        if (error) {
            if (save != null && save.size() > 0) {
                Iterator iterator = save.iterator();
                while (iterator.hasNext()) {
                    MemberUserBean next = (MemberUserBean) iterator.next();
                    if (TextUtils.equals(next.getName(), name)) {
                        iterator.remove();
                    }
                }

                SPUtils.saveAccount(gson.toJson(save));
            }
        } else {
            MemberUserBean bean = new MemberUserBean();
            bean.setName(name);
            bean.setPassword(pswAes);

            // Appended at the end, so stored [A, B] becomes [A, B, C] before deduplication.
            save.add(bean);
            ArrayList<MemberUserBean> beans = duplicateRemovalBySet(save);
            SPUtils.saveAccount(gson.toJson(beans));
        }
    }

    public static ArrayList<MemberUserBean> duplicateRemovalBySet(ArrayList<MemberUserBean> accounts) {
        // LinkedHashSet keeps the first of any entries that are equal under MemberUserBean's
        // equals and hashCode, and it keeps insertion order.
        LinkedHashSet<MemberUserBean> memberUserBeans = new LinkedHashSet<>(accounts);
        return new ArrayList<>(memberUserBeans);
    }

    public static ArrayList<MemberUserBean> getSave() {
        String json = SPUtils.getSaveAccount();
        ArrayList<MemberUserBean> save = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            save = new Gson().fromJson(json, type);
        }
        // Reverses the stored order so the latest account comes first: [A, B, C] is returned as
        // [C, B, A].
        Collections.reverse(save);
        return save;
    }
}
