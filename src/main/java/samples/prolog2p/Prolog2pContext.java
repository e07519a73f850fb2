/*
 * Runs a Prolog console as a child Java process and drives it by writing goals to its standard
 * input. start launches it through run, which also consults the last source file; configure
 * reconsults every source when a process is already running. save checks that a path lies inside
 * the base directory, hands the content to saveContents, then consults that file. A watcher thread
 * clears the running state once the process and its output pumps end.
 */
package samples.prolog2p;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import util.TrivialContext;

public class Prolog2pContext extends TrivialContext {

	@Override
	public void configure(HashMap<String, String> props) throws Exception {
		super.configure(props);
		if (isRunning()) {
			consultSources();
		}
	}

	@Override
	public boolean start(String account, String passwd) throws IOException {
		super.start(account, passwd);

		run(new String[] {});

		return true;
	}

	public boolean stop() throws IOException {
		write("halt.");
		return true;
	}

	public int run(String[] args) throws IOException {
		String java = findJavaExecutable();
		String mainClass = "alice.tuprologx.ide.CUIConsole";
		String[] command = { java, "-classpath",
				this.classpath, mainClass };
		String[] envp = {};

		String[] cmd = new String[command.length + args.length];

		int j = 0;
		for (String s : command) {
			cmd[j++] = s;
		}
		for (String s : args) {
			cmd[j++] = s;
		}

		File outfile;
		// The process is kept both in the shared field and in a final local, so the watcher can
		// tell whether a later run replaced it.
		final Process p = process = Runtime.getRuntime().exec(cmd, envp, baseDir);
		setRunning(true);

		final Thread t1;
		if (output == null) {
			outfile = null;
			t1 = connectStream("STDOUT", process.getInputStream());
		} else {
			outfile = new File(baseDir, output);
			t1 = connectStream("STDOUT", process.getInputStream(),
					new FileOutputStream(outfile));
		}
		final Thread t2 = connectStream("ERROR", process.getErrorStream());
		out = this.process.getOutputStream();
		// Waits for the process and its stream pumps to finish, then marks the context stopped unless restarted.
		(new Thread() {
			public void run() {
				while (true) {
					try {
						p.waitFor();
						t1.join();
						t2.join();
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}
				addMessage("ECHO", "\nExit.\n<hr/>\n");
				// Only the watcher of the current process resets state; after a second run,
				// process points to the newer one, which stays running.
				if (process == p) {
					setRunning(false);
					Prolog2pContext.this.process = null;
				}
			}
		}).start();
		// Only the last source loads at launch; consultSources loads all of them.
		if (this.sources.length > 0) {
			consultFile(sources[sources.length - 1]);
		}

		return 0;
	}

	private boolean consultFile(String path) throws IOException {
		String atom = quoteAtomText(path);
		// The echoed path is quoted twice because it sits in a quoted atom inside print's quoted
		// argument, so it's becomes it''s for consult and it''''s in the printed text.
		String load = String.format(
				"print('set_theory(''''), consult(''%s'').'), nl, set_theory(' '), consult('%s').%n",
				quoteAtomText(atom), atom);
		out.write(load.getBytes("UTF-8"));
		out.flush();
		return true;
	}

	/**
	 * Doubling backslashes and single quotes lets any text sit in a single-quoted Prolog atom.
	 */
	private static String quoteAtomText(String text) {
		return text.replace("\\", "\\\\").replace("'", "''");
	}

	private void checkInBaseDir(String path) throws IOException {
		File base = (baseDir == null ? new File(".") : baseDir).getCanonicalFile();
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(base, path);
		}
		// Canonical form resolves .. and symlinks, and Path.startsWith compares whole name
		// elements, so base/../x and a sibling like base2 both fail.
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new IOException("Path outside base directory: " + path);
		}
	}

	public String save(String path, String content) throws IOException {
		checkInBaseDir(path);
		saveContents(path, content);
		consultFile(path);
		return null;
	}

	private void consultSources() throws IOException {
		for (String path : sources) {
			consultFile(path);
		}
	}

}
