package com.example.education;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;

/** Starts stubs/StubServer.java on the port of the app's server setting, once per JVM. */
public class Stub {
	private static Process process;

	public static String url() {
		return RuntimeEnvironment.getApplication().getString(R.string.server_url);
	}

	public static synchronized void start() throws Exception {
		URL server = new URL(url());
		if (process != null && process.isAlive()) {
			return;
		}
		File java = new File(System.getProperty("java.home"), "bin/java");
		process = new ProcessBuilder(java.getPath(), "stubs/StubServer.java", String.valueOf(server.getPort()))
				.redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket(server.getHost(), server.getPort())) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stub server did not start, see target/stub.log");
	}

	/** A GET on the stub, for a test to leave or read the server's state. */
	public static String get(String pathAndQuery) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url() + pathAndQuery).openConnection();
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}
}
