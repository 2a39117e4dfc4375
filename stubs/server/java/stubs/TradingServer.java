/*
 * STAND-IN for the broker's trading web server (https://<host>:8443/<path>/<opcode>) and the login pages the enterprise
 * login reads on its way (server time, data-link version, quote logon, mobile version). It runs on 127.0.0.1 and is
 * reached as the JVM's proxy (http/https.proxyHost): it accepts CONNECT, terminates TLS with a self-signed certificate
 * that keytool makes at start for the given host names, and answers plain proxied HTTP too; CONNECTs to other hosts
 * (the push host) go on to the push stand-in given with relayTo. Trade requests carry
 * edata=<hex Blowfish-ECB of the form> [&ts=<ts>], keyed with seed + ts, and are answered "R00|..." / "R01|code|text|host"
 * the same way, from one account's own state (cash, positions, orders, deposit and withdrawal notices, e-IPO
 * applications on a few offerings). TradingService's own login (session, key, E2EE digest of the password) is checked
 * as the app computes it.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class TradingServer implements AutoCloseable {

    /** One order the account placed today. */
    public static class Order {
        public final String id;
        public final String code;
        public final String side;
        public double price;
        public long qty;
        public final String type;
        public final Date time = new Date();
        public String status = "In Market";

        Order(String id, String code, String side, double price, long qty, String type) {
            this.id = id;
            this.code = code;
            this.side = side;
            this.price = price;
            this.qty = qty;
            this.type = type;
        }
    }

    /** A deposit or withdrawal notice, pending ("N") until the broker approves it. */
    public static class Transfer {
        public final String type;
        public final String currency;
        public final double amount;
        public final String remark;
        public final Date time = new Date();
        public String status = "N";

        Transfer(String type, String currency, double amount, String remark) {
            this.type = type;
            this.currency = currency;
            this.amount = amount;
            this.remark = remark;
        }
    }

    /** A new issue open to e-IPO application; its dates count in days from when the stand-in starts. */
    public static class Offering {
        public final String code;
        public final String name;
        public final double price;
        public final long lot;
        public final long issued;
        /** Highest margin loan ratio in percent (0: cash applications only). */
        public final int maxLoanRatio;
        public final Date opens;
        public final Date closes;
        public final Date listing;

        Offering(String code, String name, double price, long lot, long issued, int maxLoanRatio, int opens, int closes,
                 int listing) {
            this.code = code;
            this.name = name;
            this.price = price;
            this.lot = lot;
            this.issued = issued;
            this.maxLoanRatio = maxLoanRatio;
            this.opens = new Date(System.currentTimeMillis() + opens * DAY);
            this.closes = new Date(System.currentTimeMillis() + closes * DAY);
            this.listing = new Date(System.currentTimeMillis() + listing * DAY);
        }

        /** Days a margin loan runs: from the close of applications to the listing. */
        public long loanDays() {
            return (listing.getTime() - closes.getTime()) / DAY;
        }
    }

    /** An e-IPO application: the shares, what they cost with the levies, and the margin loan. */
    public static class Application {
        public final Offering offering;
        public final long qty;
        public final double amount;
        public final double loan;

        Application(Offering offering, long qty, double loanRatio) {
            this.offering = offering;
            this.qty = qty;
            this.amount = qty * offering.price * LEVIES;
            this.loan = amount * loanRatio / 100;
        }
    }

    private static final long DAY = 24 * 3600 * 1000L;
    /** Brokerage 1 %, SFC levy 0.0027 %, exchange fee 0.005 % on top of the offer price. */
    private static final double LEVIES = 1.010077;

    public final Market market = new Market();
    public final String userId = "USER1";
    public String password = "secret1";
    public final String accountNo = "ACC001";
    public double cash = 500000;
    /** Shares held by stock code. */
    public final Map<String, Long> positions = new LinkedHashMap<>();
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    public final List<Transfer> transfers = new CopyOnWriteArrayList<>();
    public final List<Offering> offerings = List.of(new Offering("09901", "ALPHA TECH", 5.0, 1000, 200000000L, 90, -1, 3, 8),
            new Offering("09902", "BETA FOODS", 2.5, 2000, 80000000L, 0, -2, 2, 6));
    /** Applications by offering code, one each. */
    public final Map<String, Application> applications = new LinkedHashMap<>();
    /** Handling fee per e-IPO application, and the margin loan's yearly interest in percent. */
    public double ipoFee = 50;
    public double ipoInterestRate = 3.5;
    /** The account's Broker-to-Client Assigned Number. */
    public final String bcan = "BC0012345";
    /** Every request served, as host + path + " " + the (decrypted) form or query, for tests to check. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** Version the mobileVersion page hands out (null: the page fails). */
    public volatile String appVersion = "1.0";
    /** Quote access level the quote logon hands out (0, 1 or 4: delayed quotes only; 2: real time). */
    public volatile int quoteLevel = 1;
    /** The login tells the app that the password must be changed before the account can be used. */
    public volatile boolean mustChangePassword;

    private final String keySeed;
    private StandInServer relay;
    private PushServer push;
    private final List<String> hosts;
    private final ServerSocket socket;
    private final SSLContext tls;
    private final X509Certificate certificate;
    private String session;
    private int nextOrder = 1;
    /** The session TradingService asked for, live once its login digest checks out. */
    private String pendingSession;
    /** The last key (ERND, ESESS) handed out for the E2EE password digest. */
    private String seed = "";
    private String salt = "";

    /** Serves hosts (the certificate's names); keySeed is the trade protocol's key seed the app uses. */
    public TradingServer(String keySeed, String... hosts) throws Exception {
        this.keySeed = keySeed;
        this.hosts = Arrays.asList(hosts);
        positions.put("5", 2000L);
        // the build dir (test-classes/stubs/TradingServer.class, three levels up)
        File dir = new File(TradingServer.class.getResource("TradingServer.class").toURI()).getParentFile().getParentFile().getParentFile();
        File store = File.createTempFile("trading-stand-in", ".p12", dir);
        store.delete();
        StringBuilder san = new StringBuilder();
        for (String h : hosts) {
            san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(h);
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + hosts[0], "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "standin".toCharArray());
        }
        store.delete();
        certificate = (X509Certificate) ks.getCertificate("s");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "trading-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** A client context that trusts this server's certificate (for the test to install as the default). */
    public SSLContext clientContext() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /** Another device logs in to the account: the session the app holds ends. */
    public synchronized void loginElsewhere() {
        session = "SESS" + System.nanoTime();
    }

    /** Points the JVM's HTTP and HTTPS proxy properties at this server. */
    public TradingServer useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /** Plain HTTP pages this server does not answer go on to the given stand-in (e.g. the quote pages). */
    public TradingServer relayTo(StandInServer next) {
        relay = next;
        return this;
    }

    /** CONNECTs to a host this server holds no certificate for (the push host) go on to the push stand-in. */
    public TradingServer relayTo(PushServer next) {
        push = next;
        return this;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket client = s) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String[] line = readLine(in).split(" ");
            String host = null;
            if ("CONNECT".equals(line[0])) {
                readHeaders(in);
                host = line[1].substring(0, line[1].lastIndexOf(':'));
                if (push != null && !hosts.contains(host)) {
                    tunnel(String.join(" ", line), in, client);
                    return;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true);
                ssl.setUseClientMode(false);
                try (SSLSocket secure = ssl) {
                    InputStream sin = new BufferedInputStream(secure.getInputStream());
                    handle(host, readLine(sin).split(" "), sin, secure.getOutputStream(), client);
                }
            } else {
                handle(null, line, in, client.getOutputStream(), client);
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Hands the CONNECT on to the push stand-in and passes the bytes both ways until either side closes. */
    private void tunnel(String connect, InputStream in, Socket client) throws IOException {
        try (Socket next = new Socket("127.0.0.1", push.port())) {
            next.getOutputStream().write((connect + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            Thread t = new Thread(() -> {
                try {
                    in.transferTo(next.getOutputStream());
                    next.shutdownOutput();
                } catch (IOException e) {
                    // either side went away
                }
            });
            t.setDaemon(true);
            t.start();
            next.getInputStream().transferTo(client.getOutputStream());
        }
    }

    private void handle(String host, String[] line, InputStream in, OutputStream out, Socket client) throws Exception {
        Map<String, String> headers = readHeaders(in);
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            n += in.read(body, n, length - n);
        }
        URI uri = URI.create(line[1]);
        if (host == null) {
            host = uri.getHost();
        }
        String path = uri.getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = StandInServer.parse(uri.getRawQuery());
        String reply;
        int status = 200;
        synchronized (this) {
            if (path.startsWith("/iAsiaWebServer/")) {
                Map<String, String> form = StandInServer.parse(new String(body, StandardCharsets.UTF_8));
                String ts = form.getOrDefault("ts", "");
                byte[] key = (keySeed + ts).getBytes(StandardCharsets.UTF_8);
                Map<String, String> q = StandInServer.parse(new String(cipher(Cipher.DECRYPT_MODE, key, hex(form.get("edata"))),
                        StandardCharsets.UTF_8).trim());
                log.add(host + path + " " + q);
                reply = toHex(cipher(Cipher.ENCRYPT_MODE, key, trade(page, q).getBytes(StandardCharsets.UTF_8)));
            } else {
                log.add(host + path + " " + query);
                reply = page(page, query, client);
                if (reply == null && relay != null) {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + relay.port() + uri.getRawPath()
                            + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection(Proxy.NO_PROXY);
                    status = c.getResponseCode();
                    try (InputStream r = status == 200 ? c.getInputStream() : c.getErrorStream()) {
                        reply = r == null ? "" : new String(r.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } else if (reply == null) {
                    reply = "";
                    status = 404;
                }
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** The plain pages of the login flow. */
    private String page(String page, Map<String, String> q, Socket client) {
        switch (page.toLowerCase(Locale.ROOT)) {
            case "getserverdatetime.ashx":
                return String.valueOf(System.currentTimeMillis() / 1000);
            case "getappsetting.ashx": // the data-link version the login reads; other settings go on to the relay
                return !"GetUrlVersion".equalsIgnoreCase(q.get("request")) ? null
                        : "<r><Version>1</Version><IP>" + client.getInetAddress().getHostAddress() + "</IP></r>";
            case "logon.ashx": // the broker's market-data user; a quote user's login goes on to the relay (NewsPages)
                if (relay != null && !("MD" + userId).equalsIgnoreCase(q.get("username"))) {
                    return null;
                }
                boolean ok = q.getOrDefault("username", "").length() > 0;
                return "<r><login><Valid>" + (ok ? 1 : 0) + "</Valid><MID>" + q.get("username") + "</MID><SID>S" + nextOrder
                        + "</SID><PG>1</PG><LoginChkInt>60</LoginChkInt><StrmUpdInt>5</StrmUpdInt><SoTimeout>30</SoTimeout>"
                        + "<TS>0</TS><Error_Code>" + (ok ? "" : "001") + "</Error_Code><AL>" + quoteLevel + "</AL><Future>0</Future><TenD>0</TenD></login></r>";
            case "mobileversion.htm":
                return appVersion == null ? null
                        : "{\"android_app_version\":\"" + appVersion + "\",\"playstore_url\":\"market://details\"}";
            default:
                return null;
        }
    }

    /** Answers one trade opcode from the account's state. */
    private String trade(String opcode, Map<String, String> q) throws Exception {
        if ("newLoginAuthen".equals(opcode)) {
            if (!userId.equalsIgnoreCase(q.get("AccountID")) || !password.equals(q.get("password"))) {
                return "R01|ERR_LOGIN|Invalid user ID or password|LOGIN";
            }
            session = "SESS" + System.nanoTime();
            String[] row = new String[23];
            Arrays.fill(row, "-");
            row[0] = accountNo;
            row[1] = mustChangePassword ? "1" : "N";
            row[2] = "N";
            row[4] = "MD" + userId;
            row[5] = "MDPW";
            row[6] = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
            row[15] = "YYYYN";
            row[16] = "1";
            row[18] = session;
            row[21] = "";
            row[22] = "0";
            return "R00|" + String.join("|", row);
        }
        if ("changeLoginPwd".equals(opcode)) { // taken on the old password, with or without a session
            if (!userId.equalsIgnoreCase(q.get("AccountID")) || !password.equals(q.get("oldLoginPwd"))) {
                return "R01|ERR001|Invalid user ID or old password|" + opcode;
            }
            password = q.get("newLoginPwd");
            mustChangePassword = false;
            return "R00|Success";
        }
        if ("getSession".equals(opcode)) { // TradingService's login: a session, its key, then the digest of the password
            pendingSession = "SESS" + System.nanoTime();
            return "R00|" + pendingSession;
        }
        if (("getLoginKey".equals(opcode) || "loginAuthen".equals(opcode)) && pendingSession != null
                && pendingSession.equals(q.get("sessionId"))) {
            if ("getLoginKey".equals(opcode) ? !userId.equalsIgnoreCase(q.get("AccountID")) : !digestMatches(q.get("E2RND"))) {
                return "R01|ERR_LOGIN|Invalid user ID or password|LOGIN";
            }
            if ("getLoginKey".equals(opcode)) {
                return challenge();
            }
            session = pendingSession;
            return loginReply();
        }
        // requests without a session id or account (the fund and e-IPO screens) go on the live session; the service
        // names the account by its user id
        String account = q.getOrDefault("AccountID", accountNo);
        if (session == null || !session.equals(q.getOrDefault("sessionId", session))
                || !accountNo.equals(account) && !userId.equalsIgnoreCase(account)) {
            return "R01|SEE506|Session expired, please login again|" + opcode;
        }
        switch (opcode) {
            case "logout":
                session = null;
                return "R00|Success";
            case "getCashInfo": {
                double hold = onHold(), buys = traded("Buy"), sells = traded("Sell"), value = marketValue();
                double[] raw = new double[15];
                raw[0] = cash;
                raw[1] = hold;
                raw[2] = buys;
                raw[3] = sells;
                raw[9] = cash - hold;
                raw[12] = cash - hold;
                raw[13] = cash;
                raw[14] = value;
                StringBuilder b = new StringBuilder("R00");
                for (double d : raw) {
                    b.append('|').append(String.format(Locale.US, "%.2f", d));
                }
                return b.toString();
            }
            case "getPosition": {
                List<String> rows = new ArrayList<>();
                for (Map.Entry<String, Long> e : positions.entrySet()) {
                    Market.Security s = market.get(e.getKey());
                    rows.add(String.join(";", e.getKey(), "-", e.getValue().toString(), "0", "-", "-", "0", "0", "-", "-",
                            s.name, "100", "-", s.market));
                }
                return table(rows);
            }
            case "getTodayOrder": {
                List<String> rows = new ArrayList<>();
                for (Order o : orders) {
                    rows.add(String.join(";", o.code, o.side.substring(0, 1), price(o.price), String.valueOf(o.qty), "-", "0",
                            "-", o.status, o.type, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(o.time), o.id,
                            market.get(o.code).name, "-", "-", market.get(o.code).market));
                }
                return table(rows);
            }
            case "getOrderDetail": {
                Order o = order(q.get("orderId"));
                if (o == null) {
                    return "R01|NoRecord|NoRecord";
                }
                return table(List.of(String.join(";", o.id, "-", o.code, o.side.substring(0, 1), price(o.price),
                        String.valueOf(o.qty), "0", String.valueOf(o.qty), o.status,
                        new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(o.time), market.get(o.code).name, "100", "-")));
            }
            case "preCheckOrder":
            case "PlaceOrder": {
                String error = check(q);
                if (error != null) {
                    return error;
                }
                if ("preCheckOrder".equals(opcode)) {
                    return "R00|OK";
                }
                Order o = new Order("ORD" + nextOrder++, market.get(q.get("StockCode")).code, q.get("OrderSide"),
                        Double.parseDouble(q.get("OrderPrice")), Long.parseLong(q.get("OrderQty")), q.get("HKEXOrderType"));
                orders.add(o);
                return "R00|" + o.id;
            }
            case "CancelOrder": {
                Order o = order(q.get("orderID"));
                if (o == null || !"In Market".equals(o.status)) {
                    return "R01|ORD404|Order cannot be cancelled|" + opcode;
                }
                o.status = "Cancelled";
                return "R00|Success";
            }
            case "UpdateOrder": {
                Order o = order(q.get("order_no"));
                if (o == null || !"In Market".equals(o.status)) {
                    return "R01|ORD404|Order cannot be modified|" + opcode;
                }
                String error = check(q);
                if (error != null) {
                    return error;
                }
                o.price = Double.parseDouble(q.get("OrderPrice"));
                o.qty = Long.parseLong(q.get("OrderQty"));
                return "R00|Success";
            }
            case "getSecondPwdKey":
                return challenge();
            case "secondPwdAuthen": // the second password is the account's password here
                return digestMatches(q.get("E2RND")) ? loginReply() : "R01|ERR_LOGIN|Invalid second password|LOGIN";
            case "getAccountInfo":
                return "LoadAccountBCAN".equals(q.get("Action")) ? "R00|" + accountNo + "|" + bcan
                        : "R01|ERR404|Unknown action " + q.get("Action") + "|" + opcode;
            case "deposit":
            case "withdraw": {
                double amount;
                try {
                    amount = Double.parseDouble(q.get("Amount").replace(",", ""));
                } catch (RuntimeException e) {
                    amount = 0;
                }
                if (!(amount > 0)) {
                    return "R01|FUND001|Invalid amount|" + opcode;
                }
                if ("withdraw".equals(opcode) && amount > cash - onHold()) {
                    return "R01|FUND002|Insufficient funds|" + opcode;
                }
                transfers.add(new Transfer("deposit".equals(opcode) ? "Deposit" : "Withdraw", q.get("Currency"), amount,
                        q.getOrDefault("Remark", "")));
                return "R00|Success";
            }
            case "getFundHistory": {
                List<String> rows = new ArrayList<>();
                for (Transfer t : transfers) {
                    String day = date("yyyy-MM-dd", t.time);
                    if (day.compareTo(q.getOrDefault("FromDate", "")) >= 0 && day.compareTo(q.getOrDefault("ToDate", "")) <= 0) {
                        rows.add(String.join(";", t.currency, String.format(Locale.US, "%.2f", t.amount), t.status,
                                date("yyyyMMddHHmmss", t.time), t.type, URLEncoder.encode(t.remark, StandardCharsets.UTF_8)));
                    }
                }
                return rows.isEmpty() ? "R01|NoRecord|NoRecord" : table(rows);
            }
            case "getIPOList": {
                List<String> rows = new ArrayList<>();
                for (Offering o : offerings) {
                    if (date("yyyy-MM-dd HH:mm:ss", o.listing).compareTo(q.getOrDefault("Date", "")) <= 0) {
                        continue;
                    }
                    StringBuilder shares = new StringBuilder();
                    for (int lots : new int[]{1, 2, 3, 4, 5, 10}) {
                        shares.append(shares.length() == 0 ? "" : "#").append(lots * o.lot).append('~')
                                .append(String.format(Locale.US, "%.2f", lots * o.lot * o.price * LEVIES));
                    }
                    boolean open = new Date().before(o.closes) && !applications.containsKey(o.code);
                    rows.add(String.join(";", o.code, o.name, date("yyyy-MM-dd HH:mm:ss", o.opens),
                            date("yyyy-MM-dd HH:mm:ss", o.closes), date("yyyy-MM-dd HH:mm:ss", new Date(o.closes.getTime() - DAY)),
                            String.valueOf(o.maxLoanRatio), "", String.valueOf(ipoInterestRate),
                            String.valueOf(o.loanDays()), shares, String.valueOf(o.issued),
                            price(o.price), date("yyyy-MM-dd", o.listing), date("yyyy-MM-dd", new Date(o.listing.getTime() - DAY)),
                            "", String.valueOf(ipoFee), o.maxLoanRatio == 0 ? "Y" : "N", open ? "Y" : "N"));
                }
                return rows.isEmpty() ? "R01|NoRecord|NoRecord" : table(rows);
            }
            case "applyIPO": {
                Offering o = null;
                for (Offering each : offerings) {
                    o = each.code.equals(q.get("StockCode")) ? each : o;
                }
                long qty;
                double ratio;
                try {
                    qty = Long.parseLong(q.get("OrderQty"));
                    ratio = Double.parseDouble(q.get("LoanRatio"));
                } catch (RuntimeException e) {
                    return "R01|IPO001|Invalid shares or loan ratio|" + opcode;
                }
                if (o == null || !new Date().before(o.closes) || applications.containsKey(o.code)) {
                    return "R01|IPO002|No application is open for this offering|" + opcode;
                }
                if (qty <= 0 || qty % o.lot != 0 || ratio < 0 || ratio > o.maxLoanRatio) {
                    return "R01|IPO001|Invalid shares or loan ratio|" + opcode;
                }
                Application a = new Application(o, qty, ratio);
                if (a.amount - a.loan + ipoFee > cash - onHold()) {
                    return "R01|IPO003|Insufficient funds|" + opcode;
                }
                applications.put(o.code, a);
                return "R00|Success";
            }
            case "getIPOHistory": {
                List<String> rows = new ArrayList<>();
                for (Application a : applications.values()) {
                    double interest = a.loan * ipoInterestRate / 100 * a.offering.loanDays() / 365;
                    rows.add(String.join(";", a.offering.code, String.valueOf(a.qty), String.format(Locale.US, "%.2f", a.amount),
                            String.format(Locale.US, "%.2f", a.loan), String.format(Locale.US, "%.2f", interest), "", "",
                            String.valueOf(ipoFee)));
                }
                return rows.isEmpty() ? "R01|NoRecord|NoRecord" : table(rows);
            }
            case "cancelIPO":
                return applications.remove(q.get("StockCode")) == null ? "R01|IPO004|No application to cancel|" + opcode
                        : "R00|Success";
            default:
                return "R01|ERR404|Unknown request " + opcode + "|" + opcode;
        }
    }

    /** Why an order cannot be taken, or null. */
    private String check(Map<String, String> q) {
        Market.Security s = market.get(q.get("StockCode"));
        double price;
        long qty;
        try {
            price = Double.parseDouble(q.get("OrderPrice"));
            qty = Long.parseLong(q.get("OrderQty"));
        } catch (RuntimeException e) {
            return "R01|ORD001|Invalid price or quantity|ORD";
        }
        if (s == null || price <= 0 || qty <= 0) {
            return "R01|ORD001|Invalid stock, price or quantity|ORD";
        }
        if (!password.equals(q.get("traderPW"))) {
            return "R01|ORD003|Invalid trading password|ORD";
        }
        // a modify or cancel (pre-checked or sent) frees what the order itself holds
        Order own = order(q.getOrDefault("OrderID", q.get("order_no")));
        boolean held = own != null && "In Market".equals(own.status);
        if ("Buy".equals(q.get("OrderSide")) && price * qty > cash - onHold() + (held ? own.price * own.qty : 0)) {
            return "R01|ORD002|Insufficient purchasing power|ORD";
        }
        if ("Sell".equals(q.get("OrderSide"))
                && qty > positions.getOrDefault(s.code, 0L) - pendingSells(s.code) + (held ? own.qty : 0)) {
            return "R01|ORD002|Insufficient shares|ORD";
        }
        return null;
    }

    private Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private double onHold() {
        double sum = 0;
        for (Order o : orders) {
            sum += "Buy".equals(o.side) && "In Market".equals(o.status) ? o.price * o.qty : 0;
        }
        return sum;
    }

    private long pendingSells(String code) {
        long sum = 0;
        for (Order o : orders) {
            sum += "Sell".equals(o.side) && "In Market".equals(o.status) && o.code.equals(code) ? o.qty : 0;
        }
        return sum;
    }

    private double traded(String side) {
        double sum = 0;
        for (Order o : orders) {
            sum += side.equals(o.side) && "Filled".equals(o.status) ? o.price * o.qty : 0;
        }
        return sum;
    }

    private double marketValue() {
        double sum = 0;
        for (Map.Entry<String, Long> e : positions.entrySet()) {
            sum += market.get(e.getKey()).price * e.getValue();
        }
        return sum;
    }

    /** A new key for the E2EE password digest: ERND and ESESS, 8 bytes each in hex. */
    private String challenge() {
        seed = String.format("%016x", ThreadLocalRandom.current().nextLong());
        salt = String.format("%016x", ThreadLocalRandom.current().nextLong());
        return "R00|" + seed + "|" + salt;
    }

    /** Whether e2rnd is the digest the app makes of the password with the last key (DigestUtil.encryptData, SHA-256). */
    private boolean digestMatches(String e2rnd) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] key = sha.digest(password.getBytes(StandardCharsets.UTF_8));
        byte[] second = cipher(Cipher.ENCRYPT_MODE, key, hex(seed));
        byte[] first = cipher(Cipher.ENCRYPT_MODE, key, hex(salt));
        return toHex(cipher(Cipher.DECRYPT_MODE, sha.digest(first), second)).equalsIgnoreCase(e2rnd);
    }

    /** The loginAuthen row (also the second password's): account, last login, trade types, market data login, session. */
    private String loginReply() {
        return "R00|" + String.join("|", accountNo, "-", date("MM/dd/yyyy HH:mm:ss", new Date()), "-", "-", "YYYYN", "-",
                "MD" + userId, "MDPW", session, "1");
    }

    private static String date(String pattern, Date time) {
        return new SimpleDateFormat(pattern, Locale.US).format(time);
    }

    private static String table(List<String> rows) {
        return "R00|" + rows.size() + (rows.isEmpty() ? "" : "|" + String.join("|", rows));
    }

    private static String price(double p) {
        return String.format(Locale.US, "%.3f", p);
    }

    private static byte[] cipher(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, "Blowfish"));
        return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.US_ASCII);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int i = h.indexOf(':');
            headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
        }
        return headers;
    }

    @Override
    public void close() throws IOException {
        socket.close();
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
