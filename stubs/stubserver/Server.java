// Stand-in for the app's server: an in-memory HTTP(S) server that answers the app's /v2X endpoints.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 核心：HTTP 与 HTTPS、按路径分发、参数解析（表单与 multipart）、JSON 输出、上传文件的存取。
 * 应答一律 {"code","msg","result"}，code "0" 为成功。
 */
public class Server {

    public static final String BASE = "http://api.example/v2X";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final int PAGE_SIZE = 10;

    /** 一次请求：表单/查询参数与上传的文件 */
    public static class Req {
        public final Map<String, String> p = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        String msg = "操作成功";

        /** 参数值，缺少时为 "" */
        public String p(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    /** 业务错误：code 非 "0" */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Route {
        Object handle(Req r);
    }

    /** 链式的 JSON 对象 */
    static class J extends LinkedHashMap<String, Object> {
        J p(String k, Object v) {
            put(k, v);
            return this;
        }
    }

    static final Map<String, Route> routes = new HashMap<String, Route>();
    /** 上传的文件：名字 -> 内容，在 BASE + "/files/名字" 下提供 */
    public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** 经 HTTPS 收到过的接口路径（如 "/user/convenientLogin"） */
    public static final Set<String> overTls = new HashSet<String>();
    private static int seq;
    private static boolean started;

    static {
        Users.routes(routes);
        Wishes.routes(routes);
        Labels.routes(routes);
        Fans.routes(routes);
    }

    /** 绑定 127.0.0.1:80（及有 test.keystore 时的 443），可重复调用 */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            // 另一个类加载器（Robolectric 沙箱）里启动过的实例先停掉
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("stubserver:type=Server");
            if (beans.isRegistered(name)) {
                beans.invoke(name, "run", null, null);
                beans.unregisterMBean(name);
            }
            reset();
            final HttpServer http = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
            HttpServer https = null;
            String ks = System.getProperty("test.keystore");
            if (ks != null) {
                char[] pw = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                InputStream in = new FileInputStream(ks);
                try {
                    store.load(in, pw);
                } finally {
                    in.close();
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https = serve(server);
            }
            final HttpServer stopHttps = https;
            beans.registerMBean(new StandardMBean((Runnable) () -> {
                http.stop(0);
                if (stopHttps != null) {
                    stopHttps.stop(0);
                }
            }, Runnable.class), name);
            started = true;
        } catch (Exception e) {
            throw new RuntimeException("stub server failed to start", e);
        }
    }

    private static HttpServer serve(HttpServer server) throws InterruptedException {
        server.createContext("/", Server::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        // 在守护线程里启动，它的分发线程随之为守护线程，不拖住 JVM 退出
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return server;
    }

    /** 清空全部状态 */
    public static synchronized void reset() {
        files.clear();
        overTls.clear();
        seq = 0;
        Users.reset();
        Wishes.reset();
        Labels.reset();
        Fans.reset();
    }

    /** 最近一次发给该手机号（明文）的验证码，没有时为 null */
    public static synchronized String smsCode(String mobile) {
        return Users.smsCodes.get(mobile);
    }

    static String nextId() {
        return String.valueOf(1000 + ++seq);
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static Fail fail(String msg) {
        return new Fail("1", msg);
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** 存一个上传的文件，返回它的 URL（保留扩展名，默认 .jpg） */
    static String saveFile(Req r, String field) {
        byte[] data = r.files.get(field);
        if (data == null) {
            throw fail("请选择要上传的文件");
        }
        String original = r.fileNames.get(field);
        int dot = original == null ? -1 : original.lastIndexOf('.');
        String name = "f" + nextId() + (dot >= 0 ? original.substring(dot).toLowerCase() : ".jpg");
        files.put(name, data);
        return BASE + "/files/" + name;
    }

    /** 一页：page 从 1 开始 */
    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            int v = path.indexOf("/v2X/");
            String route = v < 0 ? path : path.substring(v + 4);
            byte[] body = read(ex.getRequestBody());
            if (route.startsWith("/files/")) {
                byte[] data;
                synchronized (Server.class) {
                    data = files.get(route.substring(7));
                }
                reply(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
                return;
            }
            if (route.startsWith("/share/")) {
                String title;
                synchronized (Server.class) {
                    title = Users.shareTitle(route);
                }
                reply(ex, 200, "text/html;charset=UTF-8", ("<html><body><h3>" + title + "</h3></body></html>").getBytes(UTF8));
                return;
            }
            Route handler = routes.get(route);
            if (handler == null) {
                reply(ex, 404, "text/plain", ("no endpoint " + path).getBytes(UTF8));
                return;
            }
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r);
            String type = "";
            List<String> types = ex.getRequestHeaders().get("Content-Type");
            for (String t : types == null ? new ArrayList<String>() : types) {
                if (t.contains("multipart") || type.isEmpty()) {
                    type = t;
                }
            }
            if (type.contains("multipart")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find()) {
                    parseMultipart(body, m.group(1), r);
                }
            } else {
                parseForm(new String(body, UTF8), r);
            }
            J out = new J();
            synchronized (Server.class) {
                if (ex instanceof HttpsExchange) {
                    overTls.add(route);
                }
                try {
                    Object result = handler.handle(r);
                    out.p("code", "0").p("msg", r.msg).p("result", result == null ? new J() : result);
                } catch (Fail f) {
                    out.p("code", f.code).p("msg", f.getMessage()).p("result", new J());
                }
            }
            reply(ex, 200, "application/json;charset=UTF-8", json(out).getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
            } catch (Exception ignored) {
                // 连接已断
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void parseForm(String text, Req r) throws Exception {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                r.p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // 跳过 CRLF
            int next = indexOf(body, delim, start);
            int headEnd = next < 0 ? -1 : indexOf(body, blank, start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = name.matcher(head);
            Matcher f = fileName.matcher(head);
            if (n.find()) {
                if (f.find()) {
                    r.files.put(n.group(1), data);
                    r.fileNames.put(n.group(1), f.group(1));
                } else {
                    r.p.put(n.group(1), new String(data, UTF8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') {
                    sb.append(',');
                }
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) o) {
                if (sb.charAt(sb.length() - 1) != '[') {
                    sb.append(',');
                }
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
