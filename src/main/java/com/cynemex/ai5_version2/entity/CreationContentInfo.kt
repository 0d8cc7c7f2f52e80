/*
 * Mutable form-field model. As a MultiItemEntity, its itemType lets a
 * BaseRecyclerViewAdapterHelper adapter choose a layout per row. Defaults are itemType 1,
 * spanCount 3, every min and max -1, and every flag false.
 */
package com.cynemex.ai5_version2.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 写作模板的表单项：itemType 1 选项，2 文本，3 数字
 */
class CreationContentInfo : MultiItemEntity {
    override var itemType: Int = 1
    var title: String = ""
    var data: List<String>? = null
    var notNull: Boolean = false
    var inputPrompt: String? = ""
    var spanCount: Int = 3
    var showClearTextType2: Boolean = false
    var showNumType2: Boolean = false
    var minType2: Int = -1
    var maxType2: Int = -1
    var showNumType3: Boolean = false
    var minType3: Int = -1
    var maxType3: Int = -1
}
