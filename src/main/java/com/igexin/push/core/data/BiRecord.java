package com.igexin.push.core.data;

/** One entry of the daily BI upload. */
public class BiRecord {
    public long time;
    public String id;
    public String name;
    public String detail;
}
