/*
 * Reply to binding a community key, with one KeyDevice entry in pdev_dkey_list for each device,
 * each carrying that device's secret, dkey, owner and kindex.
 */
package com.cydevex.woniuguanjia.api.bean.bind;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.List;

public class ResponseBindCommunityKeyBean extends ResponseBase {

    public List<KeyDevice> pdev_dkey_list;

    public static class KeyDevice {
        public String secret;
        public String owner;
        public String dkey;
        public String adev_id;
        public String pdev_id;
        public int kindex;
    }
}
