/*
 * Declares a response type that adds no fields or methods to ResponseBase.
 */
package com.cydevex.woniuguanjia.api.bean.move;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseMoveCommunityBean extends ResponseBase {
}
