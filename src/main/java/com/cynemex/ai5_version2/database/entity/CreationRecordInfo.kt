package com.cynemex.ai5_version2.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 写作结果记录
 */
@Entity(tableName = "creation_record_info")
class CreationRecordInfo(
    val listId: Int,
    val title: String,
    val sendData: String,
    val result: String,
    val time: Long,
    val image: String,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
