/*
 * Maps each scan result form constant to a fixed string name in an Android SparseArray that is
 * filled once in the constructor. Lookups go through SparseArray.get, so a form with no entry
 * gives null unless the caller passes a default.
 */
package com.huawei.hms.scankit.core;

import android.util.SparseArray;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;

final class ScanFormatNames extends SparseArray<String> {
    ScanFormatNames() {
        put(HmsScan.ARTICLE_NUMBER_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.EMAIL_CONTENT_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.TEL_PHONE_NUMBER_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.PURE_TEXT_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.SMS_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.URL_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.WIFI_CONNECT_INFO_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.EVENT_INFO_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.CONTACT_DETAIL_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.DRIVER_INFO_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.LOCATION_COORDINATE_FORM, StringDecoder.decodeString("")
            .intern());
        put(HmsScan.ISBN_NUMBER_FORM, StringDecoder.decodeString("")
            .intern());
        // Key -1 gets a value shared with AppInfoCollector instead of a string of its own.
        put(-1, AppInfoCollector.defaultSecondary);
    }
}
