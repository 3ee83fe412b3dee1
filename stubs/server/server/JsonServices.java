// Replacement server written for this project: the JSON .ashx services, computed from the Store.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static server.ReplacementServer.object;

class JsonServices {
    private static final int PAGE = 10;

    /** The answer object of services/<name>.ashx, or null for an unknown service. */
    static Object answer(Store s, String name, Map<String, String> q, String[] file) {
        Store.User u = s.user(q.get("usr"));
        switch (name) {
            case "ticket_login":
                if (u == null) {
                    return object("State", -1);
                }
                if (!u.pass.equals(q.get("p"))) {
                    return object("State", -2);
                }
                u.push = q.containsKey("d") ? q.get("d") : u.push;
                return object("State", 0, "FirstName", u.first, "LastName", u.last, "Email", u.email,
                        "Mobile", u.mobile, "UserRole", u.role);
            case "ticket_register":
                return object("State", register(s, q));
            case "ticket_version":
                return object("version", s.version);
            case "ticket_forget_password":
                String channel = u == null ? "" : "email".equals(q.get("typ")) ? u.email : u.mobile;
                return object("State", channel.isEmpty() ? -2 : 0);
            case "ticket_profile":
                return u == null ? object("State", -1) : object("UserInfo", object("FirstName", u.first, "LastName", u.last,
                        "UserName", u.name, "Gender", u.gender, "Mobile", u.mobile, "Email", u.email,
                        "Picture", u.picture, "SCity", u.city, "Address", u.address, "PostalCode", u.postal,
                        "DigitalSignature", u.sign));
            case "ticket_profile_edit":
                if (u == null) {
                    return object("State", -1);
                }
                u.first = q.getOrDefault("fn", u.first);
                u.last = q.getOrDefault("ln", u.last);
                u.email = q.getOrDefault("em", u.email);
                u.gender = "2".equals(q.get("g")) ? 2 : 1;
                u.city = q.getOrDefault("sc", u.city);
                u.address = q.getOrDefault("ad", u.address);
                u.postal = q.getOrDefault("p", u.postal);
                u.sign = q.getOrDefault("ds", u.sign);
                u.mobile = q.getOrDefault("m", u.mobile);
                return object("State", 0);
            case "ticket_picture_upload":
                if (u == null || file == null) {
                    return object("State", -1);
                }
                String ext = file[0].contains(".") ? file[0].substring(file[0].lastIndexOf('.')).toLowerCase() : ".jpg";
                u.picture = "p" + System.currentTimeMillis() + "_" + s.nextFile++ + ext.replaceAll("[^.a-z0-9]", "");
                s.files.put("TicketProfile/" + u.picture, file[1].getBytes(StandardCharsets.ISO_8859_1));
                return object("State", 0);
            case "ticket_picture_delete":
                if (u == null) {
                    return object("State", -1);
                }
                s.files.remove("TicketProfile/" + u.picture);
                u.picture = "";
                return object("State", 0);
            case "ticket_user_list":
                return object("UserList", users(s, q));
            case "ticket_add_set":
                return addSet(s, u);
            case "ticket_credit_add":
                List<Object> modules = new ArrayList<>(), banks = new ArrayList<>();
                for (String[] m : s.modules) {
                    modules.add(object("Code", Integer.valueOf(m[1]), "ModuleName", m[2], "Cost", Integer.valueOf(m[3])));
                }
                for (String[] b : s.banks) {
                    banks.add(object("BankPersianName", b[3], "BankName", b[2], "BankID", Integer.valueOf(b[1]),
                            "Icon", b[4], "SmallIcon", b[5]));
                }
                return object("ModuleList", modules, "BankList", banks);
            case "ticket_email_confirm":
                for (Store.Site site : s.sites) {
                    if (site.email.equals(q.get("em")) && String.valueOf(site.verifyCode).equals(q.get("vc"))) {
                        System.out.println("replacement server: code " + site.verifyCode + " mailed to " + site.email);
                        return object("State", 0);
                    }
                }
                return object("State", -1);
            case "ticket_domain_change":
                Store.Site site = u == null ? null : s.site(q.getOrDefault("od", ""), u.name, false);
                String nd = q.getOrDefault("nd", "").trim().toLowerCase();
                if (site == null || nd.isEmpty()) {
                    return object("State", -1);
                }
                if (s.site(nd, null, false) != null) {
                    return object("State", -2);
                }
                for (Store.Ticket t : s.tickets.values()) {
                    if (t.owner.equals(u.name) && t.domain.equalsIgnoreCase(site.domain)) {
                        t.domain = nd;
                    }
                }
                site.domain = nd;
                return object("State", 0);
            case "ticket_showcase":
            case "ticket_search":
                return list(s, u, q, name.equals("ticket_search"));
            case "ticket_add":
                return addTicket(s, u, q);
            case "ticket_attach_upload":
                return attach(s, q, file);
            default:
                return name.matches("ticket_(detail|reply|close|lock|warning|unit_redirect|price_edit)")
                        ? ticketAction(s, u, name, q) : null;
        }
    }

    private static int register(Store s, Map<String, String> q) {
        for (String k : Arrays.asList("usr", "p", "n", "l", "e", "mo")) {
            if (q.getOrDefault(k, "").trim().isEmpty()) {
                return -1;
            }
        }
        if (s.user(q.get("usr")) != null) {
            return -2;
        }
        Store.User u = new Store.User();
        u.name = q.get("usr").trim();
        u.pass = q.get("p");
        u.role = "user";
        u.first = q.get("n");
        u.last = q.get("l");
        u.email = q.get("e").trim();
        u.mobile = q.get("mo").trim();
        u.push = q.getOrDefault("d", "");
        s.users.put(u.name, u);
        return 0;
    }

    private static List<Object> users(Store s, Map<String, String> q) {
        String w = q.getOrDefault("w", "");
        List<Object> all = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (u.name.contains(w) || u.first.contains(w) || u.last.contains(w)) {
                all.add(object("UserName", u.name, "Name", u.first, "Family", u.last));
            }
        }
        return page(all, q);
    }

    private static List<Object> page(List<Object> all, Map<String, String> q) {
        int from = Math.min(all.size(), num(q.get("indx")) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Object addSet(Store s, Store.User u) {
        List<Object> credit = new ArrayList<>(), prices = new ArrayList<>(), modules = new ArrayList<>();
        for (Store.Site site : s.sites) {
            if (u != null && site.status && site.owner.equals(u.name)) {
                credit.add(object("DomainName", site.domain, "Credit", String.valueOf(site.credit), "ExpireDate", site.expire));
            }
        }
        for (Store.Unit unit : s.units.values()) {
            prices.add(object("Unit", unit.code, "Amount", unit.amount, "IsFree", unit.free));
        }
        for (String[] m : s.modules) {
            modules.add(object("ModuleCode", Integer.valueOf(m[1]), "ModuleName", m[2]));
        }
        return object("CreditList", credit, "UnitPriceList", prices, "ModuleList", modules);
    }

    private static List<Object> unitList(Store s, Store.User u) {
        List<Object> l = new ArrayList<>();
        for (Store.Unit unit : s.units.values()) {
            if (!"supporter".equals(u.role) || u.units.contains(unit.code)) {
                l.add(object("Code", unit.code, "Title", unit.title));
            }
        }
        return l;
    }

    private static Object list(Store s, Store.User u, Map<String, String> q, boolean search) {
        if (u == null) {
            return object("TicketList", new ArrayList<>(), "UnitList", new ArrayList<>(), "TicketCount", 0);
        }
        String status = q.getOrDefault("status", "0").trim(), w = q.getOrDefault("w", "").trim();
        List<String> statuses = Arrays.asList(status.split("\\s*,\\s*"));
        int unit = num(q.getOrDefault("unit", "0")), im = num(q.getOrDefault("im", "0"));
        List<Store.Ticket> found = new ArrayList<>();
        for (Store.Ticket t : new ArrayList<>(s.tickets.values())) {
            s.ticket(String.valueOf(t.code));
            boolean sees = "user".equals(u.role) ? t.owner.equals(u.name)
                    : !"supporter".equals(u.role) || u.units.contains(t.unit);
            if (sees && (status.equals("0") || statuses.contains(String.valueOf(t.status)))
                    && (unit == 0 || t.unit == unit) && (im == 0 || t.imp == im)
                    && (String.valueOf(t.code).equals(w) || t.title.contains(w) || t.content.contains(w))) {
                found.add(t);
            }
        }
        found.sort((a, b) -> Long.compare(b.edit, a.edit));
        List<Object> rows = new ArrayList<>();
        for (Store.Ticket t : found) {
            rows.add(object("Code", String.valueOf(t.code), "Title", t.title, "StatusCode", t.status,
                    "UnitTitle", s.unitTitle(t.unit), "DomainName", t.domain, "LastEdit", t.lastEdit,
                    "UserName", t.owner, "NotView", t.notView));
        }
        return object("TicketList", page(rows, q), "UnitList", unitList(s, u), "TicketCount", rows.size());
    }

    /** User text as the HTML the app shows; the app sends every run of whitespace as '-'. */
    private static String html(String text, boolean dashes) {
        String t = dashes ? text.replace('-', ' ') : text;
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static Object addTicket(Store s, Store.User u, Map<String, String> q) {
        Store.Unit unit = s.units.get(num(q.getOrDefault("unit", "0")));
        String title = q.getOrDefault("t", "").trim(), content = q.getOrDefault("cnt", "").trim();
        Store.Site site = u == null ? null : s.site(q.getOrDefault("domain", ""), u.name, true);
        if (site == null || unit == null || title.isEmpty() || content.isEmpty()) {
            return object("State", -1, "TicketCode", "");
        }
        if (!unit.free && site.credit < Double.parseDouble(unit.amount)) {
            return object("State", -2, "TicketCode", "");
        }
        Store.Ticket t = new Store.Ticket();
        t.code = s.nextTicket++;
        t.title = title;
        t.content = html(content, false);
        t.owner = u.name;
        t.domain = site.domain;
        t.unit = unit.code;
        t.module = num(q.getOrDefault("um", "0"));
        t.imp = num(q.getOrDefault("imp", "1"));
        t.cdate = Store.now(0);
        s.touch(t);
        s.tickets.put(t.code, t);
        return object("State", 0, "TicketCode", String.valueOf(t.code));
    }

    private static Object attach(Store s, Map<String, String> q, String[] file) {
        Store.Ticket t = s.ticket(q.getOrDefault("tc", ""));
        Store.Reply r = null;
        if (t != null && num(q.getOrDefault("rc", "0")) != 0) {
            for (Store.Reply e : t.replies) {
                r = e.code == num(q.get("rc")) ? e : r;
            }
            t = r == null ? null : t;
        }
        if (t == null || file == null) {
            return object("State", -1, "FilePath", "");
        }
        String name = "a" + s.nextFile++ + "_" + file[0].replaceAll("[^A-Za-z0-9._-]", "_");
        s.files.put("ticketAttach/" + name, file[1].getBytes(StandardCharsets.ISO_8859_1));
        if (r != null) {
            r.file = name;
        } else {
            t.file = name;
        }
        return object("State", 0, "FilePath", name);
    }

    /** Services on one ticket, by its owner (reply, close, detail) or by staff. */
    private static Object ticketAction(Store s, Store.User u, String name, Map<String, String> q) {
        Store.Ticket t = s.ticket(q.getOrDefault("tc", ""));
        boolean staff = Store.staff(u);
        if (t == null || u == null || !staff && !t.owner.equals(u.name)) {
            return object("State", -1, "TicketCode", q.getOrDefault("tc", ""));
        }
        String tc = String.valueOf(t.code);
        switch (name) {
            case "ticket_detail":
                return detail(s, u, t);
            case "ticket_reply":
                if (t.status == 9 && !staff) {
                    return object("State", -1);
                }
                Store.Reply r = s.reply(t, u, 0, html(q.getOrDefault("cnt", ""), true));
                t.status = staff ? 2 : 4;
                t.notView = staff ? t.notView : 1;
                t.deadline = 0;
                return object("State", 0, "ReplyList", Arrays.asList(object("Code", r.code)));
            case "ticket_close":
                t.status = 5;
                t.closed = Store.now(0);
                s.touch(t);
                return object("State", 0);
        }
        if (!staff) {
            return object("State", -1, "TicketCode", tc);
        }
        switch (name) {
            case "ticket_lock":
                t.status = 9;
                s.touch(t);
                return object("State", 0, "TicketCode", tc);
            case "ticket_warning":
                int days = num(q.getOrDefault("day", "0"));
                t.status = 6;
                t.deadline = System.currentTimeMillis() + days * 86400000L;
                s.touch(t);
                return object("State", 0, "TicketCode", tc);
            case "ticket_unit_redirect":
                Store.Unit unit = s.units.get(num(q.getOrDefault("unit", "0")));
                if (unit == null) {
                    return object("State", -1, "TicketCode", tc);
                }
                t.unit = unit.code;
                t.status = 3;
                s.reply(t, u, 3, "ارجاع به واحد " + unit.title).command = q.getOrDefault("desc", "").replace('-', ' ');
                return object("State", 0, "TicketCode", tc);
            case "ticket_price_edit":
                for (Store.Unit each : s.units.values()) {
                    String amount = each.packages.get(num(q.getOrDefault("pcg", "0")));
                    if (amount != null) {
                        Store.Reply price = s.reply(t, u, 5, "هزینه این تیکت " + amount + " ریال تعیین شد");
                        price.amount = Long.parseLong(amount);
                        t.price = amount;
                        t.agreed = false;
                        return object("State", 0);
                    }
                }
                return object("State", -1);
            default:
                return null;
        }
    }

    private static Object detail(Store s, Store.User u, Store.Ticket t) {
        if (Store.staff(u)) {
            t.notView = 0;
        }
        Store.User owner = s.user(t.owner);
        String module = "";
        for (String[] m : s.modules) {
            module = Integer.parseInt(m[1]) == t.module ? m[2] : module;
        }
        List<Object> replies = new ArrayList<>(), prices = new ArrayList<>(), units = new ArrayList<>(),
                commands = new ArrayList<>();
        for (Store.Reply r : t.replies) {
            Store.User a = s.user(r.author);
            replies.add(object("Title", a.display(), "Code", String.valueOf(r.code), "Content", r.content, "CDate", r.date,
                    "Supporter", r.supporter, "Picture", a.picture, "RespondType", r.type, "FilePath", r.file));
            if (r.command != null) {
                commands.add(object("ReplyCode", r.code, "UserName", r.author, "Description", r.command));
            }
        }
        for (Map.Entry<Integer, String> p : s.units.get(t.unit).packages.entrySet()) {
            prices.add(object("PackageId", p.getKey(), "Amount", p.getValue()));
        }
        for (Store.Unit unit : s.units.values()) {
            if (unit.code != t.unit) {
                units.add(object("Code", unit.code, "Title", unit.title, "IsFree", unit.free));
            }
        }
        return object("TicketInfo", object("Title", t.title, "Content", t.content, "ModuleName", module, "FilePath", t.file,
                "ModuleCode", t.module, "UserName", t.owner, "DomainName", t.domain, "IsAgreed", t.agreed,
                "StatusCode", t.status, "Code", t.code, "CDate", t.cdate, "UnitTitle", s.unitTitle(t.unit),
                "Sender", owner.display(), "ImportanceCode", t.imp, "LastEdit", t.lastEdit,
                "Email", owner.email, "ClosedCDate", t.closed, "Mobile", owner.mobile, "TicketPrice", t.price),
                "ReplyList", replies, "UnitPriceList", prices, "UnitList", units, "CommandList", commands);
    }
}
