/*
 * Holds the data for one ticket row used in search results: user name, title, unit title, code,
 * domain name, and last edit date and time, all as plain strings, plus an int status code and a
 * view type. Fields are private and reached only through the getters and setters, which store and
 * return values with no checks or conversion, so a string stays null until it is set.
 */
package ir.velbelix.ticketsupport.Model;

public class TicketSearch
{
    private String UserName;

    private String title;
    private String unitTitle;
    private String code;
    private String domainName;
    private String lastEditDate;
    private String lastEditTime;
    /**
     * The status code is an int, so it reads as 0 until setStatusCode is called.
     */
    private int statusCode;
    /**
     * The view type starts at 0, and setType_view overwrites it with whatever value is passed.
     */
    private int type_view = 0;

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getCode()
    {
        return code;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public String getLastEditDate()
    {
        return lastEditDate;
    }

    public String getLastEditTime()
    {
        return lastEditTime;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUnitTitle()
    {
        return unitTitle;
    }

    public String getUserName()
    {
        return UserName;
    }

    public int getType_view()
    {
        return type_view;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public void setLastEditDate(String lastEditDate)
    {
        this.lastEditDate = lastEditDate;
    }

    public void setLastEditTime(String lastEditTime)
    {
        this.lastEditTime = lastEditTime;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType_view(int type_view)
    {
        this.type_view = type_view;
    }

    public void setUnitTitle(String unitTitle)
    {
        this.unitTitle = unitTitle;
    }

    public void setUserName(String userName)
    {
        UserName = userName;
    }
}
