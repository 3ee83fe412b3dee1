/*
 * Wraps each support-ticket server endpoint in one method. Each method builds a GET or POST query
 * URL, adds a Volley JsonObjectRequest to the shared queue from RequestQueueContainer, and returns
 * at once. The response listener later turns the JSON reply into model objects or plain values and
 * passes them to that endpoint's callback interface. Parsing sits in a single try per reply, so a
 * missing key cuts parsing short but the callback still runs with whatever was filled. On network
 * failure the methods differ: some show a toast, two also dismiss a loading view, getStatus still
 * calls back, and the others do nothing and never call back.
 */
package ir.velbelix.ticketsupport.Network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.Model.AddTicket;
import ir.velbelix.ticketsupport.Model.Bank;
import ir.velbelix.ticketsupport.Model.Command;
import ir.velbelix.ticketsupport.Model.Login;
import ir.velbelix.ticketsupport.Model.Madule;
import ir.velbelix.ticketsupport.Model.Profile;
import ir.velbelix.ticketsupport.Model.Ticket;
import ir.velbelix.ticketsupport.Model.TicketInfo;
import ir.velbelix.ticketsupport.Model.TicketMainMenu;
import ir.velbelix.ticketsupport.Model.TicketSearch;
import ir.velbelix.ticketsupport.Model.Unit;
import ir.velbelix.ticketsupport.Model.UnitPriceList;
import ir.velbelix.ticketsupport.Model.UserTicket;
import ir.velbelix.ticketsupport.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state besides the Context. Every call builds its own URL, result lists and listeners,
 * so one instance can run several requests at once without them sharing data.
 */
public class WebApiClient {
    /**
     * The Context stored here is the one used by every request queue lookup, toast and resource
     * URL lookup, except where a method takes its own Context argument.
     */
    public WebApiClient(Context context) {
        this.context = context;
    }

    /**
     * Read by the response and error listeners after the calling method has returned, so it is
     * used at the time the reply arrives, not only at the time of the call.
     */
    private Context context;

    /**
     * Receives the Login built by getStatus. It is called on success, after a parse failure and
     * after a network error alike.
     */
    public interface ResultCallBackStatusLogin {
        void onStatusReceived_(Login login);
    }

    /**
     * The username, password and id are each passed through UrlManager.encode before they go into
     * the query. Because this is a GET, all of them travel in the URL itself.
     */
    public void getStatus(String username, String password, String id, final ResultCallBackStatusLogin callback) {
        // Created before the request so that both listeners fill and pass the same instance. On a
        // network error the callback gets it as the Login constructor left it.
        final Login login = new Login();
        String url = "http://support.example/engine/modules/TicketSupportApp/Services/ticket_login.ashx?" +
                "k=YOUR_API_KEY&a=andr&usr=" + UrlManager.encode(username) + "&p=" + UrlManager.encode(password) + "&d=" + UrlManager.encode(id);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only State 0 copies the profile fields. Any other value sets only State, so
                    // receivers must check the state before reading names. If State itself is
                    // missing, getInt throws and login keeps its defaults. If a later key such as
                    // Email is missing, the fields set before it stay filled and the rest stay at
                    // their defaults.
                    if (response.getInt("State") == 0) {
                        login.setState(response.getInt("State"));
                        login.setFirstName(response.getString("FirstName"));
                        login.setLastName(response.getString("LastName"));
                        login.setEmail(response.getString("Email"));
                        login.setMobile(response.getString("Mobile"));
                        login.setUserRole(response.getString("UserRole"));
                    } else {
                        login.setState(response.getInt("State"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called outside the try, so the caller is answered even after a JSONException.
                callback.onStatusReceived_(login);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike most error handlers in this class, this one also calls back after the
                // toast. The receiver therefore gets a result on every path.
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                callback.onStatusReceived_(login);
            }
        });
        // Allows 20000 ms per attempt, with Volley's default retry count and backoff multiplier.
        // Requests that skip this call use Volley's default policy, whose timeout is 2500 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously, and getStatus returns before either listener runs.
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    /**
     * Gets the raw State text from the reply, or null when the reply has no State key.
     */
    public interface ResultCallBackStatusRegister {
        void onStatusReceived_(String state);
    }

    public void setDataRegister(String username, String email, String mobile, String name, String lastName, String password, String id, final ResultCallBackStatusRegister callback) {
        // The base URL comes from a string resource through UrlManager.getUrl. Parameters are
        // added with a leading &, so the base is expected to already carry a query string.
        String url = UrlManager.getUrl(context, R.string.signUpURL);
        // Every text field passes through UrlManager.encode. The id is appended as given.
        url = url + "&usr=" + UrlManager.encode(username) + "&p=" + UrlManager.encode(password) + "&n=" + UrlManager.encode(name) + "&l=" + UrlManager.encode(lastName) + "&e="
                + UrlManager.encode(email) + "&mo=" + UrlManager.encode(mobile) + "&d=" + id;

        // prepareUrlPart runs on the whole assembled URL, after the individual values were already
        // encoded.
        url = (UrlManager.prepareUrlPart(url));

        // A POST with a null JSON body: everything the server receives is in the query string.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                try {
                    state = response.getString("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passes null when State is missing, which lets the receiver tell a parse failure
                // apart from any real state text.
                callback.onStatusReceived_(state);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a toast only; the callback is not called. A screen waiting for the
                // register result hears nothing back on this path.
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    /**
     * Delivers three lists from one reply. Credits and unit prices both arrive as AddTicket
     * objects, each with a different set of fields filled; modules arrive as a separate list.
     */
    public interface ResultCallBackAddTicket {
        void onStatusReceived_(List<AddTicket> listCredit, List<AddTicket> unitPriceList, List<Madule> moduleList);
    }

    /**
     * userName is appended without encoding. The base URL is written inline here rather than read
     * from resources.
     */
    public void getDataAddTicketActivity(String userName, final ResultCallBackAddTicket callback) {
        String url = "http://support.example/engine/modules/TicketSupportApp/Services/ticket_add_set.ashx?" +
                "k=YOUR_API_KEY&a=andr&usr=" + userName;
        // The lists are created once per call and captured by the listener, which fills them when
        // the reply arrives. The callback receives these same instances.
        final List<AddTicket> listCredit = new ArrayList<>();
        final List<AddTicket> unitPriceList = new ArrayList<>();
        final List<Madule> moduleList = new ArrayList<>();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The three arrays are parsed in the order CreditList, UnitPriceList,
                    // ModuleList, all inside one try. A missing key therefore leaves every later
                    // list empty. For example, if UnitPriceList is absent, the callback gets the
                    // credits but empty price and module lists.
                    JSONArray creditList = response.getJSONArray("CreditList");
                    for (int i = 0; i < creditList.length(); i++) {
                        // A malformed entry in the middle of an array stops the loop there.
                        // Entries already added stay in the list.
                        JSONObject json = creditList.getJSONObject(i);
                        AddTicket addTicket = new AddTicket(context);
                        addTicket.setSiteName(json.getString("DomainName"));
                        addTicket.setAuthority(json.getString("Credit"));
                        addTicket.setExpirationDate(json.getString("ExpireDate"));
                        listCredit.add(addTicket);
                    }
                    JSONArray listUnitPrice = response.getJSONArray("UnitPriceList");
                    for (int i = 0; i < listUnitPrice.length(); i++) {
                        JSONObject json = listUnitPrice.getJSONObject(i);
                        AddTicket unitPrice = new AddTicket(context);
                        // Unit is read as an int, Amount as text and IsFree as a boolean. A value
                        // that org.json cannot convert to the requested type throws and ends
                        // parsing.
                        unitPrice.setUnitNum(json.getInt("Unit"));
                        unitPrice.setPriceBase(json.getString("Amount"));
                        unitPrice.setFree(json.getBoolean("IsFree"));
                        unitPriceList.add(unitPrice);
                    }
                    JSONArray moduleArray = response.getJSONArray("ModuleList");
                    for (int i = 0; i < moduleArray.length(); i++) {
                        JSONObject json = moduleArray.getJSONObject(i);
                        Madule madule = new Madule();
                        // These module entries read ModuleCode. getMaduleAndBankList reads Code
                        // instead, for the same model type.
                        madule.setCode(json.getInt("ModuleCode"));
                        madule.setModuleName(json.getString("ModuleName"));
                        moduleList.add(madule);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success or after a parse error, with whatever the lists hold at that
                // point.
                callback.onStatusReceived_(listCredit, unitPriceList, moduleList);
            }
        }, new Response.ErrorListener() {
            // Empty: on a network error the callback never runs and the lists are dropped.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    /**
     * State and TicketCode arrive as text. Either one is null when its key is missing.
     */
    public interface ResultCallBackSendTicket {
        void onStatusReceived_(String state, String tc);
    }

    /**
     * Only title and cnt are encoded. userName and domain are appended as given, and the int
     * values are written in decimal.
     */
    public void sendDataAddTicketActivity(String userName, String title, int unit, int importance, int um, String domain, String cnt,
                                          final CatLoadingView loadingView, final ResultCallBackSendTicket callback) {
        String url = UrlManager.getUrl(context, R.string.sendDataAddTicket);
        url = url + "&usr=" + userName + "&t=" + UrlManager.encode(title) + "&unit=" + unit + "&um=" + um +
                "&imp=" + importance + "&domain=" + domain + "&cnt=" + UrlManager.encode(cnt);
        // loadingView is dismissed only by the error handler. On success this method leaves it
        // showing, so the callback has to close it.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                String tc = null;
                try {
                    // State is read first. If State is missing, TicketCode is never read and both
                    // stay null. If only TicketCode is missing, state is set and tc is null.
                    state = response.getString("State");
                    tc = response.getString("TicketCode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state, tc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loading view here because no callback follows on this path.
                loadingView.dismiss();
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();

            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    /**
     * Receives a Profile, which may be only partly filled.
     */
    public interface ResultProfileData {
        void onStatusReceived_(Profile profile);
    }

    /**
     * No retry policy is set, so this POST uses Volley's default policy.
     */
    public void getProfileData(String userName, final ResultProfileData callback) {
        String url = UrlManager.getUrl(context, R.string.profileInfo);
        url = url + "&usr=" + userName;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new Profile is passed to the callback even on failure. Fields after the first
                // missing key keep their Profile defaults. For example, a UserInfo without Gender
                // still yields first name, last name and username, but no mobile, email or later
                // fields.
                Profile profile = new Profile();
                JSONObject profileInfo = null;
                try {
                    // A reply without UserInfo throws here, and the callback then gets a Profile
                    // with nothing set.
                    profileInfo = response.getJSONObject("UserInfo");
                    profile.setFirstName(profileInfo.getString("FirstName"));
                    profile.setLastName(profileInfo.getString("LastName"));
                    profile.setUserName(profileInfo.getString("UserName"));
                    // Gender is read as an int; every other field is read as text.
                    profile.setGender(profileInfo.getInt("Gender"));
                    profile.setMobile(profileInfo.getString("Mobile"));
                    profile.setEmail(profileInfo.getString("Email"));
                    profile.setPicture(profileInfo.getString("Picture"));
                    profile.setSCity(profileInfo.getString("SCity"));
                    profile.setAddress(profileInfo.getString("Address"));
                    profile.setPostalCode(profileInfo.getString("PostalCode"));
                    profile.setDigitalSignature(profileInfo.getString("DigitalSignature"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                callback.onStatusReceived_(profile);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a toast only; the profile callback is not called.
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);

    }

    /**
     * Gets the State text from the edit reply, or null when the reply has none.
     */
    public interface ResultSetProfileData {
        void onStatusReceived_(String state);
    }

    /**
     * The context parameter shadows the field. The URL lookup and the request queue both use this
     * argument, not the Context given to the constructor.
     */
    public void setProfileData(Context context, String userName, String firstName, String lastName,
                               String email, String sCity, String address, String postalCode, String mobile,
                               String digitalSignature, int gender, final ResultSetProfileData callback) {
        // Each text field is encoded. gender is appended as a bare int.
        String encodeUrl = (UrlManager.getUrl(context, R.string.editeProfileInfo) + "&usr="
                + UrlManager.encode(userName) + "&fn=" + UrlManager.encode(firstName) + "&ln=" + UrlManager.encode(lastName) + "&em=" + UrlManager.encode(email) + "&g="
                + gender + "&sc=" + UrlManager.encode(sCity) + "&ad=" + UrlManager.encode(address) + "&p=" + UrlManager.encode(postalCode) + "&ds=" + UrlManager.encode(digitalSignature) + "&m=" + UrlManager.encode(mobile));
        // Turns every literal space still in the assembled URL, including any in the resource
        // base, into %20.
        encodeUrl = encodeUrl.replaceAll(" ", "%20");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, encodeUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                try {
                    state = response.getString("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs the error; it shows no toast and does not call the callback.
                Log.e("E", error.toString());
            }
        });
        // Uses 30000 ms per attempt, longer than the 20000 ms used by the other methods in this
        // class.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    /**
     * Delivers the ticket detail data as separate values plus lists. The scalar values repeat
     * fields that are also set on the single TicketInfo entry in ticketInfoList.
     */
    public interface ResultCallTicketInfo {
        void onStatusReceived_(String title, String content, List<Ticket> listTic, List<UnitPriceList> unitPriceList,
                               List<Unit> unitList, String moduleName, String filePath, int moduleCode, String domainName,
                               String userName, boolean isAgreed, List<TicketInfo> ticketInfoList, int statusCode, List<Command> commandList);
    }

    /**
     * Receives the ticket page and the unit list parsed from the same reply.
     */
    public interface ResultCallBackTicketListMainMenu {
        void onStatusReceived_(List<TicketMainMenu> listTicket, List<Unit> unitList);
    }

    /**
     * The context parameter shadows the field. The error toast uses this argument, while the model
     * constructors and the request queue name this.context explicitly.
     */
    public void getTicketList(Context context, String userName, int index, final CatLoadingView loadingView
            , String status, int unit, int im, final ResultCallBackTicketListMainMenu callback) {

        String url = "http://support.example/engine/modules/TicketSupportApp/Services/ticket_showcase.ashx?" +
                "k=YOUR_API_KEY&a=andr&usr=" + userName + "&indx=" + index;
        // status is always appended, even when it is empty, and a null status is written as the
        // text null. For example, status open, unit 3 and im 0 add &status=open&unit=3.
        url = url + "&status=" + status;
        // A value of 0 for unit or im leaves that filter out of the query entirely.
        if (unit != 0)
            url = url + "&unit=" + unit;
        if (im != 0)
            url = url + "&im=" + im;

        // Created per call and filled by the listener. The callback receives these same instances.
        final List<TicketMainMenu> listTicket = new ArrayList<>();
        final List<Unit> unitList = new ArrayList<>();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // TicketList is parsed before UnitList. If TicketList is missing, both lists
                    // stay empty.
                    JSONArray ticketList = response.getJSONArray("TicketList");
                    for (int i = 0; i < ticketList.length(); i++) {
                        JSONObject json = ticketList.getJSONObject(i);
                        // Names the outer instance explicitly, because plain context here would
                        // mean the method parameter.
                        TicketMainMenu ticketMainMenu = new TicketMainMenu(WebApiClient.this.context);
                        ticketMainMenu.setNumberTicket(json.getString("Code"));
                        ticketMainMenu.setTitleTicket(json.getString("Title"));
                        ticketMainMenu.setStatusTicketNumber(json.getInt("StatusCode"));
                        ticketMainMenu.setUnit(json.getString("UnitTitle"));
                        ticketMainMenu.setSiteName(json.getString("DomainName"));
                        ticketMainMenu.setDateTime(json.getString("LastEdit"));
                        ticketMainMenu.setUserName(json.getString("UserName"));
                        ticketMainMenu.setNotView(json.getInt("NotView"));
                        listTicket.add(ticketMainMenu);
                    }
                    JSONArray jsonArray = response.getJSONArray("UnitList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        Unit unit = new Unit();
                        unit.setCode(json.getInt("Code"));
                        unit.setTitle(json.getString("Title"));
                        // The unit's image is set from its own getImageUnit result, called once
                        // the code and title have been set.
                        unit.setImage(unit.getImageUnit());
                        unitList.add(unit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success or after a parse error, so the lists may be partly filled.
                callback.onStatusReceived_(listTicket, unitList);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the loading view because no callback follows on this path.
                loadingView.dismiss();
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses this.context, so the context argument is used only by the error toast.
        RequestQueueContainer.getInstance(this.context).add(jsObjRequest);
    }

    /**
     * Uses the same query layout as getTicketList plus the encoded search word w. status is always
     * sent; unit and im are sent only when non-zero. This method takes no loading view, and its
     * error handler is silent.
     */
    public void getTicketInSearchResultFilter(String userName, String w, int index,
                                              String status, int unit, int im, final ResultTicketSearchList callback) {
        final String url = UrlManager.getUrl(context, R.string.ticket_search);
        final List<TicketSearch> listTicketSearch = new ArrayList<>();
        final List<Unit> unitList = new ArrayList<>();
        // Only w is encoded. userName and status are appended as given.
        String beforeURl = url + "&usr=" + userName + "&w=" + UrlManager.encode(w) + "&indx=" + index;
        beforeURl = beforeURl + "&status=" + status;
        if (unit != 0)
            beforeURl = beforeURl + "&unit=" + unit;
        if (im != 0)
            beforeURl = beforeURl + "&im=" + im;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, beforeURl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays 0 if anything fails before TicketCount is read, because it is read last.
                int ticketCount = 0;
                try {
                    JSONArray ticketList = response.getJSONArray("TicketList");
                    for (int i = 0; i < ticketList.length(); i++) {
                        JSONObject json = ticketList.getJSONObject(i);
                        TicketSearch ticketSearch = new TicketSearch();
                        ticketSearch.setCode(json.getString("Code"));
                        ticketSearch.setTitle(json.getString("Title"));
                        ticketSearch.setStatusCode(json.getInt("StatusCode"));
                        ticketSearch.setUserName(json.getString("UserName"));
                        ticketSearch.setUnitTitle(json.getString("UnitTitle"));
                        ticketSearch.setDomainName(json.getString("DomainName"));
                        // LastEdit is split on runs of whitespace into a date part and a time
                        // part. For example, "A  B" gives date A and time B. A value with no
                        // whitespace sets only the date. A leading space makes the first part an
                        // empty string.
                        String beforSplit = json.getString("LastEdit");
                        String afterSplit[] = beforSplit.split("\\s+");
                        ticketSearch.setLastEditDate(afterSplit[0]);
                        // Guards the single-token case. Without this check, afterSplit[1] would
                        // throw and end parsing for every later ticket.
                        if (afterSplit.length > 1) {
                            ticketSearch.setLastEditTime(afterSplit[1]);
                        }
                        listTicketSearch.add(ticketSearch);
                    }

                    JSONArray unitJsonArray = response.getJSONArray("UnitList");
                    for (int i = 0; i < unitJsonArray.length(); i++) {
                        JSONObject json = unitJsonArray.getJSONObject(i);
                        Unit unit = new Unit();
                        unit.setCode(json.getInt("Code"));
                        unit.setTitle(json.getString("Title"));
                        unit.setImage(unit.getImageUnit());
                        unitList.add(unit);
                    }
                    // Read after both arrays, so a failure in either one leaves the count at 0
                    // even if the reply contained it.
                    ticketCount = response.getInt("TicketCount");
                } catch (Exception exp) {
                    // Catches every Exception, not only JSONException, so any runtime failure
                    // during parsing still reaches the callback with what was built so far.
                    exp.printStackTrace();
                }
                callback.onStatusReceived_(listTicketSearch, unitList, ticketCount);
            }
        }, new Response.ErrorListener() {
            // Empty: on network failure the callback is never called.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    /**
     * ticketCount comes from the reply rather than from the list size, and it is 0 when parsing
     * failed before it was read.
     */
    public interface ResultTicketSearchList {
        void onStatusReceived_(List<TicketSearch> listTicketSearchh, List<Unit> unitList, int ticketCount);
    }

    /**
     * tc and userName are appended as given.
     */
    public void getDataTicketActivity(String tc, String userName, final ResultCallTicketInfo callback) {
        String url = "http://support.example/engine/modules/TicketSupportApp/Services/ticket_detail.ashx?" +
                "k=YOUR_API_KEY&a=andr&tc=" + tc + "&usr=" + userName;
        final List<Ticket> listTic = new ArrayList<>();
        final List<UnitPriceList> unitPriceList = new ArrayList<>();
        final List<Unit> unitList = new ArrayList<>();
        final List<Command> commandList = new ArrayList<>();
        final List<TicketInfo> ticketInfoList = new ArrayList<>();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // These are the defaults passed when TicketInfo or any key in it is missing: null
                // for text, 0 for codes, false for isAgreed.
                String title = null;
                String content = null;
                String moduleName = null;
                String filePath = null;
                int moduleCode = 0;
                String userName = null;
                String domainName = null;
                boolean isAgreed = false;
                int statusCode = 0;
                try {
                    // All parsing shares one try, in this order: ticket info, replies, unit
                    // prices, units, commands. A missing key stops everything after it. For
                    // example, a reply without UnitPriceList still delivers the info and the
                    // replies, but empty price, unit and command lists.
                    JSONObject ticketInfo = response.getJSONObject("TicketInfo");
                    title = ticketInfo.getString("Title");
                    content = ticketInfo.getString("Content");
                    moduleName = ticketInfo.getString("ModuleName");
                    filePath = ticketInfo.getString("FilePath");
                    moduleCode = ticketInfo.getInt("ModuleCode");
                    // This local userName shadows the method parameter. The callback therefore
                    // gets the name from the reply, not the name passed in.
                    userName = ticketInfo.getString("UserName");
                    domainName = ticketInfo.getString("DomainName");
                    isAgreed = ticketInfo.getBoolean("IsAgreed");
                    statusCode = ticketInfo.getInt("StatusCode");
                    // Copies the scalar fields again and adds the rest. The entry is added to
                    // ticketInfoList only if every getter before that line succeeds, so the list
                    // holds zero or one element.
                    TicketInfo info = new TicketInfo();
                    info.setCode(ticketInfo.getInt("Code"));
                    info.setUserName(ticketInfo.getString("UserName"));
                    info.setTitle(ticketInfo.getString("Title"));
                    info.setCDate(ticketInfo.getString("CDate"));
                    info.setUnitTitle(ticketInfo.getString("UnitTitle"));
                    info.setSender(ticketInfo.getString("Sender"));
                    info.setImportanceCode(ticketInfo.getInt("ImportanceCode"));
                    info.setStatusCode(ticketInfo.getInt("StatusCode"));
                    info.setLastEdit(ticketInfo.getString("LastEdit"));
                    info.setDomainName(ticketInfo.getString("DomainName"));
                    // Email, ClosedCDate and Mobile may be absent. optString then returns the
                    // four-letter text null rather than a Java null, so a check for absence has to
                    // compare against that text.
                    info.setEmail(ticketInfo.optString("Email", "null"));
                    info.setClosedCDate(ticketInfo.optString("ClosedCDate", "null"));
                    info.setMobile(ticketInfo.optString("Mobile", "null"));
                    // TicketPrice is read with getString, so it is required. If it is missing, the
                    // info entry is never added and all the arrays stay empty.
                    info.setTicketPrice(ticketInfo.getString("TicketPrice"));

                    info.setContent(ticketInfo.getString("Content"));
                    info.setModuleCode(ticketInfo.getInt("ModuleCode"));
                    info.setFilePath(ticketInfo.getString("FilePath"));
                    ticketInfoList.add(info);
                    // Each reply becomes one Ticket, kept in the server's array order.
                    JSONArray replyList = response.getJSONArray("ReplyList");
                    for (int i = 0; i < replyList.length(); i++) {
                        JSONObject json = replyList.getJSONObject(i);
                        Ticket ticket = new Ticket();
                        ticket.setTicketerName(json.getString("Title"));
                        ticket.setTicketRecord(json.getString("Code"));
                        ticket.setDescription(json.getString("Content"));
                        ticket.setDateTime(json.getString("CDate"));
                        ticket.setSelectViewActivityTicket(json.getInt("Supporter"));
                        ticket.setPicture(json.getString("Picture"));
                        ticket.setRespondType(json.getInt("RespondType"));
                        ticket.setFilePath(json.getString("FilePath"));
                        listTic.add(ticket);
                    }
                    JSONArray _unitPriceList = response.getJSONArray("UnitPriceList");
                    for (int i = 0; i < _unitPriceList.length(); i++) {
                        JSONObject json = _unitPriceList.getJSONObject(i);
                        // Each entry keeps PackageId as an int and Amount as text.
                        UnitPriceList list = new UnitPriceList();
                        list.setPackageId(json.getInt("PackageId"));
                        list.setAmount(json.getString("Amount"));
                        unitPriceList.add(list);
                    }
                    JSONArray unitArray = response.getJSONArray("UnitList");
                    for (int i = 0; i < unitArray.length(); i++) {
                        JSONObject json = unitArray.getJSONObject(i);
                        // Units here are built with the Context and carry IsFree. The unit parsers
                        // in getTicketList and the search method use the no-argument constructor
                        // and set an image instead.
                        Unit unit = new Unit(context);
                        unit.setCode(json.getInt("Code"));
                        unit.setTitle(json.getString("Title"));
                        unit.setIsfree(json.getBoolean("IsFree"));
                        unitList.add(unit);
                    }
                    // CommandList is parsed last, so it is the first list lost when any earlier
                    // key is missing.
                    JSONArray comandArray = response.getJSONArray("CommandList");
                    if (comandArray != null) {
                        for (int i = 0; i < comandArray.length(); i++) {
                            JSONObject json = comandArray.getJSONObject(i);
                            Command command = new Command();
                            command.setReplyCode(json.getInt("ReplyCode"));
                            command.setUserName(json.getString("UserName"));
                            command.setDescription(json.getString("Description"));
                            commandList.add(command);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success or after any JSONException, with the defaults above and
                // possibly partly filled lists.
                callback.onStatusReceived_(title, content, listTic, unitPriceList, unitList, moduleName, filePath,
                        moduleCode, domainName, userName, isAgreed, ticketInfoList, statusCode, commandList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a toast only; the detail callback is not called.
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    /**
     * Receives modules and banks parsed from one reply.
     */
    public interface ResultBankAndMaduleList {
        void onStatusReceived_(List<Madule> moduleList, List<Bank> bankList);
    }

    /**
     * Takes no user input; the whole URL comes from the string resource.
     */
    public void getMaduleAndBankList(final ResultBankAndMaduleList callback) {
        String url = UrlManager.getUrl(context, R.string.ticket_credit_add);
        final List<Madule> moduleList = new ArrayList<>();
        final List<Bank> bankList = new ArrayList<>();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray modules = response.getJSONArray("ModuleList");
                    for (int i = 0; i < modules.length(); i++) {
                        JSONObject json = modules.getJSONObject(i);
                        Madule madule = new Madule();
                        // Reads Code and Cost, while getDataAddTicketActivity reads ModuleCode and
                        // no cost. The same Madule type is therefore filled from two reply shapes.
                        madule.setCode(json.getInt("Code"));
                        madule.setModuleName(json.getString("ModuleName"));
                        madule.setCost(json.getInt("Cost"));
                        moduleList.add(madule);
                    }

                    // Parsed after ModuleList. If ModuleList is missing, the bank list stays empty
                    // as well.
                    JSONArray banks = response.getJSONArray("BankList");
                    for (int i = 0; i < banks.length(); i++) {
                        JSONObject json = banks.getJSONObject(i);
                        Bank bank = new Bank();
                        bank.setBankPersianName(json.getString("BankPersianName"));
                        bank.setBankName(json.getString("BankName"));
                        bank.setBankID(json.getInt("BankID"));
                        bank.setIcon(json.getString("Icon"));
                        bank.setSmallIcon(json.getString("SmallIcon"));
                        bankList.add(bank);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(moduleList, bankList);

            }
        }, new Response.ErrorListener() {
            // Empty: no callback on network failure.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultCallSupportLock {
        void onStatusReceived_(String state, String ticketCode);
    }

    /**
     * POST with the default retry policy. username and ticketCode are appended as given.
     */
    public void supportLockTicket(String username, String ticketCode, final ResultCallSupportLock callback) {
        String url = UrlManager.getUrl(context, R.string.supportLock);
        url = url + "&usr=" + username + "&tc=" + ticketCode;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                // This local ticketCode shadows the parameter. The callback gets TicketCode from
                // the reply, or null when the reply lacks it.
                String ticketCode = null;
                try {
                    state = response.getString("State");
                    ticketCode = response.getString("TicketCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state, ticketCode);
            }
        }, new Response.ErrorListener() {
            // Empty: no callback on network failure.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultEmailConfirm {
        void onStatusReceived_(String state);
    }

    /**
     * email is encoded, and vc is appended as a decimal int.
     */
    public void sendEmailConfirm(String email, int vc, final ResultEmailConfirm callback) {
        String url = UrlManager.getUrl(context, R.string.emailConfirm);
        url = url + "&em=" + UrlManager.encode(email) + "&vc=" + vc;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                try {
                    state = response.getString("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // state is null when the reply has no State key.
                callback.onStatusReceived_(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultChangeDomain {
        void onStatusReceived_(int state);
    }

    /**
     * od, nd and username are appended as given. This is a GET with the 20000 ms policy.
     */
    public void changeDomainNameSecondService(String od, String nd, String username, final ResultChangeDomain callback) {
        String url = UrlManager.getUrl(context, R.string.ticket_Domain_Change);
        url = url + "&od=" + od + "&nd=" + nd + "&usr=" + username;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing State gives 0, the same value as a reply whose State is 0, so the
                // callback cannot tell the two apart.
                int state = 0;
                try {
                    state = response.getInt("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultGetTicketUserList {
        void onStatusReceived_(List<UserTicket> list);
    }

    /**
     * An empty Word leaves w out of the query. A null Word throws a NullPointerException at equals
     * before any request is made.
     */
    public void getTicketUserList(int indx, String Word, final ResultGetTicketUserList callback) {
        String url = UrlManager.getUrl(context, R.string.getTicketUserList);
        if (Word.equals("")) {
            url = url + "&indx=" + indx;
        } else {
            url = url + "&indx=" + indx + "&w=" + UrlManager.encode(Word);
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Created inside the listener, so each reply gets a fresh list.
                final List<UserTicket> list = new ArrayList<>();
                try {
                    JSONArray array = response.getJSONArray("UserList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        UserTicket userTicket = new UserTicket();
                        userTicket.setUserName(json.getString("UserName"));
                        userTicket.setName(json.getString("Name"));
                        userTicket.setFamily(json.getString("Family"));
                        list.add(userTicket);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success or after a parse error; the list may be empty or partly
                // filled.
                callback.onStatusReceived_(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultUnitRedirect {
        void onStatusReceived_(String state, String ticketCode);
    }

    /**
     * Only desc is encoded. username, ticketCode and unit go in as given.
     */
    public void unitRedirectTicket(String username, String ticketCode, int unit, String desc, final ResultUnitRedirect callback) {
        String url = UrlManager.getUrl(context, R.string.unitRedirectTicket);
        url = url + "&usr=" + username + "&tc=" + ticketCode + "&unit=" + unit +
                "&desc=" + UrlManager.encode(desc);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                // This local ticketCode shadows the parameter, so the callback gets the reply's
                // TicketCode, or null.
                String ticketCode = null;
                try {
                    state = response.getString("State");
                    ticketCode = response.getString("TicketCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state, ticketCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultDeletePicture {
        void onStatusReceived_(String state);
    }

    /**
     * username is appended as given. This POST uses the default retry policy and has a silent
     * error handler.
     */
    public void deleteProfilePicture(String username, final ResultDeletePicture callback) {
        String url = UrlManager.getUrl(context, R.string.deleteProfilePicture);
        url = url + "&usr=" + username;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                try {
                    state = response.getString("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // state is null when the reply has no State key.
                callback.onStatusReceived_(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultCallReplayTicket {
        void onStatusReceived_(int rid);
    }

    /**
     * Only cnt is encoded. tc, userName and role are appended as given.
     */
    public void sendReplayTicket(String tc, String cnt, String userName, String role, final ResultCallReplayTicket callback) {
        String url = UrlManager.getUrl(context, R.string.sendReplayTicket);
        url = url + "&tc=" + tc + "&cnt=" + UrlManager.encode(cnt) + "&usr="
                + userName + "&role=" + role;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays 0 when ReplyList is missing or empty, because getJSONObject(0) throws on
                // an empty array. For example, a reply with ReplyList [] yields 0.
                int rid = 0;
                try {
                    JSONArray replyList = response.getJSONArray("ReplyList");
                    JSONObject json = replyList.getJSONObject(0);
                    // Only the first entry's Code is read; any further entries are ignored.
                    rid = json.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onStatusReceived_(rid);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a toast only; the callback is not called.
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultCallTicketPriceDetermination {
        void onStatusReceived_(String state);
    }

    /**
     * pcg is appended as a decimal int. userName and tc are appended as given. The base URL is
     * written inline.
     */
    public void sendPriceDetermination(String userName, int pcg, String tc, final ResultCallTicketPriceDetermination callback) {
        String url = "http://support.example/engine/modules/TicketSupportApp/Services/ticket_price_edit.ashx?" +
                "k=YOUR_API_KEY&a=andr&usr=" + userName + "&pcg=" + pcg + "&tc=" + tc;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                try {
                    state = response.getString("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // No retry policy is set, so Volley's default policy applies.
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultCallTicketClosing {
        void onStatusReceived_(String state);
    }

    /**
     * All three values go into the query as given. The error handler below is silent.
     */
    public void ticketClosing(String _usr, String _role, String _tc, final ResultCallTicketClosing callback) {
        String url = "http://support.example/engine/modules/TicketSupportApp/Services/ticket_close.ashx?" +
                "k=YOUR_API_KEY&a=andr" +
                "&usr=" + _usr + "&role=" + _role + "&tc=" + _tc;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                try {
                    state = response.getString("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultCallClosingTicketWarning {
        void onStatusReceived_(String state, String tc);
    }

    /**
     * day is appended as a decimal int. tc and usr are appended as given.
     */
    public void warningClosingTicket(String tc, int day, String usr, final ResultCallClosingTicketWarning callback) {
        String url = UrlManager.getUrl(context, R.string.ticketWarning);
        url = url + "&tc=" + tc + "&usr=" + usr + "&day=" + day;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String state = null;
                // This local tc shadows the parameter, so the callback gets TicketCode from the
                // reply, or null.
                String tc = null;
                try {
                    state = response.getString("State");
                    tc = response.getString("TicketCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(state, tc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultForgetPassword {
        void onStatusReceived_(int isLostPassword);
    }

    /**
     * typeword and usr are appended as given; the request is a GET with the 20000 ms policy.
     */
    public void forgetPassWord(String typeword, String usr, final ResultForgetPassword callback) {
        String url = UrlManager.getUrl(context, R.string.forgetPassword);
        url = url + "&typ=" + typeword + "&usr=" + usr;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing State gives 0, the same value as a reply whose State is 0.
                int isLostPassword = 0;
                try {
                    isLostPassword = response.getInt("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStatusReceived_(isLostPassword);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }

    public interface ResultFirstService {
        void onStatusReceived_(String version);
    }

    /**
     * Takes no input; the whole URL comes from the string resource.
     */
    public void firstService(final ResultFirstService callback) {
        String url = UrlManager.getUrl(context, R.string.newVersionUrl);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String version = null;
                try {
                    // Reads the lower-case key version, unlike the capitalised keys read from the
                    // other replies.
                    version = response.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passes null when the key is missing.
                callback.onStatusReceived_(version);
            }
        }, new Response.ErrorListener() {
            // Empty: no callback on network failure.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueContainer.getInstance(context).add(jsObjRequest);
    }
}
