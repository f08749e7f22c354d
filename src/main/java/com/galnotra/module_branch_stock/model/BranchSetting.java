package com.galnotra.module_branch_stock.model;

/**
 * A branch (shop) whose stock can be queried: its name and the address of its server.
 */
public class BranchSetting {
    private final String branchName;
    private final String serverAddress;

    public BranchSetting(String branchName, String serverAddress) {
        this.branchName = branchName;
        this.serverAddress = serverAddress;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
