/*
 * Request body for api/productList, carrying one FeatureEnum value, whose only constant is
 * AI_TOOL.
 */
package com.cynemex.ai5_version2.net.common.dto;

import com.cynemex.ai5_version2.net.constants.FeatureEnum;

public class ProductListDto {
    private final FeatureEnum feature;

    public ProductListDto(FeatureEnum feature) {
        this.feature = feature;
    }
}
