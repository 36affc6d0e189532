package com.dralanix.xdsplugin.data.gaode;

/**
 * GaoDe Paths
 *
 */

public class GaoDePaths {

    /**
     * XDS高德search poi path
     */
    public static final String SEARCH_WAY_BY_PLACE_PATH = "https://restapi.amap.com/v3/assistant/inputtips?";


}
