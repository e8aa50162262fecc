package com.huawei.hms.scankit.core;

import java.util.ArrayList;

/**
 * The AAMVA element ids of a driver licence in the order of the HmsScan.DriverInfo fields
 * (index 0, the document type, has no element id).
 */
final class DriverInfoPrefixes extends ArrayList<String> {
    DriverInfoPrefixes() {
        add("");
        add("DAQ");
        add("DCT");
        add("DCS");
        add("DAD");
        add("DBC");
        add("DBB");
        add("DBD");
        add("DBA");
        add("DCG");
        add("DAJ");
        add("DAI");
        add("DAG");
        add("DAK");
    }
}
