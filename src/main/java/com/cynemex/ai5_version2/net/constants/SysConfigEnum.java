/*
 * Keys into the config map. getKeyName returns the constant name, such as FREE_TRIALS.
 */
package com.cynemex.ai5_version2.net.constants;

public enum SysConfigEnum {
    AITOOL_ENABLE_TEXTCENSOR,
    AITOOL_BLACK_WORDS,
    AITOOL_CONTINUOUS_CHAT_COUNT,
    FREE_TRIALS,
    NEED_SMS_VERIFICATION_CODE;

    public String getKeyName() {
        return name();
    }
}
