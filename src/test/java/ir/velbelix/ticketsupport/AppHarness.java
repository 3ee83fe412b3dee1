package ir.velbelix.ticketsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.velbelix.ticketsupport.Model.User;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per JVM and runs the main looper until a result shows; sets up
 * accounts and sites on the server directly, so a test can begin at the screen of its job.
 */
public final class AppHarness {

    public static final String SERVICES = "http://support.example/engine/modules/TicketSupportApp/Services/";
    public static final String PASSWORD = "Pass1234";

    private AppHarness() {
    }

    public static void startServer() {
        ReplacementServer.startOnce();
    }

    /** Runs the main looper until {@code done} is true; fails after {@code millis}. */
    public static void waitUntil(String what, long millis, Callable<Boolean> done) throws Exception {
        waitUntil(what, millis, done, false);
    }

    /** As above; with {@code timeoutIsFine} it just runs the looper for that time. */
    public static void waitUntil(String what, long millis, Callable<Boolean> done, boolean timeoutIsFine) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                if (timeoutIsFine) {
                    return;
                }
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        waitUntil(what, 15000, done);
    }

    /** Builds and sets up the activity that {@code from} started last; fails when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Saves a login as LoginActivity does, so a test can start behind it. */
    public static void signIn(String user, String role) {
        new User(RuntimeEnvironment.getApplication()).loginUser(user, PASSWORD, user + "@mail.example",
                "09121234567", "نام " + user, "خانواده", role, false);
    }

    /** Registers a customer (role "user") with {@link #PASSWORD} on the server. */
    public static void customer(String user) throws Exception {
        String answer = request(SERVICES + "ticket_register.ashx?k=YOUR_API_KEY&a=andr&usr=" + user + "&p=" + PASSWORD
                + "&n=" + URLEncoder.encode("مشتری", "UTF-8") + "&l=test&e=" + user + "@mail.example&mo=09121234567&d=", null, null);
        if (!answer.contains("\"State\":0")) {
            throw new AssertionError("register " + user + ": " + answer);
        }
    }

    /** Adds a site to the user and confirms it with its e-mail code; returns the site's ProfileId. */
    public static int confirmedSite(String user, String domain) throws Exception {
        String profile = "http://store.example/services/Profile/ProfileService.svc?wsdl";
        soap(profile, "AppAddDomain", "<DomainName>" + domain + "</DomainName><UserName>" + user
                + "</UserName><EDate></EDate><Code>123456</Code>");
        String list = soap("http://store.example/services/SupportCredit/SupportCreditService.svc?wsdl",
                "GetCreditSupportForAllDomainsInApp", "<UserName>" + user + "</UserName>");
        Matcher m = Pattern.compile("<DomainName>" + Pattern.quote(domain) + "</DomainName>.*?<ProfileId>(\\d+)</ProfileId>").matcher(list);
        if (!m.find()) {
            throw new AssertionError("site " + domain + " not added: " + list);
        }
        soap(profile, "AppCheckCode", "<ProfileId>" + m.group(1) + "</ProfileId><Code>123456</Code><DomainName>" + domain + "</DomainName>");
        return Integer.parseInt(m.group(1));
    }

    /** Calls a SOAP action of the replacement server with the given parameter elements. */
    public static String soap(String url, String op, String parameters) throws Exception {
        return request(url, "http://tempuri.org/IService/" + op, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><" + op + " xmlns=\"http://tempuri.org/\">" + parameters + "</" + op + "></s:Body></s:Envelope>");
    }

    /** POSTs to the replacement server (an empty body unless given) and returns the answer's text. */
    public static String request(String url, String soapAction, String body) throws Exception {
        startServer();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (soapAction != null) {
            c.setRequestProperty("SOAPAction", soapAction);
            c.setRequestProperty("Content-Type", "text/xml");
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
        }
        return new String(answer.toByteArray(), StandardCharsets.UTF_8);
    }
}
