/*
 * Carries a connectivity flag and a settable source tag that starts as "start", with value
 * equality over both, so two events match only when status and from agree.
 */
package com.galnotra.changepriceandprint3;

public class NetworkStatusChangeEvent {
    private final boolean status;
    private String from = "start";

    public NetworkStatusChangeEvent(boolean status) {
        this.status = status;
    }

    /**
     * Called on the other object inside equals, so a subclass that overrides it can refuse a plain
     * instance and keep equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NetworkStatusChangeEvent;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NetworkStatusChangeEvent)) {
            return false;
        }
        NetworkStatusChangeEvent other = (NetworkStatusChangeEvent) obj;
        if (other.canEqual(this) && isStatus() == other.isStatus()) {
            String from = getFrom();
            String otherFrom = other.getFrom();
            return from != null ? from.equals(otherFrom) : otherFrom == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: status true and from "start" gives (79 + 59) * 59 = 8142 plus
        // "start".hashCode(); a null from adds 43 instead.
        int result = isStatus() ? 79 : 97;
        String from = getFrom();
        return ((result + 59) * 59) + (from == null ? 43 : from.hashCode());
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "NetworkStatusChangeEvent(status=" + isStatus() + ", from=" + getFrom() + ")";
    }

    public boolean isStatus() {
        return this.status;
    }

    public String getFrom() {
        return this.from;
    }
}
