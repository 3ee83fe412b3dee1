/*
 * Tests, under Robolectric, how service URLs are built and encoded. The register test sends
 * Persian names with spaces and '&' through WebApiClient to the harness server, waits for the
 * callback's answer, then reads the profile back and compares fields. The other test checks
 * getUrl, encode and prepareUrlPart on fixed strings.
 */
package ir.velbelix.ticketsupport;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.velbelix.ticketsupport.Network.UrlManager;
import ir.velbelix.ticketsupport.Network.WebApiClient;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UrlManagerTest {

    /** setDataRegister: encoded Persian text, spaces and '&' reach the server intact after prepareUrlPart. */
    @Test
    public void registerSendsPersianTextSpacesAndAmpersandIntact() throws Exception {
        AppHarness.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // A lambda can't assign a local, so the callback's answer goes into this one-slot array;
        // null means no answer yet.
        final String[] state = new String[1];
        new WebApiClient(context).setDataRegister("urlmgr_reg", "urlmgr@mail.example", "09121234567",
                "علی & رضا", "کریمی زاده", AppHarness.PASSWORD, "tok", s -> state[0] = s);
        AppHarness.waitUntil("the register answer", () -> state[0] != null);
        assertEquals("0", state[0]);
        JSONObject user = new JSONObject(AppHarness.request(AppHarness.SERVICES
                + "ticket_profile.ashx?k=YOUR_API_KEY&a=andr&usr=urlmgr_reg", null, null)).getJSONObject("UserInfo");
        assertEquals("علی & رضا", user.getString("FirstName"));
        assertEquals("کریمی زاده", user.getString("LastName"));
        assertEquals("urlmgr@mail.example", user.getString("Email"));
    }

    @Test
    public void urlRulesEncodeAndMakeSpacesSafe() {
        assertEquals(AppHarness.SERVICES + "ticket_register.ashx?k=YOUR_API_KEY&a=andr",
                UrlManager.getUrl(RuntimeEnvironment.getApplication(), R.string.signUpURL));
        // Form encoding: each UTF-8 byte becomes %XX, a space becomes '+', and '&' becomes %26 so
        // it can't end the parameter.
        assertEquals("%D8%B9%D9%84%DB%8C+%26+%D8%B1%D8%B6%D8%A7", UrlManager.encode("علی & رضا"));
        // Parts that are already encoded stay as they are; only the raw space becomes %20 and the
        // raw letter becomes its UTF-8 bytes.
        assertEquals("http://h/s.ashx?k=K&a=andr&n=%D8%B9+b&e=a%20b%D8%B9",
                UrlManager.prepareUrlPart("http://h/s.ashx?k=K&a=andr&n=%D8%B9+b&e=a bع"));
    }
}
