// Stand-in for the pipeline server, used for tries and tests of the client. NOT the real server:
// no hardening, no job schedulers; it runs the commands it is sent with bash as the stub's own user.
package pipelineserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.STAT;
import org.apache.ftpserver.command.impl.listing.ListArgumentParser;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** HTTP (JDK httpserver) and FTP (Apache FtpServer) stand-in for the pipeline server. */
public final class PipelineServerStub {

    /** An account: password and home folder (HTTP commands run there; FTP root). */
    record Account(String password, File home) {}

    private final Properties settings;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService httpPool;
    private FtpServer ftp;
    private Listener ftpListener;

    private PipelineServerStub(Properties settings) {
        this.settings = settings;
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("account.") && key.endsWith(".password")) {
                String user = key.substring("account.".length(), key.length() - ".password".length());
                String home = settings.getProperty("account." + user + ".home",
                        "/home/" + user);
                accounts.put(user, new Account(settings.getProperty(key), new File(home).getAbsoluteFile()));
            }
        }
    }

    /** Starts the HTTP and FTP servers; returns once both listen. */
    public static PipelineServerStub start(Properties settings) throws Exception {
        PipelineServerStub stub = new PipelineServerStub(settings);
        for (Account a : stub.accounts.values()) {
            Files.createDirectories(a.home().toPath());
        }
        stub.layOutHelpers();
        try {
            stub.startHttp();
            stub.startFtp();
        } catch (Exception e) {
            stub.stop();
            throw e;
        }
        return stub;
    }

    /** Stops both servers and frees their ports. */
    public void stop() {
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (httpPool != null) {
            httpPool.shutdownNow();
            httpPool = null;
        }
    }

    /** Port the HTTP server listens on (useful with http.port=0). */
    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** Port the FTP server listens on (useful with ftp.port=0). */
    public int getFtpPort() {
        return ftpListener.getPort();
    }

    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/server/stub.properties");
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        PipelineServerStub stub = start(p);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("pipeline server stub: http " + stub.bind() + ":" + stub.getHttpPort()
                + ", ftp " + stub.bind() + ":" + stub.getFtpPort() + ", accounts " + stub.accounts.keySet());
    }

    private String bind() {
        return settings.getProperty("bind", "127.0.0.1").trim();
    }

    private int port(String key, int def) {
        return Integer.parseInt(settings.getProperty(key, String.valueOf(def)).trim());
    }

    /**
     * Lays out the helper folder the generated scripts use (helpers.dir): the stand-in's helpers
     * (helpers.files), its jars (helpers.jars: each the tool class of that name in pipelineserver.tools,
     * run by its main, with the shared FASTQ class) and links to the tools of helpers.links that this
     * machine has on its PATH.
     */
    private void layOutHelpers() throws IOException {
        String dir = settings.getProperty("helpers.dir");
        if (dir == null) {
            return;
        }
        Path folder = Files.createDirectories(Paths.get(dir.trim()));
        for (String name : settings.getProperty("helpers.files", "").split(",")) {
            name = name.trim();
            try (InputStream in = PipelineServerStub.class.getResourceAsStream("helpers/" + name)) {
                Files.copy(in, folder.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
            folder.resolve(name).toFile().setExecutable(true, false);
        }
        for (String tool : settings.getProperty("helpers.jars", "").split(",")) {
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "pipelineserver.tools." + tool.trim());
            try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve(tool.trim() + ".jar")), manifest)) {
                for (String name : new String[] { tool.trim(), "Fastq" }) {
                    jar.putNextEntry(new JarEntry("pipelineserver/tools/" + name + ".class"));
                    try (InputStream in = PipelineServerStub.class.getResourceAsStream("tools/" + name + ".class")) {
                        in.transferTo(jar);
                    }
                }
            }
        }
        for (String tool : settings.getProperty("helpers.links", "").split(",")) {
            for (String path : System.getenv("PATH").split(":")) {
                Path exe = Paths.get(path, tool.trim());
                if (!tool.isBlank() && Files.isExecutable(exe)) {
                    Files.deleteIfExists(folder.resolve(tool.trim()));
                    Files.createSymbolicLink(folder.resolve(tool.trim()), exe);
                    break;
                }
            }
        }
    }

    // ---------------------------------------------------------------- FTP

    private void startFtp() throws Exception {
        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager users = umf.createUserManager(); // no file: users kept in memory
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            BaseUser u = new BaseUser();
            u.setName(e.getKey());
            u.setPassword(e.getValue().password());
            u.setHomeDirectory(e.getValue().home().getPath());
            u.setEnabled(true);
            List<Authority> auth = new ArrayList<>();
            auth.add(new WritePermission());
            auth.add(new ConcurrentLoginPermission(0, 0));
            u.setAuthorities(auth);
            users.save(u);
        }
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts(settings.getProperty("ftp.passive.ports", "50000-50100").trim());
        data.setPassiveAddress(bind());
        data.setPassiveExternalAddress(bind());
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress(bind());
        lf.setPort(port("ftp.port", 21));
        lf.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory sf = new FtpServerFactory();
        ftpListener = lf.createListener();
        sf.addListener("default", ftpListener);
        sf.setUserManager(users);
        // STAT of a missing path answers as real servers do (213, no listing), not 450
        CommandFactoryFactory commands = new CommandFactoryFactory();
        Command stat = new STAT();
        commands.addCommand("STAT", (session, context, request) -> {
            if (request.hasArgument() && !session.getFileSystemView()
                    .getFile(ListArgumentParser.parse(request.getArgument()).getFile()).doesExist()) {
                session.resetState();
                session.write(new DefaultFtpReply(FtpReply.REPLY_213_FILE_STATUS, "End of status."));
            } else {
                stat.execute(session, context, request);
            }
        });
        sf.setCommandFactory(commands.createCommandFactory());
        ftp = sf.createServer();
        ftp.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(bind(), port("http.port", 80)), 0);
        httpPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pipeline-stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpPool);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                reply(ex, 500, "text/plain", "Internal error: " + e + "\n");
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        switch (path) {
            case "/" -> reply(ex, 200, "text/plain", "pipeline server\n");
            case "/gpro/pipelineCommander/pipelineCommander.php" -> {
                Account a = login(p);
                if (a == null) {
                    reply(ex, 403, "text/plain", "Invalid user or password\n");
                } else {
                    String out = Processes.run(p.getOrDefault("command", ""), p.get("userName"), a.home(),
                            settings.getProperty("helpers.dir"));
                    reply(ex, 200, "text/plain", out);
                }
            }
            case "/gpro/pipelineCommander/queryProcess2.php",
                 "/gpro/pipelineCommander/queryProcessSlurm.php" -> {
                String user = p.getOrDefault("userName", "");
                String out = accounts.containsKey(user)
                        ? Processes.query(user, p.get("programName"), path.endsWith("Slurm.php"))
                        : "";
                reply(ex, 200, "text/plain", out);
            }
            case "/gpro/gpro/blastdblist.php" -> reply(ex, 200, "text/html", dbList("blastdb.dir"));
            case "/gpro/gpro/hmmdblist.php" -> reply(ex, 200, "text/html", dbList("hmmdb.dir"));
            case "/update_check.php" -> reply(ex, 200, "text/plain",
                    updateCheck(p.getOrDefault("app_name", ""), p.getOrDefault("app_version", "")));
            case "/gpro/pipelineCommander/licenseStatus.php" -> {
                // The licence check stays in force: this stand-in always reports an expired licence.
                if (login(p) == null) {
                    reply(ex, 403, "text/plain", "Invalid user or password\n");
                } else {
                    reply(ex, 200, "text/plain", "LICENSE_EXPIRED=yes\n");
                }
            }
            default -> reply(ex, 404, "text/plain", "Not found\n");
        }
    }

    private Account login(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userName", ""));
        return a != null && a.password().equals(p.get("password")) ? a : null;
    }

    private String dbList(String key) {
        StringBuilder sb = new StringBuilder("<ul>\n");
        String dir = settings.getProperty(key);
        File[] entries = dir == null ? null : new File(dir.trim()).getAbsoluteFile().listFiles();
        if (entries != null) {
            List<String> names = new ArrayList<>();
            for (File f : entries) {
                names.add(f.getAbsolutePath());
            }
            names.sort(null);
            for (String n : names) {
                sb.append("<li>").append(n).append("</li>\n");
            }
        }
        return sb.append("</ul>\n").toString();
    }

    private String updateCheck(String app, String version) {
        String latest = settings.getProperty("update.latest." + app);
        if (latest == null) {
            return "UPDATE_AVAILABLE=no\nMESSAGE=Unknown application " + app + ".\n";
        }
        latest = latest.trim();
        if (compareVersions(latest, version) > 0) {
            return "UPDATE_AVAILABLE=yes\nMESSAGE=Version " + latest + " is available.\n";
        }
        return "UPDATE_AVAILABLE=no\nMESSAGE=" + app + " is up to date.\n";
    }

    /** Compares dotted versions numerically part by part (missing or non-numeric parts count as 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[.\\-_]");
        String[] y = b.trim().split("[.\\-_]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(x, i), num(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long num(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Query string and (form-urlencoded) body parameters, body winning. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
