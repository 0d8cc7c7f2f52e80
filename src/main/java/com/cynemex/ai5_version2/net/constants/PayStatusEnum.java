/*
 * Order states held in OrderVO and matched by constant name when the reply is parsed.
 */
package com.cynemex.ai5_version2.net.constants;

public enum PayStatusEnum {
    PENDING,
    PAID,
    REFUNDED,
    CLOSED
}
