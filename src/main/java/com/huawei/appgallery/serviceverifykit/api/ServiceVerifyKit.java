package com.huawei.appgallery.serviceverifykit.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.appgallery.serviceverifykit.model.VerifiedService;
import com.huawei.appgallery.serviceverifykit.verify.ServiceVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Finds the installed package that handles an intent and carries an allowed signature. */
public class ServiceVerifyKit {
    public static class MetaDataCondition {
        private final String key;

        private final String value;

        public MetaDataCondition(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Builder {
        public enum ComponentType {
            ACTIVITY,
            BROADCAST,
            SERVICE
        }

        private Context context;
        private Intent intent;
        private ComponentType componentType;
        private final Map<String, String[]> allowedSignatures = new HashMap<>();
        private final Map<String, Integer> packagePriorities = new HashMap<>();
        private final List<String> whitelist = new ArrayList<>();
        private final List<MetaDataCondition> conditions = new ArrayList<>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTargetComponent(Intent intent, ComponentType componentType) {
            this.intent = intent;
            this.componentType = componentType;
            return this;
        }

        public Builder setPreferredPkgs(List<String> packages) {
            whitelist.clear();
            whitelist.addAll(packages);
            return this;
        }

        public Builder addLegacyInfo(String packageName, String signatureHash) {
            String[] old = allowedSignatures.get(packageName);
            int size = old == null ? 0 : old.length;
            String[] signatures = new String[size + 1];
            if (old != null) {
                System.arraycopy(old, 0, signatures, 0, size);
            }
            signatures[size] = signatureHash;
            allowedSignatures.put(packageName, signatures);
            if (!packagePriorities.containsKey(packageName)) {
                packagePriorities.put(packageName, 0);
            }
            return this;
        }

        public String genVerifiedPackageName() {
            ServiceVerifier verifier = new ServiceVerifier(context);
            verifier.configure(intent == null ? null : intent.getAction(), null, null, null, null, allowedSignatures,
                packagePriorities, 0, whitelist, conditions, 1, null, null, intent, componentType);
            List<VerifiedService> services = verifier.verify();
            if (services == null) {
                return null;
            }
            VerifiedService best = null;
            for (VerifiedService service : services) {
                if (best == null || compare(service, best) > 0) {
                    best = service;
                }
            }
            return best == null ? null : best.getPackageName();
        }

        private static int compare(VerifiedService a, VerifiedService b) {
            int[] left = {a.getSignatureMatched(), a.getInWhitelist(), a.getFilterMatches(), a.getMetaKeyMatched(),
                a.getPriority()};
            int[] right = {b.getSignatureMatched(), b.getInWhitelist(), b.getFilterMatches(), b.getMetaKeyMatched(),
                b.getPriority()};
            for (int i = 0; i < left.length; i++) {
                if (left[i] != right[i]) {
                    return Integer.compare(left[i], right[i]);
                }
            }
            return 0;
        }
    }
}
