/*
 * Builds the receiver-scope text for a broadcast from its "type": a fixed school-wide label for 0,
 * the years list with "年级" appended for 1, the class name for 2, and null for any other type.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.text.TextUtils;

import cn.com.minovio.child.JSONullableObject;

/**
 * 公告的辅助类。
 */
class BroadcastHelper {
    /**
     * 对某个公告，返回接收人范围。
     *
     * @param object 公告的JSON对象。
     * @return 范围文本，类型未知时为 null。
     */
    static String getScope(JSONullableObject object) {
        String scope = null;
        switch (object.getInt("type")) {
            case 0:
                scope = "全校广播";
                break;

            case 1:
                int grade = object.getInt("grade");

                String years = object.getString("years");
                if (!TextUtils.isEmpty(years)) {
                    // Commas become "、", so years "1,2" yields "1、2年级".
                    years = years.replace(",", "、");
                }
                StringBuilder builder = new StringBuilder();
                builder.append(years);


                scope = builder.toString() + "年级";
                break;

            case 2:
                scope = object.getString("classesName");
                break;
        }
        return scope;
    }
}
