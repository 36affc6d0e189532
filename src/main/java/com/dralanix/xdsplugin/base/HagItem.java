/*
 * Plain holder for one product card's texts, prices, image and link; each field is set and read
 * through its own accessor, with no checks.
 */
package com.dralanix.xdsplugin.base;

/**
 * One product card of a HAG group.
 */
public class HagItem {
    private String priceUnit;
    /**
     * Has a setter but no getter, so this class never hands the value back out.
     */
    private float originalPrice;
    private float price;
    private String primaryText;
    private String imageUrl;
    private String webUrl;
    /**
     * Position of the card within its group, an int that stays 0 until setOrder is called.
     */
    private int order;

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
