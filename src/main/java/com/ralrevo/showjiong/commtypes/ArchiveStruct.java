/*
 * Data holder for one archive entry with title, content, picture paths and optional image bytes,
 * which start as null; arcID defaults to -1.
 */
package com.ralrevo.showjiong.commtypes;

public class ArchiveStruct {
    public  long arcID = -1;
    public  long clickNum = 0;
    public String pubTime = "";
    public String arcTitle = "";
    public String arcPicPath = "";
    public String arcContent = "";
    public String userName = "";
    public String userPicPath = "";
    public byte[] userPicData = null;
    public byte[] arcPicData = null;
}
