/*
 * Shows the stored user's domains with their credit in a list and opens a charge bottom sheet for
 * the tapped one. onCreate shows a loading dialog and starts FetchDomainsTask with the user name
 * from the user preferences. The task sends a SOAP request, parses the XML reply into DomainInfo
 * objects and, back on the main thread, passes them to updateDomains. A null list shows a
 * connection error, an empty one shows a placeholder text, and otherwise setupDomainRecycler
 * narrows the list to an optional domain extra and binds the adapter.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.BottomSheet.AccountChargeBottomSheet;
import ir.velbelix.ticketsupport.Model.DomainInfo;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterAccountCharge;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AccountChargeActivity extends AppCompatActivity {

    private FrameLayout closeButtonLayout;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    RecyclerViewAdapterAccountCharge adapter;
    CatLoadingView loadingView;

    private SharedPreferences userPreferences;
    /**
     * Filled by FetchDomainsTask and shared by the filter, the adapter and the click handler, so a
     * list position points to the same entry in all three.
     */
    List<DomainInfo> domains = new ArrayList<>();
    String domainFilter = null;
    int domainIndex = 0;



    /**
     * A null list comes from a failed fetch and only raises a toast; finishLoading closes the
     * loading dialog afterwards.
     */
    private void updateDomains(List<DomainInfo> domains) {
        if (domains == null) {
            Toast.makeText(this, R.string.error_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        this.domains = domains;
        if (!domains.isEmpty()) {
            setupDomainRecycler();
        } else {
            TextView mainMenuPlaceHolder = findViewById(R.id.textViewEmptyActivityMainMenu);
            mainMenuPlaceHolder.setVisibility(View.VISIBLE);
            loadingView.dismissAllowingStateLoss();
        }
    }

    // Escapes XML special characters so a value can be placed inside element text
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first; done later, it would also rewrite the ampersands added
        // by the other replacements. Example: a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_charge);

        // RecyclerView
        recyclerView = findViewById(R.id.rv_accountCharge);

        // FrameLayout
        closeButtonLayout = findViewById(R.id.fl_deleteToolbarActivityAccountCharge);
        closeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // User Shared Preferences
        userPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

        // Loading Animation
        loadingView = new CatLoadingView();
        loadingView.show(getSupportFragmentManager(), "");

        // Retrieve Domains
        String userName = userPreferences.getString("user_name", null);
        // Passing a String[] to the raw varargs execute hands over that array as is, which is why
        // doInBackground can cast it back to String[]. With no stored name, the value is null.
        new FetchDomainsTask().execute(new String[]{userName});

        // Reading the filter after the task starts is still in time: onPostExecute runs on the
        // main thread, which cannot reach it until onCreate returns.
        Intent intent = getIntent();
        if (intent != null) {
            domainFilter = intent.getStringExtra("domain");
        }

    }

    public void setupDomainRecycler() {
        // Checks if only one domain should be shown
        if (domainFilter != null) {
            // On a mismatch the entry is removed and the index is set to -1, so the loop's
            // increment restarts the scan at 0. For [a, b, c] filtered to b: a is removed at 0, b
            // is kept, c is removed at 1, then b is checked again and kept, leaving [b].
            for (domainIndex = 0; domainIndex < domains.size(); domainIndex++) {
                Log.e("i", String.valueOf(domainIndex));
                if (!domains.get(domainIndex).getDomainName().equals(domainFilter)) {
                    domains.remove(domainIndex);
                    domainIndex = -1;
                }
            }
        }

        // LayoutManger
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerViewAdapterAccountCharge(domains,
                new RecyclerViewAdapterAccountCharge.accountChargeViewHolder.OnAccountChargeItemClick() {
                    @Override
                    public void OnAccountChargeClick(int position) {
                        // The position comes from the adapter built on this same list, so the
                        // profile id and domain name belong to the tapped row.
                        AccountChargeBottomSheet accountChargeBottomSheet = new AccountChargeBottomSheet(position, domains.get(position).getProfileId(), domains.get(position).getDomainName());
                        accountChargeBottomSheet.show(getSupportFragmentManager(), accountChargeBottomSheet.getTag());
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    class FetchDomainsTask extends AsyncTask {
        final String soapAction = "http://tempuri.org/ISupportCreditService/GetConfirmedCreditForDomainsInApp";
        String responseXml = null;
        private DomainInfo currentDomain;
        public List<DomainInfo> domains;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDomains((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // a screen destroyed while loading (closed or turned) has no dialog left to dismiss
            if (!isDestroyed()) {
                finishLoading((List<DomainInfo>) result);
            }
        }

        protected void finishLoading(List<DomainInfo> domains) {
            updateDomains(domains);
            loadingView.dismissAllowingStateLoss();
        }

        protected List<DomainInfo> fetchDomains(String... strings) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://support-service.example/services/SupportCredit/SupportCreditService.svc?wsdl");

                // The user name is escaped before going into element text; a null name is
                // concatenated as the word null.
                String soapRequest = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">" +
                        "           <SOAP-ENV:Body>" +
                        "           <ns1:GetConfirmedCreditForDomainsInApp>" +
                        "           <ns1:UserName>" + escapeXml(strings[0]) +
                        "           </ns1:UserName>" +
                        "           </ns1:GetConfirmedCreditForDomainsInApp>" +
                        "           </SOAP-ENV:Body>" +
                        "           </SOAP-ENV:Envelope>";

                StringEntity stringEntity = new StringEntity(soapRequest, "UTF-8");
                stringEntity.setContentType("text/xml");
                // SOAP 1.1 uses the SOAPAction header, together with a text/xml body, to select
                // the operation on the service.
                httpPost.addHeader("SOAPAction", soapAction);
                httpPost.setEntity(stringEntity);

                responseXml = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
                // The connection manager is shut down only after the body has been read into a
                // string.
                httpClient.getConnectionManager().shutdown();

                // The default factory is not namespace aware, so the result element is matched by
                // its name exactly as written in the reply; if it is absent, item(0) is null and
                // the resulting exception ends in the catch below.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                InputSource xml = new InputSource(new StringReader(responseXml));
                Document doc = db.parse(xml);
                NodeList nodes = doc.getElementsByTagName("GetConfirmedCreditForDomainsInAppResult").item(0).getChildNodes();

                domains = new ArrayList<>();

                // Child nodes are read by position, and DOM counts whitespace text between
                // elements as nodes, so these positions only hold if the reply has none. Positions
                // used: 0 credit, 1 domain name, 2 a flag in its first attribute, 4 expiry, 5
                // profile id, 6 status, 9 verify status, 10 webmail flag in its first attribute.
                for (int i = 0; i < nodes.getLength(); i++) {
                    currentDomain = new DomainInfo();

                    String credit = nodes.item(i).getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                    // Integer.valueOf throws on non-numeric text; like any network or parse
                    // failure, that lands in the catch and the method returns null.
                    currentDomain.setCredit(Integer.valueOf(credit));

                    currentDomain.setDomainName(nodes.item(i).getChildNodes().item(1).getChildNodes().item(0).getNodeValue());

                    String expireDayString = nodes.item(i).getChildNodes().item(2).getAttributes().item(0).getNodeValue();
                    // Boolean.valueOf yields true only for the text true in any letter case; every
                    // other value gives false.
                    currentDomain.setEDate(Boolean.valueOf(expireDayString));

                    // extract expire time and date
                    if ((nodes.item(i).getChildNodes().item(4).getChildNodes().getLength()) != 0) {
                        // The value holds a date token, whitespace, then a time token; the first
                        // token becomes the date and the second the time, and splitting on \s+
                        // treats a run of spaces as one separator.
                        String expireTimeDateNodeValue = nodes.item(i).getChildNodes().item(4).getChildNodes().item(0).getNodeValue();
                        String[] timeDateString = expireTimeDateNodeValue.split("\\s+");
                        currentDomain.setExpireTime(timeDateString[1]);
                        currentDomain.setExpireDate(timeDateString[0]);
                    } else {
                        // An empty expiry element shows a dash in both fields instead.
                        currentDomain.setExpireTime(" - ");
                        currentDomain.setExpireDate(" - ");
                    }

                    currentDomain.setProfileId(Integer.valueOf(nodes.item(i).getChildNodes().item(5).getChildNodes().item(0).getNodeValue()));
                    currentDomain.setStatus(Boolean.valueOf(nodes.item(i).getChildNodes().item(6).getChildNodes().item(0).getNodeValue()));
                    currentDomain.setVerifyStatus(Boolean.valueOf(nodes.item(i).getChildNodes().item(9).getChildNodes().item(0).getNodeValue()));
                    currentDomain.setWebMail(Boolean.valueOf(nodes.item(i).getChildNodes().item(10).getAttributes().item(0).getNodeValue()));

                    // Entries go into the activity's domains list rather than this task's field,
                    // and that list is what the method returns.
                    AccountChargeActivity.this.domains.add(currentDomain);
                }

            } catch (Exception e) {
                // Returning null here is what makes updateDomains show the connection error.
                Log.e("e", String.valueOf(e.getMessage()));
                return null;
            }

            return AccountChargeActivity.this.domains;
        }
    }

}
