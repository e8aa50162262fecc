/*
 * Parcelable holder for an SDK's credentials, endpoint, region and expiry, made through
 * SdkConfigBuilder or rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle
 * the same eight fields in the same order. The callback is never parcelled, so a config recreated
 * from a Parcel has a null callback until setCallback is called. The builder supplies a default
 * apiHost and a twelve-hour expireMillis.
 */
package com.getui.gtc.dyc.config;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.StringDecoder;

public class SdkConfig implements Parcelable {
	/**
	 * Required by Parcelable; each object read from a Parcel goes through the protected Parcel
	 * constructor.
	 */
	public static final Creator<SdkConfig> CREATOR = new Creator<SdkConfig>() {
		public SdkConfig createFromParcel(Parcel in) {
			return new SdkConfig(in);
		}

		public SdkConfig[] newArray(int size) {
			return new SdkConfig[size];
		}
	};

	public static final String SDK_CONFIG_NAME = "sdkconfig";
	private String appId;//应用的appid
	private String appKey;
	private String appSecret;
	private String pushChannel;
	private String region;
	private String apiPath;
	private String apiHost;
	private long expireMillis;
	private ConfigCallback callback;

	/**
	 * Reads in the order writeToParcel writes: appId, appKey, appSecret, pushChannel, apiPath,
	 * region, apiHost, expireMillis. Changing the order on one side only shifts every later field.
	 */
	protected SdkConfig(Parcel in) {
		appId = in.readString();
		appKey = in.readString();
		appSecret = in.readString();
		pushChannel = in.readString();
		apiPath = in.readString();
		region = in.readString();
		apiHost = in.readString();
		expireMillis = in.readLong();
	}

	/**
	 * pushChannel is filled from the builder's region, since the builder has no push channel field
	 * of its own.
	 */
	private SdkConfig(SdkConfigBuilder sdkConfigBuilder) {
		appId = sdkConfigBuilder.appId;
		appKey = sdkConfigBuilder.appKey;
		appSecret = sdkConfigBuilder.appSecret;
		apiHost = sdkConfigBuilder.apiHost;
		apiPath = sdkConfigBuilder.apiPath;
		pushChannel = sdkConfigBuilder.region;
		region = sdkConfigBuilder.region;
		expireMillis = sdkConfigBuilder.expireMillis;
		callback = sdkConfigBuilder.callback;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getApiHost() {
		return apiHost;
	}

	public void setApiHost(String apiHost) {
		this.apiHost = apiHost;
	}

	public String getApiPath() {
		return apiPath;
	}

	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPushChannel() {
		return pushChannel;
	}

	public void setPushChannel(String pushChannel) {
		this.pushChannel = pushChannel;
	}

	public long getExpireMillis() {
		return expireMillis;
	}

	public void setExpireMillis(long expireMillis) {
		this.expireMillis = expireMillis;
	}

	public ConfigCallback getCallback() {
		return callback;
	}

	public void setCallback(ConfigCallback callback) {
		this.callback = callback;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(appKey);
		dest.writeString(appSecret);
		dest.writeString(pushChannel);
		dest.writeString(apiPath);
		dest.writeString(region);
		dest.writeString(apiHost);
		dest.writeLong(expireMillis);
	}

	/**
	 * Builder for {@link SdkConfig}
	 */
	public static class SdkConfigBuilder {

		private String appId;//应用的appid
		private String appKey;
		private String appSecret;
		/**
		 * Default host from a decoded string, kept unless setApiHost replaces it.
		 */
		private String apiHost = StringDecoder.decodeString("").intern();
		private String apiPath;
		private String region;
		/**
		 * Twelve hours: 12 * 60 * 60 * 1000 = 43,200,000 ms; the L suffix makes the product a
		 * long.
		 */
		private long expireMillis = 12L * 60 * 60 * 1000;
		private ConfigCallback callback;

		public SdkConfigBuilder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public SdkConfigBuilder setAppKey(String appKey) {
			this.appKey = appKey;
			return this;
		}

		public SdkConfigBuilder setAppSecret(String appSecret) {
			this.appSecret = appSecret;
			return this;
		}

		public SdkConfigBuilder setApiPath(String apiPath) {
			this.apiPath = apiPath;
			return this;
		}

		public SdkConfigBuilder setApiHost(String apiHost) {
			this.apiHost = apiHost;
			return this;
		}

		// stored as the config's region and its push channel
		public SdkConfigBuilder setRegion(String region) {
			this.region = region;
			return this;
		}

		public SdkConfigBuilder setExpireMillis(long expireMillis) {
			this.expireMillis = expireMillis;
			return this;
		}

		public SdkConfigBuilder setCallback(ConfigCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Each call makes a new SdkConfig from the builder's current values, so one builder can
		 * produce several configs.
		 */
		public SdkConfig build() {
			return new SdkConfig(this);
		}
	}
}
