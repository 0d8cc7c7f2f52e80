/*
 * Describes one purchasable item from api/productList. Its id is what CreateOrderDto sends back,
 * the price is a double, and productFeatures lists its limits.
 */
package com.cynemex.ai5_version2.net.common.vo;

import java.util.List;

public class ProductVO {
    private long id;
    private String name;
    private double price;
    private List<ProductFeatureVO> productFeatures;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }
}
