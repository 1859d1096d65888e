/*
 * Holds the name, ID region and ID number a face check runs against, and these are fixed once
 * built.
 */
package com.netease.mpay.realname;

/**
 * Identity a face check registers against.
 */
public class GLFaceDetectData {
    public final String realname;
    public final String idRegion;
    public final String idNum;

    public GLFaceDetectData(String realname, String idRegion, String idNum) {
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }
}
