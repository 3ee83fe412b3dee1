/*
 * Lets a signed-in user register a website domain through three chained SOAP calls sent as HTTP
 * POST requests. A click on the register area shows a loading dialog and starts isExistDomainTask,
 * whose result goes to handleDomainExists. On true, that starts checkDimainExist, whose result
 * goes to handleCheckResult; on 0, that starts AppAddDomain, whose result reaches showAddResult.
 * Each task does its network work in the background and hands the parsed value back on the main
 * thread. The tasks share the activity's domainName, randomCode and result fields, and each branch
 * that ends the chain on a live activity dismisses the loadingView created at the click.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.R;

import java.io.StringReader;
import java.security.SecureRandom;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AddSiteActivity extends AppCompatActivity {

    /**
     * Opened in onCreate from the "user" preferences file; handleCheckResult reads "user_name"
     * from it for the add request.
     */
    private SharedPreferences userPrefs;
    /**
     * Set from the text box at each valid click and read again by handleCheckResult when it builds
     * the add request, so it must not change between the first and last call.
     */
    String domainName;
    private FrameLayout backToolbarLayout;
    private RelativeLayout registerLayout;
    private EditText siteNameInput;
    /**
     * Generated just before the add request, sent to the server as its Code, and passed on to
     * MySitesActivity under "random" when the add succeeds.
     */
    int randomCode;
    /**
     * A new dialog is created on each valid click; the later steps dismiss whichever dialog this
     * field holds at the time.
     */
    CatLoadingView loadingView;
    /**
     * Tri-state: null means the first call failed, true starts the next check, and false stops the
     * chain.
     */
    private Boolean domainExists;
    private int checkResult;
    Integer resultCode;

    private void handleDomainExists(Boolean exists){
        domainExists = exists;

        // Boolean.TRUE.equals is false for null, so a failed call never unboxes null here and
        // falls through to the null branch.
        if (Boolean.TRUE.equals(domainExists)) {
            new checkDimainExist().execute(domainName);
        } else if (domainExists == null) {
            loadingView.dismissAllowingStateLoss();
            Toast.makeText(AddSiteActivity.this, R.string.error_connection, Toast.LENGTH_LONG).show();
        } else {
            loadingView.dismissAllowingStateLoss();
            Toast.makeText(AddSiteActivity.this, "این دامنه ثبت نشده است", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A result of 0 moves on to the add request; any other value, including negatives, stops the
     * chain with a message.
     */
    private void handleCheckResult(int result) {
        checkResult = result;
        if (checkResult == 0) {
            randomCode = generateRandomNum();
            // The expiry date is sent empty; the code is the fresh six-digit number from
            // generateRandomNum.
            DomainParams domainParams = new DomainParams(domainName, userPrefs.getString("user_name", null), "", randomCode);
            new AppAddDomain().execute(domainParams);
        } else {
            loadingView.dismissAllowingStateLoss();
            Toast.makeText(AddSiteActivity.this, "این دامنه قبلا تایید شده است", Toast.LENGTH_LONG).show();
        }
    }

    private void showAddResult(int code) {
        String message;

        resultCode = code;
        // The dialog is already dismissed by AppAddDomain before this runs, so each branch only
        // has to show a message or navigate.
        if (resultCode == 0) {

            Toast.makeText(this, "موفقیت آمیز", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(AddSiteActivity.this, MySitesActivity.class);
            intent.putExtra("random", randomCode);
            startActivity(intent);
            // Finishing removes this screen, so Back from MySitesActivity does not return to the
            // filled-in form.
            finish();
            return;
        } else if (resultCode == 1) {
            message = "سایت مورد نظر شما قبلا ثبت شده است";
        } else if (resultCode == 2) {
            message = "شما قبلا  این نام را برای افزودن به تیکت ساپورت درخواست داده اید";
        } else {
            // Codes other than 0, 1 and 2 end silently, with no message.
            return;
        }
        Toast.makeText(AddSiteActivity.this, message, Toast.LENGTH_LONG).show();
    }

    public int generateRandomNum() {
        SecureRandom r = new SecureRandom();
        // nextInt(2) gives 0 or 1, so the first term is 100000 or 200000, and nextInt(100000) adds
        // 0 to 99999; the result is always 100000 to 299999. For example, draws of 1 and 42 give 2
        // * 100000 + 42 = 200042.
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_site);

        userPrefs = getSharedPreferences("user", MODE_PRIVATE);

        backToolbarLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivityAddSite);
        backToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerLayout = (RelativeLayout) findViewById(R.id.rl_registerActivityAddSite);
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a name of spaces passes and is sent as
                // typed.
                if (!siteNameInput.getText().toString().equals("")) {

                    loadingView = new CatLoadingView();
                    loadingView.show(getSupportFragmentManager(), "");
                    domainName = siteNameInput.getText().toString();
                    // Only the first of the three calls starts here; the others start from the
                    // result handlers.
                    new isExistDomainTask().execute(domainName);
                } else {
                    Toast.makeText(AddSiteActivity.this, "لطفا نام سایت را وارد نمایید", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Assigned after the click listener is set, which works because a click can only arrive
        // after onCreate returns.
        siteNameInput = (EditText) findViewById(R.id.editeTextSiteNameActivityAddSite);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs the third call, which asks the profile service to add the domain for the stored user
     * name with the generated code, and yields the service's integer result or null on any
     * failure.
     */
    public class AppAddDomain extends AsyncTask<DomainParams, Void, Integer> {

        @Override
        protected Integer doInBackground(DomainParams... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.webshop.example/services/Profile/ProfileService.svc?wsdl");
                // Only the domain name is HTML-escaped; the user name, date and code are inserted
                // into the envelope as they are.
                String postParameters = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "      <ns1:AppAddDomain>\n" +
                        "      <ns1:DomainName>" + TextUtils.htmlEncode(params[0].domainName) + "</ns1:DomainName>\n" +
                        "       <ns1:UserName>" + params[0].userName + "</ns1:UserName>\n" +
                        "      <ns1:EDate>" + params[0].eDate + "</ns1:EDate>\n" +
                        "           <ns1:Code>" + params[0].code + "</ns1:Code>\n" +
                        "      </ns1:AppAddDomain>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";

                StringEntity reqEntity = new StringEntity(
                        postParameters, "UTF-8");
                reqEntity.setContentType("text/xml");
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IProfileService/AppAddDomain");
                httpPost.setEntity(reqEntity);

                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                String responseXml = EntityUtils.toString(resEntity);
                // The body has already been read into a string, so the connection manager can be
                // shut down before parsing.
                httpclient.getConnectionManager().shutdown();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                StringReader reader = new StringReader(responseXml);
                Document doc = db.parse(new InputSource(reader));
                // Takes the text of the first child of the first child of the first
                // AppAddDomainResponse element; if any of these nodes is missing, the null access
                // throws and is caught below.
                String resultText = doc.getElementsByTagName("AppAddDomainResponse").item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                // Integer.valueOf throws on text that is not a number, which also lands in the
                // catch and yields null.
                resultCode = Integer.valueOf(resultText);

            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                // Null stands for any failure (network, XML or number format), and onPostExecute
                // turns it into the connection error message.
                return null;
            }
            return resultCode;
        }


        @Override
        protected void onPostExecute(Integer code) {
            // a screen destroyed while loading (left or turned) has no dialog left to dismiss
            if (!isDestroyed()) {
                loadingView.dismissAllowingStateLoss();
                if (code != null) {
                    showAddResult(code);
                } else {
                    Toast.makeText(AddSiteActivity.this, R.string.error_connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Carries the four values for the add request, since an AsyncTask takes only one parameter
     * type.
     */
    private static class DomainParams {
        String domainName;
        String userName;
        String eDate;
        int code;

        DomainParams(String domainName, String userName, String eDate, int code) {
            this.domainName = domainName;
            this.userName = userName;
            this.eDate = eDate;
            this.code = code;
        }
    }

    /**
     * Runs the second call, which asks the profile service whether this domain was already
     * verified, and yields the integer result or null on any failure.
     */
    public class checkDimainExist extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String response = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.webshop.example/services/Profile/ProfileService.svc?wsdl");
                String postParameters = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AppCheckDomainExist>\n" +
                        "      <ns1:DomainName>" + TextUtils.htmlEncode(params[0]) + "</ns1:DomainName>\n" +
                        "    </ns1:AppCheckDomainExist>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";
                StringEntity reqEntity = new StringEntity(
                        postParameters, "UTF-8");
                reqEntity.setContentType("text/xml");
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IProfileService/AppCheckDomainExist");
                httpPost.setEntity(reqEntity);

                HttpResponse responseHttp = httpclient.execute(httpPost);
                HttpEntity resEntity = responseHttp.getEntity();
                response = EntityUtils.toString(resEntity);
                httpclient.getConnectionManager().shutdown();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                StringReader reader = new StringReader(response);
                Document doc = db.parse(new InputSource(reader));
                String resultText = doc.getElementsByTagName("AppCheckDomainExistResponse").item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                // Stores the result in the shared checkResult field, which is then returned to
                // onPostExecute.
                checkResult = Integer.valueOf(resultText);


            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                return null;
            } finally {
                // Logs the raw response even when parsing failed; if the request itself failed,
                // response is still null and is logged as the text null.
                Log.v("e Response", String.valueOf(response));
            }

            return checkResult;
        }

        @Override
        protected void onPostExecute(Integer code) {
            // A destroyed activity gets no message and no next call, and the chain stops here.
            if (!isDestroyed()) {
                if (code != null) {
                    handleCheckResult(code);
                } else {
                    loadingView.dismissAllowingStateLoss();
                    Toast.makeText(AddSiteActivity.this, R.string.error_connection, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Runs the first call against a separate domain service, asking whether the domain exists, and
     * yields its answer or null on any failure.
     */
    public class isExistDomainTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String response = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://store.webshop.example/services/Register/DomainService.svc?wsdl");
                String postParameters = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AppDomainExists>\n" +
                        "      <ns1:Domain>" + TextUtils.htmlEncode(params[0]) + "</ns1:Domain>\n" +
                        "    </ns1:AppDomainExists>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";
                StringEntity reqEntity = new StringEntity(
                        postParameters, "UTF-8");

                reqEntity.setContentType("text/xml");
                // This SOAPAction uses a different service interface from the two profile calls,
                // matching the other endpoint above.
                httpPost.addHeader("SOAPAction", "http://tempuri.org/IVelbeLixDomainService/AppDomainExists");
                httpPost.setEntity(reqEntity);

                HttpResponse responseHttp = httpclient.execute(httpPost);
                HttpEntity resEntity = responseHttp.getEntity();
                response = EntityUtils.toString(resEntity);
                httpclient.getConnectionManager().shutdown();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                StringReader reader = new StringReader(response);
                Document doc = db.parse(new InputSource(reader));
                String resultText = doc.getElementsByTagName("AppDomainExistsResponse").item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                // Boolean.valueOf is true only for the text true in any letter case; any other
                // text, including an empty node value, gives false rather than an error.
                domainExists = Boolean.valueOf(resultText);


            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                // This null reaches handleDomainExists, whose null branch shows the connection
                // error.
                return null;
            } finally {
                Log.v("e Response", String.valueOf(response));
            }
            return domainExists;
        }

        @Override
        protected void onPostExecute(Boolean exist) {
            if (!isDestroyed()) {
                // Unlike the other two tasks, null is passed on unchanged, because
                // handleDomainExists handles null, true and false itself.
                handleDomainExists(exist);
            }
        }
    }
}
