/*
 * Wire form of the type-9 report packet: a long time followed by appId, value1 and value2. decode
 * reads the fields in order and stops at the end of the data, so any field not reached keeps its
 * default. encode writes all three strings only when value1 and value2 are both non-empty.
 */
package com.igexin.push.packet;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.util.ByteUtils;

public final class ReportPacket extends BasePacket {
  public static final int TYPE = 9;
  
  public long time;
  
  public String appId = "";
  
  public String value1 = "";
  
  public String value2 = "";
  
  public ReportPacket() {
    this.type = 9;
  }
  
  /**
   * Any failure, such as an unsupported charset or a range past the array's end, yields an empty
   * string instead of throwing.
   */
  private static String decodeString(byte[] data, int offset, int length) {
    try {
      String charsetName = StringDecoder.decodeString("");
      String charset = charsetName.intern();
      return new String(data, offset, length, charset);
    } catch (Exception exception) {
      return "";
    } 
  }
  
  /**
   * Layout: 8-byte time, then appId, value1 and value2, each prefixed by a one-byte length.
   */
  @Override
  public final void decode(byte[] data) {
    this.time = ByteUtils.readLong(data, 0);
    int offset = 9;
    // With exactly 8 bytes, offset becomes 8, so both later length checks fail and value1 and
    // value2 stay empty.
    if (data.length > 8) {
      int length = data[8] & 0xFF;
      if (length > 0) {
        this.appId = decodeString(data, 9, length);
        offset = 9 + length;
      } 
    } else {
      offset = 8;
    } 
    if (data.length > offset) {
      // Worked example: an appId length of 3 gives offset 12, so value1's length byte is at 12 and
      // its text starts at 13.
      int start = offset + 1;
      int length = data[offset] & 0xFF;
      if (length > 0) {
        this.value1 = decodeString(data, start, length);
        offset = start + length;
      } else {
        offset = start;
      } 
    } 
    if (data.length > offset) {
      int length = data[offset] & 0xFF;
      if (length > 0) {
        this.value2 = decodeString(data, offset + 1, length);
      } 
    } 
  }
  
  @Override
  public final byte[] encode() {
    if (!TextUtils.isEmpty(this.value1) && !TextUtils.isEmpty(this.value2)) {
      byte[] appIdBytes = this.appId.getBytes();
      byte[] value1Bytes = this.value1.getBytes();
      byte[] value2Bytes = this.value2.getBytes();
      // For example, an appId of 2 bytes, value1 of 3 and value2 of 4 give 2 + 8 + 3 + 4 + 3 = 20
      // bytes.
      byte[] result = new byte[appIdBytes.length + 8 + value1Bytes.length + value2Bytes.length + 3];
      ByteUtils.writeLong(this.time, result, 0);
      // Each length is written as one byte and decode reads it with & 0xFF. A string therefore
      // reads back correctly only if its bytes number under 256.
      result[8] = (byte)appIdBytes.length;
      System.arraycopy(appIdBytes, 0, result, 9, appIdBytes.length);
      int offset = appIdBytes.length + 9;
      int start = offset + 1;
      result[offset] = (byte)value1Bytes.length;
      System.arraycopy(value1Bytes, 0, result, start, value1Bytes.length);
      offset = start + value1Bytes.length;
      result[offset] = (byte)value2Bytes.length;
      System.arraycopy(value2Bytes, 0, result, offset + 1, value2Bytes.length);
      return result;
    } 
    // This shorter form carries only time and appId, so decoding it leaves value1 and value2
    // empty.
    byte[] appIdBytes = this.appId.getBytes();
    byte[] result = new byte[appIdBytes.length + 8 + 1];
    ByteUtils.writeLong(this.time, result, 0);
    result[8] = (byte)appIdBytes.length;
    System.arraycopy(appIdBytes, 0, result, 9, appIdBytes.length);
    return result;
  }
}
