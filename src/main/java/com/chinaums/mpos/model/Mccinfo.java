/*
 * Pairs a merchant category code with its parent category id and its name.
 */
package com.chinaums.mpos.model;

public class Mccinfo {
    /** 一级mcc */
    public String bigMccId;
    /** 二级mcc */
    public String mcc;
    /** 名字 */
    public String name;
}
