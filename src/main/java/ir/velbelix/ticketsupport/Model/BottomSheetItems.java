/*
 * Plain holder for one bottom-sheet row: a title, an image resource id, a type string, three
 * position indexes and a unit code, each with a getter and a setter and no checks.
 */
package ir.velbelix.ticketsupport.Model;

public class BottomSheetItems
{
    // Returned as the same instance: AddTicketActivity compares the picked title with ==.
    private String textView;
    private int image;
    private String type;
    /**
     * The unit, status and priority positions are independent ints, each 0 until it is set.
     */
    private int unitPosition;
    private int statusPosition;
    private int priorityPosition;
    /**
     * 0 is not among the unit numbers AddTicket.setUnitNum maps, so a row whose code was never set
     * carries a code with no unit title there.
     */
    private int unitCode = 0;

    public String getTextView()
    {
        return textView;
    }

    public int getImage()
    {
        return image;
    }

    public String getType()
    {
        return type;
    }

    public int getUnitPosition()
    {
        return unitPosition;
    }

    public int getStatusPosition()
    {
        return statusPosition;
    }

    public int getPriorityPosition()
    {
        return priorityPosition;
    }

    public int getUnitCode()
    {
        return unitCode;
    }

    public void setTextView(String textView)
    {
        this.textView = textView;
    }

    public void setImage(int image)
    {
        this.image = image;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUnitPosition(int unitPosition)
    {
        this.unitPosition = unitPosition;
    }

    public void setStatusPosition(int statusPosition)
    {
        this.statusPosition = statusPosition;
    }

    public void setPriorityPosition(int priorityPosition)
    {
        this.priorityPosition = priorityPosition;
    }

    public void setUnitCode(int unitCode)
    {
        this.unitCode = unitCode;
    }
}
