// Replacement server written for this project: the in-memory state shared by every host, and the
// seed it starts from.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Store {
    static class User {
        String name, pass, role, first, last, email, mobile, city = "", address = "", postal = "", sign = "",
                picture = "", push = "";
        int gender = 1;
        Set<Integer> units = new LinkedHashSet<>();

        String display() {
            return (first + " " + last).trim();
        }
    }

    static class Unit {
        int code;
        String title, amount;
        boolean free;
        Map<Integer, String> packages = new LinkedHashMap<>();
    }

    static class Site {
        int id, verifyCode;
        String domain, owner, email, expire = "";
        long credit;
        boolean status, verified;
    }

    static class Tx {
        int id, site, act, paid, ref, day;
        String date, desc;
        long credit;
    }

    static class Ticket {
        int code, unit, module, imp, status = 1, notView = 1;
        String title, content, owner, domain, cdate, lastEdit, closed, file = "", price = "0";
        long edit, deadline, paid;
        boolean agreed;
        List<Reply> replies = new ArrayList<>();
    }

    static class Reply {
        int code, supporter, type;
        String author, content, date, file = "";
        long amount;
        String command;
    }

    String version = "";
    long tempCredit, tempSupport;
    int tempDays;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Unit> units = new TreeMap<>();
    final List<String[]> modules = new ArrayList<>();
    final List<String[]> banks = new ArrayList<>();
    final Map<String, String> serials = new HashMap<>();
    final Set<String> registry = new LinkedHashSet<>();
    final List<Site> sites = new ArrayList<>();
    final List<Tx> txs = new ArrayList<>();
    final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    int nextTicket = 1000, nextReply = 1, nextSite = 1, nextFile = 1;
    long editSeq;

    /** Lines "kind|field|field..."; '#' starts a comment. */
    static Store load(File seed) throws IOException {
        Store s = new Store();
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            switch (f[0]) {
                case "version":
                    s.version = f[1];
                    break;
                case "temporary":
                    s.tempCredit = Long.parseLong(f[1]);
                    s.tempSupport = Long.parseLong(f[2]);
                    s.tempDays = Integer.parseInt(f[3]);
                    break;
                case "unit":
                    Unit u = new Unit();
                    u.code = Integer.parseInt(f[1]);
                    u.title = f[2];
                    u.amount = f[3];
                    u.free = Boolean.parseBoolean(f[4]);
                    for (String p : f[5].split(",")) {
                        u.packages.put(Integer.valueOf(p.split(":")[0]), p.split(":")[1]);
                    }
                    s.units.put(u.code, u);
                    break;
                case "module":
                case "bank":
                    (f[0].equals("bank") ? s.banks : s.modules).add(f);
                    break;
                case "user":
                    User p = new User();
                    p.name = f[1];
                    p.pass = f[2];
                    p.role = f[3];
                    p.first = f[4];
                    p.last = f[5];
                    p.email = f[6];
                    p.mobile = f[7];
                    for (String c : f[8].split(",")) {
                        if (!c.isEmpty()) {
                            p.units.add(Integer.valueOf(c));
                        }
                    }
                    s.users.put(p.name, p);
                    break;
                case "domain":
                    s.registry.add(f[1].toLowerCase());
                    if (!f[2].isEmpty()) {
                        s.serials.put(f[2], f[1].toLowerCase());
                    }
                    break;
                default:
                    throw new IOException("seed: " + line);
            }
        }
        return s;
    }

    User user(String name) {
        return name == null ? null : users.get(name.trim());
    }

    static boolean staff(User u) {
        return u != null && !"user".equals(u.role);
    }

    String unitTitle(int code) {
        return units.containsKey(code) ? units.get(code).title : "";
    }

    Site site(String domain, String owner, boolean confirmed) {
        for (Site s : sites) {
            if (s.domain.equalsIgnoreCase(domain.trim()) && (owner == null || s.owner.equals(owner.trim()))
                    && (!confirmed || s.status)) {
                return s;
            }
        }
        return null;
    }

    void tx(Site site, int act, long credit, String desc, int paid, int ref) {
        Tx t = new Tx();
        t.id = txs.size() + 1;
        t.site = site.id;
        t.act = act;
        t.credit = credit;
        t.desc = desc;
        t.paid = paid;
        t.ref = ref;
        t.date = now(0);
        t.day = day(t.date);
        txs.add(t);
    }

    Ticket ticket(String code) {
        try {
            Ticket t = tickets.get(Integer.valueOf(code.trim()));
            if (t != null && t.status == 6 && t.deadline < System.currentTimeMillis()) {
                t.status = 5;
                t.closed = now(0);
            }
            return t;
        } catch (RuntimeException e) {
            return null;
        }
    }

    void touch(Ticket t) {
        t.edit = ++editSeq;
        t.lastEdit = now(0);
    }

    Reply reply(Ticket t, User author, int type, String content) {
        Reply r = new Reply();
        r.code = nextReply++;
        r.author = author.name;
        r.supporter = staff(author) ? 1 : 0;
        r.type = type;
        r.content = content;
        r.date = now(0);
        t.replies.add(r);
        touch(t);
        return r;
    }

    /** Jalali "yyyy/MM/dd HH:mm", days from now. */
    static String now(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int d = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        int jy = -1595 + 33 * (d / 12053);
        d %= 12053;
        jy += 4 * (d / 1461);
        d %= 1461;
        if (d > 365) {
            jy += (d - 1) / 365;
            d = (d - 1) % 365;
        }
        int jm = d < 186 ? 1 + d / 31 : 7 + (d - 186) / 30;
        int jd = d < 186 ? 1 + d % 31 : 1 + (d - 186) % 30;
        return String.format("%04d/%02d/%02d %02d:%02d", jy, jm, jd, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** "y/M/d..." as yyyyMMdd; month 0 is month 12 of the year before, month 13 month 1 of the next. */
    static int day(String date) {
        String[] p = date.trim().split("[/\\s]+");
        int y = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]), d = Integer.parseInt(p[2]);
        if (m < 1) {
            y--;
            m = 12;
        } else if (m > 12) {
            y++;
            m = 1;
        }
        return y * 10000 + m * 100 + d;
    }
}
