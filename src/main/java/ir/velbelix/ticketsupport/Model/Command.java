/*
 * Plain holder for a reply code, a user name and a description, each set and read through its own
 * getter and setter. An unset replyCode reads as 0 and unset strings read as null.
 */
package ir.velbelix.ticketsupport.Model;

public class Command
{
    // A primitive int: RecyclerViewAdapterTicket compares it with == against Integer.valueOf(..).
    private int replyCode;
    private String userName;
    private String description;

    public int getReplyCode()
    {
        return replyCode;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setReplyCode(int replyCode)
    {
        this.replyCode = replyCode;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
