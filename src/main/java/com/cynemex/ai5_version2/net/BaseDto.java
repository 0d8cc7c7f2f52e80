/*
 * Empty request body for calls that take no parameters; Gson writes it as {}.
 */
package com.cynemex.ai5_version2.net;

public class BaseDto {
}
