/*
 * Holds one user row for ticket lists: user name, first name, family name and a view type that
 * defaults to 0. Values are stored and returned unchanged.
 */
package ir.velbelix.ticketsupport.Model;

public class UserTicket
{
    private String userName;
    private String name;
    private String family;
    private int type_view = 0;

    public int getType_view()
    {
        return type_view;
    }

    public String getName()
    {
        return name;
    }

    public String getFamily()
    {
        return family;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setFamily(String family)
    {
        this.family = family;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType_view(int type_view)
    {
        this.type_view = type_view;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
