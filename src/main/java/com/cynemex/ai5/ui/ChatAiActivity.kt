/*
 * Runs a single-model AI chat screen: a typed question is appended to the list and saved, sent to
 * a content review call, and only when that passes sent to the AI request, whose streamed chunks
 * are merged into one reply row and then stored. The adapter's data list is the one shared state
 * behind display, request building (filterContinuousList) and rollback on failure
 * (deleteErrorInfoDatabase). isResponse gates sending, continuousPosition trims how much past
 * conversation is sent, and page, historyCount and lastHistoryChatInfoId drive pull-to-refresh
 * paging of stored history. Rows use role 0 for AI, 1 for the user and 2 for a waiting
 * placeholder.
 */
package com.cynemex.ai5.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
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
import com.cynemex.ai5.databinding.ActivityChatAiBinding
import com.cynemex.ai5_version2.dialog.PublicDialog
import com.cynemex.ai5_version2.entity.AiChatBean
import com.cynemex.ai5_version2.entity.ModelInfo
import com.cynemex.ai5_version2.ext.ensureLogin
import com.cynemex.ai5_version2.ext.ensureUsePay
import com.cynemex.ai5_version2.ext.getAiUseCount
import com.cynemex.ai5_version2.net.AppExecutors
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.ai.AiInterface
import com.cynemex.ai5_version2.net.ai.ContentReviewInterface
import com.cynemex.ai5_version2.net.constants.SysConfigEnum
import com.cynemex.ai5_version2.ui.BaseActivity
import com.cynemex.ai5_version2.ui.CreateChatActivity
import com.cynemex.ai5_version2.util.AppStateUtils
import com.blankj.utilcode.util.StringUtils
import toast.ToastUtils2
import utils.CircleDrawable
import utils.DateUtils
import utils.FileUtils
import utils.KeyboardUtils
import utils.StatusBarUtils
import kotlinx.coroutines.launch
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class ChatAiActivity : BaseActivity<ActivityChatAiBinding>() {
    /**
     * The model being chatted with, resolved in init and later overwritten field by field by
     * onRoleEdited.
     */
    lateinit var info: ModelInfo
    /**
     * True from the moment a question is sent until the review rejects it, an error is reported or
     * the AI stream completes; while true, sendData refuses new questions.
     */
    var isResponse = false
    /**
     * Filled through the AI listener's onCancel so onDestroy can cancel the in-flight stream.
     */
    var mCall: Call? = null
    val adapter = RecyclerAdapter(R.layout.item_chat_ai)
    private lateinit var linearLayoutManager: LinearLayoutManager

    private var page = 1 //从数据库拿去数据所在页，从1开始
    private var historyCount = 0 //历史记录数量
    /**
     * Replaced by the id of the first row returned by getModelTypeLast when stored history exists,
     * otherwise stays Int.MAX_VALUE; passed unchanged to every page query.
     */
    private var lastHistoryChatInfoId = Int.MAX_VALUE

    /**
     * Index into the filtered message list (not ignored, role 0 or 1, id 0); only entries after it
     * are sent, so -1 means all of them.
     */
    var continuousPosition = -1//启用连续模式之前的最后一条消息位置

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_chat_ai
    }

    override fun init() {
        // Resizing keeps the chat list above the soft keyboard, and the keyboard stays hidden when
        // the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        StatusBarUtils.setStatusBarStyle(this)
        // A parcelled ModelInfo wins; otherwise the string extra is looked up in the asset model
        // list, and the !! throws if nothing matches.
        info =
            intent.getParcelableExtra("EXTRA_DATA") ?: AppStateUtils.findModelInfo(getModelList(this), intent.getStringExtra("EXTRA_DATA_CHAT_STR"))!!
        if (info.title != "Ai智能专家") {
            val list =
                MyApplication.getInstance().modelTypes
            // The edit/unlock header action is installed only for models whose modelType is in the
            // application's modelTypes list and whose title is not the built-in expert title.
            if (list.contains(info.modelType)
            ) {
                // Status 1 opens the role editor prefilled from info, and only when the
                // application still has a model bean for this type; any other status asks for
                // confirmation, then removes the model and closes the screen.
                setChatRightEdit { status: Int ->
                    if (status == 1) {//编辑
                        //判断能否编辑
                        if (MyApplication.getInstance()
                                .getModelBean(info.modelType) != null
                        ) {
                            val bean =
                                AiChatBean()
                            bean.content = info.greeting
                            bean.essentialinformation = info.system
                            bean.name = info.title
                            bean.modelType = info.modelType
                            bean.isMan = info.isMan
                            bean.id = MyApplication.getInstance().getModelBean(info.modelType).id
                            CreateChatActivity.startIntent(
                                this,
                                1,
                                bean
                            )
                        }
                    } else {//解锁使用
                        val publicDialog: PublicDialog =
                            PublicDialog.newInstance(5)
                        publicDialog.setOnConfirmListener { id: String? ->
                            MyApplication.getInstance()
                                .removeModel(info.modelType)
                            finish()
                        }
                        publicDialog.show(supportFragmentManager, "PublicDialog5")
                    }
                }
            }
        }

        setCustomTitle(info.title)
        initView()

        // History count and the greeting row load in a coroutine, after initView has already
        // attached the adapter.
        lifecycleScope.launch { setIsRefreshAndWelcome(info) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoleEdited(
        bean: AiChatBean?
    ) {
        // Takes the edited role back into info so later requests use the new system text; the !!
        // throws on a null event.
        info.greeting = bean!!.content
        info.system = bean.essentialinformation
        info.title = bean.name
        info.modelType = bean.modelType
        info.isMan = bean.isMan
    }

    override fun isUserEvent(): Boolean {
        return true
    }

    /**
     * 初始化View
     */
    private fun initView() {
        linearLayoutManager = LinearLayoutManager(this)
        viewBinding.rvChat.layoutManager = linearLayoutManager
        viewBinding.rvChat.adapter = adapter

        // Each pull loads one older page of stored history above the current rows.
        viewBinding.refreshLayout.setOnRefreshListener { lifecycleScope.launch { getHistoryData() } }

        viewBinding.btnSend.setOnClickListener {
            if (TextUtils.isEmpty(
                    viewBinding.etInput.text.toString()
                )
            ) {
                ToastUtils2.show(this, "请输入内容")
                return@setOnClickListener
            }
            // Sending passes login, usage-count and payment checks in this nested order, and
            // sendData runs only at the end of that chain.
            ensureLogin(this) {
                getAiUseCount(
                    this@ChatAiActivity
                ) {
                    ensureUsePay(
                        this@ChatAiActivity
                    ) {
                        KeyboardUtils.hideKeyboard(
                            viewBinding.etInput,
                            this@ChatAiActivity
                        )
                        sendData()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mCall != null) {
            mCall!!.cancel()
        }
    }

    /**
     * 发送数据给ai
     */
    fun sendData() {
        // Captured before the input is cleared below, so the review call still gets the text.
        val question = viewBinding.etInput.text.toString()
        if (TextUtils.isEmpty(question)) {
            ToastUtils2.show(this, "请输入文字")
            return
        }
        if (isResponse) {
            ToastUtils2.show(
                this,
                "正在回答中，请回答完毕后再发送"
            )
            return
        }

        // The user message is shown and saved before review; every failure path later removes it
        // again through deleteErrorInfoDatabase.
        recordToDatabase(
            recordAndShow(
                info.modelType, 1, System.currentTimeMillis(),
                viewBinding.etInput.text.toString()
            )
        )

        viewBinding.etInput.setText("")

        // After this the list ends with [user message, waiting row], the shape that
        // deleteErrorInfoDatabase and hideWaiting expect.
        adapter.showWaiting()

        isResponse = true
        ContentReviewInterface.requestResponse(this, question, object : AiInterface.ListenerStr {
            override fun onError(errorMsg: String?) {
                ToastUtils2.show(this@ChatAiActivity, errorMsg)
                lifecycleScope.launch { deleteErrorInfoDatabase() }
                isResponse = false
                adapter.hideWaiting()
            }

            override fun onSucceed(response: String?) {
                // Only an exact match with the compliance reply string moves on to the AI request;
                // any other reply is treated as rejected and rolled back.
                if (!StringUtils.isEmpty(response) && response == "合规") requestData()
                else {
                    ToastUtils2.show(
                        this@ChatAiActivity,
                        "输入内容不合规，请重试"
                    )
                    lifecycleScope.launch { deleteErrorInfoDatabase() }
                    isResponse = false
                    adapter.hideWaiting()
                }
            }

            override fun onComplete() {}
        })
    }

    /**
     * 请求数据
     */
    fun requestData() {
        AppExecutors.runNetworkIO {
            try {
                // Built before the call, so continuousPosition changes made here already apply to
                // this request.
                val requestList = filterContinuousList()
                AiInterface.requestResponse(
                    this, requestList, info.system,
                    object : AiInterface.Listener3 {
                        override fun onCancel(call: Call?) {
                            mCall = call
                        }

                        override fun onComplete() {
                            // Sending reopens only once the stream reports completion.
                            isResponse = false
                        }

                        override fun onError(errorMsg: String) {
                            // A "Canceled" message, as produced after onDestroy cancels mCall,
                            // rolls back silently without a toast.
                            if ("Canceled" != errorMsg) ToastUtils2.show(
                                this@ChatAiActivity,
                                "数据错误，请重试：$errorMsg"
                            )
                            lifecycleScope.launch { deleteErrorInfoDatabase() }
                            adapter.hideWaiting()
                        }

                        // Type 0 is the first chunk, type 1 a follow-up chunk, and any other type
                        // the end of the stream; the catch drops exceptions from all three.
                        override fun onSucceed(succeedType: Int, response: String) {
                            try {
                                when (succeedType) {
                                    0 -> {
                                        // The new AI row becomes the last item, so hideWaiting
                                        // then removes the placeholder at size-2, e.g. [welcome,
                                        // user, waiting, ai] loses index 2.
                                        recordAndShow(
                                            info.modelType, 0, System.currentTimeMillis(),
                                            response
                                        )
                                        adapter.hideWaiting()
                                    }

                                    1 -> {
                                        // Assumes the row added for type 0 is still last, and
                                        // grows its text chunk by chunk.
                                        val item = adapter.data[adapter.data.size - 1]
                                        item.content += response
                                        adapter.notifyDataSetChanged()
                                        recyclerScrollToBottom()
                                    }

                                    else -> {
                                        recyclerScrollToBottom()
                                        val chatInfo = adapter.data[adapter.data.size - 1]
                                        // Only the fully assembled reply is stored, once, at the
                                        // end of the stream.
                                        recordToDatabase(chatInfo)
                                    }
                                }
                            } catch (e: java.lang.Exception) {
                            }
                        }

                        override fun onToLongError() {
                            // On an over-long request, context is cut to the newest filtered
                            // message and the request is retried; with 7 filtered messages the
                            // position becomes 5, so only index 6, the latest question, is sent.
                            continuousPosition =
                                adapter.data
                                    .filter { !it.isIgnore && (it.role == 0 || it.role == 1) && it.id == 0 }
                                    .size - 2
                            requestData()
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 筛选需要发送的消息列表
     */
    private fun filterContinuousList(): ArrayList<ChatInfo> {
        val filteredList = adapter.data
            .filter { !it.isIgnore && (it.role == 0 || it.role == 1) && it.id == 0 }
        val continuousList = filteredList
            .filterIndexed { index, _ -> index > continuousPosition }
        val list = ArrayList<ChatInfo>()
        val continuousCount = CacheUtils.getConfigInt(SysConfigEnum.AITOOL_CONTINUOUS_CHAT_COUNT)
        // If more than twice the configured count of messages follows the position, only the
        // newest is sent and the position moves just before it; e.g. count 3 and 8 messages sends
        // 1.
        if (continuousList.size > continuousCount * 2) {
            list.add(continuousList[continuousList.size - 1])//组装内容
            continuousPosition = filteredList.size - 2 //记录发送的内容在列表中的位置
        } else list.addAll(continuousList)
        return list
    }

    fun recordAndShow(modelType: String, role: Int, time: Long, content: String): ChatInfo {
        // Only user rows get a time label, and only when more than 300000 ms (5 minutes) passed
        // since the previous row; since the greeting has time 0, the first question after it
        // always gets one.
        val show =
            if (role == 1 && adapter.data.size > 0 && (time - adapter.data[adapter.data.size - 1].time) > 5 * 60 * 1000)
                DateUtils.formatTime(time, "HH:mm") else ""
        // New rows are not ignored and have id 0, so they take part in later requests.
        val info = ChatInfo(modelType, role, time, show, content, false, 0)
        adapter.data.add(info)
        adapter.notifyDataSetChanged()
        recyclerScrollToBottom()
        return info
    }

    fun recordToDatabase(chatInfo: ChatInfo) {
        // The insert is launched and not awaited; the caller continues immediately.
        lifecycleScope.launch { DatabaseSingle.getInstance().db.chatInfoDao().insert(chatInfo) }
    }

    /**
     * recyclerview自动到底部
     */
    fun recyclerScrollToBottom() {
        try {
            // Offsetting by the list height minus the last row's height lines that row's bottom up
            // with the list's bottom; if the row is not laid out, the !! throws and the catch
            // scrolls by 5000 px instead.
            val offset =
                if (linearLayoutManager.childCount > 0) viewBinding.rvChat.height - linearLayoutManager.findViewByPosition(
                    adapter.data.size - 1
                )!!.height
                else 0
            linearLayoutManager.scrollToPositionWithOffset(adapter.data.size - 1, offset)
        } catch (e: Exception) {
            e.printStackTrace()
            viewBinding.rvChat.smoothScrollBy(0, 5000)
        }
    }

    inner class RecyclerAdapter(layoutResId: Int) :
        BaseQuickAdapter<ChatInfo, BaseViewHolder>(layoutResId) {
        /**
         * One layout serves all rows, and role decides whether the AI, user or waiting section is
         * visible.
         */
        override fun convert(helper: BaseViewHolder, item: ChatInfo) {
            helper.setGone(R.id.tvTime, TextUtils.isEmpty(item.showTime))
            if (!TextUtils.isEmpty(item.showTime)) helper.setText(R.id.tvTime, item.showTime)

            helper.getView<View>(R.id.aiLayout)
                .setVisibility(if (item.role == 0) View.VISIBLE else View.GONE)
            if (item.role == 0) {
                helper.setText(R.id.tvAiContent, item.content)
            }

            //ai角色图标
            val bitmap = BitmapFactory.decodeResource(
                resources,
                MyApplication.getInstance().getModelIcon(info.modelType)
            )
            val drawable = CircleDrawable(resources, bitmap)
            helper.getView<TextView>(R.id.tvAiContent).setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
            helper.getView<TextView>(R.id.tvAiContent).gravity = Gravity.TOP

            helper.getView<View>(R.id.meLayout)
                .setVisibility(if (item.role == 1) View.VISIBLE else View.GONE)
            if (item.role == 1) {
                helper.setText(R.id.tvMeContent, item.content)
            }

            helper.getView<View>(R.id.aiWaitingLayout)
                .setVisibility(if (item.role == 2) View.VISIBLE else View.GONE)
            val ivReload = helper.getView<ImageView>(R.id.ivLoadAiMessage)
            ivReload.setVisibility(if (item.role == 2) View.VISIBLE else View.GONE)
            if (item.role == 2) {
                Glide.with(context).asGif().load(R.drawable.load_ai_message).into(ivReload)
            }

            // The answer-complete bar shows only under the last row, and only if it is a
            // non-ignored AI reply, so never under the greeting.
            helper.getView<View>(R.id.answerCompleteLayout).setVisibility(
                if (item.role == 0 && !item.isIgnore && helper.getLayoutPosition() == adapter.data.size - 1) View.VISIBLE else View.GONE
            )

            // Ignored rows carry the history hint while stored history exists; before the first
            // page loads (page 1) it prompts a pull, afterwards it marks the rows above as
            // history.
            helper.getView<View>(R.id.historyLayout)
                .setVisibility(if (historyCount > 0 && item.isIgnore) View.VISIBLE else View.GONE)
            if (historyCount > 0 && item.isIgnore) {
                helper.setText(
                    R.id.tvHistoryContent,
                    if (page == 1) "下拉查看记录" else "以上是历史消息"
                )
            }

            helper.getView<View>(R.id.imgCopyVisibleAi)
                .setOnClickListener { v: View? -> copyChatText(item.content) }
        }

        fun showWaiting() {
            // Placeholder row: role 2, empty model type, time 0; it is never written to the
            // database.
            val info = ChatInfo("", 2, 0, "", "", false, 0)
            adapter.data.add(info)
            adapter.notifyDataSetChanged()
            recyclerScrollToBottom()
        }

        fun hideWaiting() {
            // Removes the placeholder whether it is still last or already sits before the first AI
            // chunk's row.
            val index = if (adapter.data[adapter.data.size - 1].role == 2) adapter.data.size - 1
            else adapter.data.size - 2
            adapter.data.removeAt(index)//先去掉加载界面
            adapter.notifyDataSetChanged()
            recyclerScrollToBottom()
        }
    }

    private suspend fun setIsRefreshAndWelcome(info: ModelInfo) {
        DatabaseSingle.getInstance().db.chatInfoDao()
            .getModelTypeCount(info.modelType)
            .let { historyCount = it }
        // Pull-to-refresh is enabled only when rows for this model are stored.
        viewBinding.refreshLayout.setEnabled(historyCount > 0)

        DatabaseSingle.getInstance().db.chatInfoDao().getModelTypeLast(info.modelType)
            ?.let { if (it.isNotEmpty()) lastHistoryChatInfoId = it.first().id }
        addFirstWelcome()
    }

    private fun addFirstWelcome() {
        ArrayList<ChatInfo>().run {
            // The greeting is marked ignored, so it is never sent to the AI and shows the history
            // hint; setNewData replaces the whole list.
            add(ChatInfo(info.modelType, 0, 0, "", info.greeting, true, 0))
            adapter.setNewData(this)
        }
    }

    private suspend fun getHistoryData() {
        //计算获取区间，不足10条时减少获取数量
        val limit = 10
        // With 25 stored rows, page 1 gives offset 15 and limit 10; page 3 gives offset -5, so 10
        // - 5 = 5 rows are requested with offset -5.
        val offset = historyCount - (page * limit)

        //查询数据
        val historyList = DatabaseSingle.getInstance().db.chatInfoDao().getInfoInModelTypePage(
            info.modelType,
            lastHistoryChatInfoId,
            if (offset < 0) limit - (0 - offset) else limit,
            offset
        )
        if (historyList.isNotEmpty()) {
            // Older rows go to the top of the list, above the greeting, and page advances only
            // when something was returned.
            adapter.data.addAll(0, historyList)
            adapter.notifyDataSetChanged()
            page++
        }

        cancelLoading()

        // A short page or an offset that has reached the start means no older rows remain, so
        // pulling is switched off.
        if (historyList.size < limit || offset <= 0) viewBinding.refreshLayout.setEnabled(
            false
        )
    }

    private fun cancelLoading() {
        viewBinding.refreshLayout.setRefreshing(false)
    }

    fun copyChatText(str: String) {
        AppStateUtils.copyText(this, str)
    }

    private suspend fun deleteErrorInfoDatabase() {
        //倒数第二条为用户消息时删除它，否则删除最后一条
        val deleteIndex =
            if (adapter.data[adapter.data.size - 2].role == 1) adapter.data.size - 2 else adapter.data.size - 1
        val deleteInfo = adapter.data[deleteIndex]
        // Deleted by timestamp, the same time recordAndShow stamped on the saved user row.
        DatabaseSingle.getInstance().db.chatInfoDao()
            .delete(deleteInfo.time)
        adapter.data.removeAt(deleteIndex)
        adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun getModelList(context: Context): List<ModelInfo> {
            try {
                val list =
                    ArrayList<ModelInfo>()

                // Reads the model list from the bundled model.json array; a missing title makes
                // getString throw, and any exception yields an empty list.
                val stringBuilder = FileUtils.readStream(context.assets.open("model.json"))
                val jsonArray = JSONArray(stringBuilder.toString())
                for (i in 0 until jsonArray.length()) {
                    val modelObject = jsonArray.optJSONObject(i)
                    val info = ModelInfo(
                        modelObject.getString("title"),
                        modelObject.optString("modelType"),
                        modelObject.optString("greeting"),
                        modelObject.optString("system"),
                        0
                    )
                    list.add(info)
                }

                return list
            } catch (e: Exception) {
                return ArrayList<ModelInfo>()
            }
        }

        @JvmStatic
        fun startActivity(context: Context, info: ModelInfo) {
            // Entry point for the parcelled model, read back in init as EXTRA_DATA.
            val intent = Intent(context, ChatAiActivity::class.java)
            intent.putExtra("EXTRA_DATA", info)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(context: Context, str: String) {
            // Entry point for a string that init looks up in the asset model list.
            val intent = Intent(context, ChatAiActivity::class.java)
            intent.putExtra("EXTRA_DATA_CHAT_STR", str)
            context.startActivity(intent)
        }
    }
}
