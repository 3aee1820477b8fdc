/*
 * Checks the per-gid connections of the KeepLongConnMgr singleton. Login results are polled until
 * CAM0001 reports 1 and CAM0004 reports 2. A freed gid that is added again with other credentials
 * keeps its existing channel and result. releaseAll then drops every channel, and a later lookup
 * reports -100.
 */
package com.zenratro.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import net.dramenix.xiaoxiao.AppTest;

import org.junit.Test;

import glnk.client.DataChannel;

public class KeepLongConnMgrTest extends AppTest {

    /** Each camera gets one connection with its own login; a freed one stays open until all are released. */
    @Test
    public void opensKeepsAndClosesAConnectionPerCamera() {
        KeepLongConnMgr connections = KeepLongConnMgr.getInstance();
        connections.addGid("CAM0001", "admin", "123456");
        connections.addGid("CAM0004", "admin", "123456");
        waitFor(() -> connections.getLoginResult("CAM0001") == 1 && connections.getLoginResult("CAM0004") == 2);

        DataChannel channel = connections.getDataChannel("CAM0001");
        assertNotNull(channel);
        connections.freeByGid("CAM0001");
        // Adding the gid again with a different password reuses the open connection, so the login
        // result stays 1.
        connections.addGid("CAM0001", "admin", "other");
        assertSame(channel, connections.getDataChannel("CAM0001"));
        assertEquals(1, connections.getLoginResult("CAM0001"));

        connections.releaseAll();
        assertNull(connections.getDataChannel("CAM0001"));
        assertEquals(-100, connections.getLoginResult("CAM0004"));
    }
}
