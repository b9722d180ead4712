package com.cydevex.woniuguanjia.sqlite.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 打开账号数据库用的 Context。数据库文件放在 base 的默认位置（应用私有的 databases 目录）
 */
public class CoreContextWrapper extends ContextWrapper {

    public CoreContextWrapper(Context base) {
        super(base);
    }
}
