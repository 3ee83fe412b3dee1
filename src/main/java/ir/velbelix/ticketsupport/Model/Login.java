/*
 * Carries the reply to a sign-in request: the status code that says whether the user name and
 * password were accepted, plus the user's names, e-mail, mobile and role. Each value is stored by
 * its setter and returned unchanged by its getter.
 */
package ir.velbelix.ticketsupport.Model;

public class Login
{
    // 0 when the user name and password were accepted; a reply without a State is not.
    private int state = -1;
    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private String userRole;

    /**
     * Any value other than 0 means the sign-in failed, including the -1 that stays when no state
     * was set.
     */
    public int getState()
    {
        return state;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getUserRole()
    {
        return userRole;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public void setUserRole(String userRole)
    {
        this.userRole = userRole;
    }
}
