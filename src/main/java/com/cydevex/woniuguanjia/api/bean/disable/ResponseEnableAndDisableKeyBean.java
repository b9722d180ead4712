/*
 * Response type that declares nothing beyond what ResponseBase provides.
 */
package com.cydevex.woniuguanjia.api.bean.disable;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseEnableAndDisableKeyBean extends ResponseBase {
}
