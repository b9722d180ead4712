/*
 * Pairs an activity class's simple name with a soft reference to the activity instance. Holding
 * this bean therefore does not keep the activity from being collected under memory pressure.
 */
package com.cydevex.woniuguanjia.bean;

import com.cydevex.woniuguanjia.activitys.base.BaseActivity;

import java.lang.ref.SoftReference;

/**
 * Description : 对象bean
 */

public class ObjectBean {

    public String name;
    public SoftReference<BaseActivity> mSoftReference;

    public ObjectBean(Class<? extends BaseActivity> cls, BaseActivity activity) {
        this.name = cls.getSimpleName();
        this.mSoftReference = new SoftReference<>(activity);
    }

}
