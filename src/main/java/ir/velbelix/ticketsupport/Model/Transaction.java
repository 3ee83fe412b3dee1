/*
 * Carries one account transaction row: an act value, paid flag, reference number, credit amount,
 * creation date and time, description, document number and view type. Values pass through the
 * setters and getters unchanged, and nothing is computed here.
 */
package ir.velbelix.ticketsupport.Model;

public class Transaction
{
    private int act;
    /**
     * The paid state is an int, not a boolean, and it is 0 until set.
     */
    private int isPaid;
    private int refrenceNumber;
    private double credit;
    private String cTime;
    private String cDate;
    private String description;
    /**
     * The document number starts as an empty string rather than null, so getDocNo returns "" when
     * it was never set, unlike the other string fields.
     */
    private String docNo="";
    private int type_view = 0;

    public int getAct()
    {
        return act;
    }

    public int getIsPaid()
    {
        return isPaid;
    }

    public int getRefrenceNumber()
    {
        return refrenceNumber;
    }

    public String getCTime()
    {
        return cTime;
    }

    public String getCDate()
    {
        return cDate;
    }

    public String getDescription()
    {
        return description;
    }

    public int getType_view()
    {
        return type_view;
    }

    public double getCredit()
    {
        return credit;
    }

    public String getDocNo()
    {
        return docNo;
    }

    public void setType_view(int type_view)
    {
        this.type_view = type_view;
    }

    public void setAct(int act)
    {
        this.act = act;
    }

    public void setCredit(double credit)
    {
        this.credit = credit;
    }

    public void setDocNo(String docNo)
    {
        this.docNo = docNo;
    }

    public void setCDate(String cDate)
    {
        this.cDate = cDate;
    }

    public void setCTime(String cTime)
    {
        this.cTime = cTime;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setIsPaid(int isPaid)
    {
        this.isPaid = isPaid;
    }

    public void setRefrenceNumber(int refrenceNumber)
    {
        this.refrenceNumber = refrenceNumber;
    }
}
