/*
 * Lists the credit transactions of one profile domain between two Persian calendar dates, loading
 * them page by page from a SOAP web service. onCreate fills in a default range and starts the
 * first fetch. Changing either date clears the list and fetches page 0 again, and the adapter's
 * load-more callback fetches the next page. Each fetch runs in TransactionFetchTask, which builds
 * the request from the on-screen dates, pageIndex and the stored user name, then parses the XML
 * reply off the main thread. It hands the result to showTransactions, which appends the rows,
 * manages a trailing placeholder row and dismisses the loading dialog.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.Model.Transaction;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterTransactions;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransactionsActivity extends AppCompatActivity {
    private TextView textViewFromDate;
    private TextView textViewToDate;
    private FrameLayout toolbarDeleteButton;
    private RelativeLayout fromDateLayout;
    private RelativeLayout toDateLayout;
    private RecyclerView rv_transactions;
    private TextView empty_textView;
    private LinearLayoutManager layoutManager;
    /**
     * Shared with the adapter, which reads this same list; rows are added or removed here and then
     * announced with notify calls. The last row may be a placeholder with type_view 1, added only
     * after a page of exactly ten.
     */
    private List<Transaction> transactions = new ArrayList<>();
    RecyclerViewAdapterTransactions adapter;
    private SharedPreferences preferences;
    CatLoadingView loadingDialog;

    /**
     * year, month and day only hold the default end date computed in onCreate; pageIndex is the
     * zero-based page sent as Index and is reset to 0 whenever a date changes.
     */
    int year, month, day, profileDomainId, pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        // The "user_name" entry of this preference file is read inside each fetch.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        Intent intent = getIntent();
        if (intent != null){
           // Defaults to 0 when the extra is missing; it is sent unchanged as ProfileDomainId in
           // every request.
           profileDomainId = intent.getIntExtra("profiledomainid",0);
        }
        textViewFromDate = (TextView)findViewById(R.id.textViewFromDateTransactionActivity);
        textViewToDate = (TextView)findViewById(R.id.textViewToDateTransactionActivity);
        PersianCalendar persianCalendar = new PersianCalendar();
        // The start date defaults to today, written as year/month/day without zero padding.
        String today = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
        textViewFromDate.setText(today);

        // The month is used here as 1-based, so adding one gives next month and 13 wraps to month
        // 1 of the following year; for example, month 12, day 30 becomes month 1, day 30 of the
        // next year.
        month = persianCalendar.getPersianMonth() + 1;

        if (month == 13) {
            year = persianCalendar.getPersianYear() + 1;
            month = 1;
        } else {
            year = persianCalendar.getPersianYear();
        }
        // clamped to the month's last day: months 7-11 have 30 days, month 12 at least 29
        day = Math.min(persianCalendar.getPersianDay(), month <= 6 ? 31 : month <= 11 ? 30 : 29);
        // The default end is the same day in the following month, not a fixed count of days; today
        // being day 31 of month 6 gives day 30 of month 7.
        String thirtyDaysLater = year + "/" + month + "/" + day;
        textViewToDate.setText(thirtyDaysLater);
        loadingDialog = new CatLoadingView();
        // The dialog is shown before the fetch starts and is dismissed in showTransactions when
        // the results arrive.
        loadingDialog.show(getSupportFragmentManager(), "");
        new TransactionFetchTask().execute(new String[0]);

        toolbarDeleteButton = (FrameLayout)findViewById(R.id.fl_DeleteToolbarActivityTransactions);
        toolbarDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        fromDateLayout = (RelativeLayout) findViewById(R.id.rl_FromDateActivityTransactions);
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianCalendar now = new PersianCalendar();


                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so one is added to match the 1-based
                                // format used in onCreate; the parameters shadow the year field,
                                // which stays untouched.
                                String date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                                textViewFromDate.setText(date);


                                loadingDialog = new CatLoadingView();
                                loadingDialog.show(getSupportFragmentManager(), "");
                                loadingDialog.setCanceledOnTouchOutside(false);
                                // Clearing the list and resetting pageIndex before fetching makes
                                // showTransactions treat the reply as a first page and rebuild the
                                // adapter.
                                transactions.clear();
                                pageIndex = 0;

                                new TransactionFetchTask().execute(new String[0]);
                            }
                        }, now.getPersianYear(), now.getPersianMonth() - 1, now.getPersianDay());
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        toDateLayout = (RelativeLayout) findViewById(R.id.rl_ToDateActivityTransactions);
        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianCalendar now = new PersianCalendar();

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                String date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                                textViewToDate.setText(date);

                                loadingDialog = new CatLoadingView();
                                loadingDialog.show(getSupportFragmentManager(), "");
                                loadingDialog.setCanceledOnTouchOutside(false);
                                transactions.clear();
                                pageIndex = 0;
                                new TransactionFetchTask().execute(new String[0]);
                            }
                        }, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");


            }
        });


    }


    /**
     * Creates a fresh adapter over the shared transactions list and attaches it; showTransactions
     * calls this only for page 0, so later pages reuse the adapter and notify it of inserts.
     */
    public void setupTransactionList() {



        rv_transactions = (RecyclerView) findViewById(R.id.rv_activityTransactions);

        layoutManager = new LinearLayoutManager(this);
        rv_transactions.setLayoutManager(layoutManager);
        rv_transactions.setHasFixedSize(true);
        rv_transactions.setNestedScrollingEnabled(false);

       adapter = new RecyclerViewAdapterTransactions(transactions, this, new RecyclerViewAdapterTransactions.OnTicketItemClick() {
            @Override
            public void OnTicketClick(int position) {


            }
        }, new RecyclerViewAdapterTransactions.onMoreItemClick() {
            // Each load-more tap moves to the next page and fetches it; the placeholder row stays
            // until showTransactions removes it.
            @Override
            public void OnMoreClick() {
               pageIndex = pageIndex + 1;
                loadingDialog = new CatLoadingView();
                loadingDialog.show(getSupportFragmentManager(), "");
                new TransactionFetchTask().execute(new String[0]);

            }
        });

        //set adapter
        rv_transactions.setAdapter(adapter);


    }

    /**
     * Applies the result of one fetch to the list according to pageIndex; a null list means the
     * request or parsing failed, which is shown as a toast and then handled as an empty page.
     */
    private void showTransactions(List<Transaction> items) {

        // a failed request leaves no list; say so and show it as empty
        if (items == null) {
            Toast.makeText(this, R.string.error_connection, Toast.LENGTH_SHORT).show();
            items = new ArrayList<>();
        }
        empty_textView = (TextView)findViewById(R.id.textViewEmptyActivityTransaction);
        int loadedCount = items.size();
        // An empty first page rebuilds the adapter on the cleared list and shows the empty-state
        // text.
        if (loadedCount == 0 && pageIndex == 0) {
            transactions.clear();
            setupTransactionList();
            empty_textView.setVisibility(View.VISIBLE);

        } else if (loadedCount == 0) {
            // An empty later page, including a failed one, only drops the trailing placeholder
            // left by the previous full page.
            transactions.remove(transactions.size() - 1);
            adapter.notifyItemRemoved(transactions.size());
        } else {
            empty_textView.setVisibility(View.GONE);
            // On later pages the placeholder is the last row, so it is removed before the new rows
            // are appended.
            if(pageIndex != 0) {
                transactions.remove(transactions.size() - 1);

                adapter.notifyItemRemoved(transactions.size());
            }

            for (int i = 0; i < items.size(); i++) {
                Transaction item = items.get(i);

                transactions.add(item);

            }

            if (pageIndex == 0) {
                // For page 0 the new adapter already sees every appended row, so no range
                // notification is needed.
                setupTransactionList();
            }
            if (items.size() == 0 && pageIndex != 0) {
                transactions.remove(transactions.size() - 1);
                adapter.notifyItemRemoved(transactions.size());
            } else {
                if(pageIndex != 0) {

                    // For later pages the new rows start where the placeholder was. For example,
                    // 10 rows plus the placeholder followed by a page of 4: removing the
                    // placeholder leaves 10, appending gives 14, and the notified range starts at
                    // 10 with count 4.
                    adapter.notifyItemRangeInserted(transactions.size() - items.size(), items.size());
                }

                // A page of exactly ten is taken as full, so a placeholder row is appended to
                // offer the next page; a shorter page ends the list.
                if (items.size() == 10) {
                    Transaction progress = new Transaction();
                    progress.setType_view(1);
                    transactions.add(progress);
                    adapter.notifyItemInserted(transactions.size() - 1);


                }

            }
        }
            // Dismisses whichever dialog was last assigned to loadingDialog; each fetch trigger
            // replaces it just before starting its task.
            loadingDialog.dismiss();





    }







    /**
     * A raw AsyncTask: doInBackground runs the network call and parsing off the main thread, and
     * onPostExecute passes the result back on the main thread to showTransactions.
     */
    class TransactionFetchTask extends AsyncTask {
        public List<Transaction> transactionList;
        private  Transaction currentTransaction;
        final String soapAction = "http://tempuri.org/ISupportCreditService/GetAllTransactionDomainInApp";
        /**
         * Holds the raw XML reply of the last request.
         */
        String responseBody = null;



        /**
         * Returns the parsed transactions, or null when any step throws, such as a network error,
         * a missing result element, a date-time value with no time part or a malformed number.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        protected List<Transaction> fetchTransactions(String... params) {

            try {
                String soapBody ;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://store.example/services/SupportCredit/SupportCreditService.svc?wsdl");

                // A missing user name is concatenated as the text "null"; a present one is
                // HTML-encoded so characters such as < and & cannot break the XML.
                String userName = preferences.getString("user_name", null);

               // The dates are sent exactly as displayed, and Index carries pageIndex, so the
               // server is asked for the current page of the current range.
               soapBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:GetAllTransactionDomainInApp>\n" +
                        "      <ns1:ProfileDomainId>"+profileDomainId+"</ns1:ProfileDomainId>\n" +
                        "      <ns1:UserName>" + (userName == null ? null : TextUtils.htmlEncode(userName)) +"</ns1:UserName>\n"+
                        "      <ns1:FromDate>" + textViewFromDate.getText().toString() +"</ns1:FromDate>\n" +
                        "      <ns1:ToDate>" + textViewToDate.getText().toString() + "</ns1:ToDate>\n" +
                        "      <ns1:Index>"+pageIndex+"</ns1:Index>" +
                        "    </ns1:GetAllTransactionDomainInApp>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>";


                Log.e("body", soapBody);

                StringEntity entity = new StringEntity(soapBody, "UTF-8");
                entity.setContentType("text/xml");

                // The SOAPAction header names the same operation as the
                // GetAllTransactionDomainInApp element in the body.
                post.addHeader("SOAPAction", soapAction);

                post.setEntity(entity);

                HttpResponse response = client.execute(post);
                responseBody = EntityUtils.toString(response.getEntity());
                // The response body is read fully into a string before the connection manager is
                // shut down, so parsing works only on that in-memory copy.
                client.getConnectionManager().shutdown();


                //XML Parser
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(responseBody));


                org.w3c.dom.Document doc = db.parse(is);
                // Only the first result element is used. Each of its child nodes is one
                // transaction whose fields are read by child position, not by tag name, so the
                // order of elements in the reply matters.
                NodeList detailList = doc.getElementsByTagName("GetAllTransactionDomainInAppResult").item(0).getChildNodes();
                transactionList = new ArrayList<>();

                for (int i = 0; i < detailList.getLength(); i++) {


                    currentTransaction = new Transaction();

                    // Child 0 is parsed as an integer; an empty element has no text node and
                    // throws, which fails the whole page.
                    currentTransaction.setAct(Integer.valueOf(detailList.item(i).getChildNodes().item(0).getChildNodes().item(0).getNodeValue()));


                    if (detailList.item(i).getChildNodes().item(1).getChildNodes().getLength() != 0) {
                        String dateTime = detailList.item(i).getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
                        // The date-time text is split on whitespace, with the first part becoming
                        // the date and the second the time; a value with no whitespace throws on
                        // dateTimeParts[1] and fails the page.
                        String[] dateTimeParts = dateTime.split("\\s+");
                         currentTransaction.setCTime(dateTimeParts[1]);
                        currentTransaction.setCDate(dateTimeParts[0]);
                    } else {
                        // An empty date element is shown as " - " for both date and time.
                        currentTransaction.setCDate(" - ");
                        currentTransaction.setCTime(" - ");
                    }



                   currentTransaction.setCredit(Double.valueOf(detailList.item(i).getChildNodes().item(2).getChildNodes().item(0).getNodeValue()));

                    // Children 3, 4 and 7 are optional, and their setters are skipped when empty;
                    // children 0, 2 and 6 are required, and child 5 is not read.
                    if (detailList.item(i).getChildNodes().item(3).getChildNodes().getLength() != 0) {
                        // The Html.fromHtml overload with a mode flag exists only from API 24;
                        // older devices use the one-argument form, and both turn the markup into
                        // plain text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            currentTransaction.setDescription(String.valueOf(Html.fromHtml(detailList.item(i).getChildNodes().item(3).getChildNodes().item(0).
                                    getNodeValue(), Html.FROM_HTML_MODE_LEGACY)));
                        } else {

                         currentTransaction.setDescription(String.valueOf(Html.fromHtml(detailList.item(i).getChildNodes().item(3).getChildNodes().item(0).
                                    getNodeValue())));
                        }
                    }

                    if (detailList.item(i).getChildNodes().item(4).getChildNodes().getLength() != 0) {
                         currentTransaction.setDocNo(detailList.item(i).getChildNodes().item(4).getChildNodes().item(0).getNodeValue());
                    }
                    currentTransaction.setIsPaid(Integer.valueOf(detailList.item(i).getChildNodes().item(6).getChildNodes().item(0).getNodeValue()));

                    if (detailList.item(i).getChildNodes().item(7).getChildNodes().getLength() != 0) {
                        currentTransaction.setRefrenceNumber(Integer.valueOf(detailList.item(i).getChildNodes().item(7).getChildNodes().item(0).getNodeValue()));
                    }




                    transactionList.add(currentTransaction);


                }

            } catch (Exception e) {
                // Any failure is printed and turned into a null list, which showTransactions
                // reports as a connection error.
                e.printStackTrace();
                transactionList = null;
            }

            return transactionList;
        }


        protected void showResult(List<Transaction> transaction) {


            showTransactions(transaction);

        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchTransactions((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The Object result is cast back to the list returned by fetchTransactions, which may
            // be null.
            showResult((List<Transaction>) o);
        }
    }
}
