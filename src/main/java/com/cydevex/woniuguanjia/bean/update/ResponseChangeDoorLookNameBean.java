/*
 * Typed reply for the door-look name change that adds no members to ResponseBaseBean.
 */
package com.cydevex.woniuguanjia.bean.update;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseChangeDoorLookNameBean extends ResponseBaseBean {

}
