/*
 * Stand-in for the cloud backup's far side, for tests and local runs only: the app's
 * account service and FTP host cannot be had, so this one program plays both, as
 * Fragment4 (TransferAsyncTask, Upload, Download) talks to them.
 *  - HTTP: POST /appquery.php with the form username=..&password=..&method=get in its
 *    body (not in the address, where logs would keep the password) checks the account in
 *    the accounts file and answers with the page TransferAsyncTask parses: one of its
 *    three messages, or the FTP host, the size and date of the account's
 *    product_sqlite.zip and the number of files in its folder.
 *  - FTP (Apache FtpServer): the one login Fragment4 uses, with write permission, its
 *    home the data folder, where /userdata/<account>/ is made for each account.
 * Settings: stubs/cloud/cloud.properties (or the file given as the first argument).
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=cloudstandin.CloudStandIn
 *      -Dexec.classpathScope=test     (from the repo root)
 * In a test: try (CloudStandIn cloud = CloudStandIn.start(Paths.get("stubs/cloud/cloud.properties"))) { ... }
 */
package cloudstandin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CloudStandIn implements Closeable {

	/** The FTP login written in Fragment4's Upload and Download. */
	static final String FTP_USER = "app-host.example";
	static final String FTP_PASSWORD = "FTP_PASSWORD";

	/** The three messages TransferAsyncTask.doInBackground matches. */
	static final String EMPTY_FIELDS = "請輸入帳號、密碼";
	static final String WRONG_ACCOUNT = "請輸入正確的帳號密碼";
	static final String NOT_VERIFIED = "帳號尚未通過認證，請聯絡管理員";

	static final String BACKUP_FILE = "product_sqlite.zip";

	private static final class Account {
		final String password;
		final boolean verified;

		Account(String password, boolean verified) {
			this.password = password;
			this.verified = verified;
		}
	}

	private final String ftpHost;
	private final Path userData;
	private final Map<String, Account> accounts;
	private FtpServer ftp;
	private HttpServer http;

	private CloudStandIn(String ftpHost, Path dataDir, Map<String, Account> accounts) {
		this.ftpHost = ftpHost;
		this.userData = dataDir.resolve("userdata");
		this.accounts = accounts;
	}

	public static void main(String[] args) throws Exception {
		Path settings = Paths.get(args.length > 0 ? args[0] : "stubs/cloud/cloud.properties");
		CloudStandIn cloud = start(settings);
		Runtime.getRuntime().addShutdownHook(new Thread(cloud::close));
		System.out.println("Cloud stand-in running (settings " + settings
				+ "): HTTP on port " + cloud.http.getAddress().getPort()
				+ ", FTP on " + cloud.ftpHost + ". Ctrl-C stops it.");
		new CountDownLatch(1).await();
	}

	public static CloudStandIn start(Path settingsFile) throws IOException, FtpException {
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		return start(settings);
	}

	/** Starts both servers from settings with the keys of stubs/cloud/cloud.properties. */
	public static CloudStandIn start(Properties settings) throws IOException, FtpException {
		int httpPort = Integer.parseInt(setting(settings, "http.port"));
		String ftpHost = setting(settings, "ftp.host");
		int ftpPort = Integer.parseInt(setting(settings, "ftp.port"));
		Path dataDir = Paths.get(setting(settings, "data.dir")).toAbsolutePath();
		Map<String, Account> accounts = readAccounts(Paths.get(setting(settings, "accounts.file")));

		CloudStandIn cloud = new CloudStandIn(ftpHost, dataDir, accounts);
		for (String name : accounts.keySet()) {
			Files.createDirectories(cloud.userData.resolve(name));
		}
		cloud.startFtp(ftpHost, ftpPort, dataDir);
		try {
			cloud.startHttp(httpPort);
		} catch (IOException | RuntimeException e) {
			cloud.close();
			throw e;
		}
		return cloud;
	}

	@Override
	public void close() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (ftp != null) {
			ftp.stop();
			ftp = null;
		}
	}

	private static String setting(Properties settings, String key) {
		String value = settings.getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalArgumentException("cloud stand-in: setting " + key + " missing");
		}
		return value.trim();
	}

	private static Map<String, Account> readAccounts(Path file) throws IOException {
		Properties lines = new Properties();
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			lines.load(in);
		}
		Map<String, Account> accounts = new HashMap<>();
		for (String name : lines.stringPropertyNames()) {
			String value = lines.getProperty(name).trim();
			int comma = value.lastIndexOf(',');
			if (!name.matches("[A-Za-z0-9._-]+") || name.matches("\\.+") || comma < 0) {
				throw new IllegalArgumentException("accounts file " + file
						+ ": bad line for " + name + " (name=password,verified|unverified)");
			}
			accounts.put(name, new Account(value.substring(0, comma),
					value.substring(comma + 1).trim().equals("verified")));
		}
		return Collections.unmodifiableMap(accounts);
	}

	private void startFtp(String host, int port, Path home) throws FtpException {
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(home.toString());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);

		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(host);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(host);
		listener.setPort(port);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(users);
		factory.addListener("default", listener.createListener());
		ftp = factory.createServer();
		ftp.start();
	}

	private void startHttp(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestURI().getPath().equals("/appquery.php")) {
				send(exchange, 404, "text/plain", "not found");
			} else if (!exchange.getRequestMethod().equals("POST")) {
				send(exchange, 405, "text/plain", "POST only");
			} else {
				Map<String, String> query;
				try {
					query = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
				} catch (IllegalArgumentException e) {
					query = Collections.emptyMap();
				}
				if (!"get".equals(query.get("method"))) {
					send(exchange, 400, "text/plain", "method=get expected");
				} else {
					send(exchange, 200, "text/html", "<html><body>"
							+ accountPage(query.get("username"), query.get("password"))
							+ "</body></html>");
				}
			}
		} finally {
			exchange.close();
		}
	}

	/** The body text: a message alone, or the four labelled fields split by <br><br>. */
	private String accountPage(String name, String password) throws IOException {
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			return EMPTY_FIELDS;
		}
		Account account = accounts.get(name);
		if (account == null || !account.password.equals(password)) {
			return WRONG_ACCOUNT;
		}
		if (!account.verified) {
			return NOT_VERIFIED;
		}
		File folder = userData.resolve(name).toFile();
		File backup = new File(folder, BACKUP_FILE);
		long size = backup.isFile() ? backup.length() : 0;
		String date = backup.isFile()
				? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(backup.lastModified()))
				: "";
		File[] files = folder.listFiles(File::isFile);
		int count = files == null ? 0 : files.length;
		// labels of 3, 10, 9 and 10 characters: what onPostExecute cuts off
		return "IP:" + ftpHost + "<br><br>DataSize: " + size + "<br><br>SaveDate:" + date
				+ "<br><br>DataCount:" + count;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, String body)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
