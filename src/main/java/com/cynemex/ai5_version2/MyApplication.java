/*
 * Keeps a static handle to the running Application and answers lookups about the chat roles that
 * AppStateUtils stores. getModelTypes, getModelBean and removeModel each go over
 * AppStateUtils.getChatList(). Each of them prints and swallows any exception, so callers get a
 * partial or empty list or null instead of a throw. getModelIcon builds on getModelBean and falls
 * back to the app logo when no role matches.
 */
package com.cynemex.ai5_version2;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.cynemex.ai5_version2.entity.AiChatBean;
import com.cynemex.ai5_version2.util.AppStateUtils;
import com.xinkaizhida.qianbizhinecz.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Stays null until onCreate runs, so getInstance returns null before that point.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
    }

    /**
     * 用户创建的角色的 modelType
     */
    public List<String> getModelTypes() {
        // Duplicate modelTypes are kept, and a role with a null modelType adds a null entry. If
        // reading the list throws partway, the entries gathered so far are returned.
        List<String> list = new ArrayList<>();
        try {
            for (AiChatBean bean : AppStateUtils.getChatList()) {
                list.add(bean.modelType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public AiChatBean getModelBean(String modelType) {
        try {
            for (AiChatBean bean : AppStateUtils.getChatList()) {
                // Entries with a null modelType are skipped. The first match wins, so later
                // duplicates are never returned.
                if (bean.modelType != null && bean.modelType.equals(modelType)) {
                    return bean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void removeModel(String modelType) {
        try {
            LinkedList<AiChatBean> list = AppStateUtils.getChatList();
            // Walks backwards so that removing index i does not shift elements that are still to
            // be visited. Every matching entry goes, not only the first.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (modelType != null && modelType.equals(list.get(i).modelType)) {
                    list.remove(i);
                }
            }
            // The list is saved even when nothing matched. A null modelType matches nothing.
            AppStateUtils.saveChatList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色头像（CreateChatActivity 存 男生 为 0、女生 为 1），内置模型用 logo
     */
    public int getModelIcon(String modelType) {
        AiChatBean bean = getModelBean(modelType);
        if (bean == null) {
            return R.mipmap.logo;
        }
        // An isMan of 0 picks role_man, and every other value picks role_woman. For example, isMan
        // 1 or 2 both give role_woman.
        return bean.isMan == 0 ? R.mipmap.role_man : R.mipmap.role_woman;
    }
}
