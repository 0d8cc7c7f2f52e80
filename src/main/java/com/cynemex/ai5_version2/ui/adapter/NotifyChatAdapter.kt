/*
 * RecyclerView adapter for the list of roles the user created. Each row shows the model icon that
 * MyApplication looks up by modelType, plus the role name and its essentialinformation text.
 * Tapping a row passes that row's AiChatBean to the single listener set through
 * setOnItemClickListener.
 */
package com.cynemex.ai5_version2.ui.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynemex.ai5_version2.MyApplication
import com.cynemex.ai5_version2.entity.AiChatBean
import com.xinkaizhida.qianbizhinecz.R

/**
 * 用户创建的角色列表
 */
class NotifyChatAdapter(private val activity: Activity, private var list: List<AiChatBean>) :
    RecyclerView.Adapter<NotifyChatAdapter.Holder>() {

    private var listener: ((AiChatBean) -> Unit)? = null

    fun setOnItemClickListener(listener: (AiChatBean) -> Unit) {
        this.listener = listener
    }

    fun updateList(list: List<AiChatBean>?) {
        // A null list is stored as an empty one, and notifyDataSetChanged redraws every row
        // because no per-item diff is kept.
        this.list = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(activity.layoutInflater.inflate(R.layout.item_notify_chat, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.icon.setImageResource(MyApplication.getInstance().getModelIcon(bean.modelType))
        holder.name.text = bean.name
        holder.intro.text = bean.essentialinformation
        // The listener is read at tap time, so a listener set after binding still receives the
        // tap, and with no listener set the tap does nothing.
        holder.itemView.setOnClickListener { listener?.invoke(bean) }
    }

    override fun getItemCount(): Int = list.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivIcon)!!
        val name: TextView = view.findViewById(R.id.tvName)!!
        val intro: TextView = view.findViewById(R.id.tvIntro)!!
    }
}
