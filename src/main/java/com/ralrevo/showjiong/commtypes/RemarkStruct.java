/*
 * Data holder for one comment: author, time, content and optional avatar bytes; remarkID defaults
 * to -1.
 */
package com.ralrevo.showjiong.commtypes;

/**
 * 评论实体体
 */
public class RemarkStruct {
    public  long remarkID = -1;
    public String remarkContent = "";
    public String userName = "";
    public String userPicPath = "";
    public String pubTime = "";
    public byte[] userPicData = null;
}
