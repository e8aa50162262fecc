/*
 * Immutable value holder: the constructor stores a package name and five int values, and each
 * getter returns one of them unchanged. No method here compares or ranks them, so any ordering by
 * these values happens in the caller.
 */
package com.huawei.appgallery.serviceverifykit.model;

/** A package that passed verification, with the values it is ranked by. */
public class VerifiedService {
    private final String packageName;
    private final int priority;
    private final int signatureMatched;
    private final int metaKeyMatched;
    private final int inWhitelist;
    private final int filterMatches;

    /**
     * Arguments are stored as given, with no null or range checks, so a null package name is
     * returned as null by getPackageName.
     */
    public VerifiedService(String packageName, int priority, int signatureMatched, int metaKeyMatched,
        int inWhitelist, int filterMatches) {
        this.packageName = packageName;
        this.priority = priority;
        this.signatureMatched = signatureMatched;
        this.metaKeyMatched = metaKeyMatched;
        this.inWhitelist = inWhitelist;
        this.filterMatches = filterMatches;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    public int getSignatureMatched() {
        return signatureMatched;
    }

    public int getMetaKeyMatched() {
        return metaKeyMatched;
    }

    public int getInWhitelist() {
        return inWhitelist;
    }

    public int getFilterMatches() {
        return filterMatches;
    }
}
