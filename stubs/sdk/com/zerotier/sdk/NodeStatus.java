// Stand-in written for this project: the status of the ZeroTier VPN node (the ZeroTier SDK is not served by
// any registry).
package com.zerotier.sdk;

public class NodeStatus {

    private final long address;
    private final boolean online;

    public NodeStatus(long address, boolean online) {
        this.address = address;
        this.online = online;
    }

    /** The node's 40-bit ZeroTier address. */
    public long getAddress() {
        return address;
    }

    public boolean isOnline() {
        return online;
    }
}
