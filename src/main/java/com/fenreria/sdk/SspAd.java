package com.fenreria.sdk;

/**
 * An ad of type "ssp".
 */
public class SspAd extends AdObject {
}
