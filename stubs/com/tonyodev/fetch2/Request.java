/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2;

import java.util.Objects;

/**
 * A url to download into a file. The id comes from both, so the same request gets the same id.
 */
public class Request {
    private final String url;
    private final String file;
    private final int id;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = Objects.hash(url, file);
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "Request{id=" + id + ", url='" + url + "', file='" + file + "'}";
    }
}
