package com.fenreria.sdk;

/**
 * The base of the ad types. The native part is transient: AdTypeAdapter writes and reads it under
 * "admnative" itself.
 */
public class AdObject {
    private String type;
    private String styleId;
    private transient AdmNative admNative;

    public String getStyleId() {
        return styleId;
    }

    public AdmNative getAdmNative() {
        return admNative;
    }

    public void setAdmNative(AdmNative admNative) {
        this.admNative = admNative;
    }
}
