// Replacement server written for this project: the SOAP actions of SupportCreditService,
// ProfileService and VelbeLixDomainService, answered in the compact layout the app reads by position.
package server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

class SoapServices {
    private static Document request;

    /** The response envelope for SOAPAction http://tempuri.org/<IFace>/<Op>, or null for an unknown action. */
    static String answer(Store s, String action, byte[] body) {
        request = null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            request = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            System.out.println("replacement server: unreadable SOAP request: " + e);
        }
        String op = action == null ? "" : action.replace("\"", "").trim();
        op = op.substring(op.lastIndexOf('/') + 1);
        if (op.isEmpty() && request != null) {
            NodeList bodies = request.getElementsByTagNameNS("*", "Body");
            for (org.w3c.dom.Node n = bodies.getLength() == 0 ? null : bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                op = n instanceof Element && op.isEmpty() ? n.getLocalName() : op;
            }
        }
        // A test makes one action fail (404, no body) by naming it in the system property stub.failing.
        op = op.equals(System.getProperty("stub.failing")) ? "" : op;
        String user = param("UserName");
        switch (op) {
            case "GetAllTransactionDomainInApp":
                return result(op, transactions(s, user));
            case "GetCreditSupportForAllDomainsInApp":
            case "GetConfirmedCreditForDomainsInApp":
                StringBuilder b = new StringBuilder();
                for (Store.Site site : s.sites) {
                    if (site.owner.equals(user) && (site.status || op.startsWith("GetCredit"))) {
                        b.append("<DomainInfo>").append(site(site)).append("</DomainInfo>");
                    }
                }
                return result(op, b.toString());
            case "GetAppProfileIdForSearch":
                Store.Site found = s.site(param("DomainName"), null, true);
                found = found == null ? s.site(param("DomainName"), null, false) : found;
                return envelope(op, found == null ? "<" + op + "Result i:nil=\"true\"/>" : "<" + op + "Result>" + site(found) + "</" + op + "Result>");
            case "AppPaySupportCredit":
                return result(op, String.valueOf(pay(s, user)));
            case "AppRefundCredit":
                return result(op, String.valueOf(refund(s)));
            case "AppCheckDomainSerialExist":
                return result(op, s.site(param("DomainName"), null, true) == null ? "0" : "1");
            case "AddTemporaryAppProfile":
                return result(op, String.valueOf(temporary(s, param("DomainName"), user)));
            case "AppCheckCode":
                for (Store.Site site : s.sites) {
                    if (String.valueOf(site.id).equals(param("ProfileId")) && site.domain.equalsIgnoreCase(param("DomainName"))
                            && String.valueOf(site.verifyCode).equals(param("Code"))) {
                        site.status = site.verified = true;
                        return result(op, "true");
                    }
                }
                return result(op, "false");
            case "AppAddDomain":
                return result(op, String.valueOf(addDomain(s, param("DomainName"), user, param("Code"))));
            case "AppCheckDomainExist":
                return result(op, s.site(param("DomainName"), null, true) == null ? "0" : "1");
            case "AppSerialExists":
                return result(op, String.valueOf(s.serials.containsKey(param("OrderedCode"))));
            case "AppGetDomainName":
                return result(op, s.serials.getOrDefault(param("OrderedCode"), "false"));
            case "AppDomainExists":
                return result(op, String.valueOf(s.registry.contains(param("Domain").toLowerCase())));
            default:
                return null;
        }
    }

    /** Trimmed text of the request element with that local name, or "". */
    private static String param(String name) {
        NodeList l = request == null ? null : request.getElementsByTagNameNS("*", name);
        return l == null || l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static String esc(Object v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String op, String inner) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + op
                + "Response xmlns=\"http://tempuri.org/\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + inner + "</" + op + "Response></s:Body></s:Envelope>";
    }

    /** A result element holding already escaped content (a value or compact records). */
    private static String result(String op, String inner) {
        return envelope(op, "<" + op + "Result>" + inner + "</" + op + "Result>");
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    /** DomainInfo fields in the order the app reads them; EDate and WebMail carry one attribute. */
    private static String site(Store.Site d) {
        return el("Credit", d.credit) + el("DomainName", d.domain) + "<EDate i:nil=\"true\"/>"
                + el("Email", d.email.isEmpty() ? "-" : d.email) + el("ExpireDate", d.expire) + el("ProfileId", d.id)
                + el("Status", d.status) + el("UserName", d.owner.isEmpty() ? "-" : d.owner)
                + el("VerifyCode", d.verifyCode) + el("VerifyStatus", d.verified) + "<WebMail i:nil=\"true\"/>";
    }

    private static String transactions(Store s, String user) {
        Store.User u = s.user(user);
        int from = 0, to = 99999999, index = 0;
        try {
            from = Store.day(param("FromDate"));
            to = Store.day(param("ToDate"));
            index = Integer.parseInt(param("Index"));
        } catch (RuntimeException e) {
            System.out.println("replacement server: transaction filter " + e);
        }
        List<Store.Tx> found = new ArrayList<>();
        for (Store.Site site : s.sites) {
            if (String.valueOf(site.id).equals(param("ProfileDomainId")) && u != null && (site.owner.equals(u.name) || Store.staff(u))) {
                for (Store.Tx t : s.txs) {
                    if (t.site == site.id && t.day >= from && t.day <= to) {
                        found.add(0, t);
                    }
                }
            }
        }
        StringBuilder b = new StringBuilder();
        for (Store.Tx t : found.subList(Math.min(found.size(), index * 10), Math.min(found.size(), index * 10 + 10))) {
            b.append("<Transaction>").append(el("Act", t.act)).append(el("CDate", t.date)).append(el("Credit", t.credit))
                    .append(el("Description", t.desc)).append(el("DocNo", 10000 + t.id)).append(el("Id", t.id))
                    .append(el("IsPaid", t.paid)).append(el("RefrenceNumber", t.ref)).append("</Transaction>");
        }
        return b.toString();
    }

    /** Pays the price asked in reply ReplyCode from the site's credit; false when short. */
    private static boolean pay(Store s, String user) {
        Store.Ticket t = s.ticket(param("TicketCode"));
        Store.Site site = s.site(param("DomainName"), user, true);
        if (t == null || site == null || !t.owner.equals(user)) {
            return false;
        }
        for (Store.Reply r : t.replies) {
            if (r.type == 5 && String.valueOf(r.code).equals(param("ReplyCode")) && site.credit >= r.amount) {
                site.credit -= r.amount;
                s.tx(site, 2, r.amount, "پرداخت هزینه تیکت " + t.code, 1, t.code);
                r.type = 6;
                t.paid += r.amount;
                t.price = String.valueOf(r.amount);
                t.agreed = true;
                return true;
            }
        }
        return false;
    }

    /** The customer declines the asked price: nothing is taken, the decline is recorded at 0. */
    private static boolean refund(Store s) {
        Store.Ticket t = s.ticket(param("TicketCode"));
        Store.Site site = s.site(param("DomainName"), param("UserName"), true);
        boolean declined = false;
        for (Store.Reply r : t == null ? new ArrayList<Store.Reply>() : t.replies) {
            if (r.type == 5) {
                r.type = 7;
                declined = true;
                if (site != null) {
                    s.tx(site, 1, 0, "انصراف از پرداخت " + r.amount + " ریال برای تیکت " + t.code, 0, t.code);
                }
            }
        }
        if (declined) {
            t.price = String.valueOf(t.paid);
        }
        return declined;
    }

    /** Makes the domain of a serial a confirmed site of the user, with its first credit; 1 for an unknown domain or user, 2 when already confirmed. */
    private static int temporary(Store s, String domain, String user) {
        Store.User owner = s.user(user);
        if (owner == null || !s.serials.containsValue(domain.toLowerCase())) {
            return 1;
        }
        if (s.site(domain, null, true) != null) {
            return 2;
        }
        Store.Site site = s.site(domain, owner.name, false);
        if (site == null) {
            site = newSite(s, domain, owner.name, owner.email, 0);
        }
        site.status = site.verified = true;
        long credit = s.tempCredit + ("true".equalsIgnoreCase(param("Support")) ? s.tempSupport : 0);
        site.credit += credit;
        site.expire = Store.now(s.tempDays);
        s.tx(site, 1, credit, "اعتبار اولیه پشتیبانی", 1, 0);
        return 0;
    }

    private static int addDomain(Store s, String domain, String user, String code) {
        Store.User u = s.user(user);
        if (u == null || domain.isEmpty() || !code.matches("\\d+")) {
            return -1;
        }
        if (s.site(domain, null, true) != null) {
            return 1;
        }
        if (s.site(domain, u.name, false) != null) {
            return 2;
        }
        newSite(s, domain.toLowerCase(), u.name, u.email, Integer.parseInt(code));
        return 0;
    }

    private static Store.Site newSite(Store s, String domain, String owner, String email, int code) {
        Store.Site site = new Store.Site();
        site.id = s.nextSite++;
        site.domain = domain;
        site.owner = owner;
        site.email = email;
        site.verifyCode = code;
        s.sites.add(site);
        return site;
    }
}
