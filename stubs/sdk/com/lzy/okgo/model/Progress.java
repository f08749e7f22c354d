// Stand-in written for this project: OkGo's transfer progress (the library is not served by any registry).
package com.lzy.okgo.model;

public class Progress {
    /** Bytes transferred so far. */
    public long currentSize;
    /** Bytes in all, -1 when the server does not say. */
    public long totalSize;
}
