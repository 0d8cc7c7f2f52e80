/*
 * Parcelable model description holding a title, model type, greeting, system text, a type int and
 * isMan. writeToParcel writes the six values in constructor order, and CREATOR reads them back in
 * that same order. @JvmField exposes CREATOR as the static field that Android's unparcelling
 * requires.
 */
package com.cynemex.ai5_version2.entity

import android.os.Parcel
import android.os.Parcelable

class ModelInfo @JvmOverloads constructor(
    var title: String,
    var modelType: String,
    var greeting: String,
    var system: String,
    var type: Int,
    var isMan: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(modelType)
        dest.writeString(greeting)
        dest.writeString(system)
        dest.writeInt(type)
        dest.writeInt(isMan)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ModelInfo> {
            // A null string read from the parcel becomes an empty string, because these properties
            // are non-null.
            override fun createFromParcel(source: Parcel) = ModelInfo(
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readInt(),
                source.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<ModelInfo>(size)
        }
    }
}
