/*
 * Base context that sends lines to an out stream and relays streams to the console or to files.
 * configure reads settings from a property map. start only reports success and never assigns out,
 * so a subclass must supply the process and the out stream before write is called.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;

public class TrivialContext {

	protected File baseDir;
	protected String classpath;
	protected String output;
	protected String[] sources = {};
	protected Process process;
	protected OutputStream out;
	private volatile boolean running;

	public void configure(HashMap<String, String> props) throws Exception {
		baseDir = new File(props.getOrDefault("baseDir", "."));
		classpath = props.getOrDefault("classpath", System.getProperty("java.class.path"));
		output = props.get("output");
		String list = props.get("sources");
		// A missing or empty list gives no sources, while "a.pl,b.pl" gives two entries.
		sources = list == null || list.isEmpty() ? new String[0] : list.split(",");
	}

	public boolean start(String account, String passwd) throws IOException {
		return true;
	}

	public boolean isRunning() {
		return running;
	}

	protected void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Each line gets a newline, is encoded as UTF-8, and is flushed at once so the reader sees it
	 * immediately.
	 */
	public void write(String line) throws IOException {
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	protected String findJavaExecutable() {
		return System.getProperty("java.home") + "/bin/java";
	}

	protected void addMessage(String type, String text) {
		("ERROR".equals(type) ? System.err : System.out).print(text);
	}

	protected Thread connectStream(String type, InputStream in) {
		return connectStream(type, in, null);
	}

	protected Thread connectStream(String type, InputStream in, OutputStream file) {
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				// The loop ends when read returns -1 at end of stream. A file target is closed
				// after that, and console text goes to stderr only when the type is ERROR.
				for (int n; (n = in.read(buffer)) > 0;) {
					if (file == null) {
						addMessage(type, new String(buffer, 0, n, "UTF-8"));
					} else {
						file.write(buffer, 0, n);
					}
				}
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				addMessage("ERROR", e.toString());
			}
		});
		thread.start();
		return thread;
	}

	protected void saveContents(String path, String content) throws IOException {
		// An absolute path ignores baseDir because a null parent is dropped, while a relative path
		// resolves under baseDir.
		File file = new File(new File(path).isAbsolute() ? null : baseDir, path);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
	}

}
