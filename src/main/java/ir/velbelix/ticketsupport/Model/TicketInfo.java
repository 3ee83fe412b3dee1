/*
 * Holds the full details of one ticket as the server reports them, and implements Parcelable so an
 * instance can travel in an Intent or Bundle and be rebuilt in another activity. writeToParcel
 * writes all seventeen fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The no-argument constructor is for building an
 * instance field by field through the setters.
 */
package ir.velbelix.ticketsupport.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketInfo implements Parcelable
{
    /**
     * The Parcelable framework looks up this static field by name to rebuild instances;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<TicketInfo> CREATOR = new Creator<TicketInfo>()
    {
        @Override
        public TicketInfo createFromParcel(Parcel in)
        {
            return new TicketInfo(in);
        }

        @Override
        public TicketInfo[] newArray(int size)
        {
            return new TicketInfo[size];
        }
    };
    private int code;
    private String userName;
    private String title;
    private String cDate;
    private String unitTitle;
    private String sender;
    private int importanceCode;
    private int statusCode;
    private String lastEdit;
    private String domainName;
    // The server sends "null" for a missing e-mail, closing date or mobile.
    private String email;
    private String closedCDate;
    private String mobile;
    /**
     * The price is kept as text, exactly as received; nothing here parses it.
     */
    private String ticketPrice;
    private String content;
    private int moduleCode;
    private String filePath;

    /**
     * Leaves every field at its default (0 or null) for the setters to fill.
     */
    public TicketInfo()
    {
    }

    /**
     * Must read the same types in the same order that writeToParcel writes them, because a Parcel
     * carries no field names. Reading title before userName would swap their values, and a readInt
     * where a string was written would misread every field after it.
     */
    protected TicketInfo(Parcel in)
    {
        code = in.readInt();
        userName = in.readString();
        title = in.readString();
        cDate = in.readString();
        unitTitle = in.readString();
        sender = in.readString();
        importanceCode = in.readInt();
        statusCode = in.readInt();
        lastEdit = in.readString();
        domainName = in.readString();
        email = in.readString();
        closedCDate = in.readString();
        mobile = in.readString();
        ticketPrice = in.readString();
        content = in.readString();
        moduleCode = in.readInt();
        filePath = in.readString();
    }

    public int getCode()
    {
        return code;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getCDate()
    {
        return cDate;
    }

    public String getUnitTitle()
    {
        return unitTitle;
    }

    public String getSender()
    {
        return sender;
    }

    public int getImportanceCode()
    {
        return importanceCode;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public String getEmail()
    {
        return email;
    }

    public String getClosedCDate()
    {
        return closedCDate;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getTicketPrice()
    {
        return ticketPrice;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setCDate(String cDate)
    {
        this.cDate = cDate;
    }

    public void setUnitTitle(String unitTitle)
    {
        this.unitTitle = unitTitle;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public void setImportanceCode(int importanceCode)
    {
        this.importanceCode = importanceCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setLastEdit(String lastEdit)
    {
        this.lastEdit = lastEdit;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setClosedCDate(String closedCDate)
    {
        this.closedCDate = closedCDate;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public void setTicketPrice(String ticketPrice)
    {
        this.ticketPrice = ticketPrice;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setModuleCode(int moduleCode)
    {
        this.moduleCode = moduleCode;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(code);
        parcel.writeString(userName);
        parcel.writeString(title);
        parcel.writeString(cDate);
        parcel.writeString(unitTitle);
        parcel.writeString(sender);
        parcel.writeInt(importanceCode);
        parcel.writeInt(statusCode);
        parcel.writeString(lastEdit);
        parcel.writeString(domainName);
        parcel.writeString(email);
        parcel.writeString(closedCDate);
        parcel.writeString(mobile);
        parcel.writeString(ticketPrice);
        parcel.writeString(content);
        parcel.writeInt(moduleCode);
        parcel.writeString(filePath);
    }
}
