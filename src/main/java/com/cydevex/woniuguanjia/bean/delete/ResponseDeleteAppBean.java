package com.cydevex.woniuguanjia.bean.delete;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

/**
 *<pre>
 *      APP 删除 Response
 *<pre/>
 */

public class ResponseDeleteAppBean extends ResponseBaseBean {
}
