/*
 * Sends HTTP requests through HttpURLConnection and returns the raw response body as bytes. Every
 * request path opens its connection with openConnection, which sets fixed request properties and a
 * 30-second default timeout; each caller then overrides both timeouts with its own values. Form
 * parameters are URL-encoded by buildQuery, then either appended to the URL or written as the
 * request body, while sendMultipart uses sendMultipartWithCharset only when there are files to
 * upload. Responses are read by readResponse, which returns the error body instead when the
 * connection reports one. The class keeps no state between calls; its fields are constants.
 */
package com.igexin.push.util;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class HttpHelper {
  private static final String bodySuffix = "";
  /**
   * Default connect and read timeout set in openConnection; every caller in this class replaces it
   * with its own arguments right after opening.
   */
  private static final int timeoutMillis = 30000;
  private static final String bodyPrefix = "";

  private static final String getMethodName = "GET";

  public static final String paramPrefix = "";

  public static final String paramSuffix = "";

  /**
   * Sends the parameters as an encoded body, using the charset from StringDecoder.
   */
  private static byte[] sendParams(String url, Map<String, String> map, int readtimout, int connectimout)
      throws UnsupportedEncodingException {
    return sendParamsWithCharset(url, map, StringDecoder.decodeString("").intern(), readtimout, connectimout);
  }

  private static byte[] sendMultipart(
      String url, Map<String, String> map, Map<String, ImageFile> fileMap, int readtimout, int connectimout)
      throws IOException {
    // Multipart encoding is used only for a non-null, non-empty file map; otherwise the files are
    // ignored and the parameters go out as an ordinary encoded body.
    if ((fileMap != null) && !fileMap.isEmpty()) {
      return sendMultipartWithCharset(url, map, fileMap, StringDecoder.decodeString("").intern(), readtimout,
          connectimout);
    }
    return sendParamsWithCharset(url, map, StringDecoder.decodeString("").intern(), readtimout, connectimout);
  }

  /**
   * Public entry point that posts a ready-made byte body with a fixed content type and 10-second
   * read and connect timeouts.
   */
  public static byte[] sendBytes(String url, byte[] bytes) {
    return sendBytes(url, StringDecoder.decodeString("").intern(), bytes, 10000, 10000);
  }

  private static byte[] sendParamsWithCharset(
      String url, Map<String, String> map, String charset, int readtimout, int connectimout)
      throws UnsupportedEncodingException {
    // The content type is a fixed prefix with the charset name appended, so the charset named in
    // the header matches the one used to encode the body.
    String contentType = StringDecoder.decodeString("").intern() + charset;
    String requestParam = buildQuery(map, charset);
    byte[] rspBytes = null;
    rspBytes = new byte[0];

    // buildQuery returns null for a null or empty map, and that case becomes a zero-length body
    // instead of a NullPointerException.
    return sendBytes(url, contentType, requestParam == null ? rspBytes : requestParam.getBytes(charset),
        readtimout, connectimout);
  }

  /**
   * Same as fetchWithCharset with the default charset from StringDecoder.
   */
  private static byte[] fetch(String url, Map<String, String> map, int readtimout, int connectimout) {
    return fetchWithCharset(url, map, readtimout, connectimout, StringDecoder.decodeString("").intern());
  }

  /**
   * Parameters travel in the URL query; the connection is disconnected in finally even when
   * reading throws.
   */
  private static byte[] fetchDirect(String url, Map<String, String> map, int readtimout, int connectimout) {
    HttpURLConnection httpURLConnection =
        createConnection(url, map, readtimout, connectimout, StringDecoder.decodeString("").intern());
    try {
      return readResponse(httpURLConnection);
    } finally {
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }
  }

  /**
   * Same flow as fetchDirect but with a caller-chosen charset for encoding the query and building
   * the content type.
   */
  private static byte[] fetchWithCharset(
      String url, Map<String, String> map, int readtimout, int connectimout, String charset) {
    HttpURLConnection httpURLConnection = null;
    try {
      httpURLConnection = createConnection(url, map, readtimout, connectimout, charset);

      // 从服务器获得回答的内容
      return readResponse(httpURLConnection);
    } finally {
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }
  }

  private static HttpURLConnection createConnection(
      String url, Map<String, String> map, int readtimout, int connectimout, String charset) {
    String contentType = StringDecoder.decodeString("").intern() + charset;
    // Parameters go into the URL here, so nothing is written to the request body on this path.
    URL realUrl = appendQuery(url, buildQuery(map, charset));
    HttpURLConnection httpURLConnection =
        openConnection(realUrl, StringDecoder.decodeString("").intern(), contentType);
    // These overwrite the 30-second defaults applied inside openConnection.
    httpURLConnection.setConnectTimeout(connectimout);
    httpURLConnection.setReadTimeout(readtimout);
    return httpURLConnection;
  }

  @SneakyThrows
  private static byte[] sendBytes(String location, String contentType, byte[] body, int readtimout, int connectimout) {
    OutputStream dataOutputStream = null;
    HttpURLConnection httpURLConnection = null;
    try {
      // A malformed location throws MalformedURLException, an IOException, which is rethrown by
      // the catch below.
      URL loc = new URL(location);
      httpURLConnection = openConnection(loc, StringDecoder.decodeString("").intern(), contentType);
      httpURLConnection.setConnectTimeout(connectimout);
      httpURLConnection.setReadTimeout(readtimout);
      // Getting the output stream starts the request, so timeouts must already be set on the lines
      // above.
      dataOutputStream = httpURLConnection.getOutputStream();
      dataOutputStream.write(body);
      // The response is read before the finally block closes the output stream and disconnects.
      return readResponse(httpURLConnection);

    } catch (IOException e) {
      throw e;
    } finally {
      if (dataOutputStream != null) {
        dataOutputStream.close();
      }

      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }
  }

  // 将查询参数拼接到URL
  @SneakyThrows
  private static URL appendQuery(String url, String query) {
    URL destUrl = null;
    StringBuilder sb = null;
    try {
      destUrl = new URL(url);
      // With no query to add, the URL is returned as parsed, so an empty map leaves the address
      // untouched.
      if (TextUtils.isEmpty(query)) {
        return destUrl;
      }
      // The separator depends on whether the URL already has a query; in both branches it is added
      // only when the URL does not already end with it, which avoids doubling it.
      if (TextUtils.isEmpty(destUrl.getQuery())) {
        String separator = StringDecoder.decodeString("").intern();
        if (url.endsWith(separator)) {
          sb = new StringBuilder();
          sb.append(url);
        } else {
          sb = new StringBuilder();
          sb.append(url).append(separator);
        }
      } else {
        String separator = StringDecoder.decodeString("").intern();
        if (url.endsWith(separator)) {
          sb = new StringBuilder();
          sb.append(url);
        } else {
          sb = new StringBuilder();
          sb.append(url).append(separator);
        }
      }
      sb.append(query);
      destUrl = new URL(sb.toString());
    } catch (Throwable e) {
      throw e;
    }
    return destUrl;
  }

  /**
   * Combines buildQuery and appendQuery; a null or empty result from buildQuery leaves the URL as
   * it is.
   */
  private static URL buildUrl(String url, Map<String, String> params, String charset) {
    // 构建请求参数
    String query = buildQuery(params, charset);

    // 构建URL
    return appendQuery(url, query);
  }

  // 打开连接
  @SneakyThrows
  private static HttpURLConnection openConnection(URL url, String method, String contentType) {
    HttpURLConnection conn = null;
    try {
      // Casting assumes an http or https URL; another scheme would fail with ClassCastException.
      conn = (HttpURLConnection) url.openConnection();
      // 请求方式
      conn.setRequestMethod(method);
      // 设置允许输入
      conn.setDoInput(true);
      // 设置允许输出
      conn.setDoOutput(true);
      // 设置连接超时
      conn.setConnectTimeout(timeoutMillis /*milliseconds 毫秒*/);
      // 设置读取超时
      conn.setReadTimeout(timeoutMillis /*milliseconds 毫秒*/);
      // Both the fixed header and the caller's content type are set before the connection is used,
      // because request properties can't be changed after it connects.
      conn.setRequestProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
      conn.setRequestProperty(StringDecoder.decodeString("").intern(), contentType);
      // The port falls back to the scheme default when the URL has none; for example a plain http
      // URL without a port gives getPort() of -1, so 80 is used.
      String host = url.getHost() + StringDecoder.decodeString("").intern() + (url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
      conn.setRequestProperty(StringDecoder.decodeString("").intern(), host);

    } catch (Throwable e) {
      throw e;
    }
    return conn;
  }

  // 构建参数
  @SneakyThrows
  private static String buildQuery(Map<String, String> params, String outCharset) {
    try {
      // Returns null, not an empty string, for a missing or empty map; callers treat both as no
      // parameters.
      if ((params == null) || params.isEmpty()) {
        return null;
      }
      // A missing charset falls back to a default so that URLEncoder.encode always gets a charset
      // name.
      if (TextUtils.isEmpty(outCharset)) {
        outCharset = StringDecoder.decodeString("").intern();
      }
      StringBuilder sb = new StringBuilder();
      Set<Map.Entry<String, String>> entrys = params.entrySet();
      boolean hasParam = false;
      String name = null;
      String value = null;
      for (Map.Entry<String, String> entry : entrys) {
        name = entry.getKey();
        value = entry.getValue();
        // Pairs with an empty name or value are dropped, so a map where every pair is empty yields
        // an empty string rather than null.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
          continue;
        }
        // The separator goes only between kept pairs, never before the first one.
        if (hasParam) {
          sb.append(StringDecoder.decodeString("").intern());
        } else {
          hasParam = true;
        }
        // Only the value is URL-encoded; the name is appended as it is, so names must already be
        // safe for a query string.
        sb.append(name).append(StringDecoder.decodeString("").intern()).append(URLEncoder.encode(value, outCharset));
      }
      return sb.toString();
    } catch (Throwable e) {
      throw e;
    }
  }

  // 读取InputStream 转成byte
  private static byte[] readBytes(InputStream in) {
    // Copies the stream into memory in 1 KB chunks until read returns -1.
    BufferedInputStream bufis = null;
    try {
      bufis = new BufferedInputStream(in);
      ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
      byte[] buff = new byte[1024];
      int len = 0;

      while ((len = bufis.read(buff)) != -1) {
        bos.write(buff, 0, len);
      }

      return bos.toByteArray();
    } catch (Exception e) {
      // Any read failure returns null rather than throwing; callers must handle a null response.
      return null;
    } finally {
      if (bufis != null) {
        try {
          bufis.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  @SneakyThrows
  private static byte[] readResponse(HttpURLConnection httpURLConnection) {
    // A non-null error stream means the server answered with an error status, and that body is
    // returned instead of the normal one.
    if (httpURLConnection.getErrorStream() == null) {
      InputStream inStream = null;
      try {
        // 从服务器获得回答的内容
        inStream = httpURLConnection.getInputStream();
        return readBytes(inStream);
      } catch (Throwable e) {
        throw e;
      }
    } else {
      // The error text is turned back into bytes with the platform default charset, not the
      // charset it was decoded with.
      return readErrorResponse(httpURLConnection).getBytes();
    }
  }

  private static String readErrorResponse(HttpURLConnection httpURLConnection) throws IOException {
    String charset = parseCharset(httpURLConnection.getContentType());
    String streamContent = readStream(httpURLConnection.getErrorStream(), charset);
    // An empty error body becomes an IOException built from the status code and message, so the
    // caller never gets an empty error result.
    if (TextUtils.isEmpty(streamContent)) {
      try {
        throw new IOException(
            httpURLConnection.getResponseCode() + StringDecoder.decodeString("").intern()
                + httpURLConnection.getResponseMessage());
      } catch (IOException e) {
        throw e;
      }
    } else {
      return streamContent;
    }
  }

  /**
   * Starts from a default charset and replaces it only when the content type has a matching
   * parameter with a non-empty value.
   */
  private static String parseCharset(String contentType) {
    String charset = StringDecoder.decodeString("").intern();
    if (!TextUtils.isEmpty(contentType)) {
      String[] arr = contentType.split(StringDecoder.decodeString("").intern());
      String[] arr2 = null;
      String arr3 = null;
      for (String arr1 : arr) {
        arr3 = arr1.trim();
        // Stops at the first segment with the expected prefix even if its value is empty, so later
        // segments are never checked.
        if (arr3.startsWith(StringDecoder.decodeString("").intern())) {
          arr2 = arr3.split(StringDecoder.decodeString("").intern(), 2);
          if ((arr2.length == 2) && !TextUtils.isEmpty(arr2[1])) {
            charset = arr2[1];
            charset = charset.trim();
          }
          // Splitting with a limit of 2 keeps any later separator inside the value.
          break;
        }
      }
    }
    return charset;
  }

  /**
   * Decodes the stream as text in the given charset and closes the stream even when reading fails.
   */
  private static String readStream(InputStream ins, String charset) throws IOException {
    StringWriter writer = null;
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(ins, charset));
      writer = new StringWriter();

      char[] buffer = new char[256];

      int n = 0;
      // read returns -1 at the end of the stream, which ends the loop; a 256-char buffer never
      // gives 0.
      while ((n = reader.read(buffer)) > 0) {
        writer.write(buffer, 0, n);
      }

      return writer.toString();

    } catch (IOException e) {
      throw e;
    } finally {
      if (ins != null) {
        ins.close();
      }
    }
  }

  /**
   * The map must be non-null, since its entries are read without a check; every text and file part
   * is preceded by the same boundary line.
   */
  private static byte[] sendMultipartWithCharset(
      String url, Map<String, String> map, Map<String, ImageFile> fileMap, String charset, int readtimout,
      int connectimout)
      throws IOException {
    OutputStream dataOutputStream = null;
    HttpURLConnection httpURLConnection = null;
    try {
      // The boundary is the current time in milliseconds, so two requests in the same millisecond
      // share it.
      String PREFIX = StringDecoder.decodeString("").intern();
      // 以时间戳作为分隔符
      String BOUNDARY = "" + System.currentTimeMillis();

      // 构建contentType
      String contentType = StringDecoder.decodeString("").intern() + charset
          + StringDecoder.decodeString("").intern() + BOUNDARY;

      // 获取连接
      URL loc = new URL(url);
      // The boundary is written into the content type here, and it must match the one written into
      // the body below.
      httpURLConnection = openConnection(loc, StringDecoder.decodeString("").intern(), contentType);
      httpURLConnection.setConnectTimeout(connectimout);
      httpURLConnection.setReadTimeout(readtimout);
      dataOutputStream = httpURLConnection.getOutputStream();

      // 输出body里面BOUNDARY
      Set<Map.Entry<String, String>> keys = map.entrySet();
      // Boundary line written before every part, text and file alike.
      byte[] boundbytes = (PREFIX + BOUNDARY + StringDecoder.decodeString("").intern()).getBytes(charset);
      String partPrefix = StringDecoder.decodeString("").intern();

      // 输出键值对
      for (Map.Entry<String, String> entry : keys) {
        String key = entry.getKey();
        String value = entry.getValue();

        // Keys and values go in without escaping, encoded in the request charset.
        byte[] bytes = (partPrefix + key + StringDecoder.decodeString("").intern() + value).getBytes(charset);
        dataOutputStream.write(boundbytes);
        dataOutputStream.write(bytes);
      }

      // 输出文件数据
      Set<Map.Entry<String, ImageFile>> fileEntries = fileMap.entrySet();
      for (Map.Entry<String, ImageFile> entry : fileEntries) {
        ImageFile file = entry.getValue();
        // Fills in a missing file name from the file itself, changing the caller's ImageFile.
        if ((file.fileName == null) && (file.file != null) && file.file.exists()) {
          file.fileName = file.file.getName();
        }
        String fileName = file.fileName;
        // The MIME type is detected only when unset, and the result is stored back on the
        // ImageFile, so the file is read twice on this path.
        if (file.mimeType == null) {
          byte[] files = file.readBytes();

          final String JPEG_HEAD = StringDecoder.decodeString("").intern();
          final String GIF_HEAD = StringDecoder.decodeString("").intern();
          final String PNG_HEAD = StringDecoder.decodeString("").intern();
          final String BMP_HEAD = StringDecoder.decodeString("").intern();

          // 根据文件头判断图片类型
          String fileType = null;
          // Requires at least 10 bytes, since the JFIF check reads up to index 9; shorter or null
          // data falls through to the default type.
          if ((files != null) && (files.length >= 10)) {
            // Checks in order: GIF at bytes 0-2, PNG at bytes 1-3, JFIF at bytes 6-9, then BM at
            // bytes 0-1.
            if ((files[0] == 'G') && (files[1] == 'I') && (files[2] == 'F')) {
              fileType = GIF_HEAD;
            } else if ((files[1] == 'P') && (files[2] == 'N') && (files[3] == 'G')) {
              fileType = PNG_HEAD;
            } else if ((files[6] == 'J') && (files[7] == 'F') && (files[8] == 'I') && (files[9] == 'F')) {
              fileType = JPEG_HEAD;
            } else if (files[0] == 'B') {
              if (files[1] == 'M') {
                fileType = BMP_HEAD;
              }
            }

          }

          // A null fileType matches no constant and gets the default MIME type in the final
          // branch.
          if (JPEG_HEAD.equals(fileType)) {
            file.mimeType = StringDecoder.decodeString("").intern();
          } else if (GIF_HEAD.equals(fileType)) {
            file.mimeType = StringDecoder.decodeString("").intern();
          } else if (PNG_HEAD.equals(fileType)) {
            file.mimeType = StringDecoder.decodeString("").intern();
          } else if (BMP_HEAD.equals(fileType)) {
            file.mimeType = StringDecoder.decodeString("").intern();
          } else {
            file.mimeType = StringDecoder.decodeString("").intern();
          }
        }

        String mimeType = file.mimeType;
        // An empty file name is replaced by a fixed name so the part header is never left without
        // one.
        byte[] fileHeadBytes = (partPrefix + StringDecoder.decodeString("").intern() + StringDecoder.decodeString("").intern()
            + (TextUtils.isEmpty(fileName) ? StringDecoder.decodeString("").intern() : fileName)
            + StringDecoder.decodeString("").intern() + mimeType + StringDecoder.decodeString("").intern()).getBytes(charset);

        // 输出头
        dataOutputStream.write(boundbytes);
        dataOutputStream.write(fileHeadBytes);

        // 输出图片数据
        byte[] fileBytes = file.readBytes();
        // When the file can't be read, its header is still written and the part is left with no
        // data.
        if (fileBytes != null) {
          dataOutputStream.write(fileBytes);
        }
      }

      // 输出结束分隔符并读取响应
      dataOutputStream.write((PREFIX + BOUNDARY + StringDecoder.decodeString("").intern()).getBytes(charset));
      // The closing boundary must be written before the response is read, because reading ends the
      // request body.
      return readResponse(httpURLConnection);
    } catch (IOException e) {
      throw e;
    } finally {
      if (dataOutputStream != null) {
        dataOutputStream.close();
      }

      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }
  }

  /**
   * Joins key and value between fixed strings and encodes the result in the given charset.
   */
  private static byte[] buildBodyBytes(String key, String value, String charset)
      throws UnsupportedEncodingException {
    String s = StringDecoder.decodeString("").intern() + key + StringDecoder.decodeString("").intern() + value;
    return s.getBytes(charset);
  }

  /**
   * Like buildBodyBytes but with extra fixed strings, and an empty key is replaced by a fixed
   * name.
   */
  private static byte[] buildRequestBytes(String key, String value, String charset)
      throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder();
    sb.append(StringDecoder.decodeString("").intern())
        .append(StringDecoder.decodeString("").intern())
        .append(StringDecoder.decodeString("").intern())
        .append(TextUtils.isEmpty(key) ? StringDecoder.decodeString("").intern() : key)
        .append(StringDecoder.decodeString("").intern())
        .append(value)
        .append(StringDecoder.decodeString("").intern());

    return sb.toString().getBytes(charset);
  }
}
