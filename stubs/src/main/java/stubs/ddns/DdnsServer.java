package stubs.ddns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the paid dynamic-DNS service that com.lf.backup.IpUpdater asks: the server address
 * stored in xt_enetip.addr answers the account check and "method=queryDate", and the API address named in
 * that reply ("/api" here) takes the IP update posts, which are recorded per account. The service is paid:
 * an account answers as expired until {@link #markPaid} is called in the same process (by a test); nothing
 * else marks it paid. Replies use the charset the request names (IpUpdater posts GBK), UTF-8 otherwise.
 * Start: java -cp lf-stubs-1.0.jar stubs.ddns.DdnsServer port [account:password ...]
 */
public class DdnsServer {
    private static final class Account {
        String password;
        LocalDate start = LocalDate.now();
        LocalDate end = start.minusDays(1);
        final List<String> updates = Collections.synchronizedList(new ArrayList<String>());
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            addAccount(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        start(Integer.parseInt(args[0]));
        System.out.println("dynamic-DNS stand-in on http://localhost:" + args[0] + "/");
    }

    /** Listens on localhost:port (0 picks a free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", DdnsServer::handle);
        server.start();
        return server;
    }

    /** Opens an unpaid account: its term ended the day before it began. */
    public static void addAccount(String name, String password) {
        Account a = new Account();
        a.password = password;
        ACCOUNTS.put(name, a);
    }

    public static void markPaid(String name, int days) {
        ACCOUNTS.get(name).end = LocalDate.now().plusDays(days);
    }

    /** The updates recorded for the account, each "ip:port mac". */
    public static List<String> updates(String name) {
        return ACCOUNTS.get(name).updates;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8";
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), charset, p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            body.write(b);
        }
        parse(body.toString("ISO-8859-1"), charset, p);

        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Account a = ACCOUNTS.get(String.valueOf(p.get("zhanghao")));
        String refusal = a == null || !a.password.equals(p.get("passwd")) ? "帐号或者密码有误"
                : a.end.isBefore(LocalDate.now()) ? "帐号已过期" : null;
        String reply;
        if (ex.getRequestURI().getPath().endsWith("/api")) {
            if (refusal == null) {
                String ip = "1".equals(p.get("jxtype")) ? p.get("host_ip") : ex.getRemoteAddress().getAddress().getHostAddress();
                a.updates.add(ip + ":" + p.get("port") + " " + p.get("mac"));
            }
            reply = refusal == null ? "更新成功,影响[1]条记录" : refusal + ",影响[0]条记录";
        } else if ("queryDate".equals(p.get("method"))) {
            reply = "帐号或者密码有误".equals(refusal) ? refusal
                    : base + "|" + a.start + "@" + a.end + "~" + ChronoUnit.DAYS.between(LocalDate.now(), a.end)
                            + "$" + base + "^" + base + "/api*";
        } else {
            reply = refusal == null ? "帐号有效" : refusal;
        }
        byte[] out = reply.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parse(String text, String charset, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }
}
