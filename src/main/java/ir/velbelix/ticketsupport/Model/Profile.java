/*
 * Holds a user's profile: names, user name, contact details, city, address, postal code, picture,
 * signature and gender. Each value is kept by its setter and returned unchanged by its getter, and
 * nothing is checked or converted.
 */
package ir.velbelix.ticketsupport.Model;

public class Profile
{
    private String firstName;
    private String lastName;
    private String userName;
    private String mobile;
    private String email;
    /**
     * picture, address and digitalSignature start as empty strings, so reading them before any
     * setter gives "" rather than null; the other strings start as null.
     */
    private String picture = "";
    private String sCity;
    private String address = "";
    private String postalCode;
    private String digitalSignature = "";
    // 1 male, 2 female
    private int gender;

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getEmail()
    {
        return email;
    }

    public String getPicture()
    {
        return picture;
    }

    public String getSCity()
    {
        return sCity;
    }

    public String getAddress()
    {
        return address;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getDigitalSignature()
    {
        return digitalSignature;
    }

    /**
     * Returns 0 until setGender is called, which is neither 1 nor 2.
     */
    public int getGender()
    {
        return gender;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setPicture(String picture)
    {
        this.picture = picture;
    }

    public void setSCity(String sCity)
    {
        this.sCity = sCity;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public void setDigitalSignature(String digitalSignature)
    {
        this.digitalSignature = digitalSignature;
    }

    public void setGender(int gender)
    {
        this.gender = gender;
    }
}
