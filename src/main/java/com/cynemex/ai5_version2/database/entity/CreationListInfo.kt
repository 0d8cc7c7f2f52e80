/*
 * Room entity for a creation list entry that can also travel in a Parcel. writeToParcel and
 * CREATOR must read and write the same fields in the same order and with the same types. The
 * content list crosses both the Parcel and the database column as Gson JSON text through
 * ContentConverter.
 */
package com.cynemex.ai5_version2.database.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.cynemex.ai5_version2.entity.CreationContentInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 写作模板，image 为 drawable 名称
 */
@Entity(tableName = "creation_list_info")
class CreationListInfo(
    @PrimaryKey val id: Int,
    val title: String,
    val image: String,
    val content: List<CreationContentInfo>,
    var isCollect: Boolean,
    var collectTime: Long,
    var history: Boolean,
    var messageContent: String,
    var historyTime: Long
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(image)
        // The list is flattened to one string here. createFromParcel reads it back at the same
        // position.
        dest.writeString(ContentConverter.toJson(content))
        // Booleans are written as 1 or 0, and the reader treats exactly 1 as true.
        dest.writeInt(if (isCollect) 1 else 0)
        dest.writeLong(collectTime)
        dest.writeInt(if (history) 1 else 0)
        dest.writeString(messageContent)
        dest.writeLong(historyTime)
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreationListInfo> {
            // Null strings read from the Parcel become empty strings, so the non-null constructor
            // parameters always receive a value.
            override fun createFromParcel(source: Parcel) = CreationListInfo(
                source.readInt(),
                source.readString() ?: "",
                source.readString() ?: "",
                ContentConverter.fromJson(source.readString()),
                source.readInt() == 1,
                source.readLong(),
                source.readInt() == 1,
                source.readString() ?: "",
                source.readLong()
            )

            override fun newArray(size: Int) = arrayOfNulls<CreationListInfo>(size)
        }
    }
}

/**
 * Shared by Room, through the TypeConverters annotation on the database, and by the Parcel code
 * above. Changing the JSON format affects both stored rows and parcels.
 */
object ContentConverter {
    @TypeConverter
    @JvmStatic
    fun toJson(list: List<CreationContentInfo>): String = Gson().toJson(list)

    /**
     * A null argument is parsed as "[]". Text that Gson maps to null, such as the literal JSON
     * null, ends up as emptyList(), so callers never receive null.
     */
    @TypeConverter
    @JvmStatic
    fun fromJson(json: String?): List<CreationContentInfo> =
        Gson().fromJson(json ?: "[]", object : TypeToken<List<CreationContentInfo>>() {}.type) ?: emptyList()
}
