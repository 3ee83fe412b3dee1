/*
 * Shows the replies of one ticket in a RecyclerView and picks a supporter layout or a customer
 * layout for each row from its Ticket's respond type and view selector. Binding fills in the name,
 * record, date and time, an HTML description, a Glide-loaded picture and an attachment button.
 * Supporter rows can also show a price prompt or an info button, depending on the row's respond
 * type and on the adapter's isCustomer and userRole. The price prompt's buttons start one of two
 * AsyncTasks. Each task posts a SOAP request built from the adapter's domain, user and ticket code
 * and parses the XML reply. Back on the main thread, the task either shows a connection error or
 * calls the OnGetPayResult listener.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ir.velbelix.ticketsupport.Model.Command;
import ir.velbelix.ticketsupport.Model.Ticket;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.CircleImageView;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RecyclerViewAdapterTicket extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched by the switches in
     * onCreateViewHolder and onBindViewHolder. They are final fields with constant initializers,
     * so they count as constant expressions and can be used as case labels.
     */
    private final int supporterViewType = 1;
    private final int customerViewType = 0;
    private List<Command> commands;
    private List<Ticket> tickets;
    /**
     * Written by yesAppPaySupportCredit on its background thread and returned from doInBackground;
     * null marks a request or parse that failed.
     */
    private Boolean payResult;
    Context context;
    /**
     * domainName, userName and ticketCode are copied into every SOAP body sent by the two tasks,
     * each passed through escapeXml first.
     */
    String domainName = null;
    String userName = null;
    String ticketCode = null;
    /**
     * userRole is compared with equals in bindSupporterViewHolder, so it must be non-null whenever
     * a supporter row is bound. isCustomer is unboxed there only when the respond type is 5.
     */
    String userRole = null;
    Boolean isCustomer = null;
    /**
     * Called after either credit task has read and parsed a reply.
     */
    OnGetPayResult payResultListener;

    /**
     * Keeps references to the given lists rather than copies, so later changes to them show on the
     * next bind. information supplies the commands that the info button searches.
     */
    public RecyclerViewAdapterTicket(List<Ticket> ticket, Context context, String domainName, String userName, String ticketCode, Boolean isCustomer, String userRole, List<Command> information, OnGetPayResult onPayResultListener) {
        this.tickets = ticket;
        this.context = context;
        this.domainName = domainName;
        this.userName = userName;
        this.ticketCode = ticketCode;
        this.payResultListener = onPayResultListener;
        this.isCustomer = isCustomer;
        this.userRole = userRole;
        this.commands = information;
    }

    /**
     * Takes no arguments, so it reports only that a pay or refund request got a reply, not which
     * request it was or what the reply said.
     */
    public interface OnGetPayResult {
        void OnResponse();
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * A row with respond type 0 follows getSelectViewActivityTicket: 1 gives the supporter layout,
     * 0 gives the customer layout and any other value gives -1. Every nonzero respond type uses
     * the supporter layout, for example 5 (price prompt) and 3 (info button).
     */
    @Override
    public int getItemViewType(final int position) {
        if (tickets.get(position).getRespondType() == 0) {
            if (tickets.get(position).getSelectViewActivityTicket() == 1) {
                return supporterViewType;
            } else if (tickets.get(position).getSelectViewActivityTicket() == 0) {
                return customerViewType;
            }
            return -1;
        } else {
            return supporterViewType;
        }
    }

    /**
     * Switches on the holder's own view type, which is the type onCreateViewHolder built it for,
     * so each cast matches the holder class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case supporterViewType:
                bindSupporterViewHolder((SupporterViewHolder) holder, position);
                break;
            case customerViewType:
                bindCustomerViewHolder((CustomerViewHolder) holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the row with attachToRoot false because RecyclerView attaches row views itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case supporterViewType:
                itemView = inflater.inflate(R.layout.recycler_view_supporter_activity_ticket, parent, false);
                viewHolder = new SupporterViewHolder(itemView);
                break;
            case customerViewType:
                itemView = inflater.inflate(R.layout.recycler_view_customer_activity_ticket, parent, false);
                viewHolder = new CustomerViewHolder(itemView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Views of a supporter row. Besides the common fields it holds the price prompt layout with
     * its yes and no buttons, and the info button.
     */
    private static class SupporterViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView recordView;
        private TextView dateView;
        private TextView timeView;
        private TextView descriptionView;
        private CircleImageView pictureView;
        private Button fileButton;
        private LinearLayout priceLayout;
        private Button yesButton;
        private Button noButton;
        private Button infoButton;


        private SupporterViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textViewSupporterNameActivityTicket);
            recordView = (TextView) itemView.findViewById(R.id.textViewTicketRecordSupporterActivityTicket);
            dateView = (TextView) itemView.findViewById(R.id.textViewDateSupporterActivityTicket);
            timeView = (TextView) itemView.findViewById(R.id.textViewTimeSupporterActivityTicket);
            descriptionView = (TextView) itemView.findViewById(R.id.textViewDescriptionSupporterRecyclerViewActivityTicket);
            pictureView = (CircleImageView) itemView.findViewById(R.id.imageViewRecyclerViewSupporterActivityTicket);
            fileButton = (Button) itemView.findViewById((R.id.btnfilepathSupporterActivityTicket));
            priceLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutTicketPrice);
            yesButton = (Button) itemView.findViewById(R.id.btnYesTicketPrice);
            noButton = (Button) itemView.findViewById(R.id.btnNoTicketPrice);
            infoButton = (Button) itemView.findViewById(R.id.imageViewInformationChangeUnitTicketActivity);
        }
    }

    /**
     * Views of a customer row, in the same roles as the supporter holder but without the price and
     * info controls.
     */
    private static class CustomerViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView recordView;
        private TextView dateView;
        private TextView timeView;
        private TextView descriptionView;
        private CircleImageView pictureView;
        private Button fileButton;

        private CustomerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textViewCustomerNameActivityTicket);
            recordView = (TextView) itemView.findViewById(R.id.textViewTicketRecordCustomerActivityTicket);
            dateView = (TextView) itemView.findViewById(R.id.textViewDateCustomerActivityTicket);
            timeView = (TextView) itemView.findViewById(R.id.textViewTimeCustomerActivityTicket);
            descriptionView = (TextView) itemView.findViewById(R.id.textViewDescriptionCustomerRecyclerViewActivityTicket);
            pictureView = (CircleImageView) itemView.findViewById(R.id.imageViewRecyclerViewCustomerActivityTicket);
            fileButton = (Button) itemView.findViewById((R.id.btnfilepathCustomterActivityTicket));
        }
    }

    /**
     * Fills a customer row. The record is shown as "#" plus the number, so record 42 becomes
     * "#42". The picture is requested only when a picture name is set, and the attachment button
     * is visible only when a file path is set.
     */
    private void bindCustomerViewHolder(CustomerViewHolder viewHolder, final int position) {
        viewHolder.nameView.setText(tickets.get(position).getTicketerName());
        viewHolder.recordView.setText("#" + tickets.get(position).getTicketRecord());
        viewHolder.dateView.setText(tickets.get(position).getDate());
        viewHolder.timeView.setText(tickets.get(position).getTime());

        // On API 24 and up the two-argument fromHtml with the legacy mode flag is used; the
        // one-argument form is used below that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            viewHolder.descriptionView.setText(Html.fromHtml(tickets.get(position).getDescription(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.descriptionView.setText(Html.fromHtml(tickets.get(position).getDescription()));
        }
        if (!tickets.get(position).getPicture().equals("")) {
            String url = "http://support.ticketdesk.example/userimages/TicketProfile/" + tickets.get(position).getPicture();
            Glide.with(context).load(url).into(viewHolder.pictureView);
        }
        if (!tickets.get(position).getFilePath().equals("")) {
            viewHolder.fileButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fileButton.setVisibility(View.GONE);
        }
        // On click, the attachment address is built from the siteUrl string resource plus
        // "/userfiles/ticketAttach/" plus the row's file path, then opened through an ACTION_VIEW
        // intent by whichever app handles it.
        viewHolder.fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = context.getString(R.string.siteUrl) + "/userfiles/ticketAttach/" + tickets.get(position).getFilePath();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
    }

    /**
     * Fills a supporter row the same way as a customer row, except that "#" follows the number (42
     * becomes "42#"). It then decides which extra controls to show and wires their clicks.
     */
    private void bindSupporterViewHolder(SupporterViewHolder viewHolder, final int position) {
        viewHolder.nameView.setText(tickets.get(position).getTicketerName());
        viewHolder.recordView.setText(tickets.get(position).getTicketRecord() + "#");
        viewHolder.dateView.setText(tickets.get(position).getDate());
        viewHolder.timeView.setText(tickets.get(position).getTime());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            viewHolder.descriptionView.setText(Html.fromHtml(tickets.get(position).getDescription(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.descriptionView.setText(Html.fromHtml(tickets.get(position).getDescription()));
        }
        if (!tickets.get(position).getPicture().equals("")) {
            String url = "http://support.ticketdesk.example/userimages/TicketProfile/" + tickets.get(position).getPicture();
            Glide.with(context).load(url).into(viewHolder.pictureView);
        }
        if (!tickets.get(position).getFilePath().equals("")) {
            viewHolder.fileButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fileButton.setVisibility(View.GONE);
        }
        // The price prompt shows only when all three conditions hold: respond type 5, isCustomer
        // false, and a userRole other than "supporter". With respond type 5, isCustomer false and
        // userRole "supporter", it stays hidden.
        if (tickets.get(position).getRespondType() == 5 && isCustomer == false && !userRole.equals("supporter")) {
            viewHolder.priceLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.priceLayout.setVisibility(View.GONE);
        }
        // The info button shows only on respond type 3 rows viewed with userRole "supporter",
        // whatever isCustomer holds.
        if (tickets.get(position).getRespondType() == 3 && userRole.equals("supporter")) {
            viewHolder.infoButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.infoButton.setVisibility(View.GONE);
        }
        // The same attachment handler as the customer row, reading the file path of the position
        // given to this bind.
        viewHolder.fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = context.getString(R.string.siteUrl) + "/userfiles/ticketAttach/" + tickets.get(position).getFilePath();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });

        // Yes starts a pay request for this row's record. Each click creates a new task, so two
        // taps send two requests.
        viewHolder.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new yesAppPaySupportCredit().execute(position);
            }
        });

        // No starts a refund request, which carries only the adapter's domain, user and ticket
        // code and no row record.
        viewHolder.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new noAppRefundCredit().execute(position);
            }
        });

        // On click, compares this row's record, converted with Integer.valueOf, against each
        // command's reply code.
        viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < commands.size(); i++) {
                    if (Integer.valueOf(tickets.get(position).getTicketRecord()) == commands.get(i).getReplyCode()) {
                        // Each matching command opens its own dialog reading "userName:
                        // description". With no match nothing is shown, and with two matches two
                        // dialogs stack up.
                        showDescriptionDialog(commands.get(i).getUserName() + ": " + commands.get(i).getDescription());
                    }
                }
            }
        });
    }

    /**
     * Shows the text in a dialog with no title and a transparent window background, which closes
     * on a touch outside it. The no-title feature is requested before setContentView because
     * Android rejects window features requested after content is set.
     */
    private void showDescriptionDialog(String description) {
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_box_description_transaction);
        dialog.setCanceledOnTouchOutside(true);
        TextView titleDialog = (TextView) dialog.findViewById(R.id.textViewTitleDialogBox);
        titleDialog.setText(description);
        dialog.show();
    }

    // Escapes a value so it can be placed as text inside a SOAP element
    private static String escapeXml(Object value) {
        // String.valueOf turns null into the text "null", so a missing value is sent as that word.
        // htmlEncode replaces &, <, >, and quote characters with entities.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Posts an AppPaySupportCredit SOAP call with the domain, user, ticket code and this row's
     * record as ReplyCode. It returns the reply's boolean, or null if sending, reading or parsing
     * fails.
     */
    public class yesAppPaySupportCredit extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            String response = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost request = new HttpPost("http://store.ticketdesk.example/services/SupportCredit/SupportCreditService.svc?wsdl");
                String xmlString = "" +
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AppPaySupportCredit>\n" +
                        "      <ns1:DomainName>" + escapeXml(domainName) + "</ns1:DomainName>\n" +
                        "      <ns1:UserName>" + escapeXml(userName) + "</ns1:UserName>\n" +
                        "      <ns1:TicketCode>" + escapeXml(ticketCode) + "</ns1:TicketCode>\n" +
                        "      <ns1:ReplyCode>" + escapeXml(tickets.get(params[0]).getTicketRecord()) + "</ns1:ReplyCode>\n" +
                        "    </ns1:AppPaySupportCredit>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>\n";
                StringEntity bodyData = new StringEntity(xmlString, "UTF-8");
                bodyData.setContentType("text/xml");
                request.addHeader("SOAPAction", "http://tempuri.org/ISupportCreditService/AppPaySupportCredit");
                request.setEntity(bodyData);
                HttpResponse httpResponse = httpClient.execute(request);
                response = EntityUtils.toString(httpResponse.getEntity());
                // The connection manager is shut down only after EntityUtils has read the whole
                // body into a string.
                httpClient.getConnectionManager().shutdown();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(response));
                Document doc = db.parse(is);
                // The parser is not namespace-aware, so getElementsByTagName matches the qualified
                // tag name; a prefixed response element would not match. If nothing matches,
                // item(0) is null, the next call throws, and the catch turns the result into null.
                NodeList nodes = doc.getElementsByTagName("AppPaySupportCreditResponse");
                NodeList returnNode = nodes.item(0).getChildNodes();
                // The answer is the text of the first child of the response element's first child.
                // Boolean.valueOf gives true only for "true" in any letter case; "false", "1" or
                // any other text gives false, never null.
                payResult = Boolean.valueOf(returnNode.item(0).getChildNodes().item(0).getNodeValue());
            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                payResult = null;
            } finally {
                // Logs the raw reply on success and on failure alike; it is "null" when nothing
                // was read.
                Log.v("e Response", String.valueOf(response));
            }
            return payResult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // No answer read: the connection error shows and the ticket is not reloaded.
            if (aBoolean == null) {
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                return;
            }
          // Reached for both true and false answers; only null stops before the listener.
          payResultListener.OnResponse();
        }
    }

    /**
     * Posts an AppRefundCredit SOAP call with the domain, user and ticket code. It returns true
     * when the reply parses and contains an AppRefundCreditResponse element, and null otherwise;
     * the element's content does not change the result.
     */
    public class noAppRefundCredit extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            String response = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost request = new HttpPost("http://store.ticketdesk.example/services/SupportCredit/SupportCreditService.svc?wsdl");
                String xmlString = "" +
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">\n" +
                        "  <SOAP-ENV:Body>\n" +
                        "    <ns1:AppRefundCredit>\n" +
                        "      <ns1:DomainName>" + escapeXml(domainName) + "</ns1:DomainName>\n" +
                        "      <ns1:UserName>" + escapeXml(userName) + "</ns1:UserName>\n" +
                        "      <ns1:TicketCode>" + escapeXml(ticketCode) + "</ns1:TicketCode>\n" +
                        "    </ns1:AppRefundCredit>\n" +
                        "  </SOAP-ENV:Body>\n" +
                        "</SOAP-ENV:Envelope>\n";
                StringEntity bodyData = new StringEntity(xmlString, "UTF-8");
                bodyData.setContentType("text/xml");
                request.addHeader("SOAPAction", "http://tempuri.org/ISupportCreditService/AppRefundCredit");
                request.setEntity(bodyData);
                HttpResponse httpResponse = httpClient.execute(request);
                response = EntityUtils.toString(httpResponse.getEntity());
                httpClient.getConnectionManager().shutdown();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(response));
                Document doc = db.parse(is);
                NodeList nodes = doc.getElementsByTagName("AppRefundCreditResponse");
                // Works only as an existence check: item(0) is null when the element is absent, so
                // this call throws and control goes to the catch.
                nodes.item(0).getChildNodes();
            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
                // Returning from the catch still runs the finally block first, so the reply is
                // logged before null is returned.
                return null;
            } finally {
                Log.v("e Response", String.valueOf(response));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // As in the pay task, null shows the connection error and true calls the listener.
            if (aBoolean == null) {
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                return;
            }
            payResultListener.OnResponse();
        }
    }
}
