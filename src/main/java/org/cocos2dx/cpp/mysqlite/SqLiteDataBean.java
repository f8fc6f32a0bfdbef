/*
 * Wraps a list of SQLiteData entries; the setter keeps the given list reference, and the getter
 * returns null until it is set.
 */
package org.cocos2dx.cpp.mysqlite;

import java.util.ArrayList;

public class SqLiteDataBean {

    ArrayList<SQLiteData> arrayListSqLiteDatas;

    public ArrayList<SQLiteData> getArrayListSqLiteDatas() {
        return arrayListSqLiteDatas;
    }

    public void setArrayListSqLiteDatas(ArrayList<SQLiteData> arrayListSqLiteDatas) {
        this.arrayListSqLiteDatas = arrayListSqLiteDatas;
    }
}
