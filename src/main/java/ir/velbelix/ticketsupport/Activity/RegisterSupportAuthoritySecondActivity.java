/*
 * Walks the user through a chain of four SOAP calls that check an entered serial number and then
 * create a temporary profile for the domain tied to it. Tapping submit starts
 * checkRegisterSerialNumber. Each AsyncTask posts its envelope and parses the XML reply in
 * doInBackground, then hands its value, on the UI thread, to a handle method that either shows a
 * failure toast or starts the next task. The domain fetched in step two is kept in domainName and
 * reused by the final addTemporaryProfile call, along with the userName extra and the
 * switch-driven supportFlag. Only a profile result of 0 closes the screen.
 */
package ir.velbelix.ticketsupport.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.velbelix.ticketsupport.R;

import java.io.StringReader;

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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RegisterSupportAuthoritySecondActivity extends AppCompatActivity {

    private EditText serialNumberEditText;
    /**
     * Outcome of the serial check, written by checkRegisterSerialNumber; null means the request or
     * the parsing failed.
     */
    private Boolean serialExists;
    private RelativeLayout submitLayout;
    /**
     * Set by handleDomainName before checkDomainSerialExist runs, and read later by
     * handleSerialExistResult, so the profile request reuses the looked-up domain rather than
     * fetching it again.
     */
    String domainName;
    TextView userNameTextView;
    private String fetchedDomainName;
    /**
     * Integer code from checkDomainSerialExist; 1 stops registration and null marks a failed call.
     */
    private Integer domainSerialExistResult;
    /**
     * Sent verbatim as the Support element text. It stays "false" until the switch is toggled and
     * is read only when addTemporaryProfile starts, so the switch state at that moment is the one
     * sent.
     */
    String supportFlag = "false";
    /**
     * Code from addTemporaryProfile; only 0 counts as success.
     */
    private Integer addProfileResult;
    SwitchCompat supportSwitch;
    private FrameLayout backToolbarLayout;

    private RelativeLayout rootLayout;
    
    /**
     * Handles step one: null means the call failed, true moves on to the domain lookup using the
     * current serial text, and false means the server reported no such serial.
     */
    private void handleSerialCheck(Boolean serialFound) {
        if (serialFound == null) {
            Toast.makeText(RegisterSupportAuthoritySecondActivity.this, " اعتبار دهی با شکست مواجه شده است و باید دوباره تلاش کنید ", Toast.LENGTH_LONG).show();
        } else if (serialFound) {
            new getDomainName().execute(serialNumberEditText.getText().toString());
        } else {
            Toast.makeText(RegisterSupportAuthoritySecondActivity.this, " چنین شماره سریالی وجود ندارد ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the domain even when it is null or "false"; the code treats the text "false" the same
     * as a failed call and stops the chain there.
     */
    private void handleDomainName(String domain) {
        domainName = domain;
        if (domain == null || domain.equals("false")) {
            Toast.makeText(RegisterSupportAuthoritySecondActivity.this, " اعتبار دهی با شکست مواجه شده است و باید دوباره تلاش کنید ", Toast.LENGTH_LONG).show();
        } else {
            new checkDomainSerialExist().execute(domain, serialNumberEditText.getText().toString());
        }
    }

    /**
     * A result of 1 stops with an already-registered message; any other code, for example 0 or 2,
     * goes on to create the temporary profile.
     */
    private void handleSerialExistResult(Integer result) {
        if (result == null) {
            Toast.makeText(RegisterSupportAuthoritySecondActivity.this, " اعتبار دهی با شکست مواجه شده است و باید دوباره تلاش کنید ", Toast.LENGTH_LONG).show();
        } else if (result == 1) {
            Toast.makeText(RegisterSupportAuthoritySecondActivity.this, " این سایت قبلا در پارس وب ثبت شده است", Toast.LENGTH_LONG).show();
        } else {
            // Argument order is domain, the "userName" extra from the launching intent, then the
            // support flag, matching params[0], params[1] and params[2] in addTemporaryProfile.
            new addTemporaryProfile().execute(domainName, getIntent().getStringExtra("userName"), supportFlag);
        }
    }

    /**
     * Only exactly 0 is success and finishes the activity; null or any other code shows the
     * failure toast and leaves the screen open for another try.
     */
    private void handleProfileResult(Integer result) {
        if (result != null && result == 0) {
            Toast.makeText(RegisterSupportAuthoritySecondActivity.this, " ساخت پروفایل موقت و اعتباردهی اولیه با موفقیت انجام شد", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            Toast.makeText(RegisterSupportAuthoritySecondActivity.this, " ساخت پروفایل موقت و اعتباردهی اولیه با شکست همراه شد", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Hides the soft keyboard; when nothing has focus, a throwaway View stands in so that
     * getWindowToken is never called on null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_support_authority_second);

        backToolbarLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivityRegisterSupportAuthoritySecond);
        serialNumberEditText = (EditText) findViewById(R.id.editeTextSerialNumberRegisteSupportSecondActivity);
        supportSwitch = (SwitchCompat) findViewById(R.id.switchActivityRegisterSupportAuthoritySecond);
        backToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterSupportAuthoritySecondActivity.this.finish();
            }
        });
        // Mirrors the switch into a string flag because the SOAP body carries it as text.
        supportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    supportFlag = "true";
                } else {
                    supportFlag = "false";
                }
            }
        });
        rootLayout = (RelativeLayout)findViewById(R.id.rootRelativeLayoutRegisterSupportAuthorityActivity);
        // Tapping empty space around the fields dismisses the keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(RegisterSupportAuthoritySecondActivity.this);
            }
        });
        submitLayout = (RelativeLayout) findViewById(R.id.rl_submitAuthorityRegisterSupportActivity);
        // Starts the whole chain from its first step with the serial text exactly as typed; an
        // empty field is still sent.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new checkRegisterSerialNumber().execute(serialNumberEditText.getText().toString());
            }
        });

        userNameTextView = (TextView) findViewById(R.id.textViewUserNameFamilyRegisterSupportAuthoritySecondActivity);
        Intent intent = getIntent();
        // Shows the "name" extra; the separate "userName" extra is used only when the profile is
        // created.
        if (intent != null) userNameTextView.setText(intent.getStringExtra("name"));
    }

    /**
     * Step one: asks the register service whether the serial exists and returns true, false or
     * null.
     */
    public class checkRegisterSerialNumber extends AsyncTask<String, Void, Boolean> {
        private String response;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.vendor.example/services/Register/VelbeLixDomainService.svc?wsdl");
                // htmlEncode escapes characters such as & and <, so the typed serial stays a plain
                // text node and cannot change the envelope's structure.
                String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AppSerialExists>\n" +
                        "      <ns1:OrderedCode>" + TextUtils.htmlEncode(params[0]) + "</ns1:OrderedCode>\n" +
                        "    </ns1:AppSerialExists>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";
                StringEntity se = new StringEntity(soap, HTTP.UTF_8);
                se.setContentType("text/xml");
                // The SOAPAction header names the operation the service dispatches to, and it must
                // match the element inside the body.
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IVelbeLixDomainService/AppSerialExists");
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();
                response = EntityUtils.toString(resEntity);
                // The connection manager is shut down once the body is in a string; the parsing
                // below works only on that string.
                httpClient.getConnectionManager().shutdown();

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuild = factory.newDocumentBuilder();
                Document doc = docBuild.parse(new InputSource(new StringReader(response)));
                // The value is the text of the first child of the first child of the first element
                // with this tag name. If any of those nodes is missing, the resulting
                // NullPointerException lands in the catch block and the task returns null.
                NodeList list = doc.getElementsByTagName("AppSerialExistsResponse").item(0).getChildNodes();

                String returnedSerialExsit = list.item(0).getChildNodes().item(0).getNodeValue();
                // Boolean.valueOf returns true only for "true" in any letter case, so a reply of
                // "True" counts as found, while "1" or "yes" counts as not found.
                serialExists = Boolean.valueOf(returnedSerialExsit);
            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                // Every failure, whether network, XML or a missing node, collapses to null, which
                // handleSerialCheck reports as a failure to retry.
                serialExists = null;
            } finally {
                // Logs the raw reply even on failure; it prints "null" when the request failed
                // before the body was read.
                Log.v("e Response", String.valueOf(response));
            }
            return serialExists;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so the handler can show toasts and start the
            // next task.
            handleSerialCheck(result);
        }
    }

    /**
     * Step two: fetches the domain name registered under the serial and returns it as raw text, or
     * null on failure.
     */
    public class getDomainName extends AsyncTask<String, Void, String> {
        private String response;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.vendor.example/services/Register/VelbeLixDomainService.svc?wsdl");
                String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AppGetDomainName>\n" +
                        "      <ns1:OrderedCode>" + TextUtils.htmlEncode(params[0]) + "</ns1:OrderedCode>\n" +
                        "    </ns1:AppGetDomainName>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";

                StringEntity se = new StringEntity(soap, HTTP.UTF_8);
                se.setContentType("text/xml");
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IVelbeLixDomainService/AppGetDomainName");
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();
                response = EntityUtils.toString(resEntity);
                httpClient.getConnectionManager().shutdown();

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuild = factory.newDocumentBuilder();
                Document doc = docBuild.parse(new InputSource(new StringReader(response)));
                NodeList list = doc.getElementsByTagName("AppGetDomainNameResponse").item(0).getChildNodes();

                // Returned unchanged; a reply of "false" is treated as a failure by
                // handleDomainName.
                String returnedDomain = list.item(0).getChildNodes().item(0).getNodeValue();
                fetchedDomainName = returnedDomain;
            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                fetchedDomainName = null;
            } finally {
                Log.v("e Response", String.valueOf(response));
            }
            return fetchedDomainName;
        }

        @Override
        protected void onPostExecute(String result) {
            handleDomainName(result);
        }
    }

    /**
     * Step three: asks the profile service about the domain and serial pair and returns its
     * integer code.
     */
    public class checkDomainSerialExist extends AsyncTask<String, Void, Integer> {
        private String response;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.vendor.example/services/Profile/ProfileService.svc?wsdl");
                String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AppCheckDomainSerialExist>\n" +
                        "      <ns1:DomainName>" + TextUtils.htmlEncode(params[0]) + "</ns1:DomainName>\n" +
                        "      <ns1:OrderedCode>" + TextUtils.htmlEncode(params[1]) + "</ns1:OrderedCode>\n" +
                        "    </ns1:AppCheckDomainSerialExist>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";

                StringEntity se = new StringEntity(soap, HTTP.UTF_8);
                se.setContentType("text/xml");
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IProfileService/AppCheckDomainSerialExist");
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();
                response = EntityUtils.toString(resEntity);
                httpClient.getConnectionManager().shutdown();

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuild = factory.newDocumentBuilder();
                Document doc = docBuild.parse(new InputSource(new StringReader(response)));
                NodeList list = doc.getElementsByTagName("AppCheckDomainSerialExistResponse").item(0).getChildNodes();

                // Integer.valueOf throws NumberFormatException for non-numeric text such as
                // "true", and the catch block turns that into null.
                Integer returnedResult = Integer.valueOf(list.item(0).getChildNodes().item(0).getNodeValue());
                domainSerialExistResult = returnedResult;
            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                domainSerialExistResult = null;
            } finally {
                Log.v("e Response", String.valueOf(response));
            }
            return domainSerialExistResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Passes the field set in doInBackground, which holds the same value as result.
            handleSerialExistResult(domainSerialExistResult);
        }
    }

    /**
     * Final step: creates the temporary profile and returns the service's integer code.
     */
    public class addTemporaryProfile extends AsyncTask<String, Void, Integer> {
        private String response;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.vendor.example/services/Profile/ProfileService.svc?wsdl");
                String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AddTemporaryAppProfile>\n" +
                        "      <ns1:DomainName>" + TextUtils.htmlEncode(params[0]) + "</ns1:DomainName>\n" +
                        "      <ns1:UserName>" + TextUtils.htmlEncode(params[1]) + "</ns1:UserName>\n" +
                        "      <ns1:Support>" + TextUtils.htmlEncode(params[2]) + "</ns1:Support>\n" +
                        "    </ns1:AddTemporaryAppProfile>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";

                StringEntity se = new StringEntity(soap, HTTP.UTF_8);
                se.setContentType("text/xml");
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IProfileService/AddTemporaryAppProfile");
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();
                response = EntityUtils.toString(resEntity);
                httpClient.getConnectionManager().shutdown();

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuild = factory.newDocumentBuilder();
                Document doc = docBuild.parse(new InputSource(new StringReader(response)));
                NodeList list = doc.getElementsByTagName("AddTemporaryAppProfileResponse").item(0).getChildNodes();

                // A reply of "0" parses to 0 and finishes the activity, while " 0" with spaces
                // fails to parse and becomes null.
                Integer returnedResult = Integer.valueOf(list.item(0).getChildNodes().item(0).getNodeValue());
                addProfileResult = returnedResult;
            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                addProfileResult = null;
            } finally {
                Log.v("e Response", String.valueOf(response));
            }
            return addProfileResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            handleProfileResult(addProfileResult);
        }
    }
}
