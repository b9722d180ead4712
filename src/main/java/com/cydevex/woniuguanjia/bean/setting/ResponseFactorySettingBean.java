/*
 * Typed reply for factory settings that adds no members to ResponseBaseBean.
 */
package com.cydevex.woniuguanjia.bean.setting;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseFactorySettingBean extends ResponseBaseBean{
}
