/*
 * Recognizes scan text that fully matches the case-insensitive pattern g and returns it as a URL
 * result. The result's LinkUrl holds an empty first field and the text itself. Empty text or a
 * text that only partly matches yields null.
 */
package com.huawei.hms.scankit.p;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.F;
import com.huawei.hms.scankit.aiscan.common.x;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL二维码解析器。
 * 该类负责识别扫描帧中的 URL 格式内容，并将其解析为结构化的 {@link HmsScan} 对象。
 */
public final class ed extends gd {

    private static final Pattern g;

    static {
        // Pattern objects are immutable, so one compiled copy serves all callers, and each call
        // creates its own Matcher.
        String regex = StringDecoder.decodeString("").intern();
        g = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    /**
     * 解析给定的扫描帧为 URL 信息对象。
     *
     * @param scanFrame 原始扫描帧，包含二维码解析所需数据。
     * @return 包含 URL 信息的扫描结果对象，如果内容为空或不符合 URL 格式则返回 null。
     */
    @Override
    public HmsScan b(x scanFrame) {
        String extractedUrl = a(scanFrame);

        // TextUtils.isEmpty also catches null, so a null text never reaches g.matcher, which would
        // throw.
        if (TextUtils.isEmpty(extractedUrl)) {
            return null;
        }

        Matcher matcher = g.matcher(extractedUrl);
        if (!matcher.matches()) {
            return null;
        }

        // 封装结构化 URL 信息对象
        HmsScan.LinkUrl parsedUrl = new HmsScan.LinkUrl("", extractedUrl);
        // The result takes scanFrame.i(), the values of scanFrame.b() and scanFrame.h() passed
        // through a, the matched text, URL_FORM and the wrapped LinkUrl.
        return new HmsScan(
                scanFrame.i(),
                a(scanFrame.b()),
                extractedUrl,
                HmsScan.URL_FORM,
                scanFrame.g(),
                a(scanFrame.h()),
                null,
                new F(parsedUrl)
        );
    }
}
