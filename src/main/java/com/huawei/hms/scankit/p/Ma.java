package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.AppInfo;

/**
 * One API-call record. Setters a..p store values; the getter of the same letter reads them back, except
 * f() (the start time, set by d) and l() (the API name, the statistics key); q() and r() read what f and l set,
 * s() and t() the id and type.
 */
public class Ma extends AppInfo {
    private final String[] values = new String[16];

    private Ma set(int index, String value) {
        values[index] = value;
        return this;
    }

    public Ma a(String v) {
        return set(0, v);
    }

    public Ma b(String v) {
        return set(1, v);
    }

    public Ma c(String v) {
        return set(2, v);
    }

    public Ma d(String v) {
        return set(3, v);
    }

    public Ma e(String v) {
        return set(4, v);
    }

    public Ma f(String v) {
        return set(5, v);
    }

    public Ma g(String v) {
        return set(6, v);
    }

    public Ma h(String v) {
        return set(7, v);
    }

    public Ma i(String v) {
        return set(8, v);
    }

    public Ma j(String v) {
        return set(9, v);
    }

    public Ma k(String v) {
        return set(10, v);
    }

    public Ma l(String v) {
        return set(11, v);
    }

    public Ma m(String v) {
        return set(12, v);
    }

    public Ma n(String v) {
        return set(13, v);
    }

    public Ma o(String v) {
        return set(14, v);
    }

    public Ma p(String v) {
        return set(15, v);
    }

    public String a() {
        return values[0];
    }

    public String b() {
        return values[1];
    }

    public String c() {
        return values[2];
    }

    public String d() {
        return values[3];
    }

    public String e() {
        return values[4];
    }

    /** The start time given to {@link #d(String)}. */
    public String f() {
        return values[3];
    }

    public String g() {
        return values[6];
    }

    public String h() {
        return values[7];
    }

    public String i() {
        return values[8];
    }

    public String j() {
        return values[9];
    }

    public String k() {
        return values[10];
    }

    /** The API name: the statistics key. */
    public String l() {
        return getName() != null ? getName() : getId();
    }

    public String m() {
        return values[12];
    }

    public String n() {
        return values[13];
    }

    public String o() {
        return values[14];
    }

    public String p() {
        return values[15];
    }

    public String q() {
        return values[5];
    }

    public String r() {
        return values[11];
    }

    public String s() {
        return getId();
    }

    public String t() {
        return getType();
    }

    /** Whether the call ran in the background (not counted as a foreground call). */
    public boolean u() {
        return false;
    }
}
