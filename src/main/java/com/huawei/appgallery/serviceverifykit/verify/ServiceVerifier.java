/*
 * Finds the installed components that answer a configured intent and keeps only those whose
 * signing certificate passes a check, returning each as a VerifiedService with a computed priority
 * and match flags. configure has to run before verify, because it fills the fields that every
 * private helper reads. verify queries the package manager and sets the manufacturer string.
 * verifyPackages then hashes each package's first signature and passes it to buildVerifiedService.
 * That method either checks a signed value and certificate chain taken from the app's metadata, or
 * looks the hash up in the allowed-signature map.
 */
package com.huawei.appgallery.serviceverifykit.verify;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.appgallery.serviceverifykit.api.ServiceVerifyKit.Builder.ComponentType;
import com.huawei.appgallery.serviceverifykit.api.ServiceVerifyKit.MetaDataCondition;
import com.huawei.appgallery.serviceverifykit.cert.ByteCodec;
import com.huawei.appgallery.serviceverifykit.cert.CertificateUtil;
import com.huawei.appgallery.serviceverifykit.cert.HexEncoder;
import com.huawei.appgallery.serviceverifykit.cert.log.VerifyLogger;
import com.huawei.appgallery.serviceverifykit.model.VerifiedService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceVerifier {
    private String action;
    private Map<String, String[]> allowedSignatures = new HashMap();
    private String certIssuer;
    private String certSubject;
    private ComponentType componentType;
    private Context context;
    /**
     * Holds the filter-match result for the package being built; buildVerifiedService resets it to
     * 0 for every package before filling it.
     */
    private int filterMatches = 0;
    private int filterMode = 0;
    private List<MetaDataCondition> conditions = new ArrayList();
    private Intent intent;
    /**
     * Holds 1 when the current package is in the whitelist and 0 otherwise; it is reset per
     * package like filterMatches.
     */
    private int inWhitelist = 0;
    /**
     * Set by verify before any package is checked, and compared by checkMetaKey against each
     * package's metadata.
     */
    private String manufacturer;
    private String manufacturerKey;
    private String metaDataKeyName;
    private String metaDataValueKey;
    private String metaKeyName;
    private Map<String, Integer> packagePriorities = new HashMap();
    /**
     * Base priority of the current package: the resolve priority on the metadata-certificate path,
     * or the packagePriorities entry on the allowed-signature path.
     */
    private int priority = 0;
    private int queryFlags;
    /**
     * Is 1 only when the package passed through the allowed-signature map, and 0 when it passed
     * the metadata-certificate path.
     */
    private int signatureMatched = 0;
    private List<String> whitelist = new ArrayList();

    public ServiceVerifier(Context context) {
        this.context = context;
    }

    /**
     * Adds the integer stored under the decoded key to basePriority. If that key is absent, 1000
     * is added instead, and if getInt throws, the raw string is logged and base plus 1000 is
     * returned. For example, base 5 with a stored 3 gives 8, and base 5 without the key gives
     * 1005.
     */
    private int getMetaDataPriority(Bundle bundle, int basePriority) {
        String key = StringDecoder.decodeString("").intern();
        if (bundle.containsKey(key)) {
            try {
                basePriority += bundle.getInt(key);
            } catch (Exception unused) {
                VerifyLogger.logger.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + bundle.getString(key) + StringDecoder.decodeString("").intern());
                return basePriority + 1000;
            }
        } else {
            basePriority += 1000;
        }
        return basePriority;
    }

    // Mode 1: every condition has to match; mode 2: count the matching conditions.
    private int matchFilters(Bundle bundle, int mode, List<MetaDataCondition> list) {
        // Values are compared through toString, so a stored int 3 matches a condition value "3".
        // In mode 1 the first miss sets 0 and stops the loop, so the result is 1 only if every
        // condition matched. In mode 2, two matches out of three give 2. Any other mode logs once
        // per condition and returns 0.
        int result = 0;
        for (MetaDataCondition condition : list) {
            if (mode == 1) {
                if (bundle.containsKey(condition.getKey()) && bundle.get(condition.getKey()).toString().equals(condition.getValue())) {
                    result = 1;
                } else {
                    result = 0;
                    break;
                }
            } else if (mode == 2) {
                if (bundle.containsKey(condition.getKey()) && bundle.get(condition.getKey()).toString().equals(condition.getValue())) {
                    result++;
                }
            } else {
                VerifyLogger.logger.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
        }
        return result;
    }

    /**
     * Returns 0 when the metadata lacks metaKeyName, 1 when its string equals the given value
     * ignoring case (for example "ABC" against "abc"), and -1 for any other value.
     */
    private int checkMetaKey(Bundle bundle, String value) {
        if (!bundle.containsKey(this.metaKeyName)) {
            return 0;
        }
        return bundle.getString(this.metaKeyName).equalsIgnoreCase(value) ? 1 : -1;
    }

    /**
     * Returns 1 if any entry equals the package name exactly (case-sensitive) and 0 otherwise; the
     * scan runs to the end of the list even after a hit.
     */
    private int contains(String packageName, List<String> list) {
        int i = 0;
        for (String entry : list) {
            if (entry.equals(packageName)) {
                i = 1;
            }
        }
        return i;
    }

    private VerifiedService buildVerifiedService(PackageInfo packageInfo, String signature, String packageName, int resolvePriority) {
        // Both the certificate path and the filters need the application's metadata, so a package
        // without it is logged and dropped further down.
        Bundle bundle = packageInfo.applicationInfo.metaData;
        String tag = StringDecoder.decodeString("").intern();
        if (bundle != null) {
            // These are instance fields shared across packages, so they must be cleared here or
            // one package's flags would carry over to the next.
            this.signatureMatched = this.inWhitelist = this.filterMatches = 0;
            int checkMetaKey = checkMetaKey(bundle, this.manufacturer);
            // The presence of either metadata key selects the certificate path.
            // verifyMetaCertificates then requires both keys, so a package declaring only one of
            // them is rejected.
            if (bundle.containsKey(this.metaDataKeyName) || bundle.containsKey(this.metaDataValueKey)) {
                if (!verifyMetaCertificates(bundle, packageName, signature)) {
                    VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern() + packageName);
                    return null;
                }
                // On the certificate path the base priority comes from the system's ResolveInfo
                // priority rather than from the configured map.
                this.priority = resolvePriority;
            } else {
                if (!isAllowedSignature(packageName, signature)) {
                    VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern() + packageName);
                    return null;
                }
                this.signatureMatched = 1;
                // Only reached after isAllowedSignature returned true, which means the package
                // name is a key of allowedSignatures; its priority is then read from
                // packagePriorities.
                this.priority = this.packagePriorities.get(packageName).intValue();
            }

            // An empty whitelist or condition list leaves the matching flag at 0, which was set by
            // the reset above.
            if (!this.whitelist.isEmpty()) {
                this.inWhitelist = contains(packageName, this.whitelist);
            }
            if (!this.conditions.isEmpty()) {
                this.filterMatches = matchFilters(bundle, this.filterMode, this.conditions);
            }
            // The final priority adds the package's own metadata value on top of the base priority
            // chosen above.
            int totalPriority = getMetaDataPriority(bundle, this.priority);
            return new VerifiedService(packageName, totalPriority, this.signatureMatched, checkMetaKey, this.inWhitelist, this.filterMatches);
        }
        VerifyLogger logger = VerifyLogger.logger;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringDecoder.decodeString("").intern());
        stringBuilder.append(packageName);
        stringBuilder.append(StringDecoder.decodeString("").intern());
        logger.error(tag, stringBuilder.toString());
        return null;
    }

    private String getPackageName(ResolveInfo resolveInfo) {
        // Activities and receivers resolve through activityInfo, and every other case, including a
        // null type, through serviceInfo. This mirrors the query made in queryComponents.
        ComponentType componentType = this.componentType;
        return (componentType == ComponentType.ACTIVITY || componentType == ComponentType.BROADCAST) ? resolveInfo.activityInfo.applicationInfo.packageName : resolveInfo.serviceInfo.applicationInfo.packageName;
    }

    /**
     * Loads a class by its decoded name and invokes a static one-String method on it with the key,
     * returning the result as a String. Any failure is logged and yields an empty string, which
     * verify then stores as the manufacturer.
     */
    private static String resolveByReflection(String key) {
        String tag = StringDecoder.decodeString("").intern();
        try {
            return (String) Class.forName(StringDecoder.decodeString("").intern()).getMethod(StringDecoder.decodeString("").intern(), new Class[]{String.class}).invoke(null, new Object[]{key});
        } catch (ClassNotFoundException unused) {
            VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
            return "";
        } catch (Exception unused) {
            VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
            return "";
        }
    }

    private List<ResolveInfo> queryComponents(PackageManager packageManager) {
        // A null component type builds a fresh intent from the action string, while ACTIVITY and
        // BROADCAST use the configured intent with their own query. Any other type sends the
        // configured intent to queryIntentServices.
        ComponentType componentType = this.componentType;
        Intent intent;
        if (componentType == null) {
            intent = new Intent(this.action);
        } else if (componentType == ComponentType.ACTIVITY) {
            return packageManager.queryIntentActivities(this.intent, this.queryFlags);
        } else {
            if (componentType == ComponentType.BROADCAST) {
                return packageManager.queryBroadcastReceivers(this.intent, this.queryFlags);
            }
            intent = this.intent;
        }
        return packageManager.queryIntentServices(intent, this.queryFlags);
    }

    /**
     * Each failure (unknown package, missing application info, no signatures, empty signature
     * bytes, missing digest algorithm) is logged and skips only that package. The flags passed in
     * must request metadata and signatures, or the checks below fail for every package.
     */
    private List<VerifiedService> verifyPackages(List<ResolveInfo> list, PackageManager packageManager, int flags) {
        String tag = StringDecoder.decodeString("").intern();
        String prefix = StringDecoder.decodeString("").intern();
        List<VerifiedService> arrayList = new ArrayList();
        for (ResolveInfo resolveInfo : list) {
            String packageName = getPackageName(resolveInfo);
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, flags);
                if (packageInfo.applicationInfo == null) {
                    VerifyLogger logger = VerifyLogger.logger;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(prefix);
                    stringBuilder.append(packageName);
                    stringBuilder.append(StringDecoder.decodeString("").intern());
                    logger.error(tag, stringBuilder.toString());
                } else {
                    Signature[] signatures = packageInfo.signatures;
                    if (signatures == null || signatures.length <= 0) {
                        VerifyLogger logger = VerifyLogger.logger;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(prefix);
                        stringBuilder.append(packageName);
                        stringBuilder.append(StringDecoder.decodeString("").intern());
                        logger.error(tag, stringBuilder.toString());
                    } else {
                        // Only the first signature is hashed; any further signing certificates of
                        // the package are ignored.
                        byte[] signatureBytes = signatures[0].toByteArray();
                        if (signatureBytes.length != 0) {
                            try {
                                // The signature bytes are digested and hex-encoded, and that hex
                                // string is what both verification paths compare or sign against.
                                signatureBytes = MessageDigest.getInstance(StringDecoder.decodeString("").intern()).digest(signatureBytes);
                                VerifiedService verifiedService = buildVerifiedService(packageInfo, HexEncoder.encode(signatureBytes, true), packageName, resolveInfo.priority);
                                if (verifiedService != null) {
                                    arrayList.add(verifiedService);
                                }
                            } catch (NoSuchAlgorithmException unused) {
                                VerifyLogger logger = VerifyLogger.logger;
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(prefix);
                                stringBuilder.append(packageName);
                                stringBuilder.append(StringDecoder.decodeString("").intern());
                                logger.error(tag, stringBuilder.toString());
                            }
                        } else {
                            VerifyLogger logger = VerifyLogger.logger;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(prefix);
                            stringBuilder.append(packageName);
                            stringBuilder.append(StringDecoder.decodeString("").intern());
                            logger.error(tag, stringBuilder.toString());
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
                VerifyLogger logger = VerifyLogger.logger;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(prefix);
                stringBuilder.append(packageName);
                stringBuilder.append(StringDecoder.decodeString("").intern());
                logger.error(tag, stringBuilder.toString());
            }
        }
        return arrayList;
    }

    /**
     * The signed content is the package name, a decoded separator and the hex signature hash
     * joined together. The signature and the certificate chain are read from the two metadata
     * keys, so the value is bound to both the package and its signing key.
     */
    private boolean verifyMetaCertificates(Bundle bundle, String packageName, String signature) {
        boolean containsKey = bundle.containsKey(this.metaDataKeyName);
        String tag = StringDecoder.decodeString("").intern();
        if (!containsKey || !bundle.containsKey(this.metaDataValueKey)) {
            VerifyLogger logger = VerifyLogger.logger;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(StringDecoder.decodeString("").intern());
            stringBuilder.append(packageName);
            stringBuilder.append(StringDecoder.decodeString("").intern());
            logger.error(tag, stringBuilder.toString());
            return false;
        } else if (verifyCertificate(packageName + StringDecoder.decodeString("").intern() + signature, bundle.getString(this.metaDataKeyName), bundle.getString(this.metaDataValueKey))) {
            return true;
        } else {
            VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
            return false;
        }
    }

    /**
     * Compares the hex hash exactly (case-sensitive) against each listed string. An unknown
     * package or a null array yields false.
     */
    private boolean isAllowedSignature(String packageName, String signature) {
        if (this.allowedSignatures.containsKey(packageName)) {
            String[] allowed = this.allowedSignatures.get(packageName);
            if (allowed != null) {
                for (String entry : allowed) {
                    if (signature.equals(entry)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean verifyCertificate(String content, String signature, String certChain) {
        String tag = StringDecoder.decodeString("").intern();
        // The checks run in a fixed order and the first failure logs and returns false: non-empty
        // inputs, a parsable chain, the chain verified against the certificate loaded from the
        // app's assets, then issuer and subject checks on the first certificate, and last the
        // signature itself.
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(certChain)) {
            VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
        } else {
            List<X509Certificate> parseCertChain = CertificateUtil.parseCertChain(certChain);
            if (parseCertChain.size() == 0) {
                VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
            } else if (!CertificateUtil.verifyCertChain(CertificateUtil.loadAssetCertificate(this.context), parseCertChain)) {
                VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
            } else {
                // Index 0 of the parsed chain is the certificate that carries the issuer and
                // subject checks and whose key verifies the signature.
                X509Certificate x509Certificate = parseCertChain.get(0);
                if (!CertificateUtil.isSubjectMatch(x509Certificate, this.certIssuer)) {
                    VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
                } else if (!CertificateUtil.isSubjectMatchFor(x509Certificate, this.certSubject)) {
                    VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
                } else {
                    byte[] contentBytes = null;
                    try {
                        // The content string is turned into bytes with a decoded charset name
                        // before verification.
                        contentBytes = content.getBytes(StringDecoder.decodeString("").intern());
                    } catch (UnsupportedEncodingException e) {
                        VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern(), e);
                    }
                    // The metadata signature string is decoded by ByteCodec into raw bytes before
                    // CertificateUtil checks it against the content.
                    if (CertificateUtil.verifySignature(x509Certificate, contentBytes, ByteCodec.decode(signature))) {
                        return true;
                    }
                    VerifyLogger.logger.error(tag, StringDecoder.decodeString("").intern());
                }
            }
        }
        return false;
    }

    public List<VerifiedService> verify() {
        PackageManager packageManager = this.context.getPackageManager();
        List<ResolveInfo> queryComponents = queryComponents(packageManager);
        // Returns null, not an empty list, when nothing resolves. Once components are found, the
        // result is a list that may still be empty if every package fails.
        if (queryComponents.size() == 0) {
            return null;
        }
        String manufacturerName = this.manufacturerKey;
        // Without a configured key the device's Build.MANUFACTURER is used; with one, the value
        // comes from the reflective lookup.
        if (TextUtils.isEmpty(this.manufacturerKey)) {
            manufacturerName = Build.MANUFACTURER;
        } else {
            manufacturerName = resolveByReflection(manufacturerName);
        }
        this.manufacturer = manufacturerName;
        // Adds GET_META_DATA and GET_SIGNATURES to the configured flags.
        int flags = ((this.queryFlags | 128) | 64);
        return verifyPackages(queryComponents, packageManager, flags);
    }

    /**
     * Stores each argument directly, so the caller's maps and lists become the ones read during
     * verify. Null arguments replace the empty defaults, and later changes to those collections
     * show up in later verify calls.
     */
    public void configure(String action, String certIssuer, String certSubject, String metaDataKeyName, String metaDataValueKey, Map<String, String[]> allowedSignatures, Map<String, Integer> packagePriorities, int queryFlags, List<String> whitelist, List<MetaDataCondition> conditions, int filterMode, String metaKeyName, String manufacturerKey, Intent intent, ComponentType componentType) {
        this.action = action;
        this.certIssuer = certIssuer;
        this.certSubject = certSubject;
        this.metaDataKeyName = metaDataKeyName;
        this.metaDataValueKey = metaDataValueKey;
        this.allowedSignatures = allowedSignatures;
        this.packagePriorities = packagePriorities;
        this.queryFlags = queryFlags;
        this.whitelist = whitelist;
        this.conditions = conditions;
        this.filterMode = filterMode;
        this.metaKeyName = metaKeyName;
        this.manufacturerKey = manufacturerKey;
        this.intent = intent;
        this.componentType = componentType;
    }
}
