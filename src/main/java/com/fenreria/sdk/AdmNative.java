package com.fenreria.sdk;

import java.util.List;

/**
 * The native part of an ad. A style extends it and declares its assets as fields marked with
 * AdAssetId.
 */
public class AdmNative {
    private List<TypeEntry> entries;

    public List<TypeEntry> getEntries() {
        return entries;
    }
}
