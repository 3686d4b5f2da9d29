/*
 * Checks the updater against a local HTTP server with fixed responses. The update helper serves
 * the files, sends the plugin logger's messages into log and standard output into console, runs
 * one AutoUpdater constructor call with the given flags, then restores output and stops the
 * server. Tests then check log, console and the jar file; console is never cleared within a test.
 */
package dqu.updater;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class AutoUpdaterTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private List<String> log = new ArrayList<>();
	private ByteArrayOutputStream console = new ByteArrayOutputStream();
	private File jar;

	private void update(String version, String versionPath, String jarPath, boolean download, boolean shutdown, boolean broadcast) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// No context is made for "/missing", so the server answers it with 404; "/page" returns
		// text that is not a version.
		for (String[] file : new String[][]{{"/version", "1.2.0"}, {"/update.jar", "jar bytes"}, {"/page", "<html>"}}){
			// The content length uses String.length, which equals the byte count only because
			// every body is ASCII.
			server.createContext(file[0], e -> { e.sendResponseHeaders(200, file[1].length()); e.getResponseBody().write(file[1].getBytes()); e.close(); });
		}
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		Logger logger = Logger.getAnonymousLogger();
		// Without this, records would also reach the parent console handler and not only the list.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler(){
			public void publish(LogRecord r){ log.add(r.getMessage()); }
			public void flush(){}
			public void close(){}
		});
		jar = new File(folder.getRoot(), "update.jar");
		PrintStream out = System.out;
		System.setOut(new PrintStream(console));
		try {
			new AutoUpdater(new Plugin(){
				public PluginDescriptionFile getDescription(){ return new PluginDescriptionFile("Test", version, "Test"); }
				public Logger getLogger(){ return logger; }
			}, url + versionPath, url + jarPath, download, shutdown, broadcast, jar.getPath());
		} finally {
			System.setOut(out);
			server.stop(0);
		}
	}
	@Test public void checksForUpdate() throws Exception {
		update("1.0", "/version", "/update.jar", false, true, true);
		assertEquals("New Update Is Avaliable...", log.get(0));
		assertTrue(log.get(1).startsWith("Get it from "));
		assertFalse(jar.exists());
		// "1.10" must count as not older than "1.2.0", so versions are compared per number, not as
		// text.
		for (String version : new String[]{"1.2.0", "1.10"}){
			log.clear();
			update(version, "/version", "/update.jar", true, true, true);
			assertEquals(List.of("No updates available"), log);
			assertFalse(jar.exists());
		}
	}
	@Test public void downloadsUpdate() throws Exception {
		update("1.0", "/version", "/update.jar", true, false, false);
		assertEquals("jar bytes", Files.readString(jar.toPath()));
		assertEquals("Succesfully Downloaded Updated Version!", log.get(log.size() - 1));
		assertEquals("", console.toString());
	}
	@Test public void announcesAndRestarts() throws Exception {
		update("1.0", "/version", "/update.jar", true, true, true);
		// (?s) lets . match newlines; the restart notice must come before the stop line, which
		// must be last.
		assertTrue(console.toString().matches("(?s).*Restarting server for update!\\R.*Stopping the server\\R"));
	}
	@Test public void reportsFailures() throws Exception {
		for (String versionPath : new String[]{"/missing", "/page"}){
			log.clear();
			update("1.0", versionPath, "/update.jar", true, true, true);
			assertEquals("Failed to get Version!", log.get(0));
			assertEquals(2, log.size());
			assertFalse(jar.exists());
		}
		log.clear();
		update("1.0", "/version", "/missing", true, true, true);
		assertTrue(log.contains("Failed To Download!"));
		// The console buffer holds output from all three calls, so no failure may broadcast or
		// shut down.
		assertEquals("", console.toString());
	}
}
