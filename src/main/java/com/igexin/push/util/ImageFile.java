/*
 * Wraps an image held either as a File or as an in-memory byte array and labels it by its leading
 * bytes. readBytes loads the file once into data and keeps it, so later calls and getMimeType
 * reuse that array. getMimeType sniffs the bytes on first use and caches the decoded label in
 * mimeType, unless a constructor already supplied one.
 */
package com.igexin.push.util;

import apkmanager.stringen.v1.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageFile {

	/**
	 * Set only by the File and file-name constructors; with the byte-array constructors it stays
	 * null, so readBytes just returns data.
	 */
	File   file;
	String fileName;
	/**
	 * Null until getMimeType fills it, unless the three-argument constructor presets it, which
	 * skips sniffing.
	 */
	String mimeType;

	/** 二进制 */
	private byte[] data;

	private ImageFile(File file) {
		this.file = file;
	}

	private ImageFile(String fileName) {
		// Only wraps the path; nothing is read or checked for existence until readBytes or
		// getFileName runs.
		this(new File(fileName));
	}

	private ImageFile(String fileName, byte[] data) {
		this.fileName = fileName;
		this.data = data;
	}

	private ImageFile(String fileName, byte[] data, String mimeType) {
		this(fileName, data);
		this.mimeType = mimeType;
	}

	private ImageFile(byte[] data) {
		this.data = data;
	}

	// 根据文件头判断图片格式，返回对应的类型
	private static String mimeTypeOf(byte[] bytes) {
		// result stays null when the input is null, shorter than ten bytes, or matches no
		// signature, which sends control to the final else.
		final String bmp = StringDecoder.decodeString("").intern();
		final String png = StringDecoder.decodeString("").intern();
		final String gif = StringDecoder.decodeString("").intern();
		final String jpg = StringDecoder.decodeString("").intern();
		String       result = null;
		// Ten bytes are needed because the jpg test reads up to index 9; tests run in order, so a
		// buffer starting 0x47 0x49 0x46 is labelled gif before later tests are tried.
		if (null != bytes && bytes.length >= 10) {
			if (((byte) 0x47 == bytes[0] && (byte) 0x49 == bytes[1] && (byte) 0x46 == bytes[2])) {
				result = gif;
			}
			else if (((byte) 0x50 == bytes[1] && (byte) 0x4e == bytes[2] && (byte) 0x47 == bytes[3])) {
				result = png;
			}
			else if (((byte) 0x4a == bytes[6] && (byte) 0x46 == bytes[7]
					&& ((byte) 0x49 == bytes[8] && (byte) 0x46 == bytes[9]))) {
				// Reached when bytes 6 to 9 are 0x4a 0x46 0x49 0x46, whatever the first six bytes
				// hold.
				result = jpg;
			}
			else if ((byte) 0x42 == bytes[0] && (byte) 0x4d == bytes[1]) {
				result = bmp;
			}
		}

		if (jpg.equals(result)) {
			return StringDecoder.decodeString("").intern();
		}
		else if (gif.equals(result)) {
			return StringDecoder.decodeString("").intern();
		}
		else if (png.equals(result)) {
			return StringDecoder.decodeString("").intern();
		}
		else if (bmp.equals(result)) {
			return StringDecoder.decodeString("").intern();
		}
		else {
			return StringDecoder.decodeString("").intern();
		}
	}

	private String getFileName() {
		// Filled lazily only if the file exists; a missing file gives null, and the lookup is
		// retried on each later call.
		if (null == this.fileName && null != this.file && this.file.exists()) {
			this.fileName = this.file.getName();
		}

		return this.fileName;
	}

	/**
	 * Same ordered tests as mimeTypeOf, but returns the label itself, or null when nothing matches
	 * or fewer than ten bytes are given.
	 */
	private static String sniffFormat(byte[] bytes) {
		if (null != bytes && bytes.length >= 10) {
			if (((byte) 0x47 == bytes[0] && (byte) 0x49 == bytes[1] && (byte) 0x46 == bytes[2])) {
				return StringDecoder.decodeString("").intern();
			}
			if (((byte) 0x50 == bytes[1] && (byte) 0x4e == bytes[2] && (byte) 0x47 == bytes[3])) {
				return StringDecoder.decodeString("").intern();
			}
			if (((byte) 0x4a == bytes[6] && (byte) 0x46 == bytes[7]
					&& ((byte) 0x49 == bytes[8] && (byte) 0x46 == bytes[9]))) {
				return StringDecoder.decodeString("").intern();
			}
			if ((byte) 0x42 == bytes[0] && (byte) 0x4d == bytes[1]) {
				return StringDecoder.decodeString("").intern();
			}
		}
		return null;
	}

	private String getMimeType() throws IOException {
		// Every branch below assigns a non-null interned string, so later calls return the cached
		// value without reading again.
		if (null == this.mimeType) {
			// An IOException here leaves mimeType null, so the next call retries; with no file and
			// no data the bytes are null and the default branch applies.
			byte[] bytes = this.readBytes();
			final String bmp = StringDecoder.decodeString("").intern();
			final String png = StringDecoder.decodeString("").intern();
			final String gif = StringDecoder.decodeString("").intern();
			final String jpg = StringDecoder.decodeString("").intern();
			String       result = null;
			if (null != bytes && bytes.length >= 10) {
				if (((byte) 0x47 == bytes[0] && (byte) 0x49 == bytes[1] && (byte) 0x46 == bytes[2])) {
					result = gif;
				}
				else if (((byte) 0x50 == bytes[1] && (byte) 0x4e == bytes[2] && (byte) 0x47 == bytes[3])) {
					result = png;
				}
				else if (((byte) 0x4a == bytes[6] && (byte) 0x46 == bytes[7]
						&& ((byte) 0x49 == bytes[8] && (byte) 0x46 == bytes[9]))) {
					result = jpg;
				}
				else if ((byte) 0x42 == bytes[0] && (byte) 0x4d == bytes[1]) {
					result = bmp;
				}
			}

			if (jpg.equals(result)) {
				this.mimeType = StringDecoder.decodeString("").intern();
			}
			else if (gif.equals(result)) {
				this.mimeType = StringDecoder.decodeString("").intern();
			}
			else if (png.equals(result)) {
				this.mimeType = StringDecoder.decodeString("").intern();
			}
			else if (bmp.equals(result)) {
				this.mimeType = StringDecoder.decodeString("").intern();
			}
			else {
				this.mimeType = StringDecoder.decodeString("").intern();
			}
		}
		return this.mimeType;
	}

	/** 执行读取操作 */
	public final byte[] readBytes() throws IOException {
		// Reads only when nothing is cached and the file exists; otherwise returns data unchanged,
		// which is null for a missing file.
		if (null == this.data && null != this.file && this.file.exists()) {
			InputStream           fis = null;
			ByteArrayOutputStream bos = null;

			try {
				fis = new FileInputStream(this.file);
				bos = new ByteArrayOutputStream();
				int b;
				// One read call per byte until -1, holding the whole file in memory.
				while (-1 != (b = fis.read())) {
					bos.write(b);
				}

				this.data = bos.toByteArray();
			}
			finally {
				// Both streams close even when a read fails; data is then not assigned, so a later
				// call tries again.
				if (null != bos) {
					bos.close();
				}
				if (null != fis) {
					fis.close();
				}
			}
		}

		return this.data;
	}
}
