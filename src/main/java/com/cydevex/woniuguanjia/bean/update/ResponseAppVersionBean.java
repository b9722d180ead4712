/*
 * Response for the app version query. Body holds the rec, force and release version strings, each
 * paired with a URL field.
 */
package com.cydevex.woniuguanjia.bean.update;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseAppVersionBean extends ResponseBaseBean {
    static class Body {
        String rec_version;
        String force_url;
        String rec_url;
        String force_version;
        String release_version;
        String release_url;
    }
}
