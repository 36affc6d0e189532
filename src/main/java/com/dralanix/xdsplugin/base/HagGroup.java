/*
 * Holds one ability's header data and the product items shown under it. Setters fill the header,
 * and items are added through the list that getItemList returns.
 */
package com.dralanix.xdsplugin.base;

import java.util.ArrayList;
import java.util.List;

/**
 * One HAG ability (service card group) with its product items.
 */
public class HagGroup {
    private String abilityName;
    /**
     * Written by setLanguage but never read back, since there is no getter.
     */
    private String language;
    private String moreInfoText;
    private String moreInfoUrl;
    /**
     * Created empty and never replaced; getItemList hands out this same list, so callers add items
     * to it directly.
     */
    private final List<HagItem> itemList = new ArrayList<>();

    public String getAbilityName() {
        return abilityName;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMoreInfoText() {
        return moreInfoText;
    }

    public void setMoreInfoText(String moreInfoText) {
        this.moreInfoText = moreInfoText;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public void setMoreInfoUrl(String moreInfoUrl) {
        this.moreInfoUrl = moreInfoUrl;
    }

    public List<HagItem> getItemList() {
        return itemList;
    }
}
