/*
 * Builds the query URL for a place search from keywords, location, city code and a language flag.
 * Setters fill the fields and getUrl joins them.
 */
package com.dralanix.xdsplugin.data.gaode;

import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.ReqBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * GaoDe input tips (place search) request; no web-service key exists in this tree, so none is sent.
 */
public class SearchPlaceBean extends ReqBean {

    private String keywords;
    private String location;    // "lng,lat"
    private String city;        // city code
    private boolean languageChs;

    public SearchPlaceBean() {
        super(PathEnum.searchWayByPlace);
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLanguageChs(boolean languageChs) {
        this.languageChs = languageChs;
    }

    public String getUrl() {
        // Every value is URL-encoded, so keywords "a b" become "a+b" and the comma in "116.4,39.9"
        // becomes "%2C". The language is "zh" when languageChs is true and "en" otherwise.
        return GaoDePaths.SEARCH_WAY_BY_PLACE_PATH + "keywords=" + encode(keywords) + "&location=" + encode(location)
                + "&city=" + encode(city) + "&language=" + (languageChs ? "zh" : "en");
    }

    private static String encode(String s) {
        try {
            // A null value becomes "", which leaves a key with no value, such as "&city=". If
            // UTF-8 were refused, the raw string would be used.
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
