package ir.velbelix.ticketsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;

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

import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.Model.User;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per JVM and runs the main looper until a result shows; sets up
 * accounts, sites and tickets on the server directly, so a test can begin at the screen of its job;
 * finds the fragments, rows and texts a test looks at.
 */
public final class AppHarness {

    public static final String SERVICES = "http://support.example/engine/modules/TicketSupportApp/Services/";
    public static final String PASSWORD = "Pass1234";
    public static final String PROFILE = "http://store.example/services/Profile/ProfileService.svc?wsdl";
    public static final String CREDIT = "http://store.example/services/SupportCredit/SupportCreditService.svc?wsdl";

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

    /** Runs the paused background tasks and the main looper until neither has work left. */
    public static void drain(PausedExecutorService tasks) {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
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

    /** Waits until {@code from} starts an activity; returns the Intent it started. */
    public static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil("a started screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The last added fragment of that type whose view exists and that is not removing, or null. */
    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            found = type.isInstance(f) && f.getView() != null && !f.isRemoving() ? type.cast(f) : found;
        }
        return found;
    }

    /** Taps {@code opener}, waits for the ItemAllBottomSheet it opens and returns the sheet's laid-out list. */
    public static RecyclerView picker(AppCompatActivity activity, int opener) throws Exception {
        activity.findViewById(opener).performClick();
        waitUntil("the item sheet", () -> fragment(activity, ItemAllBottomSheet.class) != null);
        RecyclerView list = fragment(activity, ItemAllBottomSheet.class).getView().findViewById(R.id.rv_bottomSheetAll);
        lay(list, 5000);
        return list;
    }

    /** Measures and lays out the view at 480 by {@code height} pixels. */
    public static void lay(View v, int height) {
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /** Lays the list out and returns the view of its row {@code i}. */
    public static View row(RecyclerView rv, int i) {
        lay(rv, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The text of the TextView {@code id} below {@code root}. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** As above, in the activity's window. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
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
        soap(PROFILE, "AppAddDomain", "<DomainName>" + domain + "</DomainName><UserName>" + user
                + "</UserName><EDate></EDate><Code>123456</Code>");
        int id = profileId(user, domain);
        soap(PROFILE, "AppCheckCode", "<ProfileId>" + id + "</ProfileId><Code>123456</Code><DomainName>" + domain + "</DomainName>");
        return id;
    }

    /** The ProfileId of the user's site {@code domain}; fails when the user has no such site. */
    public static int profileId(String user, String domain) throws Exception {
        String list = soap(CREDIT, "GetCreditSupportForAllDomainsInApp", "<UserName>" + user + "</UserName>");
        Matcher m = Pattern.compile("<DomainName>" + Pattern.quote(domain) + "</DomainName>.*?<ProfileId>(\\d+)</ProfileId>").matcher(list);
        if (!m.find()) {
            throw new AssertionError("site " + domain + " not added: " + list);
        }
        return Integer.parseInt(m.group(1));
    }

    /** Adds a ticket of the user to the site {@code domain} on the server; returns its code. */
    public static String ticket(String user, String domain, String title, int unit, int imp) throws Exception {
        String answer = request(SERVICES + "ticket_add.ashx?k=YOUR_API_KEY&a=andr&usr=" + user + "&t=" + URLEncoder.encode(title, "UTF-8")
                + "&unit=" + unit + "&um=2&imp=" + imp + "&domain=" + domain + "&cnt=text", null, null);
        Matcher m = Pattern.compile("\"TicketCode\":\"(\\d+)\"").matcher(answer);
        if (!m.find()) {
            throw new AssertionError(answer);
        }
        return m.group(1);
    }

    /** As above, titled "title", on the user's site {@code <user>.example}. */
    public static String ticket(String user, int unit, int imp) throws Exception {
        return ticket(user, user + ".example", "title", unit, imp);
    }

    /** Calls a ticket service of the server as {@code user}; returns the answer's text. */
    public static String call(String service, String user, String code, String more) throws Exception {
        return request(SERVICES + service + ".ashx?k=YOUR_API_KEY&a=andr&usr=" + user + "&tc=" + code + more, null, null);
    }

    /** As {@link #call}, for an action that must succeed. */
    public static void act(String service, String user, String code, String more) throws Exception {
        String answer = call(service, user, code, more);
        if (!answer.contains("\"State\":0")) {
            throw new AssertionError(answer);
        }
    }

    /** The ticket's detail as the server sends it to {@code user}. */
    public static JSONObject detail(String user, String code) throws Exception {
        return new JSONObject(call("ticket_detail", user, code, ""));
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
