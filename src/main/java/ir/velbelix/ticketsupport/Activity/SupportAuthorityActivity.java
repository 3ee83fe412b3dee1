/*
 * Looks up a site's profile by domain name through a SOAP call and, on a hit, opens
 * DescriptionSeeingActivity with the first result's details. A click on the description layout
 * shows a loading view and starts ProfileLookupTask, which posts the envelope and parses the reply
 * on a background thread. onPostExecute passes the list back on the UI thread through
 * deliverDomains to handleDomainResult, which dismisses that loading view, so the view must exist
 * before the task starts. A tap on the root layout only hides the keyboard, and the back layout
 * finishes the screen.
 */
package ir.velbelix.ticketsupport.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.Model.DomainInfo;
import ir.velbelix.ticketsupport.R;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SupportAuthorityActivity extends AppCompatActivity {

    /**
     * Replaced as a whole by handleDomainResult with the task's result, which may be null.
     */
    List<DomainInfo> domainInfos = new ArrayList<>();
    private RelativeLayout rootLayout, descriptionLayout;
    EditText domainInput;
    private FrameLayout backLayout;
    CatLoadingView loadingView;

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view a throwaway View
     * is created, so there is still a view to take a window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_authority);

        backLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivitySupportAuthority);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.rootRelativeLayoutSupportAuthorityActivity);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(SupportAuthorityActivity.this);
            }
        });

        domainInput = (EditText) findViewById(R.id.editeTextActivitySupportAuthority);
        descriptionLayout = (RelativeLayout) findViewById(R.id.rl_descriptionSeeingActivitySupportAuthority);
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; input made of spaces passes and is
                // sent as typed.
                if(!domainInput.getText().toString().equals("")){
                    // Kept in a field because handleDomainResult dismisses it when the task
                    // finishes.
                    loadingView = new CatLoadingView();
                    loadingView.show(getSupportFragmentManager(),"");
                    // Each click needs a new task because an AsyncTask instance can be executed
                    // only once.
                    new ProfileLookupTask().execute(domainInput.getText().toString());

                }else {
                    Toast.makeText(SupportAuthorityActivity.this, "لطفا نام سایت را وارد نمایید", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Runs the lookup off the UI thread and returns null if anything fails before the list is
     * created, an empty list if parsing fails after that, or a one-element list.
     */
    class ProfileLookupTask extends AsyncTask<String, Integer, List<DomainInfo>> {

        /**
         * Stays null until the reply has been parsed into a document; this is what fetchDomainInfo
         * returns.
         */
        public List<DomainInfo> domains;
        private DomainInfo domainInfo;
        /**
         * Sent as the SOAPAction header; it names the same operation as the body element.
         */
        final String soapAction = "http://tempuri.org/IProfileService/GetAppProfileIdForSearch";
        String responseBody = null;

        @Override
        protected List<DomainInfo> doInBackground(String... params) {
            return fetchDomainInfo(params);
        }

        /**
         * Only the first argument is used as the domain name.
         */
        protected List<DomainInfo> fetchDomainInfo(String... domainName) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.velbelix.ir/services/Profile/ProfileService.svc?wsdl");
                // escape the user input so it cannot alter the SOAP envelope
                String escapedDomainName = domainName[0].replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;");
                // The operation element and its DomainName child use the ns1 prefix, bound to the
                // same namespace that soapAction starts with.
                String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                        + " xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:GetAppProfileIdForSearch>\n" +
                        "      <ns1:DomainName>" + escapedDomainName + "</ns1:DomainName>\n" +
                        "    </ns1:GetAppProfileIdForSearch>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";
                // Logs the whole request envelope, escaped domain included, at error level.
                Log.e("body",body);
                // Encoded as UTF-8 to match the XML declaration, so non-ASCII domain names reach
                // the server intact.
                StringEntity stringEntity = new StringEntity(body, HTTP.UTF_8);
                stringEntity.setContentType("text/xml");
                httpPost.addHeader("SOAPAction", soapAction);
                httpPost.setEntity(stringEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                responseBody = EntityUtils.toString(resEntity);
                // The whole body is already in responseBody, so the connection can be shut down
                // before parsing.
                httpClient.getConnectionManager().shutdown();
                InputSource inputSource;
                // The factory keeps its default, non-namespace-aware setting, so
                // getElementsByTagName below compares the tag name as written in the reply.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                inputSource = new InputSource(new StringReader(responseBody));
                Document doc = builder.parse(inputSource);
                // Created only after a successful parse; from here on a failure leaves an empty
                // list rather than null.
                domains = new ArrayList<>();
                NodeList resultNodes = doc.getElementsByTagName("GetAppProfileIdForSearchResult");
                Element resultElement = (Element) resultNodes.item(0);
                // Fields are read by child position, not by name: 0 credit, 1 domain name, 3
                // email, 4 expiry, 5 profile id, 6 status, 7 user name, 8 verify code, 9 verify
                // status; position 2 is never read. Any whitespace text node between children
                // would shift these positions.
                NodeList profileFields = resultElement.getChildNodes();
                domainInfo = new DomainInfo();
                // item(0) of a field is its text node; an empty required field has none and
                // throws, as does Integer.valueOf on non-numeric text, and both land in the catch.
                domainInfo.setCredit(Integer.valueOf(profileFields.item(0).getChildNodes().item(0).getNodeValue()));
                domainInfo.setDomainName(profileFields.item(1).getChildNodes().item(0).getNodeValue());
                // Email, expiry and verify code are optional: each is read only when its element
                // has a child, otherwise email and verify code are left unset.
                if (profileFields.item(3).getChildNodes().getLength() != 0){
                    domainInfo.setEmail(profileFields.item(3).getChildNodes().item(0).getNodeValue());
                }
                if (profileFields.item(4).getChildNodes().getLength() != 0){
                    // The expiry text is split on whitespace runs, first part as date and second
                    // as time: a value 'D  T' gives ['D', 'T']. A value with no whitespace gives
                    // one part, and reading index 1 throws into the catch.
                    String[] expireTime = profileFields.item(4).getChildNodes().item(0).getNodeValue().split("\\s+");
                    domainInfo.setExpireTime(expireTime[1]);
                    domainInfo.setExpireDate(expireTime[0]);
                }else {
                    // A dash placeholder is shown on the details screen when there is no expiry.
                    domainInfo.setExpireTime(" - ");
                    domainInfo.setExpireDate(" - ");

                }

                domainInfo.setProfileId(Integer.valueOf(profileFields.item(5).getChildNodes().item(0).getNodeValue()));
                // Boolean.valueOf yields true only for the text 'true' in any letter case;
                // anything else becomes false.
                domainInfo.setStatus(Boolean.valueOf(profileFields.item(6).getChildNodes().item(0).getNodeValue()));
                domainInfo.setUserName(profileFields.item(7).getChildNodes().item(0).getNodeValue());
                if (profileFields.item(8).getChildNodes().getLength() != 0) {
                    domainInfo.setVerifyCode(Integer.valueOf(profileFields.item(8).getChildNodes().item(0).getNodeValue()));
                }
                domainInfo.setVerifyStatus(Boolean.valueOf(profileFields.item(9).getChildNodes().item(0).getNodeValue()));
                domains.add(domainInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return domains;
        }

        /**
         * Runs on the UI thread, so views and startActivity can be used from here.
         */
        protected void onPostExecute(List<DomainInfo> result) {
            deliverDomains(result);
        }

        protected void deliverDomains(List<DomainInfo> result) {
            handleDomainResult(result);
        }
    }

    /**
     * Dismisses the loading view started on click, then opens the details screen only when the
     * list holds a result; null and empty both fall through to the not-found toast.
     */
    private void handleDomainResult(List<DomainInfo> domainInfos) {
        loadingView.dismiss();
        this.domainInfos = domainInfos;
        if (this.domainInfos != null && this.domainInfos.size() != 0) {
            // Only the first entry is forwarded.
            Intent descriptionSeeingActivityIntent = new Intent(SupportAuthorityActivity.this, DescriptionSeeingActivity.class);
            descriptionSeeingActivityIntent.putExtra("sitename",domainInfos.get(0).getDomainName());
            descriptionSeeingActivityIntent.putExtra("username",domainInfos.get(0).getUserName());
            descriptionSeeingActivityIntent.putExtra("credit",domainInfos.get(0).getCredit());
            descriptionSeeingActivityIntent.putExtra("date",domainInfos.get(0).getExpireDate());
            descriptionSeeingActivityIntent.putExtra("time",domainInfos.get(0).getExpireTime());
            startActivity(descriptionSeeingActivityIntent);
            // Finishing removes this screen, so going back from the details screen skips the
            // search.
            finish();
        }else {
            Toast.makeText(this, " سایت موردنظر موجود نمی باشد",Toast.LENGTH_LONG).show();
        }
    }
}
