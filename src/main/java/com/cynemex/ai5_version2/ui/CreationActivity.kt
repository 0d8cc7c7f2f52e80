/*
 * A form screen turns a CreationListInfo from the intent into a text prompt and opens
 * CreationResultActivity with it. RecyclerAdapter draws each content item by its itemType: 1 is an
 * option grid with an optional custom text box, and 2 and 3 are text inputs. Every row writes its
 * current value into sendRecordData, keyed by itemType followed by title. On confirm, the click
 * handler checks the network and the three isInputComplete checks, builds sendData, then runs the
 * login, use-count and payment callbacks, an optional black-word check and the minGanCi audit
 * chain. mFlagTab marks a request in progress, and mDestory stops audit callbacks once the
 * activity is destroyed.
 */
package com.cynemex.ai5_version2.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.database.DatabaseSingle
import com.cynemex.ai5_version2.database.entity.CreationListInfo
import com.cynemex.ai5_version2.databinding.ActivityCreationBinding
import com.cynemex.ai5_version2.dialog.DialogCreation
import com.cynemex.ai5_version2.dialog.DialogTipAi2
import com.cynemex.ai5_version2.dialog.PublicDialog
import com.cynemex.ai5_version2.entity.CreationContentInfo
import com.cynemex.ai5_version2.entity.EventRefresh
import com.cynemex.ai5_version2.entity.RefreshCreationListDataEventBus
import com.cynemex.ai5_version2.ext.ensureUsePay
import com.cynemex.ai5_version2.ext.getAiUseCount
import com.cynemex.ai5_version2.net.AppExecutors
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.ai.AiInterface
import com.cynemex.ai5_version2.net.constants.SysConfigEnum
import com.cynemex.ai5_version2.util.AppStateUtils
import com.cynemex.ai5_version2.view.RecyclerSpaceItemDecoration
import display.DensityUtils
import login.OneKeyLoginUtils
import kotlinx.coroutines.launch
import common.ActivityHelper
import common.EventPaths
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreationActivity : BaseActivity<ActivityCreationBinding>() {

    /**
     * Audits listDate2 one entry at a time, starting at mNumber. Each callback runs on the UI
     * thread and does one of three things: a result of -1 shows DialogTipAi2; a pass on an earlier
     * entry increments mNumber and recurses; a pass on the last entry resets the button and opens
     * the result screen. Example: with two entries, entry 0 passes, mNumber becomes 1, and entry 1
     * must also pass before the result opens. The caller sets mNumber to 0 only when listDate2 is
     * non-empty, so the index starts in range.
     */
    fun minGanCi() {
        // Checked here and again inside the callback, because the audit is asynchronous and the
        // activity may be destroyed while it is still running.
        if (mDestory) return
        AiInterface.contextAuditThread(listDate2[mNumber]) {
            AppExecutors.runOnUi {
                if (mDestory) return@runOnUi
                if (it == -1) {
                    var disDialog = DialogTipAi2.newInstance()
                    // Dismissing the block clears the busy flag and restores the button text, so
                    // the user can edit the inputs and press confirm again.
                    disDialog.setCallBack {
                        mFlagTab = false
                        viewBinding.confirmText.text = "立即生成"
                    }
                    disDialog.show(supportFragmentManager, "DialogTipAi2")
                } else {
                    if (mNumber == listDate2.size - 1) {
                        mFlagTab = false
                        viewBinding.confirmText.text = "立即生成"
                        CreationResultActivity.startActivity(this, sendData, info)
                    } else {
                        mNumber++
                        minGanCi()
                    }
                }
            }
        }
    }

    override fun initContentView(bundle: Bundle?): Int {
        return R.layout.activity_creation
    }

    override fun isUserEvent(): Boolean {
        return true
    }

    override fun isUserADControl(): Boolean {
        return true
    }

    companion object {
        /**
         * init reads the extra back under the same "EXTRA_DATA" key with !!, so this extra is
         * required whenever the activity is started.
         */
        fun startActivity(context: Context, info: CreationListInfo) {
            val intent = Intent(context, CreationActivity::class.java)
            intent.putExtra("EXTRA_DATA", info)
            context.startActivity(intent)
        }
    }

    /**
     * Set in onDestroy and read by minGanCi so that late audit callbacks touch no views.
     */
    var mDestory = false
    lateinit var info: CreationListInfo
    /**
     * Becomes true once the payment callback starts the checks. It returns to false when a block
     * dialog is dismissed or the result screen opens. While true it ignores confirm taps and makes
     * back ask for confirmation.
     */
    var mFlagTab = false
    /**
     * Index into listDate2 of the entry minGanCi is auditing.
     */
    var mNumber = 0

    private val adapter = RecyclerAdapter(arrayListOf())
    /**
     * The key is itemType followed by title, so a type-2 item titled "主题" is stored as "2主题", and
     * two items with the same type and title share one entry. Type-1 values are the selected
     * option index as a string; type-2 and type-3 values are the typed text.
     */
    var sendRecordData = mutableMapOf<String, String>()

    /**
     * A single field shared by every type-1 row; it holds the text of whichever custom input
     * changed last.
     */
    var customOptionText = ""

    private var dialogCreation: DialogCreation = DialogCreation.newInstance()

    override fun init() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        ActivityHelper.attach(this)
        // The !! makes the "EXTRA_DATA" parcelable required; companion startActivity always
        // supplies it.
        info = intent.getParcelableExtra("EXTRA_DATA")!!
        viewBinding.titleText.text = info.title
        viewBinding.finishImage.setOnClickListener {
            onBackPressed()
        }
        // The collect icon starts from the stored isCollect flag.
        viewBinding.rightBarImage.setImageResource(if (info.isCollect) R.mipmap.collect_new_s else R.mipmap.collect_new_n)
        //单选项默认选中第一项
        val listDate1 = arrayListOf<CreationContentInfo>()
        for (it in info.content) {
            if (it.itemType == 1) {
                listDate1.add(it)
            }
        }
        // Each type-1 item is preselected at index "0". The bind-time tvResults lookup and
        // isInputComplete3 both read this key with !!, so the key must exist before the adapter
        // gets data.
        for (item in listDate1) {
            sendRecordData["${item.itemType}${item.title}"] = "0"
        }

        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter
        // A mutable copy of info.content is handed to the adapter.
        adapter.setNewData(info.content.toMutableList())

        viewBinding.rightBarImage.setOnClickListener {
            // Flips isCollect, stamps collectTime and writes the entity through the DAO inside
            // lifecycleScope. Only then does it refresh the icon and post
            // RefreshCreationListDataEventBus for subscribers.
            lifecycleScope.launch {
                info.isCollect = info.isCollect.not()
                info.collectTime = System.currentTimeMillis()
                DatabaseSingle.getInstance().db.creationListInfoDao().update(info)

                viewBinding.rightBarImage.setImageResource(if (info.isCollect) R.mipmap.collect_new_s else R.mipmap.collect_new_n)

                EventBus.getDefault().post(RefreshCreationListDataEventBus())
            }
        }

        viewBinding.confirmText.setOnClickListener {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("请检查网络连接")
                return@setOnClickListener
            }
            // Ignores taps while a previous request is still going through its checks.
            if (mFlagTab) return@setOnClickListener
            // Finds the first required text item whose title contains "字数"; its value is
            // range-checked below.
            val wordCountItem = info.content.filter { it.itemType != 1 && it.title.contains("字数") && it.notNull }
                .firstOrNull()//找到并校验要求字数输入的内容
            // The checks run in this order: required fields, then length ranges, then the custom
            // option. Each shows its own toast and stops at the first failure.
            if (!isInputComplete()) return@setOnClickListener //只针对必填项
            if (!isInputComplete2()) return@setOnClickListener
            if (!isInputComplete3()) return@setOnClickListener
            wordCountItem?.let {
                // The !! relies on isInputComplete having already rejected an empty required
                // value. A value that is no integer counts as too large.
                val wordCount = sendRecordData["${wordCountItem.itemType}${wordCountItem.title}"]!!.toIntOrNull() ?: Int.MAX_VALUE
                // Example: an entry of "1200" shows the toast and stops the request, while "800"
                // passes through to prompt building.
                if (wordCount > 1000) {
                    ToastUtils.showShort("要求字数不能大于1000！")
                    return@setOnClickListener
                }
            }
            // The prompt is a fixed prefix with the title, followed by one "title为value，" segment
            // per non-empty value, in info.content order. Example: title "周报" and a "字数" item with
            // value "500" give "请帮我生成一个周报，字数为500，" before the trailing comma is trimmed.
            sendData = "请帮我生成一个${info.title}，"
            var flag = false
            for (item in info.content) {
                if (item.itemType == 1) {
                    // The stored index picks the label from item.data. A missing key or null data
                    // ends in the `?: continue` below, and the item is skipped.
                    val index = sendRecordData["${item.itemType}${item.title}"]?.toInt()

                    // When the selected option equals the R.string.zdy label, the custom text in
                    // customOptionText is sent instead of the label.
                    if (!TextUtils.isEmpty(index?.let { item.data?.get(it) }) && index?.let { item.data?.get(it) } == getString(
                            R.string.zdy
                        )
                    ) {
                        sendData += "${item.title}为${customOptionText}，"
                        flag = true
                        continue
                    }
                    val result = index?.let { item.data?.get(it) } ?: continue

                    if (TextUtils.isEmpty(result)) continue
                    sendData += "${item.title}为${result}，"
                    flag = true
                } else {
                    val result = sendRecordData["${item.itemType}${item.title}"]
                    if (TextUtils.isEmpty(result)) continue
                    sendData += "${item.title}为${result}，"
                    flag = true
                }
            }
            // flag means at least one segment was added, so the prompt ends with "，" and that last
            // character is cut. Example: "…字数为500，" becomes "…字数为500". With no segments, the
            // prefix keeps its own trailing comma.
            if (flag) {
                sendData = sendData.substring(0, sendData.length - 1)
            }
            // Every occurrence of replaceStr is removed from the finished prompt.
            sendData = sendData.replace(replaceStr, "")

            // A user who is not logged in gets a PublicDialog instead of a request. Its callback
            // starts one-key login, creating OneKeyLoginUtils on first use, or opens
            // LoginActivity. loginEvent later finishes this screen when the LOGIN event arrives.
            if (CacheUtils.isLogin().not()) {
                val disDialog = PublicDialog.newInstance(7)
                disDialog.setCallBack {
                    if (AppStateUtils.isOneKeyLoginEnabled()) {
                        if (oneKeyLoginUtils == null) {
                            oneKeyLoginUtils = OneKeyLoginUtils()
                        }
                        oneKeyLoginUtils?.startLogin(this@CreationActivity)
                    } else {
                        startActivity(Intent(this, LoginActivity::class.java))
                    }
                }
                disDialog.show(supportFragmentManager, "PublicDialog")
            } else {
                // The send starts only inside the ensureUsePay callback, which is itself nested in
                // getAiUseCount's callback. Nothing is marked busy until both have called back.
                getAiUseCount(this) {
                    ensureUsePay(this) {
                        mFlagTab = true
                        viewBinding.confirmText.text="正在检测敏感词..."
                        // listDate2 is rebuilt on every send from the non-empty type-2 and type-3
                        // values only. Option selections are never audited.
                        listDate2 = arrayListOf()
                        for (it in info.content) {
                            if (it.itemType == 1) {
                                continue
                            }
                            var result = sendRecordData["${it.itemType}${it.title}"]
                            if (TextUtils.isEmpty(result)) continue
                            listDate2.add(result!!)
                        }
                        // The AITOOL_ENABLE_TEXTCENSOR config is read with a default of false.
                        // When it is off, or when there is nothing to audit, the result screen
                        // opens directly.
                        if (CacheUtils.getConfigBoolean(SysConfigEnum.AITOOL_ENABLE_TEXTCENSOR.keyName, false)) {
                            if (listDate2.size > 0) {
                                for (i in 0 until listDate2.size) {
                                    val blackText =
                                        CacheUtils.getConfig(SysConfigEnum.AITOOL_BLACK_WORDS.keyName, "")
                                    // An empty AITOOL_BLACK_WORDS config skips the local check for
                                    // the entry. On the first hit, the return leaves mFlagTab true
                                    // until the dialog callback resets it.
                                    if (!TextUtils.isEmpty(blackText)) {
                                        if (AppStateUtils.containsBlackWord(listDate2[i], blackText)) {
                                            val disDialog = DialogTipAi2.newInstance()
                                            disDialog.setCallBack {
                                                mFlagTab = false
                                                viewBinding.confirmText.text = "立即生成"
                                            }
                                            disDialog.show(supportFragmentManager, "DialogTipAiFirst222")
                                            return@ensureUsePay
                                        }
                                    }
                                }
                                // Local checks all passed, so the remote audit chain starts from
                                // the first entry.
                                mNumber = 0
                                minGanCi()
                            } else {
                                mFlagTab = false
                                viewBinding.confirmText.text = "立即生成"
                                CreationResultActivity.startActivity(this, sendData, info)
                            }
                        } else {
                            mFlagTab = false
                            viewBinding.confirmText.text = "立即生成"
                            CreationResultActivity.startActivity(this, sendData, info)
                        }

                    }
                }
            }
        }
        // adControl comes from BaseActivity and fills adLayout.
        adControl.showAd(viewBinding.adLayout, this)
    }

    /**
     * Removed from sendData just before login and payment checks.
     */
    private val replaceStr = "!!!!!"
    /**
     * Checks only required items whose itemType is not 1; type-1 items always hold a default index
     * from init. A missing key counts as empty.
     */
    private fun isInputComplete(): Boolean {
        val requiredFields =
            info.content.filter { it.itemType != 1 && it.notNull } // 仅考虑itemType不为1的必填项
        for (field in requiredFields) {
            val value = sendRecordData["${field.itemType}${field.title}"] ?: ""
            if (value.isEmpty()) {
                ToastUtils.showShort("${field.title}不能为空！")
                return false
            }
        }
        return true
    }

    /**
     * Selects items where both minType3 and maxType3 are positive, or both minType2 and maxType2
     * are. The value's length must lie in [min, max], inclusive. Type-3 bounds win when both pairs
     * are set. Empty values pass here, because isInputComplete handles required fields. Example:
     * with bounds 5 and 50, "abc" has length 3 and fails.
     */
    private fun isInputComplete2(): Boolean {
        val requiredFields =
            info.content.filter { it.itemType != 1 && (!(it.minType3 <= 0 || it.maxType3 <= 0) || !(it.minType2 <= 0 || it.maxType2 <= 0)) }
        if (requiredFields.isEmpty()) {
            return true
        }

        for (field in requiredFields) {
            val value = sendRecordData["${field.itemType}${field.title}"]
            if (!value.isNullOrEmpty()) {
                if (field.minType3 > 0 && field.maxType3 > 0) {
                    if (value.length > field.maxType3 || value.length < field.minType3) {
                        ToastUtils.showShort("${field.title}字数应该在${field.minType3}~${field.maxType3}之间")
                        return false
                    }
                    continue
                }
                if (field.minType2 > 0 && field.maxType2 > 0) {
                    if (value.length > field.maxType2 || value.length < field.minType2) {
                        ToastUtils.showShort("${field.title}字数应该在${field.minType2}~${field.maxType2}之间")
                        return false
                    }
                    continue
                }
            }
        }
        return true
    }

    /**
     * The custom option is taken to be the last index of data. This check fails only when the list
     * contains the zdy label, the last index is selected, and customOptionText is blank after trimming.
     * data must be non-null for every type-1 item.
     */
    private fun isInputComplete3(): Boolean {//1中的自定义检测
        val requiredFields = info.content.filter { it.itemType == 1 }
        if (requiredFields.isEmpty()) {
            return true
        }

        for (field in requiredFields) {
            for (string in field.data!!) {
                if (string == getString(R.string.zdy)) {
                    // The !! and toInt rely on the "0" index that init stores for every type-1
                    // item.
                    if (TextUtils.isEmpty(customOptionText.trim()) && field.data!!.size - 1 == sendRecordData["${field.itemType}${field.title}"]!!.toInt()) {
                        ToastUtils.showShort("请输入自定义的内容")
                        return false
                    }
                }
            }


        }
        return true
    }

    /**
     * While a request is in progress, back shows a PublicDialog whose callback finishes the
     * activity; otherwise the default back behavior runs.
     */
    override fun onBackPressed() {
        if (mFlagTab) {
             var disDialog = PublicDialog.newInstance(6)
            disDialog.setCallBack {
                finish()
            }
            disDialog.show(supportFragmentManager, "PublicDialog")
            return
        }
        super.onBackPressed()
    }

    /**
     * Finishes the screen when an EventRefresh with path LOGIN arrives on the main thread. A null
     * event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: EventRefresh?) {
        event?.let {
            if (event.path == EventPaths.LOGIN) {
                finish()
            }
        }
    }
    var sendData=""
    /**
     * Resolves a drawable by name through getIdentifier, which returns 0 when no such resource
     * exists.
     */
    private fun getImageResourceId(imageName: String): Int {
        return resources.getIdentifier(imageName, "drawable", packageName)
    }
    /**
     * Filled by the confirm handler and read by minGanCi through mNumber.
     */
    var listDate2:MutableList<String> = arrayListOf()

    /**
     * The flag is set before super so pending audit callbacks stop first. The in-flight
     * AiInterface.mCall is then cancelled and cleared.
     */
    override fun onDestroy() {
        mDestory = true
        super.onDestroy()
        AiInterface.mCall?.cancel()
        AiInterface.mCall = null
    }


    /**
     * An inner class, so each row reads and writes the activity's sendRecordData and
     * customOptionText. Item types 1, 2 and 3 map to their own row layouts.
     */
    inner class RecyclerAdapter(data: MutableList<CreationContentInfo>) :
        BaseMultiItemQuickAdapter<CreationContentInfo, BaseViewHolder>(data) {

        init {
            addItemType(1, R.layout.item_creation1)
            addItemType(2, R.layout.item_creation2)
            addItemType(3, R.layout.item_creation3)
        }

        /**
         * Rows are reused, so every branch removes the previous watcher, which is kept in the
         * EditText tag, before adding a new one bound to the current item.
         */
        override fun convert(helper: BaseViewHolder, item: CreationContentInfo) {
            when (helper.itemViewType) {
                1 -> {
                    helper.setText(R.id.tvTitle, item.title)
                    val linEditCustom = helper.getView<LinearLayout>(R.id.linEditCustom)
                    val edittext = helper.getView<EditText>(R.id.edittext)
                    // A recycled row drops the watcher of the item it showed before.
                    (edittext.tag as? TextWatcher)?.let { edittext.removeTextChangedListener(it) }
                    // Caps the custom text at 20 characters. The delete re-enters afterTextChanged
                    // once with a length of at most 20, so it stops there. The watcher also
                    // updates the counter and the shared customOptionText.
                    edittext.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            if (s.length > 20) {
                                s.delete(20, s.length)
                            }
                            helper.setText(R.id.tvNum, "${s.length}/20")
                            customOptionText = s.toString()
                        }

                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    }.also { edittext.tag = it })
                    //选项列表
                    val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                    // A nested option grid for this row. Each cell compares its layoutPosition
                    // with the stored index to choose the selected or unselected background and
                    // text colour.
                    val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
                        R.layout.item_creation_select, null
                    ) {
                        override fun convert(holder: BaseViewHolder, item1: String) {
                            holder.setText(R.id.tvName, item1)
                            //item1有自定义的时显示输入框
                            sendRecordData["${item.itemType}${item.title}"].let {
                                // The selected cell also writes its label into the parent row's
                                // tvResults.
                                if (it?.toInt() == holder.layoutPosition) {
                                    helper.setText(R.id.tvResults, item.data!![it!!.toInt()])
                                }
                                holder.setBackgroundResource(
                                    R.id.tvName,
                                    if (it?.toInt() ?: -1 == holder.layoutPosition) R.drawable.oval_item_creation_select1 else R.drawable.oval_item_creation_select
                                )
                                holder.setTextColor(
                                    R.id.tvName,
                                    Color.parseColor(if (it?.toInt() ?: -1 == holder.layoutPosition) "#ffffff" else "#999999")
                                )
                                holder.setBackgroundResource(
                                    R.id.llRootLayout,
                                    if (it?.toInt() ?: -1 != holder.layoutPosition) R.drawable.oval_item_creation_select else R.drawable.oval_item_creation_select1
                                )
                                // Only the last cell controls the custom input. It is visible when
                                // that cell's label is the zdy string and the cell is selected.
                                // Example: with four options and zdy last, selecting index 3 shows
                                // linEditCustom, and selecting 1 hides it on the rebind that
                                // follows.
                                if (item.data!!.size - 1 == holder.layoutPosition) {
                                    linEditCustom.visibility =
                                        if (item1 == getString(R.string.zdy) && it?.toInt() ?: -1 == holder.layoutPosition) View.VISIBLE else View.GONE
                                }
                            }
                        }
                    }
                    // Column count comes from item.spanCount.
                    recyclerView.layoutManager = GridLayoutManager(context, item.spanCount)
                    recyclerView.addItemDecoration(
                        RecyclerSpaceItemDecoration(
                            item.spanCount,
                            DensityUtils.dp2px(context, 6f),
                            DensityUtils.dp2px(context, 8f)
                        )
                    )
                    recyclerView.adapter = adapter
                    adapter.setNewData(item.data?.toMutableList())
                    // A click stores the index as a string and updates tvResults. It then rebinds
                    // every cell so the old selection loses its highlight.
                    adapter.setOnItemClickListener { _, _, position ->
                        sendRecordData["${item.itemType}${item.title}"] = position.toString()
                        helper.setText(R.id.tvResults, item.data!![position])
                        adapter.notifyDataSetChanged()
                    }
                    //点击切换状态
                    helper.getView<LinearLayout>(R.id.linClickSlide).setOnClickListener {
                        if (helper.getView<LinearLayout>(R.id.type1Visible).visibility == View.VISIBLE) {
                            helper.getView<ImageView>(R.id.imgArrows)
                                .setImageResource(R.mipmap.imgtoparrows_bottom)
                            helper.getView<LinearLayout>(R.id.type1Visible).visibility = View.GONE
                        } else {
                            helper.getView<ImageView>(R.id.imgArrows)
                                .setImageResource(R.mipmap.imgtoparrows)
                            helper.getView<LinearLayout>(R.id.type1Visible).visibility =
                                View.VISIBLE
                        }
                    }
                    //显示当前选中项
                    helper.setText(
                        R.id.tvResults,
                        item.data!![sendRecordData["${item.itemType}${item.title}"]!!.toInt()]
                    )
                }
                // Clear button, counter and required marker are shown from the item's flags.
                // Clearing sets the text to "", and the watcher then stores "".
                2 -> {
                    helper.setGone(R.id.llClear, !item.showClearTextType2)
                    helper.setGone(R.id.tvNum, !item.showNumType2)
                    helper.setText(R.id.tvTitle, item.title)
                    helper.setGone(R.id.tvNotNull, !item.notNull)
                    val edittext = helper.getView<EditText>(R.id.edittext)
                    (edittext.tag as? TextWatcher)?.let { edittext.removeTextChangedListener(it) }
                    edittext.hint = item.inputPrompt
                    helper.getView<View>(R.id.llClear).setOnClickListener {
                        edittext.setText("")
                    }
                    // When showNumType2 is set, text beyond maxType2 is cut and the counter
                    // updated. Otherwise it is cut only when maxType2 is not -1. Example: with a
                    // maxType2 of 100, pasting 120 characters keeps 100. Every change is written
                    // to sendRecordData.
                    edittext.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            if (item.showNumType2) {
                                if (s.length > item.maxType2) {
                                    s.delete(item.maxType2, s.length)
                                }
                                helper.setText(R.id.tvNum, "${s.length}/${item.maxType2}")
                            } else {
                                if (item.maxType2 != -1) {
                                    if (s.length > item.maxType2) {
                                        s.delete(item.maxType2, s.length)
                                    }
                                }
                            }
                            sendRecordData["${item.itemType}${item.title}"] = s.toString()
                        }

                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    }.also { edittext.tag = it })
                    // The counter starts at 0 of maxType2 each time the row is bound.
                    if (item.showNumType2) {
                        helper.setText(R.id.tvNum, "0/${item.maxType2}")
                    }
                }
                3 -> {
                    helper.setText(R.id.tvTitle, item.title)
                    helper.setGone(R.id.tvNotNull, !item.notNull)
                    val edittext = helper.getView<EditText>(R.id.edittext)
                    (edittext.tag as? TextWatcher)?.let { edittext.removeTextChangedListener(it) }
                    // For page-count titles the default "10" is written straight into
                    // sendRecordData. The old watcher is already removed and the new one is not
                    // yet added, so setText alone would not store it.
                    if (item.title == "PPT页数" || item.title == "页数") {
                        helper.setGone(R.id.tvNum, false)
                        edittext.setTextColor(Color.parseColor("#999999"))
                        helper.setText(R.id.tvNum, "页")
                        helper.setTextColor(R.id.tvNum, Color.parseColor("#333333"))
                        edittext.setText("10")
                        sendRecordData["${item.itemType}${item.title}"] = "10"
                    } else {
                        helper.setGone(R.id.tvNum, !item.showNumType3)
                    }
                    edittext.hint = item.inputPrompt
                    // The numeric keyboard is used for count-like titles or prompts with a limit.
                    // inputPrompt is read with !! only when no title matches.
                    if (item.title == "字数" || item.title == "PPT页数" || item.title == "页数" || item.inputPrompt!!.contains(
                            "字数不要超过"
                        )
                    ) {
                        edittext.inputType = InputType.TYPE_CLASS_NUMBER //输入类型为数字
                    }
                    // The counter reflects whatever text the EditText holds at bind time.
                    if (item.showNumType3) {
                        helper.setText(R.id.tvNum, "${edittext.text.length}/${item.maxType3}")
                    }
                    edittext.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            // Any exception inside, such as a toInt on non-numeric text, ends the
                            // handler without storing the edit.
                            try {
                                if (item.showNumType3) {
                                    if (s.length > item.maxType3) {
                                        s.delete(item.maxType3, s.length)
                                    }
                                    helper.setText(R.id.tvNum, "${s.length}/${item.maxType3}")
                                } else {
                                    if (item.maxType3 != -1) {
                                        if (s.length > item.maxType3) {
                                            s.delete(item.maxType3, s.length)
                                        }
                                    } else {
                                        // The limit is the text between "字数不要超过" and the next "）".
                                        // Example: the prompt "（字数不要超过500）" gives "500", and
                                        // typing 800 resets the field to "500". setText re-enters
                                        // this watcher, and the direct write plus return keep the
                                        // stored value in step.
                                        if (item.inputPrompt!!.contains("字数不要超过")) {
                                            val maxNumber =
                                                item.inputPrompt!!.split("字数不要超过")[1].split("）")[0]
                                            if (!TextUtils.isEmpty(s.toString()) && s.toString()
                                                    .toInt() > maxNumber.toInt()
                                            ) {
                                                edittext.setText(maxNumber)
                                                sendRecordData["${item.itemType}${item.title}"] =
                                                    edittext.text.toString()
                                                return
                                            }
                                            // A lone "0" clears the field. Otherwise, a leading
                                            // zero is stripped in the next step, so "05" becomes
                                            // "5".
                                            if (s.toString().length == 1) {
                                                if (s.toString().substring(0, 1) == "0") {
                                                    edittext.setText("")
                                                    sendRecordData["${item.itemType}${item.title}"] =
                                                        ""
                                                    return
                                                }
                                            }
                                            if (s.toString().isNotEmpty()) {
                                                if (s.toString().substring(0, 1) == "0") {
                                                    val substring1 = s.toString()
                                                        .substring(1, s.toString().length)
                                                    edittext.setText(substring1)
                                                    sendRecordData["${item.itemType}${item.title}"] =
                                                        edittext.text.toString()
                                                    return
                                                }
                                            }
                                        } else if (item.title == "PPT页数" || item.title == "页数") {
                                            try {
                                                if (s.toString() == "0") {
                                                    edittext.setText("1")
                                                    sendRecordData["${item.itemType}${item.title}"] =
                                                        edittext.text.toString()
                                                    return
                                                }
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                }
                                // Every path that does not return early stores the text as it
                                // stands after trimming.
                                sendRecordData["${item.itemType}${item.title}"] = s.toString()
                            } catch (e: Exception) {
                            }
                        }

                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    }.also { edittext.tag = it })
                }
            }
        }
    }
}
