package com.cynemex.ai5_version2.dialog;

/** The AI notice of the first launch. */
public class DialogTipAiFirst extends BaseDialog {

    public static DialogTipAiFirst newInstance() {
        return new DialogTipAiFirst();
    }

    @Override
    String[] texts() {
        return new String[]{"AI生成内容提示", "本应用的回答与创作内容均由人工智能生成，仅供参考，请注意甄别。", null, "我知道了"};
    }
}
