/*
 * Shows the AI-generated text for one creation template and lets the user copy, save or export it.
 * init reads the prompt and the CreationListInfo from the intent extras that startActivity puts
 * in, then initData either runs a content audit first or goes straight to net. net streams chunks
 * into tvResult and, on the final reply, stores a record in the database and marks the template as
 * having history. saveState and userLeft are shared between the network callbacks and
 * onBackPressed, and they decide whether leaving asks for confirmation, posts a refresh event, or
 * silences a late error. Save and export both write mData to a text file on external storage,
 * using all-files access on Android 11+ and the read/write permission helper below that.
 */
package com.cynemex.ai5_version2.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ScrollView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.database.DatabaseSingle
import com.cynemex.ai5_version2.database.entity.CreationListInfo
import com.cynemex.ai5_version2.database.entity.CreationRecordInfo
import com.cynemex.ai5_version2.databinding.ActivityCreationResultBinding
import com.cynemex.ai5_version2.dialog.DialogTipAiFirst222
import com.cynemex.ai5_version2.dialog.PublicDialog
import com.cynemex.ai5_version2.entity.EventRefresh
import com.cynemex.ai5_version2.entity.IDialogCallBack2
import com.cynemex.ai5_version2.entity.RefreshHistoryEventBus
import com.cynemex.ai5_version2.ext.ensureWriteAndReadPermission
import com.cynemex.ai5_version2.ext.toast
import com.cynemex.ai5_version2.ext.toastLong
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.ai.AiInterface
import com.cynemex.ai5_version2.net.constants.SysConfigEnum
import com.cynemex.ai5_version2.util.AppStateUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.launch
import toast.ToastUtils2
import common.EventCodes
import okhttp3.Call
import org.greenrobot.eventbus.EventBus

class CreationResultActivity : BaseActivity<ActivityCreationResultBinding>() {

    /**
     * saveState only becomes 1 after the database writes finish, so a back press before then
     * still shows the confirm dialog.
     */
    private var saveState = 0 //0:未保存，返回前确认 1:已保存，返回时通知刷新 3:直接返回
    /**
     * Set to true when the user confirms leaving or dismisses the audit-rejection dialog, so that
     * onError stops showing a toast and calling onBackPressed afterwards.
     */
    var userLeft = false

    /**
     * Only assigned by the onCancel callback; onDestroy cancels it if it is set.
     */
    var mCall: Call? = null
    /**
     * The prompt from EXTRA_DATA. It is sent to the audit and the request, shown in tvSendContent,
     * and stored in the record.
     */
    private var mSendDate: String = ""
    /**
     * The text that copy, save and export use. It is reset to resultData after every chunk, so it
     * stays empty until the first reply arrives.
     */
    private var mData: String = ""
    var file: File? = null
    lateinit var info: CreationListInfo
    /**
     * Collects streamed chunks. The final reply replaces it instead of being appended.
     */
    var resultData = ""

    /**
     * Runs when the user returns from the all-files-access settings screen. The result code is
     * ignored, and access is checked again because the user may not have granted it.
     */
    private val myExportActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // 权限申请成功，执行导出文件操作
                    export()
                }
            }
        }

    /**
     * Shares the path that save returns as a text/plain file.
     */
    fun export() {
        val filePath = save()
        AppStateUtils.shareFile(this, File(filePath), "text/plain")
    }

    /**
     * Same flow as the export launcher, but it only writes the file and shows its path.
     */
    private val mySaveActivityLauncher2 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // 权限申请成功，执行保存文件操作
                    val filePath = save()
                    toastLong(this, "保存成功，路径为：${filePath}")
                }
            }
        }

    override fun getImmersionTag(): Int {
        return 2
    }

    override fun isUserADControl(): Boolean {
        return true
    }

    /**
     * contextAudit may call back off the main thread, so the result is handled in runOnUiThread.
     * Both -2 and 1 go on to the request. -1 shows a dialog whose listener sets saveState 3 so
     * that onBackPressed closes without confirming. Any other value does nothing, so no request is
     * sent.
     */
    private fun auditPromptThenRequest() {
        AiInterface.contextAudit(mSendDate) { auditResult ->
            runOnUiThread {
                when (auditResult) {
                    -2 -> net()

                    -1 -> {
                        val frag = DialogTipAiFirst222.newInstance()
                        frag.setListener { _ ->
                            userLeft = true
                            saveState = 3
                            this.onBackPressed()
                        }
                        frag.show(supportFragmentManager, "DialogTipAiFirst222")
                    }
                    1 -> net()
                }
            }
        }
    }

    /**
     * The audit runs only when the cached AITOOL_ENABLE_TEXTCENSOR config is true; the default is
     * false.
     */
    private fun initData() {
        if (CacheUtils.getConfigBoolean(SysConfigEnum.AITOOL_ENABLE_TEXTCENSOR.keyName, false)) {
            auditPromptThenRequest()
        } else {
            net()
        }
        viewBinding.tvSendContent.text = mSendDate
        // An exception from the title or the icon lookup is printed and ignored. The request has
        // already started by then.
        try {
            viewBinding.tvTitle.text = info.title
            viewBinding.ivIcon.setImageResource(getImageResourceId(info.image))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_creation_result

    /**
     * Builds the file as <external storage root>/AI_TOOL/text/<title><millis>.txt. For example, a
     * title of "Poem" at millis 123 gives Poem123.txt. mData is written as UTF-8. An IOException
     * is printed, and the path is still returned.
     */
    fun save(): String {
        val outFile = File(Environment.getExternalStorageDirectory().absolutePath + "/AI_TOOL/text",info.title + System.currentTimeMillis() + ".txt")
        try {
            val parentFile = outFile.parentFile
            if (parentFile != null && !parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    if (parentFile.exists()) {
                        parentFile.delete()
                    }
                }
            }
            FileOutputStream(outFile).use { fos -> fos.write(mData.toByteArray()) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return outFile.absolutePath
    }

    /**
     * Looks up a drawable of this package by name; getIdentifier returns 0 when no drawable
     * matches.
     */
    private fun getImageResourceId(imageName: String): Int {
        return resources.getIdentifier(imageName, "drawable", packageName)
    }

    override fun init() {
        viewBinding.ivBack.setOnClickListener { v: View ->
            onBackPressed()
        }
        // Both extras are force-unwrapped, so this Activity must be started with the keys that
        // startActivity sets.
        mSendDate = intent.getStringExtra("EXTRA_DATA")!!
        info = intent.getParcelableExtra<CreationListInfo>("EXTRA_DATA_CHAT_STR")!!
        file = AppStateUtils.createFile(this, ".txt", info.title )
        initData()
        // On Android 11+ without all-files access, dialog 13 decides what happens next. A reply of
        // "1" opens this package's settings page through myExportActivityLauncher, and "@#" does
        // nothing. Every reply hides the loading view. Below Android 11, the permission helper's
        // grant and deny callbacks both hide the loading view.
        viewBinding.btnExport.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    viewBinding.loadingView.visibility = View.VISIBLE
                    val dialog = PublicDialog.newInstance(13)
                    dialog.setListener{ str ->
                        viewBinding.loadingView.visibility = View.GONE
                        if ("@#" == str){
                            return@setListener
                        }else if ("1" == str){
                            val uri = Uri.parse("package:" + packageName)
                            val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                            intent.setData(uri)
                            //这里需要使用getPackageName()来获取包名。否则系统默认会跳转到手机内部存储所有应用管理的界面，而不是我们主动想跳转到我们指定应用的
                            myExportActivityLauncher.launch(intent)
                        }

                    }
                    dialog.show(supportFragmentManager, "dialog13")


                } else {
                    export()
                }
            }else{
                viewBinding.loadingView.visibility = View.VISIBLE
                ensureWriteAndReadPermission(this,{
                    export()
                    viewBinding.loadingView.visibility = View.GONE
                },{
                    viewBinding.loadingView.visibility = View.GONE
                })
            }

        }
        // Follows the export flow, except that the loading view is not shown before the dialog.
        // The listener still hides it.
        viewBinding.btnSave.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    val dialog = PublicDialog.newInstance(13)
                    dialog.setListener{ str ->
                        viewBinding.loadingView.visibility = View.GONE
                        if ("@#" == str){
                            return@setListener
                        }else if ("1" == str){
                            val uri = Uri.parse("package:" + packageName)
                            val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                            intent.setData(uri)
                            //这里需要使用getPackageName()来获取包名。否则系统默认会跳转到手机内部存储所有应用管理的界面，而不是我们主动想跳转到我们指定应用的
                            mySaveActivityLauncher2.launch(intent)
                        }
                    }
                    dialog.show(supportFragmentManager,"PublicDialog12")

                } else {
                    val filePath = save()
                    toastLong(this, "保存成功，路径为：${filePath}")
                }
            }else{
                viewBinding.loadingView.visibility = View.VISIBLE
                ensureWriteAndReadPermission(this,{
                    val filePath = save()
                    toastLong(this,"保存成功，路径为：${filePath}")
                    viewBinding.loadingView.visibility = View.GONE
                },{
                    viewBinding.loadingView.visibility = View.GONE
                })
            }

        }
        // Copies mData, which is empty until the first chunk has arrived.
        viewBinding.btnCopy.setOnClickListener {
            AppStateUtils.copyText(this, mData)
            toast(this, "复制成功")
        }
        adControl.showAd(viewBinding.adContainer, this)
    }

    override fun onBackPressed() {
        // State 0 asks before leaving; confirming sets userLeft so a late error stays silent.
        if (saveState == 0){
            val dialog = PublicDialog.newInstance(6)
            dialog.setDialogCallBack(object : IDialogCallBack2{
                override fun ok(txt: String) {
                    userLeft = true
                    this@CreationResultActivity.finish()
                }
                override fun cancel() {

                }
            })
            dialog.show(supportFragmentManager,"PublicDialog6")
            return
        }

        // State 1 posts EventRefresh before closing. State 3 skips both the confirmation and the
        // event.
        if (saveState == 1){
            EventBus.getDefault().post(EventRefresh((EventCodes.REFRESH)))
        }

        super.onBackPressed()
    }

    /**
     * Sends mSendDate with an empty second argument. The listener below drives the text view, the
     * database writes and saveState.
     */
    private fun net() {
        AiInterface.requestResponse(
            this,
            mSendDate,
            "",
            object : AiInterface.ListenerNew {
                // Once the user has chosen to leave, errors are dropped. Otherwise saveState 3
                // lets onBackPressed close the screen without the confirm dialog.
                override fun onError(code: Int, message: String) {
                    if (userLeft)
                        return
                    ToastUtils2.show(
                        this@CreationResultActivity,
                        "生成失败," + message
                    )
                    saveState = 3
                    onBackPressed()
                }

                override fun onToLongError() {
                }

                // Codes 0 and 1 are streamed chunks that get appended. Code 0 also hides the
                // bottom bar and the save button. Any other code is the final reply, which holds
                // the full text.
                override fun onSucceed(code: Int, data: String) {
                    // Skips UI updates once the Activity is finishing.
                    if (isFinishing)
                        return
                    if (code == 0 || code == 1) { // 流式
                        if (code == 0) {
                            viewBinding.bottomBar.visibility = View.GONE
                            viewBinding.btnSave.visibility = View.GONE
                        }
                        resultData += data
                        mData = resultData
                        viewBinding.tvResult.setText(resultData)
                        // Posted so the scroll runs after the new text has been laid out.
                        viewBinding.scrollView.post { viewBinding.scrollView.fullScroll(ScrollView.FOCUS_DOWN) }
                    } else {
                        resultData = data + "\n（AI生成）"
                        mData = resultData
                        val spannableString = SpannableString(resultData)
                        // The 7 characters are the newline plus the 6-character label (（, A, I, 生,
                        // 成, ）), so only the label line turns red.
                        spannableString.setSpan(ForegroundColorSpan(Color.RED),resultData.length - 7 ,resultData.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        viewBinding.tvResult.text = spannableString
                        viewBinding.bottomBar.visibility = View.VISIBLE
                        viewBinding.btnSave.visibility = View.VISIBLE
                        // The record insert and the template update run in lifecycleScope, so they
                        // are cancelled if the Activity is destroyed first. In that case saveState
                        // never reaches 1.
                        lifecycleScope.launch {
                            DatabaseSingle.getInstance().db.creationRecordInfoDao().insert(
                                CreationRecordInfo(
                                    info.id,
                                    info.title,
                                    mSendDate,
                                    resultData,
                                    System.currentTimeMillis(),
                                    info.image
                                )
                            )

                            // Marks the template as used, with the latest prompt and time, so the
                            // history list can show it after RefreshHistoryEventBus.
                            info.history = true
                            info.messageContent = mSendDate
                            info.historyTime = System.currentTimeMillis()
                            DatabaseSingle.getInstance().db.creationListInfoDao().update(info)
                            EventBus.getDefault().post(RefreshHistoryEventBus())
                            saveState = 1
                        }
                    }
                }

                // Keeps the call that the request reports, so that onDestroy can cancel it.
                override fun onCancel(call: Call?) {
                    mCall = call
                }

                override fun onComplete() {
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the stored call stops the request once the screen is gone.
        if (mCall != null) {
            mCall!!.cancel()
            mCall = null
        }
    }


    companion object {
        /**
         * Puts the prompt under EXTRA_DATA and the template under EXTRA_DATA_CHAT_STR, which are
         * the two keys that init force-unwraps.
         */
        fun startActivity(context: Context, sendData: String, info: CreationListInfo) {
            val intent = Intent(context, CreationResultActivity::class.java)
            intent.putExtra("EXTRA_DATA", sendData)
            intent.putExtra("EXTRA_DATA_CHAT_STR", info)
            context.startActivity(intent)
        }
    }
}
