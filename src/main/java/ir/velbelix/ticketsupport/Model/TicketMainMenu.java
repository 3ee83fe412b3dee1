/*
 * Describes one row of the main ticket list: ticket number, title, status code, unit, site,
 * last-edit date and time, user, whether a supporter has seen it, and whether the row is a ticket
 * or the trailing "more" row. The Context given to the constructor is kept so getStatusTicket can
 * turn the status code into a string resource. setDateTime splits the server's timestamp into the
 * date and time getters.
 */
package ir.velbelix.ticketsupport.Model;

import android.content.Context;

import ir.velbelix.ticketsupport.R;

public class TicketMainMenu
{
    private Context context;
    private String numberTicket;
    private String titleTicket;
    private int statusTicketNumber;
    private String unit;
    private String siteName;
    private String date;
    private String time;
    private String userName;
    // 1 while a supporter has not seen the ticket
    private int notView;
    // 0 ticket row, 1 the "more" row
    private int type_view = 0;

    /**
     * The context must stay usable for as long as getStatusTicket is called.
     */
    public TicketMainMenu(Context context)
    {
        this.context = context;
    }

    public String getNumberTicket()
    {
        return numberTicket;
    }

    public String getTitleTicket()
    {
        return titleTicket;
    }

    public int getStatusTicketNumber()
    {
        return statusTicketNumber;
    }

    /**
     * The label of the status code. RecyclerViewAdapterMainMenu picks the label's colour by these
     * exact texts.
     */
    public String getStatusTicket()
    {
        // Codes 1 to 6 and 9 map to string resources, code 8 returns a fixed literal that does not
        // come from resources, and 0, 7 or any other code gives null.
        switch (statusTicketNumber) {
            case 1:
                return context.getString(R.string.statusNew);
            case 2:
                return context.getString(R.string.statusSupportResponse);
            case 3:
                return context.getString(R.string.statusPending);
            case 4:
                return context.getString(R.string.statusCustomerResponse);
            case 5:
                return context.getString(R.string.statusClosed);
            case 6:
                return context.getString(R.string.statusClosingWarning);
            case 8:
                return "حذف شده";
            case 9:
                return context.getString(R.string.statusLocked);
            default:
                return null;
        }
    }

    public String getUnit()
    {
        return unit;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getDate()
    {
        return date;
    }

    public String getTime()
    {
        return time;
    }

    public String getUserName()
    {
        return userName;
    }

    public int getNotView()
    {
        return notView;
    }

    public int getType_view()
    {
        return type_view;
    }

    public void setNumberTicket(String numberTicket)
    {
        this.numberTicket = numberTicket;
    }

    public void setTitleTicket(String titleTicket)
    {
        this.titleTicket = titleTicket;
    }

    public void setStatusTicketNumber(int statusTicketNumber)
    {
        this.statusTicketNumber = statusTicketNumber;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

    // "date time", as the server sends LastEdit
    public void setDateTime(String dateTime)
    {
        // Same split as the ticket message's: "d t" gives date "d" and time "t", and without a
        // space time keeps its previous value.
        String[] parts = dateTime.split("\\s+");
        date = parts[0];
        if (parts.length > 1) {
            time = parts[1];
        }
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setNotView(int notView)
    {
        this.notView = notView;
    }

    public void setType_view(int type_view)
    {
        this.type_view = type_view;
    }
}
