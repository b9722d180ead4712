/*
 * greenDAO calls the two methods when it writes and reads the column, and for lists of integers
 * each method reverses the other.
 */
package com.cydevex.woniuguanjia.utils;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;

/**
 * BindDevice.kindex_list 与数据库 KINDEX_LIST 列之间的转换：钥匙索引用逗号连接，例如 [1, 3, 5] 存为 "1,3,5"，
 * 空列表存为 ""
 */
public class KeyIndexConverter implements PropertyConverter<ArrayList<Integer>, String> {

    @Override
    public ArrayList<Integer> convertToEntityProperty(String databaseValue) {
        ArrayList<Integer> list = new ArrayList<>();
        // A NULL or empty column gives an empty list, which matches how an empty list is stored.
        if (TextUtils.isEmpty(databaseValue)) {
            return list;
        }
        for (String value : databaseValue.split(",")) {
            // Each piece must be a plain integer; a non-numeric piece makes Integer.valueOf throw
            // NumberFormatException.
            list.add(Integer.valueOf(value));
        }
        return list;
    }

    @Override
    public String convertToDatabaseValue(ArrayList<Integer> entityProperty) {
        return TextUtils.join(",", entityProperty);
    }
}
