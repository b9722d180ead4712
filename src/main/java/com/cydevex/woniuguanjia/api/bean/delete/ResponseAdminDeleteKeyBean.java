/*
 * Response type adding no members of its own to ResponseBase.
 */
package com.cydevex.woniuguanjia.api.bean.delete;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseAdminDeleteKeyBean extends ResponseBase {
}
