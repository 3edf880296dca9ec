/*
 * Describes one picture to fetch: its list index, its URL, and a byte-sized retry counter that
 * starts at zero.
 */
package com.ralrevo.showjiong.commtypes;

public class PicDownStruct {
    public PicDownStruct() {
        tryTimes = 0;
    }
    public PicDownStruct(int i,String strPath) {
        index = i;
        strUrl = strPath;
        tryTimes = 0;
    }
    public int index;
    public String strUrl;
    public byte tryTimes;
}
