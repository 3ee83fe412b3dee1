/*
 * Plain holder for a site's record: its credit, name, owner's user name and email, expiry date and
 * time, profile id, verify code and several boolean flags. eDate, verifyStatus and webMail can be
 * set but have no getter in this class.
 */
package ir.velbelix.ticketsupport.Model;

public class DomainInfo
{
    /**
     * Credit and profile id read as 0 when the source never sets them.
     */
    private int credit;
    private String domainName;
    private boolean eDate;
    private String email;
    /**
     * The expiry time and date stay as the strings they were given; nothing here parses or checks
     * them.
     */
    private String expireTime;
    private String expireDate;
    private int profileId;
    // true once the site is confirmed
    private boolean status;
    private String userName;
    /**
     * A plain int that is 0 when never set.
     */
    private int verifyCode;
    private boolean verifyStatus;
    private boolean webMail;

    public int getCredit()
    {
        return credit;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public String getEmail()
    {
        return email;
    }

    public String getExpireTime()
    {
        return expireTime;
    }

    public String getExpireDate()
    {
        return expireDate;
    }

    public int getProfileId()
    {
        return profileId;
    }

    /**
     * Returns false until setStatus(true) is called.
     */
    public boolean getStatus()
    {
        return status;
    }

    public String getUserName()
    {
        return userName;
    }

    public int getVerifyCode()
    {
        return verifyCode;
    }

    public void setCredit(int credit)
    {
        this.credit = credit;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public void setEDate(boolean eDate)
    {
        this.eDate = eDate;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setExpireTime(String expireTime)
    {
        this.expireTime = expireTime;
    }

    public void setExpireDate(String expireDate)
    {
        this.expireDate = expireDate;
    }

    public void setProfileId(int profileId)
    {
        this.profileId = profileId;
    }

    public void setStatus(boolean status)
    {
        this.status = status;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setVerifyCode(int verifyCode)
    {
        this.verifyCode = verifyCode;
    }

    public void setVerifyStatus(boolean verifyStatus)
    {
        this.verifyStatus = verifyStatus;
    }

    public void setWebMail(boolean webMail)
    {
        this.webMail = webMail;
    }
}
