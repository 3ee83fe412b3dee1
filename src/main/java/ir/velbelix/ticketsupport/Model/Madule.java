/*
 * Holds one module record (an integer code, a name and an integer cost), stored and returned as
 * given through plain setters and getters with no checks.
 */
package ir.velbelix.ticketsupport.Model;

public class Madule
{
    private int code;
    private String moduleName;
    private int cost;

    public int getCode()
    {
        return code;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public int getCost()
    {
        return cost;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public void setCost(int cost)
    {
        this.cost = cost;
    }
}
