package com.cydevex.woniuguanjia.utils;

import java.nio.charset.StandardCharsets;

/**
 * Addresses of the lock service and the key shared with the locks.
 * <p>
 * BASE_URL comes from the system property "lock.service.url"; without it the lock service is
 * looked for on this machine. Every URL below is a full URL built from BASE_URL, because the
 * client uses a given url as it is. The URLs are plain statics, so that setBaseUrl (called by the
 * host app's plug-in module) re-points them all.
 */
public class Constant {

    private static final String BASE_URL_PROPERTY = "lock.service.url";

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/";

    /**
     * AES key of the bind frames (01/2A/02, fob and mode frames), shared with the locks and fobs.
     */
    public static final byte[] BIND_AES_KEY = "cydevex-bind-key".getBytes(StandardCharsets.US_ASCII);

    public static String BASE_URL;

    //账号
    public static String LOGIN_URL;
    public static String MSM_URL;
    public static String REGISTER_URL;
    public static String FIND_PASSWORD_URL;
    public static String EXIT_APP_URL;

    //设备与钥匙
    public static String GET_MY_KEY_DEVICE_URL;
    public static String CHECK_DEVICE_NAME_URL;
    public static String BIND_DEVICE_URL;
    public static String BIND_DEVICE_ERROR_URL;
    public static String DISPATCH_KEY_URL;
    public static String ADD_FINGER_URL;
    public static String GET_KEY_URL;
    public static String DELETE_ADMIN_KEY_URL;
    public static String DELETE_FINGER_URL;
    public static String ENABLE_KEY_URL;
    public static String DISABLE_KEY_URL;
    public static String DELETE_USER_KEY_URL;
    public static String GET_AUTHORIZATION_CODE_URL;
    public static String USE_AUTHORIZATION_CODE_URL;
    public static String CHECK_NETWORK;
    public static String RESET_DEVICE_URL;
    public static String CHANGE_DEVICE_NAME_URL;
    public static String CHANGE_DEVICE_URL;
    public static String MOVE_ADMIN_URL;

    //社区
    public static String GET_COMMUNITY_LIST_URL;
    public static String GET_COMMUNITY_BUILDING_URL;
    public static String GET_USER_BUILDING_URL;
    public static String ADMIN_ADD_USER_COMMUNITY;
    public static String COMMUNITY_BLUETOOTH_KEY_BIND;
    public static String SUPER_BLUETOOTH_KEY;
    public static String MOVE_COMMUNITY_ADMIN_URL;
    public static String GET_STATE_KEY_LIST;

    //开锁记录
    public static String HISTORICAL_RECORDS_PUSH;

    static {
        build(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    public Constant() {
    }

    /**
     * Points BASE_URL and every URL at another lock service.
     */
    public void setBaseUrl(String baseUrl) {
        build(baseUrl);
    }

    private static void build(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

        LOGIN_URL = BASE_URL + "api/user/login";
        MSM_URL = BASE_URL + "api/user/sms";
        REGISTER_URL = BASE_URL + "api/user/register";
        FIND_PASSWORD_URL = BASE_URL + "api/user/password/reset";
        EXIT_APP_URL = BASE_URL + "api/user/logout";

        GET_MY_KEY_DEVICE_URL = BASE_URL + "api/key/mine";
        CHECK_DEVICE_NAME_URL = BASE_URL + "api/device/name/check";
        BIND_DEVICE_URL = BASE_URL + "api/device/bind";
        BIND_DEVICE_ERROR_URL = BASE_URL + "api/device/bind/rollback";
        DISPATCH_KEY_URL = BASE_URL + "api/key/dispatch";
        ADD_FINGER_URL = BASE_URL + "api/key/finger/add";
        GET_KEY_URL = BASE_URL + "api/key/list";
        DELETE_ADMIN_KEY_URL = BASE_URL + "api/key/delete";
        DELETE_FINGER_URL = BASE_URL + "api/key/finger/delete";
        ENABLE_KEY_URL = BASE_URL + "api/key/enable";
        DISABLE_KEY_URL = BASE_URL + "api/key/disable";
        DELETE_USER_KEY_URL = BASE_URL + "api/key/mine/delete";
        GET_AUTHORIZATION_CODE_URL = BASE_URL + "api/code/create";
        USE_AUTHORIZATION_CODE_URL = BASE_URL + "api/code/use";
        CHECK_NETWORK = BASE_URL + "api/network/check";
        RESET_DEVICE_URL = BASE_URL + "api/device/reset";
        CHANGE_DEVICE_NAME_URL = BASE_URL + "api/device/name/change";
        CHANGE_DEVICE_URL = BASE_URL + "api/device/change";
        MOVE_ADMIN_URL = BASE_URL + "api/device/admin/move";

        GET_COMMUNITY_LIST_URL = BASE_URL + "api/community/list";
        GET_COMMUNITY_BUILDING_URL = BASE_URL + "api/community/building/list";
        GET_USER_BUILDING_URL = BASE_URL + "api/community/resident/device/list";
        ADMIN_ADD_USER_COMMUNITY = BASE_URL + "api/community/resident/add";
        COMMUNITY_BLUETOOTH_KEY_BIND = BASE_URL + "api/community/key/bind";
        SUPER_BLUETOOTH_KEY = BASE_URL + "api/community/key/super";
        MOVE_COMMUNITY_ADMIN_URL = BASE_URL + "api/community/admin/move";
        GET_STATE_KEY_LIST = BASE_URL + "api/community/key/state";

        HISTORICAL_RECORDS_PUSH = BASE_URL + "api/log/push";
    }
}
