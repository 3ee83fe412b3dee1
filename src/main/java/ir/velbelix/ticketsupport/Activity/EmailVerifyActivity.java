/*
 * Checks a verification code typed by the user. The click snapshots the code together with the
 * profile id and domain name from the launching intent, and the checkCode task posts them as a
 * SOAP request on a background thread. onPostExecute then passes the parsed answer to showResult
 * on the UI thread. There are three outcomes: true shows success and closes the screen, false
 * reports a wrong code, and null, returned on any exception, reports a connection error.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ir.velbelix.ticketsupport.R;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EmailVerifyActivity extends AppCompatActivity {
    private FrameLayout backToolbarLayout;
    RelativeLayout registerLayout;
    EditText codeInput;
    /**
     * Holds the last parsed answer; null until a check completes or after a failed one.
     */
    Boolean isCodeValid;
    String domainName;
    int profileId;
    int verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verify);

        codeInput = (EditText) findViewById(R.id.editeTextVerifyEmailCode);
        backToolbarLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivityEmailVerify);
        registerLayout = (RelativeLayout) findViewById(R.id.rl_registerActivityEmailVerify);
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code text is read here on the UI thread so the background task never touches
                // views.
                VerifyRequest verifyRequest = new VerifyRequest(
                        profileId,
                        codeInput.getText().toString(),
                        domainName);

                // A new task is created per click, since an AsyncTask instance can run only once.
                new checkCode().execute(verifyRequest);
            }
        });

        //get value from intent class
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave profileId 0 and domainName null, and these are sent as they
            // are.
            profileId=(intent.getIntExtra("profileid", 0));
            verifyCode=(intent.getIntExtra("verifycode", 0));
            domainName=(intent.getStringExtra("domainname"));
        }

        backToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void showResult(Boolean result) {
        isCodeValid = result;
        // Boolean.TRUE.equals handles null, so the null case reaches its own branch instead of
        // failing on unboxing.
        if (Boolean.TRUE.equals(isCodeValid)) {
            Toast.makeText(this, "کد وارد شده صحیح است", Toast.LENGTH_LONG).show();
            finish();
        } else if (isCodeValid == null) {
            Toast.makeText(this, R.string.error_connection, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "کد وارد شده اشتباه است", Toast.LENGTH_LONG).show();
        }
    }

    // escapes text placed inside the SOAP body
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersand is replaced first so the '&' of the later entities is not escaped again; for
        // example "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Bundles the three values one check needs so they reach doInBackground as a single parameter.
     */
    private static class VerifyRequest {
        int profileId;
        String code;
        String domainName;

        VerifyRequest(int profileId, String code, String domainName) {
            this.profileId = profileId;
            this.code = code;
            this.domainName = domainName;
        }
    }

    public class checkCode extends AsyncTask<VerifyRequest, Void, Boolean> {
        @Override
        protected Boolean doInBackground(VerifyRequest... params) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // http post
                HttpPost httpPost = new HttpPost("http://store.ticketdesk.example/services/Profile/ProfileService.svc?wsdl");
                String soapRequest = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "        <ns1:AppCheckCode>\n" +
                        "        <ns1:ProfileId>" +params[0].profileId+ "</ns1:ProfileId>\n" +
                        "        <ns1:Code>" + escapeXml(params[0].code) + "</ns1:Code>\n" +
                        "        <ns1:DomainName>" + escapeXml(params[0].domainName) + "</ns1:DomainName>\n" +
                        "        </ns1:AppCheckCode>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "          </SOAP-ENV:Envelope>";

                // The envelope is encoded as UTF-8 and sent as text/xml, with a SOAPAction header
                // naming the operation being called.
                StringEntity stringEntity = new StringEntity(soapRequest, HTTP.UTF_8);
                stringEntity.setContentType("text/xml");
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IProfileService/AppCheckCode");
                // set entity to request
                httpPost.setEntity(stringEntity);

                //execute request
                HttpResponse response = httpClient.execute(httpPost);
                String responseXml = EntityUtils.toString(response.getEntity());
                // The body is read into a string before the connection manager shuts down, since
                // shutdown closes the connection the body streams from.
                httpClient.getConnectionManager().shutdown();

                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(responseXml));
                org.w3c.dom.Document doc = documentBuilder.parse(is);
                // Takes the first AppCheckCodeResponse element, its first child, and that child's
                // first text node; for a body like
                // <AppCheckCodeResponse><Result>true</Result></AppCheckCodeResponse> this yields
                // "true". Boolean.valueOf gives true only for "true" in any letter case, so other
                // text becomes false, and a missing node throws and ends in null.
                NodeList list = doc.getElementsByTagName("AppCheckCodeResponse");
                list = list.item(0).getChildNodes();
                isCodeValid = Boolean.valueOf(list.item(0).getChildNodes().item(0).getNodeValue());
            } catch (Exception e) {
                // Network, parse and lookup failures all end here; returning null makes showResult
                // report a connection error.
                Log.e("e", String.valueOf(e.getMessage()));
                return null;
            }
            return isCodeValid;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }
    }
}
