package com.galnotra.changepriceandprint3.zerotierfix.events;

/**
 * Asks the private-network node for its status; answered with a {@link NodeStatusEvent}.
 */
public class NodeStatusRequestEvent {
}
