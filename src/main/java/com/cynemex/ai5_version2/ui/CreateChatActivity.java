/*
 * Creates (type 0) or edits (type 1) a chat role kept in the AppStateUtils chat list. The publish
 * button j first checks network and the three text fields. When text censoring is enabled, it then
 * screens the texts against the configured black words and audits them one by one through
 * AiInterface before saveRole writes the list and closes. mFlagTab blocks repeat taps while a
 * check is in progress, and mDestory stops audit callbacks after destruction. Buttons h and i
 * toggle the gender label k, which is what saveRole stores.
 */
package com.cynemex.ai5_version2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.NetworkUtils;
import com.xinkaizhida.qianbizhinecz.R;
import com.cynemex.ai5_version2.databinding.ActivityCreateChatBinding;
import com.cynemex.ai5_version2.dialog.DialogTipAi2;
import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.entity.AiChatBean;
import com.cynemex.ai5_version2.entity.IDialogCallBack;
import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.ai.AiInterface;
import com.cynemex.ai5_version2.net.constants.SysConfigEnum;
import com.cynemex.ai5_version2.util.AppStateUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import toast.ToastUtils2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class CreateChatActivity extends BaseActivity<ActivityCreateChatBinding> {
    /**
     * 0 creates a new role and 1 edits an existing one. init reads it from the intent, defaulting
     * to 1 when the extra is missing.
     */
    private int type;

    /**
     * Only the first startIntent overload sets this. Type 1 needs it, because init reads its
     * fields and saveRole matches on its id.
     */
    private AiChatBean aiChatBean;

    /**
     * Set in onDestroy. The audit chain checks it so it stops once the screen is gone.
     */
    public boolean mDestory = false;
    /**
     * Index in listDate2 of the text currently being audited.
     */
    public int mNumber = 0;
    /**
     * Filled on each publish with name (b), intro (c) and opening line (d), in that order, which
     * is also the audit order.
     */
    public List<String> listDate2 = new ArrayList<>();

    public static void startIntent(Context context, int type, AiChatBean aiChatBean){
        Intent intent = new Intent(context, CreateChatActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("aiChatBean", aiChatBean);
        context.startActivity(intent);
    }

    public static void startIntent(Context context, int type){
        Intent intent = new Intent(context, CreateChatActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_create_chat;
    }

    /**
     * True while a sensitive-word check is running. Publish taps are ignored until a result or a
     * dialog confirmation clears it.
     */
    public boolean mFlagTab = false;

    @Override
    public void init() {
        if (getIntent() != null){
            type = getIntent().getIntExtra("type", 1);
            aiChatBean = getIntent().getParcelableExtra("aiChatBean");
        }
        setCustomTitle(type == 0 ? "创建角色" : "编辑角色");
        // The back arrow goes through onBackPressed, so leaving with typed text asks for
        // confirmation first.
        setChatRightRole(new RightActionListener() {
            @Override
            public void onAction(int type) {
                onBackPressed();
            }
        });
        viewBinding.g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // g clears only the intro field c.
                viewBinding.c.setText("");
            }
        });

        viewBinding.h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleGender();
            }
        });

        viewBinding.f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // f shows or hides m and l together and flips the arrow icon in e to match.
                if (viewBinding.m.getVisibility() == View.VISIBLE) {
                    viewBinding.m.setVisibility(View.GONE);
                    viewBinding.l.setVisibility(View.GONE);
                    viewBinding.e.setImageResource(R.mipmap.imgtoparrows_bottom);
                }else{
                    viewBinding.m.setVisibility(View.VISIBLE);
                    viewBinding.l.setVisibility(View.VISIBLE);
                    viewBinding.e.setImageResource(R.mipmap.imgtoparrows);
                }
            }
        });

        viewBinding.i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleGender();
            }
        });

        // In edit mode the fields are filled from the passed bean: b gets the name, d the opening
        // line and c the intro.
        if (type == 1){
            viewBinding.b.setText(aiChatBean.name);
            viewBinding.d.setText(aiChatBean.content);
            viewBinding.c.setText(aiChatBean.essentialinformation);
            viewBinding.k.setText(aiChatBean.isMan == 1 ? "男生" : "女生");
            // toggleGender flips the label set just above, so isMan 1 ends as 女生 and saveRole saves it
            // back as 1. Without this call the value would invert on every edit.
            toggleGender();
        }



        viewBinding.j.setOnClickListener(view -> {
            // Checks run in a fixed order: network, busy flag, name, intro, opening line. The
            // first failure shows a toast and stops.
            if (!NetworkUtils.isConnected()){
                ToastUtils2.showToast(CreateChatActivity.this,"请检查网络连接");
                return;
            }
            if (mFlagTab){
                return;
            }
            if(TextUtils.isEmpty(viewBinding.b.getText().toString())){
                ToastUtils2.showToast(CreateChatActivity.this,"请输入名称");
                return;
            }
            if(TextUtils.isEmpty(viewBinding.c.getText().toString())){
                ToastUtils2.showToast(CreateChatActivity.this,"请输入详细介绍");
                return;
            }
            if(TextUtils.isEmpty(viewBinding.d.getText().toString())){
                ToastUtils2.showToast(CreateChatActivity.this,"请输入开场白");
                return;
            }
            listDate2.clear();
            listDate2.add(viewBinding.b.getText().toString());
            listDate2.add(viewBinding.c.getText().toString());
            listDate2.add(viewBinding.d.getText().toString());
            // From here the button stays busy until one of the branches below resets mFlagTab.
            mFlagTab = true;
            viewBinding.j.setText("正在检测敏感词...");
            
            // 检查敏感词配置开关
            boolean enableTextCensor = CacheUtils.getConfigBoolean(
                SysConfigEnum.AITOOL_ENABLE_TEXTCENSOR.getKeyName(), false);
            
            // With censoring off, the lock is released at once and the role is saved with no
            // checks.
            if (!enableTextCensor) {
                // 当开关关闭时，直接保存角色，跳过敏感词检测
                mFlagTab = false;
                viewBinding.j.setText("发布");
                saveRole();
                return;
            }
            
            // 先检查配置里的敏感词
            String blackWords = CacheUtils.getConfig(SysConfigEnum.AITOOL_BLACK_WORDS.getKeyName(), "");
            for (String text : listDate2) {
                // An empty black-word config skips the local check. On the first text that
                // matches, a dialog opens and the lock is released only when the user confirms it.
                if (!TextUtils.isEmpty(blackWords) && AppStateUtils.containsBlackWord(text, blackWords)) {
                    DialogTipAi2 dialog = DialogTipAi2.newInstance();
                    dialog.setCallBack(new IDialogCallBack() {
                        @Override
                        public void ok(String value) {
                            mFlagTab = false;
                            viewBinding.j.setText("发布");
                        }
                    });
                    // 显示Dialog
                    dialog.show(getSupportFragmentManager(), "DialogTipAiFirst222");
                    return;
                }
            }
            // 开始检测敏感词
            if (!listDate2.isEmpty()) {
                // The index is reset so the audit chain starts again from the name.
                mNumber = 0;
                minGanCi();
            } else {
                mFlagTab = false;
                viewBinding.j.setText("发布");
                saveRole();
            }
        });
    }

    /**
     * 逐条检测敏感词
     */
    private void minGanCi() {
        // Audits listDate2[mNumber] and recurses from the callback, so only one request is in
        // flight at a time. With 3 texts, saveRole runs after the callback for index 2.
        if (mDestory) return;
        AiInterface.contextAuditThread(listDate2.get(mNumber), new AiInterface.AuditListener() {
            @Override
            public void onComplete(int type) {
                if (mDestory) return;
                // Only -1 counts as a rejection. That stops the chain and keeps the button locked
                // until the dialog is confirmed. Any other value moves on to the next text.
                if (type == -1) {
                    DialogTipAi2 dialog = DialogTipAi2.newInstance();
                    dialog.setCallBack(new IDialogCallBack() {
                        @Override
                        public void ok(String value) {
                            mFlagTab = false;
                            viewBinding.j.setText("发布");
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "tipai2");
                } else {
                    // With 3 texts, index 2 is the last, so passing it saves the role.
                    if (mNumber == listDate2.size() - 1) {
                        mFlagTab = false;
                        viewBinding.j.setText("发布");
                        saveRole();
                    } else {
                        mNumber++;
                        minGanCi();
                    }
                }
            }
        });
    }

    private void saveRole(){
        try {
            LinkedList<AiChatBean> roles = AppStateUtils.getChatList();
            // A missing stored list is treated as empty, so the first role created gets id 0.
            if (roles == null){
                roles = new LinkedList<>();
            }
            if (type == 1){
                // Every role with a matching id is updated, saved and posted through EventBus. If
                // none matches, nothing is written, but the activity still finishes.
                for(int i = 0; i < roles.size(); i++){
                    if (roles.get(i).id == aiChatBean.id){
                        AiChatBean mAIbotInfo = roles.get(i);
                        mAIbotInfo.content = viewBinding.d.getText().toString();
                        mAIbotInfo.essentialinformation = viewBinding.c.getText().toString();
                        mAIbotInfo.name = viewBinding.b.getText().toString();
                        // The label 男生 is stored as 0 and any other label as 1.
                        mAIbotInfo.isMan = viewBinding.k.getText().toString().equals("男生") ? 0 : 1;
                        roles.set(i, mAIbotInfo);
                        AppStateUtils.saveChatList(roles);
                        EventBus.getDefault().post(mAIbotInfo);
                    }
                }
            }else{
                AiChatBean aiChatBean = new AiChatBean();
                aiChatBean.content = viewBinding.d.getText().toString();
                aiChatBean.essentialinformation = viewBinding.c.getText().toString();
                aiChatBean.name = viewBinding.b.getText().toString();
                // modelType is set to the current time in milliseconds, as a string.
                aiChatBean.modelType = System.currentTimeMillis()+"";
                aiChatBean.isMan = viewBinding.k.getText().toString().equals("男生") ? 0 : 1;
                // The id follows the last stored role's, so it stays unique after a role is deleted.
                aiChatBean.id = roles.isEmpty() ? 0 : roles.getLast().id + 1;
                roles.add(aiChatBean);
                AppStateUtils.saveChatList(roles);
            }
            // The screen closes only after a successful save. A JSONException skips finish and
            // leaves the user on the form.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void toggleGender(){
        // The label in k is toggled between 男生 and 女生, and saveRole reads it when saving.
        if (viewBinding.k.getText().toString().equals("女生")){
            // The button whose text matches the new label gets the select1 background and white
            // text, and the other gets the plain background and grey text.
            viewBinding.k.setText("男生");
            viewBinding.h.setBackgroundResource(R.drawable.oval_item_creation_select1);
            viewBinding.i.setBackgroundResource(R.drawable.oval_item_creation_select);
            viewBinding.h.setTextColor(Color.parseColor("#ffffff"));
            viewBinding.i.setTextColor(Color.parseColor("#B0B2B8"));
        }else{
            viewBinding.k.setText("女生");
            viewBinding.i.setBackgroundResource(R.drawable.oval_item_creation_select1);
            viewBinding.h.setBackgroundResource(R.drawable.oval_item_creation_select);
            viewBinding.i.setTextColor(Color.parseColor("#ffffff"));
            viewBinding.h.setTextColor(Color.parseColor("#B0B2B8"));
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes directly only when all three fields are empty. Otherwise a confirm
        // dialog opens, variant 9 when creating and 6 when editing, and its ok callback finishes
        // without saving.
        if (TextUtils.isEmpty(viewBinding.c.getText().toString())
            && TextUtils.isEmpty(viewBinding.d.getText().toString())
            && TextUtils.isEmpty(viewBinding.b.getText().toString())){
            super.onBackPressed();
        }else{
            PublicDialog dialog = PublicDialog.newInstance(type == 0 ? 9 : 6);
            dialog.setCallBack(new IDialogCallBack() {
                @Override
                public void ok(String value) {
                    finish();
                }
            });
            dialog.show(getSupportFragmentManager(), "PublicDialog");
        }
    }

    @Override
    public boolean isUserADControl() {
        return true;
    }

    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy, so audit callbacks that arrive later return
        // without touching views or showing dialogs.
        mDestory = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adControl is non-null because isUserADControl returns true.
        adControl.showAd(viewBinding.a, this);
    }
}
