/*
 * Holds one message in a ticket's conversation: who wrote it, its text, when it was sent, an
 * attached picture or file path, and whether a supporter or the customer sent it. setDateTime
 * splits the server's single timestamp into the date and time that the two getters read.
 */
package ir.velbelix.ticketsupport.Model;

public class Ticket
{
    private String ticketerName;
    private String ticketRecord;
    private String description;
    private String date;
    private String time;
    // 1 supporter reply, 0 customer reply
    private int selectViewActivityTicket;
    /**
     * picture and filePath start as "", so a message without an attachment reads as empty rather
     * than null.
     */
    private String picture = "";
    private int respondType;
    private String filePath = "";

    public String getTicketerName()
    {
        return ticketerName;
    }

    public String getTicketRecord()
    {
        return ticketRecord;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDate()
    {
        return date;
    }

    public String getTime()
    {
        return time;
    }

    public int getSelectViewActivityTicket()
    {
        return selectViewActivityTicket;
    }

    public String getPicture()
    {
        return picture;
    }

    public int getRespondType()
    {
        return respondType;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setTicketerName(String ticketerName)
    {
        this.ticketerName = ticketerName;
    }

    public void setTicketRecord(String ticketRecord)
    {
        this.ticketRecord = ticketRecord;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    // "date time", as the server sends CDate
    public void setDateTime(String dateTime)
    {
        // Splits on runs of whitespace, so "d  t" gives date "d" and time "t". With no space, time
        // keeps its earlier value (null at first); leading whitespace makes date "" and time the
        // first word; a null argument throws.
        String[] parts = dateTime.split("\\s+");
        date = parts[0];
        if (parts.length > 1) {
            time = parts[1];
        }
    }

    public void setSelectViewActivityTicket(int selectViewActivityTicket)
    {
        this.selectViewActivityTicket = selectViewActivityTicket;
    }

    public void setPicture(String picture)
    {
        this.picture = picture;
    }

    public void setRespondType(int respondType)
    {
        this.respondType = respondType;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
}
