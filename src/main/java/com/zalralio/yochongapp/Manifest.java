/*
 * Defines one permission name as a string constant for use elsewhere.
 */
package com.zalralio.yochongapp;

public final class Manifest {

    public static final class permission {

        //百度定位服务
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

    }
}
