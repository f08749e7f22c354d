package com.galnotra.changepriceandprint3.zerotierfix;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galnotra.changepriceandprint3.zerotierfix.events.NodeStatusEvent;
import com.galnotra.changepriceandprint3.zerotierfix.events.NodeStatusRequestEvent;
import com.galnotra.changepriceandprint3.zerotierfix.model.AppNode;
import com.galnotra.changepriceandprint3.zerotierfix.model.AppNodeDao;
import com.galnotra.common.Constants;
import com.zerotier.sdk.NodeStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.security.SecureRandom;
import java.util.List;

/**
 * This device's private-network (ZeroTier) node as the screens see it. Its address is made once and kept as the
 * AppNode of the store; a {@link NodeStatusRequestEvent} is answered with a {@link NodeStatusEvent}: the
 * address, online while the private network is switched on (setting "netSwitch" other than "0").
 */
public class ZeroTierNode {
    private static final ZeroTierNode INSTANCE = new ZeroTierNode();
    private ZerotierFixApplication app;

    /** Answers the status requests of the screens from now on. */
    static void start(ZerotierFixApplication app) {
        INSTANCE.app = app;
        if (!EventBus.getDefault().isRegistered(INSTANCE)) {
            EventBus.getDefault().register(INSTANCE);
        }
    }

    /**
     * The node of this device, made on first use (once, whichever thread asks first): ten hex digits, the first
     * byte neither 00 nor ff.
     */
    public static synchronized AppNode node(ZerotierFixApplication app) {
        AppNodeDao dao = app.getDaoSession().getAppNodeDao();
        List<AppNode> nodes = dao.queryBuilder().build().forCurrentThread().list();
        if (!nodes.isEmpty()) {
            return nodes.get(0);
        }
        long address = 0x0100000000L * (1 + new SecureRandom().nextInt(0xfe)) + (new SecureRandom().nextLong() & 0xffffffffL);
        AppNode node = new AppNode(address, String.format("%010x", address));
        dao.insert(node);
        return node;
    }

    /** Answered off the main thread, as the node runs apart from the screens. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNodeStatusRequest(NodeStatusRequestEvent event) {
        boolean online = !"0".equals(app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getString("netSwitch", "0"));
        String version;
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        EventBus.getDefault().post(new NodeStatusEvent(new NodeStatus(node(app).getNodeId(), online), version));
    }
}
