/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2core;

/**
 * A part of a download. Each download here runs over one connection, so no blocks are reported.
 */
public interface DownloadBlock {
}
