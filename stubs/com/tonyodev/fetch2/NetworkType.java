/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2;

/**
 * Which connection lets downloads run: none, any, or Wi-Fi only.
 */
public enum NetworkType {
    GLOBAL_OFF,
    ALL,
    WIFI_ONLY
}
