package com.cynemex.ai5_version2.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 聊天记录：role 0 AI，1 用户，2 等待中（不存库）
 */
@Entity(tableName = "chat_info")
class ChatInfo(
    val modelType: String,
    val role: Int,
    val time: Long,
    val showTime: String,
    var content: String,
    val isIgnore: Boolean,
    @PrimaryKey(autoGenerate = true) val id: Int
)
