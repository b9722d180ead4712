/*
 * Bundles a token with pdev_id, new_pdev_mac, pdev_category and pdev_firmware for a change-device
 * request, and the constructor sets all five once.
 */
package com.cydevex.woniuguanjia.api.bean.change;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 * Request
 */

public class RequestChangeDeviceBean extends RequestBase<RequestChangeDeviceBean> {

  /**
   * pdev_id : ___________
   * new_pdev_mac : ___________
   * pdev_category : ___________
   * pdev_firmware : ___________
   * token : ___________
   */

  private String token;
  private String pdev_id;
  private String new_pdev_mac;
  private String pdev_category;
  private String pdev_firmware;

  /**
   * Arguments go token first, unlike the key order listed above, and all five are Strings, so
   * swapped arguments still compile.
   */
  public RequestChangeDeviceBean(String token, String pdev_id, String new_pdev_mac, String
      pdev_category, String pdev_firmware) {
    this.token = token;
    this.pdev_id = pdev_id;
    this.new_pdev_mac = new_pdev_mac;
    this.pdev_category = pdev_category;
    this.pdev_firmware = pdev_firmware;
  }
}
