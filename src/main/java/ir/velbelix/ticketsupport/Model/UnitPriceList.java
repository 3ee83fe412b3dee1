/*
 * Pairs a package id with its amount, which is kept as a string. The class is Serializable so it
 * can be passed as a serialized object, and nothing is validated.
 */
package ir.velbelix.ticketsupport.Model;

import java.io.Serializable;

public class UnitPriceList implements Serializable
{
    private String amount;
    private int packageId;

    public String getAmount()
    {
        return amount;
    }

    public int getPackageId()
    {
        return packageId;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public void setPackageId(int packageId)
    {
        this.packageId = packageId;
    }
}
