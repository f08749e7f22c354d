package com.galnotra.changepriceandprint3.zerotierfix.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * This device's private-network node: its 40-bit address, and the address as the 10 hex digits shown to users.
 */
@Entity
public class AppNode {
    @Id
    private Long nodeId;
    private String nodeIdStr;

    public AppNode(Long nodeId, String nodeIdStr) {
        this.nodeId = nodeId;
        this.nodeIdStr = nodeIdStr;
    }

    public AppNode() {
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeIdStr() {
        return nodeIdStr;
    }

    public void setNodeIdStr(String nodeIdStr) {
        this.nodeIdStr = nodeIdStr;
    }
}
