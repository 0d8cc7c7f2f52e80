/*
 * Notice that creations are AI-generated; there is no left label and no listener setter.
 */
package com.cynemex.ai5_version2.dialog;

public class DialogCreation extends BaseDialog {

    public static DialogCreation newInstance() {
        return new DialogCreation();
    }

    @Override
    String[] texts() {
        return new String[]{"温馨提示", "创作内容由AI生成，仅供参考", null, "确定"};
    }
}
