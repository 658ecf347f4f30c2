/*
 * Tests that drive the app's Session against the StubCloud server: signing in, syncing clients
 * into DataManager, renewing an expired access token, and refusing a wrong password. After a sync,
 * names are read back from the device store by organisation id "5001".
 */
package com.welvavex.ag.nabu.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Sign-in through the app's Session against the stand-in cloud, and one resource listed through a parser. */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * Turns clients into their names so the asserts can check membership without depending on
     * order.
     */
    private static List<String> names(List<Client> clients) {
        List<String> names = new ArrayList<String>();
        for (Client client : clients) {
            names.add(client.getName());
        }
        return names;
    }

    @Test
    public void signInThenListClientsThroughTheParser() throws Exception {
        Session session = cloud.signIn();
        assertTrue(session.isLoggedIn());
        assertNotNull(session.getTicket());
        // The signed-in user's organisation is "5001", which the syncs and lookups below use.
        assertEquals("5001", session.getOrgId());

        // The sync returns true once the clients are parsed and stored, and both reference clients
        // are then on the device.
        assertTrue(session.syncClients(session.getOrgId()));
        Context context = RuntimeEnvironment.getApplication();
        List<String> names = names(DataManager.getInstance(context).getClients("5001"));
        assertEquals(2, names.size());
        assertTrue(names.contains("Green Acres Holdings"));
        assertTrue(names.contains("Miller Family"));
    }

    @Test
    public void expiredTicketIsRenewedWithTheStoredCredentials() throws Exception {
        Session session = cloud.signIn();
        String before = session.getAccessToken();
        // Expiring the server's tokens makes the next sync renew the token with the credentials
        // stored at sign-in.
        cloud.server.expireTokens();

        session.syncClients(session.getOrgId());
        assertNotNull(session.getAccessToken());
        // The sync must have received a new access token, different from the one issued at
        // sign-in.
        assertFalse(before.equals(session.getAccessToken()));
        assertEquals(2, DataManager.getInstance(RuntimeEnvironment.getApplication()).getClients("5001").size());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Session session = Session.getInstance(RuntimeEnvironment.getApplication());
        // The refused login returns false and leaves the session without a ticket or a signed-in
        // state.
        assertFalse(session.login(StubCloud.USER, "wrong"));
        assertNull(session.getTicket());
        assertFalse(session.isLoggedIn());
        // without a ticket nothing is asked of the server
        assertFalse(session.syncClients("5001"));
        // The failed sync stored no clients for the organisation.
        assertTrue(DataManager.getInstance(RuntimeEnvironment.getApplication()).getClients("5001").isEmpty());
    }
}
