/*
 * Holds a site name, an authority, an expiry date, a base price and a free flag exactly as the
 * setters give them. It also holds a unit number, which setUnitNum turns into a localized title
 * through the stored context. getUnitIcon builds a Unit from the same number, so both the title
 * and the icon come from unitNum alone. The context passed to the constructor must be non-null
 * before setUnitNum runs.
 */
package ir.velbelix.ticketsupport.Model;

import android.content.Context;

import ir.velbelix.ticketsupport.R;

public class AddTicket
{
    /**
     * Used only by setUnitNum, to read string resources.
     */
    private Context context;
    // A site's credit
    private String siteName;
    private String authority;
    private String expirationDate;
    // A unit's base price
    private int unitNum;
    // Made once per unit number: AddTicketActivity compares the picked title with == against it.
    private String unit;
    private String priceBase;
    private boolean free;

    public AddTicket(Context context)
    {
        this.context = context;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getAuthority()
    {
        return authority;
    }

    public String getExpirationDate()
    {
        return expirationDate;
    }

    public String getUnit()
    {
        return unit;
    }

    // The same icons as Unit.getImageUnit
    public int getUnitIcon()
    {
        // A fresh Unit on every call; nothing is cached here.
        Unit unitIcon = new Unit();
        unitIcon.setCode(unitNum);
        return unitIcon.getImageUnit();
    }

    public String getPriceBase()
    {
        return priceBase;
    }

    public boolean isFree()
    {
        return free;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

    public void setAuthority(String authority)
    {
        this.authority = authority;
    }

    public void setExpirationDate(String expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    // The titles are those AddTicketActivity.unitCode turns back into the number.
    public void setUnitNum(int unitNum)
    {
        this.unitNum = unitNum;
        // Codes 1 to 4 and 6 to 8 map to titles. Code 5 or any other number sets unit to null
        // while unitNum keeps the number, so getUnitIcon still uses it.
        switch (unitNum) {
            case 1:
                unit = context.getString(R.string.unitSupport);
                break;
            case 2:
                unit = context.getString(R.string.unitDeveloper);
                break;
            case 3:
                unit = context.getString(R.string.unitSales);
                break;
            case 4:
                unit = context.getString(R.string.unitDesigning);
                break;
            case 6:
                unit = context.getString(R.string.unitFinancial);
                break;
            case 7:
                unit = context.getString(R.string.unitOfficial);
                break;
            case 8:
                unit = context.getString(R.string.unitHostAndDomain);
                break;
            default:
                unit = null;
        }
    }

    public void setPriceBase(String priceBase)
    {
        this.priceBase = priceBase;
    }

    public void setFree(boolean free)
    {
        this.free = free;
    }
}
