/*
 * Plain holder for one bank. AuthorityIncreaseActivity gets a list of these from WebApiClient and
 * hands it to ChooseBankBottomSheet. Only the Persian name and the icon can be read back through
 * getters.
 */
package ir.velbelix.ticketsupport.Model;

public class Bank
{
    private String bankPersianName;
    private String bankName;
    private int bankID;
    private String icon;
    private String smallIcon;

    public String getBankPersianName()
    {
        return bankPersianName;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setBankPersianName(String bankPersianName)
    {
        this.bankPersianName = bankPersianName;
    }

    public void setBankName(String bankName)
    {
        this.bankName = bankName;
    }

    public void setBankID(int bankID)
    {
        this.bankID = bankID;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setSmallIcon(String smallIcon)
    {
        this.smallIcon = smallIcon;
    }
}
