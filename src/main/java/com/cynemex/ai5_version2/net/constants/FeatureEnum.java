/*
 * Feature keys sent in ProductListDto; AI_TOOL is the only constant.
 */
package com.cynemex.ai5_version2.net.constants;

public enum FeatureEnum {
    AI_TOOL
}
