/*
 * Shows a chat screen for one AI model and drives the whole conversation. init resolves the
 * ModelInfo from the intent, then a coroutine counts the stored history and resets the list to a
 * greeting row. A send goes through the gate checks, an optional blacklist and remote audit, then
 * initSend, which shows and stores the user row, adds a waiting placeholder and calls requestData.
 * Replies come back through Listener4 callbacks and either add a complete AI row or stream
 * fragments into the last row, which is stored once it is closed. The adapter's data list is the
 * shared state: role 0 is AI, 1 is user, 2 is the placeholder, and isIgnore marks the greeting.
 * The flags isResponse and isCheckingText block new sends while a reply or a check is pending.
 */
package com.cynemex.ai5_version2.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.MyApplication
import com.cynemex.ai5_version2.database.DatabaseSingle
import com.cynemex.ai5_version2.database.entity.ChatInfo
import com.cynemex.ai5_version2.databinding.ActivityChatAiBinding
import com.cynemex.ai5_version2.dialog.DialogTipAi2
import com.cynemex.ai5_version2.dialog.PublicDialog
import com.cynemex.ai5_version2.entity.AiChatBean
import com.cynemex.ai5_version2.entity.IDialogCallBack2
import com.cynemex.ai5_version2.entity.ModelInfo
import com.cynemex.ai5_version2.ext.ensureLogin
import com.cynemex.ai5_version2.ext.ensureUsePay
import com.cynemex.ai5_version2.ext.getAiUseCount
import com.cynemex.ai5_version2.net.AppExecutors
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.ai.AiInterface
import com.cynemex.ai5_version2.net.constants.SysConfigEnum
import com.cynemex.ai5_version2.util.AppStateUtils
import kotlinx.coroutines.launch
import utils.CircleDrawable
import utils.DateUtils
import utils.FileUtils
import utils.KeyboardUtils
import utils.StatusBarUtils
import toast.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class ChatAiActivity : BaseActivity<ActivityChatAiBinding>() {

    companion object {
        /**
         * Passes the whole parcelable model under EXTRA_DATA, which init reads before any other
         * source.
         */
        @JvmStatic
        fun startActivity(context: Context, info: ModelInfo) {
            val intent = Intent(context, ChatAiActivity::class.java)
            intent.putExtra("EXTRA_DATA", info)
            context.startActivity(intent)
        }

        /**
         * Passes only a title string, so init has to rebuild the model from the model.json list.
         */
        @JvmStatic
        fun startActivity(context: Context, str: String) {
            val intent = Intent(context, ChatAiActivity::class.java)
            intent.putExtra("EXTRA_DATA_CHAT_STR", str)
            context.startActivity(intent)
        }

        //读取model.json
        @JvmStatic
        fun getModelList(context: Context): List<ModelInfo> {
            // Missing optional fields become empty strings through optString, but a missing
            // "title" makes getString throw. A non-object array element gives null, which fails
            // the non-null JSONObject declaration. Either failure, like a missing asset or
            // malformed JSON, lands in the catch, so the result is all models or an empty list,
            // never a partial one.
            try {
                val inputStream = context.assets.open("model.json")
                val json = FileUtils.readStream(inputStream).toString()
                val list = mutableListOf<ModelInfo>()
                val jsonArray = JSONArray(json)
                val count = jsonArray.length()
                for (i in 0 until count) {
                    val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                    val modelInfo = ModelInfo(
                        jsonObject.getString("title"),
                        jsonObject.optString("modelType"),
                        jsonObject.optString("greeting"),
                        jsonObject.optString("system"),
                        0
                    )
                    list.add(modelInfo)
                }
                return list
            } catch (e: Exception) {
                return mutableListOf()
            }
        }
    }

    /**
     * Assigned once in init and then changed in place by onRoleEdited, so later requests pick up
     * edited system text and modelType.
     */
    lateinit var info: ModelInfo
    /**
     * Set first thing in onDestroy. Network and audit callbacks check it so they skip UI and list
     * work after the screen is gone.
     */
    var onDestroyFlag = false
    internal val adapter = RecyclerAdapter(R.layout.item_chat_ai)
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var page = 1      //历史记录翻页
    /**
     * Stays at Int.MAX_VALUE until setIsRefreshAndWelcome finds the first row from
     * getModelTypeLast. Every history page query then receives it.
     */
    private var lastHistoryChatInfoId = Int.MAX_VALUE
    /**
     * Number of stored rows for this model, read once at start. It drives the paging offsets and
     * whether the greeting row shows the history banner.
     */
    private var historyCount = 0
    var isCheckingText = false //true 不允许发送消息   false可以发送消息
    /**
     * Set to true by initSend and cleared only by Listener4.onComplete. While it is true, sends
     * are refused and back press asks for confirmation.
     */
    internal var isResponse = false
    internal var continuousPosition = -1 //保持连续消息    -1 需要从最新数据  0 从第一条数据(不含系统加入的)    其他表示数据位置

    /**
     * 添加第一条ai模型欢迎语
     */
    private fun addFirstWelcome() {
        // setNewData replaces whatever the list held with a single role-0 row whose isIgnore is
        // true. That row is never sent as context, and it is where the history banner appears.
        val list = ArrayList<ChatInfo>()
        list.add(ChatInfo(info.modelType, 0, 0, "", info.greeting, true, 0))
        adapter.setNewData(list)
    }

    /**
     * info must be resolved before anything else here, because the menu handler, the title and the
     * adapter's avatar all read it. If neither extra yields a model, the !! throws.
     */
    override fun init() {
        //解决键盘遮挡
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        StatusBarUtils.setStatusBarStyle(this)
        // Without EXTRA_DATA the model is found by the title in EXTRA_DATA_CHAT_STR.
        info = intent.getParcelableExtra("EXTRA_DATA") ?: AppStateUtils.findModelInfo(getModelList(this), intent.getStringExtra("EXTRA_DATA_CHAT_STR"))!!
        //配置右上角创建角色
        if (info.title != "Ai智能专家") {
            val listType = MyApplication.getInstance().modelTypes
            if (listType.contains(info.modelType)) {
                // which == 1 opens CreateChatActivity in mode 1, prefilled from info and the
                // stored bean's id, and only if such a bean exists. Any other value asks for
                // confirmation in dialog 5, removes the model from the application and closes the
                // screen.
                setChatRightEdit { which ->
                    if (which == 1) {
                        val myApplication = MyApplication.getInstance()
                        if (myApplication.getModelBean(info.modelType) != null) {
                            //编辑角色
                            val dt = AiChatBean()
                            dt.content = info.greeting
                            dt.essentialinformation = info.system
                            dt.name = info.title
                            dt.modelType = info.modelType
                            dt.isMan = info.isMan
                            dt.id = myApplication.getModelBean(info.modelType).id
                            CreateChatActivity.startIntent(this@ChatAiActivity, 1, dt)
                        }
                    } else {
                        //删除角色
                        val publicDialog = PublicDialog.newInstance(5)
                        publicDialog.setOnConfirmListener {
                            val myApplication = MyApplication.getInstance()
                            myApplication.removeModel(info.modelType)
                            finish()
                        }
                        publicDialog.show(supportFragmentManager, "PublicDialog5")
                    }
                }
            }
        }

        setCustomTitle(info.title)
        viewBinding.finishImage.setOnClickListener {
            onBackPressed()
        }
        initView()
        //是否刷新和欢迎语
        lifecycleScope.launch {
            setIsRefreshAndWelcome(info)
        }
    }

    /**
     * During an active reply, dialog 6 must be confirmed before finishing. cancel leaves the
     * screen open, and onDestroy later cancels the pending call.
     */
    override fun onBackPressed() {
        if (isResponse) {
            //提示不要退出
            val publicDialog = PublicDialog.newInstance(6)
            publicDialog.setCallback(object : IDialogCallBack2 {
                override fun ok(txt: String) {
                    finish()
                }

                override fun cancel() {

                }
            })
            publicDialog.show(supportFragmentManager, "PublicDialog6")
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pull-to-refresh is enabled only when rows exist. The anchor id is taken from the first row
     * getModelTypeLast returns, and only after both queries is the list reset to the greeting.
     */
    private suspend fun setIsRefreshAndWelcome(info: ModelInfo) {
        val database = DatabaseSingle.getInstance().db
        val chatInfoDao = database.chatInfoDao()
        historyCount = chatInfoDao.getModelTypeCount(info.modelType)
        if (historyCount > 0) {
            viewBinding.swipeRefresh.isEnabled = true
        } else {
            viewBinding.swipeRefresh.isEnabled = false
        }
        val modelTypeLast = chatInfoDao.getModelTypeLast(info.modelType)
        if (!modelTypeLast.isNullOrEmpty()) {
            if (modelTypeLast.size>0) {
                lastHistoryChatInfoId = modelTypeLast[0].id
            }
        }
        addFirstWelcome()
    }

    private fun initView() {
        linearLayoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.layoutManager = linearLayoutManager
        viewBinding.recyclerView.adapter = adapter

        // Each pull loads the next older page. getHistoryData stops the spinner and may disable
        // refresh.
        viewBinding.swipeRefresh.setOnRefreshListener {
            lifecycleScope.launch {
                getHistoryData()
            }
        }

        // These are the same three guards sendData repeats. When they pass, ensureLogin,
        // getAiUseCount and ensureUsePay are nested so that each runs the next only through its
        // callback, and sendData is reached only from the innermost one.
        viewBinding.rightImage.setOnClickListener {
            if (TextUtils.isEmpty(viewBinding.editText.text.toString())) {
                ToastUtils2.show(this, "请输入内容")
            } else if (isResponse) {
                ToastUtils2.show(this, "正在回答中，请回答完毕后再发送")
            } else if (isCheckingText) {
                ToastUtils2.show(this, "操作太快了！正在检测敏感词")
            } else {
                //检查是否需要登录
                ensureLogin(this, {
                    getAiUseCount(this) {
                        ensureUsePay(this) {
                            //隐藏键盘
                            KeyboardUtils.hideKeyboard(viewBinding.editText, this)
                            sendData()
                        }
                    }
                })
            }
        }
    }

    /**
     * 获取历史聊天
     */
    internal suspend fun getHistoryData() {
        var listChat: List<ChatInfo>  //获取历史聊天（含加载更多）
        // Pages are 10 rows deep, counted back from the newest. When fewer than a full page
        // remains, only the remainder is requested. Example: historyCount 25, page 3 gives offset
        // -5, so limit is 10 - 5 = 5.
        var offset = historyCount - page * 10
        var limit = 10
        if (offset < 0) {
            limit= 10 - (0 - offset)
        }
        // The page query gets modelType, the anchor id from setIsRefreshAndWelcome, and the
        // computed limit and offset.
        listChat = DatabaseSingle.getInstance().db.chatInfoDao().getInfoInModelTypePage(info.modelType, lastHistoryChatInfoId, limit,offset)
        if (listChat.isNotEmpty()) {
            // Older rows go in at index 0, so they appear above the greeting row. page advances
            // only when a page actually returned rows.
            adapter.data.addAll(0, listChat)
            adapter.notifyDataSetChanged()
            // With historyCount 25, page 1 asks offset 15 and page 2 asks offset 5. Both return
            // full pages, so refresh stays on until page 3.
            page++
        }
        cancelLoading()
        // A short page or a non-positive offset means there is nothing older to load, so
        // pull-to-refresh is turned off for good.
        if (listChat.size < 10 || offset <= 0) {
            viewBinding.swipeRefresh.isEnabled = false
        }
    }

    /**
     * One item layout serves every row. convert shows or hides the AI, user, waiting,
     * answer-complete and history sections by the row's role and flags.
     */
    inner class RecyclerAdapter(layoutResId: Int) :
        BaseQuickAdapter<ChatInfo, BaseViewHolder>(layoutResId) {

        override fun convert(helper: BaseViewHolder, item: ChatInfo) {
            val activity = this@ChatAiActivity
            // showTime is filled only by recordAndShow for user rows after a gap, so most rows
            // hide the time label.
            helper.setGone(R.id.tvTime, TextUtils.isEmpty(item.showTime))
            if (!TextUtils.isEmpty(item.showTime)) {
                helper.setText(R.id.tvTime, item.showTime)
            }
            helper.getView<View>(R.id.aiLayout).visibility =
                if (item.role == 0) View.VISIBLE else View.GONE
            if (item.role == 0) {
                // The span covers the last 7 characters, exactly the length of the "\n（AI生成）"
                // marker that onSucceed appends when a stream ends, so only the marker turns red.
                if (item.content.contains("\n（AI生成）")) {
                    val s = SpannableString(item.content)
                    s.setSpan(
                        ForegroundColorSpan(Color.RED),
                        item.content.length - 7,
                        item.content.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    helper.setText(R.id.tvAiContent, s)
                } else {
                    helper.setText(R.id.tvAiContent, item.content)
                }
            }
            val res = activity.resources
            val myApplication = MyApplication.getInstance()
            // The avatar is decoded from the current model's icon resource on every bind and drawn
            // to the left of the AI text.
            val bitmap = BitmapFactory.decodeResource(
                res,
                myApplication.getModelIcon(activity.info.modelType)
            )
            val drawable = CircleDrawable(activity.resources, bitmap)
            helper.getView<TextView>(R.id.tvAiContent).setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
            helper.getView<TextView>(R.id.tvAiContent).gravity = Gravity.TOP
            helper.getView<View>(R.id.meLayout).visibility =
                if (item.role == 1) View.VISIBLE else View.GONE
            if (item.role == 1) {
                helper.setText(R.id.tvMeContent, item.content)
            }
            helper.getView<View>(R.id.aiWaitingLayout).visibility =
                if (item.role == 2) View.VISIBLE else View.GONE
            val ivLoadAiMessage = helper.getView<ImageView>(R.id.ivLoadAiMessage)
            ivLoadAiMessage.visibility = if (item.role == 2) View.VISIBLE else View.GONE
            if (item.role == 2) {
                Glide.with(context).asGif()
                    .load(R.drawable.load_ai_message)
                    .into(ivLoadAiMessage)
            }
            // The answer-complete bar appears on one row at most: the last row, and only when it
            // is an AI row that is not the greeting.
            helper.getView<View>(R.id.answerCompleteLayout).visibility =
                if (item.role == 0 && !item.isIgnore && helper.layoutPosition == activity.adapter.data.size - 1) View.VISIBLE else View.GONE
            // The banner shows only on the greeting row and only when stored history exists. page
            // 1 means no older page has loaded yet, so it invites a pull; after that it labels
            // what is above.
            helper.getView<View>(R.id.historyLayout).visibility =
                if (activity.historyCount > 0 && item.isIgnore) View.VISIBLE else View.GONE
            if (activity.historyCount > 0 && item.isIgnore) {
                helper.setText(
                    R.id.tvHistoryContent,
                    if (activity.page == 1) "下拉查看记录" else "以上是历史消息"
                )
            }
            val imgCopyVisibleAi = helper.getView<View>(R.id.imgCopyVisibleAi)
            //点击复制内容
            imgCopyVisibleAi.setOnClickListener {
                activity.copyChatText(item.content)
            }


        }

        /**
         * Appends a role-2 row that has no content and scrolls to it. hideWaiting removes it
         * later.
         */
        fun showWaiting() {
            val activity = this@ChatAiActivity
            val info = ChatInfo("", 2, 0, "", "", false, 0)
            activity.adapter.data.add(info)
            activity.adapter.notifyDataSetChanged()
            activity.viewBinding.recyclerView.scrollToPosition(activity.adapter.data.size - 1)
        }

        /**
         * The placeholder is either the last row or the one before it, because a code-0 reply is
         * added after it. For example, with [user, waiting, ai] the last row is role 0, so index
         * size - 2 removes the placeholder.
         */
        fun hideWaiting() {
            val activity = this@ChatAiActivity
            val position =
                if (activity.adapter.data[activity.adapter.data.size - 1].role == 2) {
                    activity.adapter.data.size - 1
                } else {
                    activity.adapter.data.size - 2
                }
            activity.adapter.data.removeAt(position)
            activity.adapter.notifyDataSetChanged()
            activity.viewBinding.recyclerView.scrollToPosition(activity.adapter.data.size - 1)
        }
    }

    internal fun sendData() {
        if (TextUtils.isEmpty(viewBinding.editText.text.toString())) {
            ToastUtils2.show(this, "请输入文字")
        } else if (isResponse) {
            ToastUtils2.show(this, "正在回答中，请回答完毕后再发送")
        } else if (isCheckingText) {
            ToastUtils2.show(this, "操作太快了！正在检测敏感词")
        } else {
            // The blacklist and audit steps run only when the text-censor config is on. Otherwise
            // the text goes straight to initSend.
            if (CacheUtils.getConfigBoolean(
                    SysConfigEnum.AITOOL_ENABLE_TEXTCENSOR.keyName, false
                )
            ) {
                // Set before both checks so that a second tap during the audit is refused. A local
                // blacklist hit is skipped entirely when the configured word list is empty.
                isCheckingText = true
                val config = CacheUtils.getConfig(SysConfigEnum.AITOOL_BLACK_WORDS.keyName, "")
                if (!TextUtils.isEmpty(config)) {
                    val textIsSensitiveAI = AppStateUtils.containsBlackWord(viewBinding.editText.text.toString(), config)
                    // A local blacklist hit leaves isCheckingText set until the dialog is
                    // confirmed, so nothing can be sent while it is open.
                    if (textIsSensitiveAI) {
                        val tipAiFirst = DialogTipAi2.newInstance()
                        tipAiFirst.setOnConfirmListener {
                            isCheckingText = false
                        }
                        tipAiFirst.show(supportFragmentManager, "DialogTipAiFirst222")
                        return
                    }
                }
                //内容审核
                AiInterface.contextAudit(viewBinding.editText.text.toString()) { state ->
                    if (onDestroyFlag) return@contextAudit
                    isCheckingText = false
                    runOnUiThread {
                        // -1 shows the warning dialog and keeps the text unsent. -2 and 1 both
                        // send. Any other state does nothing, but the flag is already clear, so
                        // the user can retry.
                        when (state) {
                            -1 -> {
                                val tipAiFirst = DialogTipAi2.newInstance()
                                tipAiFirst.setOnConfirmListener { }
                                tipAiFirst.show(supportFragmentManager, "DialogTipAiFirst222")
                            }
                            -2 -> {
                                initSend()
                            }
                            1 -> {
                                initSend()
                            }
                        }
                    }
                }
            } else {
                initSend()
            }
        }
    }

    /**
     * The order matters. The user row has to be in adapter.data before requestData, because
     * filterContinuousList builds the context from it, and the text is read before the field is
     * cleared.
     */
    private fun initSend() {
        //输入显示数据
        recordAndShow(
            info.modelType,
            1,
            System.currentTimeMillis(),
            viewBinding.editText.text.toString(),
            true
        )
        viewBinding.editText.setText("")
        adapter.showWaiting()
        isResponse = true
        requestData()
    }

    internal fun requestData() {
        //异步网络请求(在io线程里)
        AppExecutors.runNetworkIO {
            try {
                val list: ArrayList<ChatInfo> = filterContinuousList()
                AiInterface.requestResponse2(
                    this,
                    list,
                    info.system,
                    object : AiInterface.Listener4 {
                        // This is the only place isResponse returns to false.
                        override fun onComplete() {
                            isResponse = false
                        }

                        // After destroy, or when the message is "Canceled", nothing happens: no
                        // row is removed and no toast is shown.
                        override fun onError(errorCode: Int, errorMessage: String?) {
                            if (onDestroyFlag) {
                                return
                            } else {
                                if (errorMessage == "Canceled") {
                                    return
                                }
                            }
                            // The failed exchange is removed from the database and the list, a
                            // toast explains why, and the placeholder is taken down.
                            lifecycleScope.launch {
                                deleteErrorInfoDatabase()
                            }
                            if ("336104" == errorMessage) { // 提示词有不当词汇，请修改后重试
                                ToastUtils2.show(this@ChatAiActivity, "提示词有不当词汇，请修改后重试")
                            } else if ("$errorMessage".contains("connection")) {
                                ToastUtils2.show(this@ChatAiActivity, "网络中断，请检查网络后稍后重试!")
                            } else {
                                ToastUtils2.show(this@ChatAiActivity, "数据错误，请重试：$errorMessage")
                            }
                            adapter.hideWaiting()
                        }

                        override fun onSucceed(code: Int, data: String) {
                            //0完整数据,1数据片段，其他数据结束
                            if (code == 0) {
                                try {
                                    if (!onDestroyFlag) {
                                        recordAndShow(
                                            info.modelType,
                                            0,
                                            System.currentTimeMillis(),
                                            data,
                                            false
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                adapter.hideWaiting()
                            } else if (code == 1) {
                                // This local info shadows the activity field. Each fragment is
                                // appended to the last row, which after a code-0 call is the AI
                                // row just added.
                                val info = adapter.data[adapter.data.size - 1]
                                info.content += data
                                adapter.notifyDataSetChanged()
                                //recyclerView滚动自动匹配到最后一项
                                recyclerScrollToBottom()
                            } else {
                                // Any other code closes the stream. The marker is appended, and
                                // only now is the finished row inserted into the database, so a
                                // streamed reply is stored once with its full text.
                                recyclerScrollToBottom()
                                val info = adapter.data[adapter.data.size - 1]
                                info.content = info.content + "\n（AI生成）"
                                adapter.notifyDataSetChanged()
                                lifecycleScope.launch {
                                    recordToDatabase(info)
                                }
                            }
                        }

                        // Sets continuousPosition to eligible count minus 2, so
                        // filterContinuousList keeps only the newest eligible row, and then
                        // retries. For example, 6 eligible rows gives position 4, and only index 5
                        // is sent.
                        override fun onToLongError() {
                            if (onDestroyFlag) return
                            val listChat = ArrayList<ChatInfo>()
                            for (item in adapter.data) {
                                if (!item.isIgnore && (item.role == 0 || item.role == 1) && item.id == 0) {
                                    listChat.add(item)
                                }
                            }
                            continuousPosition = listChat.size - 2
                            requestData()
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The context is rows that are not ignored, have role 0 or 1 and have id 0. This excludes the
     * greeting, placeholders and rows whose id is not 0.
     */
    private fun filterContinuousList(): ArrayList<ChatInfo> {
        val listChat = ArrayList<ChatInfo>()
        for (item in adapter.data) {
            if (!item.isIgnore && (item.role == 0 || item.role == 1) && item.id == 0) {
                listChat.add(item)
            }
        }
        val listChat2 = ArrayList<ChatInfo>()
        //根据下标去掉之前的数据
        for ((j, itemChat) in listChat.withIndex()) {
            // Rows at or before continuousPosition are dropped. With the initial -1, every
            // eligible row survives.
            if (j > continuousPosition) {
                listChat2.add(itemChat)
            }
        }
        //检查数据是否超出配置 保留连续聊天n次
        val list = ArrayList<ChatInfo>()
        // One chat turn is a user row plus an AI row, hence the doubling. For example, config 3
        // gives 6. With 9 surviving rows, only row 8 is sent and the position becomes 7. The next
        // call after one reply and one new message then keeps rows 8, 9 and 10.
        val count = CacheUtils.getConfigInt(SysConfigEnum.AITOOL_CONTINUOUS_CHAT_COUNT) * 2
        if (listChat2.size > count) {
            list.add(listChat2[listChat2.size - 1])
            continuousPosition = listChat.size - 2
        } else {
            list.addAll(listChat2)
        }
        return list
    }

    /**
     * 删除错误信息记录
     */
    internal suspend fun deleteErrorInfoDatabase() {
        try {
            val deleteIndex =
                if (adapter.data[adapter.data.size - 2].role == 1) adapter.data.size - 2 else adapter.data.size - 1
            val chatInfo = adapter.data[deleteIndex]
            DatabaseSingle.getInstance().db.chatInfoDao().delete(chatInfo.time)
            adapter.data.removeAt(deleteIndex)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal suspend fun recordToDatabase(chatInfo: ChatInfo) {
        DatabaseSingle.getInstance().db.chatInfoDao().insert(chatInfo)
    }

    internal fun recordAndShow(
        modelType: String,
        role: Int,
        time: Long,
        content: String,
        isInsert: Boolean
    ) {
        // A time label goes only on user rows more than 300000 ms after the previous row. Because
        // the greeting has time 0, the first message after it always gets one. A message at 10:06
        // following one at 10:00 gives 360000 ms and shows "10:06".
        val showTime = if (role == 1 && adapter.data.size > 0) {
            val info = adapter.data[adapter.data.size - 1]
            if (time - info.time > 5 * 60000) {
                DateUtils.formatTime(time, "HH:mm")
            } else {
                ""
            }
        } else {
            ""
        }
        val chatInfo = ChatInfo(modelType, role, time, showTime, content, false, 0)
        adapter.data.add(chatInfo)
        adapter.notifyDataSetChanged()
        //recyclerView滚动自动匹配到最后一项
        recyclerScrollToBottom()
        // The insert runs in a coroutine, so the row is shown before it is stored. Callers pass
        // false for AI rows that are stored later.
        if (isInsert) {
            lifecycleScope.launch {
                recordToDatabase(chatInfo)
            }
        }
    }

    //recyclerView滚动自动匹配到最后一项
    internal fun recyclerScrollToBottom() {
        try {
            var offset = 0
            if (linearLayoutManager.childCount > 0) {
                val view2 = linearLayoutManager.findViewByPosition(adapter.data.size - 1)!!
                offset = viewBinding.recyclerView.height - view2.height
            }
            linearLayoutManager.scrollToPositionWithOffset(adapter.data.size - 1, offset)
        } catch (e: Exception) {
            e.printStackTrace()
            viewBinding.recyclerView.smoothScrollBy(0, 5000)
        }
    }

    private fun cancelLoading() {
        viewBinding.swipeRefresh.isRefreshing = false
    }

    /**
     * The flag is set before the shared AiInterface.mCall is cancelled and cleared, so any
     * callback that arrives afterwards returns early.
     */
    override fun onDestroy() {
        try {
            onDestroyFlag = true
            super.onDestroy()
            if (AiInterface.mCall != null) {
                AiInterface.mCall?.cancel()
                AiInterface.mCall = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 复制聊天文本
    fun copyChatText(s: String) {
        AppStateUtils.copyText(this, s)
    }

    override fun isUserEvent(): Boolean {
        return true
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_chat_ai
    }

    /**
     * Copies the edited fields into the shared info object, so later requests use the new system
     * text and modelType. The event is asserted non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //ThreadMode代表处理函数所在的线程模型
    fun onRoleEdited(event: AiChatBean?) {
        info.greeting = event!!.content
        info.system = event.essentialinformation
        info.title = event.name
        info.modelType = event.modelType
        info.isMan = event.isMan
    }
}
