/*
 * Request body for api/createOrder: the product id from ProductVO.getId and the chosen payment
 * channel enum.
 */
package com.cynemex.ai5_version2.net.common.dto;

import com.cynemex.ai5_version2.net.constants.PayTypeEnum;

public class CreateOrderDto {
    private final long productId;
    private final PayTypeEnum payType;

    public CreateOrderDto(long productId, PayTypeEnum payType) {
        this.productId = productId;
        this.payType = payType;
    }
}
