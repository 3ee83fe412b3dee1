/*
 * Lists the logged-in user's sites by posting a SOAP request with the stored user name, parsing
 * the XML reply into DomainInfo objects and binding them to a RecyclerView. A DomainLoadTask is
 * started in onCreate and again in onResume; its background step fetchDomains returns a list or
 * null, and onPostExecute hands that result to showDomains on the main thread. showDomains
 * dismisses the loading dialog shown in onCreate, then shows a connection error for null, the
 * empty-state text for an empty list, or builds the adapter. Tapping a row opens a bottom sheet
 * filled from the chosen DomainInfo.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.BottomSheet.MySitesBottomSheet;
import ir.velbelix.ticketsupport.Model.DomainInfo;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterMySites;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MySitesActivity extends AppCompatActivity {

    /**
     * Replaced by showDomains with each loaded list; the row click listener reads this field, so
     * it must hold the loaded list before setupDomainRecycler builds the adapter.
     */
    List<DomainInfo> domains = new ArrayList<>();
    private RecyclerView recyclerView;
    private FrameLayout toolbarLayout;
    private SharedPreferences prefs;
    /**
     * Shown in onCreate and closed by showDomains once a load finishes.
     */
    CatLoadingView loadingDialog;
    private LinearLayoutManager layoutManager;

    private void showDomains(final List<DomainInfo> domains) {

        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved, where a plain dismiss would throw.
        loadingDialog.dismissAllowingStateLoss();
        // null means fetchDomains caught an exception from the network, the parsing or a missing
        // field, so only an error toast is shown and the current list is kept.
        if (domains == null) {
            Toast.makeText(this, R.string.error_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        this.domains = domains;
        if(domains != null && !domains.isEmpty()) {
            setupDomainRecycler();
        }
        else {
            // A non-null but empty list shows the empty-state text in place of a list.
            TextView textViewEmpty = (TextView) findViewById(R.id.textViewEmptyActivityMainMenu);
            textViewEmpty.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sites);

        prefs = getSharedPreferences("user", MODE_PRIVATE);

        loadingDialog = new CatLoadingView();
        loadingDialog.show(getSupportFragmentManager(), "");

        DomainLoadTask domainLoadTask = new DomainLoadTask();
        // fetchDomains reads only the first array element; a missing "user_name" key passes null.
        domainLoadTask.execute(new String[]{prefs.getString("user_name", null)});

        recyclerView = (RecyclerView) findViewById(R.id.rv_mySites);

        toolbarLayout = (FrameLayout) findViewById(R.id.fl_DeleteToolbarActivityMySites);
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fabMySites);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is finished after AddSiteActivity starts, so going back from there
                // does not return to this instance.
                startActivity(new Intent(MySitesActivity.this, AddSiteActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new load, so the list is refreshed when the user comes back from
        // another screen.
        DomainLoadTask domainLoadTask = new DomainLoadTask();
        domainLoadTask.execute(new String[]{prefs.getString("user_name", null)});
    }

    public void setupDomainRecycler(){
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize tells the RecyclerView that changes in the adapter content do not change
        // its own size.
        recyclerView.setHasFixedSize(true);

        // A new adapter is built on every successful load instead of updating an existing one.
        RecyclerViewAdapterMySites recyclerViewAdapterMySites = new RecyclerViewAdapterMySites(domains, new RecyclerViewAdapterMySites.RecyclerViewHolderMySites.OnSiteItemClick() {
            @Override
            public void OnSiteClick(int itemNumber) {


                // itemNumber is used directly as an index into domains, so it must be a valid
                // position in the list the adapter was built with.
                MySitesBottomSheet mySitesBottomSheet = new MySitesBottomSheet(itemNumber, domains.get(itemNumber).getStatus(), domains.get(itemNumber).getProfileId(), domains.get(itemNumber).getVerifyCode(), domains.get(itemNumber).getDomainName(), domains.get(itemNumber).getEmail());
                mySitesBottomSheet.show(getSupportFragmentManager(), mySitesBottomSheet.getTag());
            }
        });
        recyclerView.setAdapter(recyclerViewAdapterMySites);
    }

    /**
     * A raw AsyncTask: doInBackground runs fetchDomains off the main thread and onPostExecute runs
     * on the main thread. An AsyncTask instance can execute only once, which is why every load
     * creates a new task.
     */
    class DomainLoadTask extends AsyncTask{

        final String SOAP_ACTION = "http://tempuri.org/ISupportCreditService/GetCreditSupportForAllDomainsInApp";
        public List<DomainInfo> domains;
        private DomainInfo domainInfo;
        String responseXml = null;

        protected List<DomainInfo> fetchDomains(String... userName){

            try {
                String url = "http://store.vendor.example/services/SupportCredit/SupportCreditService.svc?wsdl";
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);

                // The user name is escaped so it cannot alter the SOAP envelope
                String data = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                        "   <soapenv:Header/>" +
                        "    <soapenv:Body>" +
                        "            <tem:GetCreditSupportForAllDomainsInApp>" +
                        "          <tem:UserName>" + (userName[0] == null ? null : TextUtils.htmlEncode(userName[0])) + "        " +
                        "</tem:UserName>" +
                        "             </tem:GetCreditSupportForAllDomainsInApp>" +
                        "               </soapenv:Body>" +
                        "            </soapenv:Envelope>";

                // The envelope is sent as UTF-8 text/xml, and the SOAPAction header names the
                // operation.
                StringEntity entity = new StringEntity(data, HTTP.UTF_8);
                entity.setContentType("text/xml");

                post.addHeader("SOAPAction", SOAP_ACTION);
                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                HttpEntity httpEntity = response.getEntity();
                responseXml = EntityUtils.toString(httpEntity);
                // The connection manager is shut down once the whole body has been read into
                // responseXml.
                client.getConnectionManager().shutdown();

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
                StringReader stringReader = new StringReader(responseXml);
                InputSource inputSource = new InputSource(stringReader);
                org.w3c.dom.Document document = documentBuilder.parse(inputSource);
                // item(0) is null when the result element is missing; the NullPointerException on
                // the next line is caught below and the method returns null.
                Node xmlNode = document.getElementsByTagName("GetCreditSupportForAllDomainsInAppResult").item(0);
                NodeList nodeList = xmlNode.getChildNodes();

                domains = new ArrayList<>();

                // Each result child holds one domain's fields in a fixed order
                for (int i = 0; i < nodeList.getLength(); i++){
                    domainInfo = new DomainInfo();

                    // Fields are read by child position 0 to 10, so the reply must contain no
                    // whitespace text nodes between elements, because the parser keeps such nodes
                    // and counts them. Integer.valueOf throws on non-numeric text, and any
                    // exception here discards the whole list.
                    domainInfo.setCredit(Integer.valueOf(nodeList.item(i).getChildNodes().item(0).getChildNodes().item(0).getNodeValue()));
                    Log.e("e", nodeList.item(i).getChildNodes().item(0).getChildNodes().item(0).getNodeValue());
                    domainInfo.setDomainName(nodeList.item(i).getChildNodes().item(1).getChildNodes().item(0).getNodeValue());
                    // Children 2 and 10 are read from their first attribute, not their text.
                    // Boolean.valueOf returns true only for "true" in any letter case, and every
                    // other value gives false.
                    domainInfo.setEDate(Boolean.valueOf(nodeList.item(i).getChildNodes().item(2).getAttributes().item(0).getNodeValue()));
                    domainInfo.setEmail(nodeList.item(i).getChildNodes().item(3).getChildNodes().item(0).getNodeValue());

                    // An empty child 4 means no expiry value, and both expiry fields are set to "
                    // - ".
                    if (nodeList.item(i).getChildNodes().item(4).getChildNodes().getLength() != 0) {
                        String dateAndTime = nodeList.item(i).getChildNodes().item(4).getChildNodes().item(0).getNodeValue();

                        // The value is split on runs of whitespace, so a value "D T" gives
                        // parts[0] = D as the date and parts[1] = T as the time. A value with no
                        // whitespace has no parts[1], and the resulting exception makes the whole
                        // load return null.
                        String[] dateAndTimeParts = dateAndTime.split("\\s+");

                        domainInfo.setExpireTime(dateAndTimeParts[1]);
                        domainInfo.setExpireDate(dateAndTimeParts[0]);
                    } else {
                        domainInfo.setExpireTime(" - ");
                        domainInfo.setExpireDate(" - ");
                    }
                    domainInfo.setProfileId(Integer.valueOf(nodeList.item(i).getChildNodes().item(5).getChildNodes().item(0).getNodeValue()));
                    domainInfo.setStatus(Boolean.valueOf(nodeList.item(i).getChildNodes().item(6).getChildNodes().item(0).getNodeValue()));
                    domainInfo.setUserName(nodeList.item(i).getChildNodes().item(7).getChildNodes().item(0).getNodeValue());
                    domainInfo.setVerifyCode(Integer.valueOf(nodeList.item(i).getChildNodes().item(8).getChildNodes().item(0).getNodeValue()));
                    domainInfo.setVerifyStatus(Boolean.valueOf(nodeList.item(i).getChildNodes().item(9).getChildNodes().item(0).getNodeValue()));
                    domainInfo.setWebMail(Boolean.valueOf(nodeList.item(i).getChildNodes().item(10).getAttributes().item(0).getNodeValue()));



                    domains.add(domainInfo);
                }
            }
            catch (Exception e){
                // Every failure, from the connection to the parsing, is logged and reported as
                // null, which showDomains shows as a connection error.
                Log.e("e", String.valueOf(e.getMessage()));
                return null;
            }
            return domains;
        }

        protected void deliverDomains(List<DomainInfo> domains){
            // Runs from onPostExecute on the main thread, so showDomains can update views.
            showDomains(domains);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDomains((String[]) params);
        }

        @Override
        protected void onPostExecute(Object domains) {
            // a screen destroyed while loading (left or turned) has no dialog left to dismiss
            if (!isDestroyed()) {
                // The unchecked cast holds because doInBackground returns only the List from
                // fetchDomains or null.
                deliverDomains((List<DomainInfo>) domains);
            }
        }
    }
}
