/*
 * Keeps a key made by ConfigProvider.generateKey, stored in PrefsStore encrypted under an id from
 * FileKeyStore and cached in storedToken. getToken loads it lazily. loadToken decrypts the stored
 * value, or makes and stores a new key when the value is missing or cannot be decrypted. refresh
 * replaces the key. A single shared instance comes from getInstance.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

/**
 * The generated key the reporter encrypts with (the stored upload token of {@link TokenStore}, scan result payloads),
 * kept encrypted in the preferences.
 */
public class TokenKeyStore {
   public static TokenKeyStore instance;
   public String storedToken;
   public String cachedId;

   /**
    * The unsynchronized null check is repeated inside the synchronized ensureInstance, so two
    * racing callers still share one instance.
    */
   public static TokenKeyStore getInstance() {
      if (instance == null) {
         ensureInstance();
      }

      return instance;
   }

   /**
    * An empty ciphertext writes nothing and returns false. Otherwise the ciphertext and the
    * current time in milliseconds are written under the same group.
    */
   private boolean storeToken(String token) {
      String tag = StringDecoder.decodeString("").intern();
      Logger2.log(tag, StringDecoder.decodeString("").intern());
      String encryptedToken = ConfigProvider.getInstance().getCipher(ConfigProvider.CryptoAlgorithm.DEFAULT).encrypt(getOrCreateId(), token);
      if (TextUtils.isEmpty(encryptedToken)) {
         Logger2.log(tag, "");
         return false;
      } else {
         String group = StringDecoder.decodeString("").intern();
         String tokenKey = StringDecoder.decodeString("").intern();
         PrefsStore.putString(AppContextHolder.getContext(), group, tokenKey, encryptedToken);
         String timeKey = StringDecoder.decodeString("").intern();
         PrefsStore.putLong(AppContextHolder.getContext(), group, timeKey, System.currentTimeMillis());
         return true;
      }
   }

   public static synchronized void ensureInstance() {
      if (instance == null) {
         instance = new TokenKeyStore();
      }
   }

   private String loadToken() {
      String group = StringDecoder.decodeString("").intern();
      String key = StringDecoder.decodeString("").intern();
      String encryptedToken = PrefsStore.getString(AppContextHolder.getContext(), group, key, "");
      ConfigProvider configProvider = ConfigProvider.getInstance();
      if (TextUtils.isEmpty(encryptedToken)) {
         String plainToken = configProvider.generateKey(ConfigProvider.CryptoAlgorithm.DEFAULT);
         // storeToken's result is ignored, so the new key is returned even when saving it failed.
         this.storeToken(plainToken);
         return plainToken;
      } else {
         String plainToken = configProvider.getCipher(ConfigProvider.CryptoAlgorithm.DEFAULT).decrypt(this.getOrCreateId(), encryptedToken);
         // An empty decryption result is treated like a missing entry: a new key is generated and
         // overwrites the stored one.
         if (TextUtils.isEmpty(plainToken)) {
            plainToken = configProvider.generateKey(ConfigProvider.CryptoAlgorithm.DEFAULT);
            this.storeToken(plainToken);
            return plainToken;
         } else {
            return plainToken;
         }
      }
   }

   private String getOrCreateId() {
      if (TextUtils.isEmpty(this.cachedId)) {
         // The id is read once and cached; an empty id is read again on the next call.
         this.cachedId = (new FileKeyStore()).getKey();
      }

      return this.cachedId;
   }

   public void refresh() {
      String token = ConfigProvider.getInstance().generateKey(ConfigProvider.CryptoAlgorithm.DEFAULT);
      // storedToken changes only if the new key was saved, so a failed refresh keeps the old key.
      if (this.storeToken(token)) {
         this.storedToken = token;
      }

   }

   public String getToken() {
      if (TextUtils.isEmpty(this.storedToken)) {
         this.storedToken = this.loadToken();
      }

      return this.storedToken;
   }
}
