package com.galnotra.changepriceandprint3.zerotierfix.events;

import com.zerotier.sdk.NodeStatus;

/**
 * The status of this device's private-network node, and the version of the client that runs it.
 */
public class NodeStatusEvent {
    private final NodeStatus status;
    private final String clientVersion;

    public NodeStatusEvent(NodeStatus status, String clientVersion) {
        this.status = status;
        this.clientVersion = clientVersion;
    }

    public NodeStatus getStatus() {
        return status;
    }

    public String getClientVersion() {
        return clientVersion;
    }
}
