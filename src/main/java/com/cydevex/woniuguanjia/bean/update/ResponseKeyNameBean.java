/*
 * Typed reply for the key-name update that declares nothing beyond ResponseBaseBean.
 */
package com.cydevex.woniuguanjia.bean.update;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseKeyNameBean extends ResponseBaseBean {
}
