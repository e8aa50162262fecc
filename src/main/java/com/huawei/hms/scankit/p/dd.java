/*
 * Turns scan text that fully matches the case-insensitive pattern g into a location result. The
 * first two capture groups are parsed as latitude and longitude and wrapped in an
 * HmsScan.LocationCoordinate inside the result. A text that does not match, or a number that
 * cannot be parsed, yields null.
 */
package com.huawei.hms.scankit.p;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.F;
import com.huawei.hms.scankit.aiscan.common.x;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地理位置解析器 - 识别并解析包含经纬度的扫描内容，
 * 返回封装了经纬度信息的 {@link HmsScan} 实例。
 */
public class dd extends gd {

    /**
     * Compiled once when the class loads. The pattern must supply at least two capture groups,
     * which are read in order as latitude and then longitude.
     */
    private static final Pattern g = Pattern.compile(
            StringDecoder.decodeString("").intern(),
            Pattern.CASE_INSENSITIVE
    );

    /**
     * 解析扫描帧中的地理位置数据。
     *
     * 会尝试从原始文本中提取经纬度数值，
     * 并转换为 {@link HmsScan.LocationCoordinate} 对象返回。
     *
     * @param scanFrame  原始扫描帧数据。
     * @return 解析成功返回包含经纬度的 {@link HmsScan}，
     *         若格式不匹配或数值解析错误则返回 {@code null}。
     */
    @Override
    public HmsScan b(x scanFrame) {
        String rawText = a(scanFrame);
        Matcher matcher = g.matcher(rawText);

        // matches() requires the whole text to fit the pattern; a coordinate embedded in longer
        // text is rejected.
        if (!matcher.matches()) {
            return null; // 不匹配地理坐标格式，忽略
        }

        double latitude;
        double longitude;

        try {
            // Example: groups "48.85" and "2.35" give latitude 48.85 and longitude 2.35, while a
            // group such as "1.2.3" throws and makes the method return null.
            latitude = Double.parseDouble(matcher.group(1));
            longitude = Double.parseDouble(matcher.group(2));
        } catch (NumberFormatException ignored) {
            return null; // 数值解析错误时忽略
        }

        // 构建经纬度对象
        HmsScan.LocationCoordinate coordinate =
                new HmsScan.LocationCoordinate(latitude, longitude);

        // 封装结果内容并创建扫描结果对象
        return new HmsScan(
                scanFrame.i(),
                a(scanFrame.b()),
                rawText,
                HmsScan.LOCATION_COORDINATE_FORM,
                scanFrame.g(),
                a(scanFrame.h()),
                null,
                new F(coordinate)
        );
    }
}
