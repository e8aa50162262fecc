/*
 * Holds string keys computed once at class initialization by prefixing basePrefix to strings
 * decoded at run time. DeviceInfo passes the public KeyStrings fields to DimManager to choose
 * which device value to fetch. The package-private keyPart fields build on keyPart1, and
 * PathStrings build on their own prefix derived from the outer one.
 */
package com.igexin.push.util;

import apkmanager.stringen.v1.StringDecoder;

public final class StringTable {
	/**
	 * Not final, so the nested classes capture whatever value it has when each of them first
	 * initializes; changing it afterwards does not alter keys already built.
	 */
	static String basePrefix = "";

	public static final class KeyStrings {
		/** Device-info keys of the DIM manager. */
		public static final String installedPackages = basePrefix + StringDecoder.decodeString("").intern();
		public static final String installedPackagesMode2 = basePrefix + StringDecoder.decodeString("").intern();
		public static final String installedPackagesMode4 = basePrefix + StringDecoder.decodeString("").intern();
		public static final String wifiInfo = basePrefix + StringDecoder.decodeString("").intern();
		public static final String deviceId = basePrefix + StringDecoder.decodeString("").intern();
		public static final String subscriberId = basePrefix + StringDecoder.decodeString("").intern();
		public static final String androidId = basePrefix + StringDecoder.decodeString("").intern();
		public static final String oaid = basePrefix + StringDecoder.decodeString("").intern();
		public static final String serialNumber = basePrefix + StringDecoder.decodeString("").intern();
		public static final String macAddress = basePrefix + StringDecoder.decodeString("").intern();
		public static final String scanResults = basePrefix + StringDecoder.decodeString("").intern();
		/**
		 * Read by refreshCid, which queries this key with both caches disabled.
		 */
		public static final String cid = basePrefix + StringDecoder.decodeString("").intern();

		/**
		 * Static initializers run in textual order and keyPart2 through keyPart37 each read
		 * keyPart1, so it must stay declared above them; each of those is keyPart1 plus its own
		 * suffix, not a chain of the previous part.
		 */
		static String keyPart1 = basePrefix + StringDecoder.decodeString("").intern();
		static String keyPart2 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart3 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart4 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart5 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart6 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart7 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart8 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart9 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart10 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart11 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart12 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart13 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart14 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart15 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart16 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart17 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart18 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart19 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart20 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart21 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart22 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart23 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart24 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart25 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart26 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart27 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart28 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart29 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart30 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart31 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart32 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart33 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart34 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart35 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart36 = keyPart1 + StringDecoder.decodeString("").intern();
		static String keyPart37 = keyPart1 + StringDecoder.decodeString("").intern();
	}

	public static final class PathStrings {
		/**
		 * This field shadows the outer basePrefix inside PathStrings, which is why the outer one
		 * is named explicitly here. Each path below is therefore outer prefix, then this class's
		 * suffix, then its own part.
		 */
		static String basePrefix = StringTable.basePrefix
				+ StringDecoder.decodeString("").intern();
		static String firstPart = basePrefix + StringDecoder.decodeString("").intern();
		static String secondPart = basePrefix + StringDecoder.decodeString("").intern();
		static String thirdPart = basePrefix + StringDecoder.decodeString("").intern();
	}
}
