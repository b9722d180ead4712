/*
 * Typed reply for the sync-bind request that declares nothing beyond ResponseBaseBean.
 */
package com.cydevex.woniuguanjia.bean.syncbind;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseSyncBindBean extends ResponseBaseBean {
}
