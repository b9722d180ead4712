/*
 * Response type with no members of its own beyond ResponseBase.
 */
package com.cydevex.woniuguanjia.api.bean.dispatch;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseDispatchCommunityKeyBean extends ResponseBase {
}
