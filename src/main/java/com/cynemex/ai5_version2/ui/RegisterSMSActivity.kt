package com.cynemex.ai5_version2.ui

/** Registration with a phone number and an SMS code (config NEED_SMS_VERIFICATION_CODE). */
class RegisterSMSActivity : RegisterActivity() {
    override val sms = true
}
