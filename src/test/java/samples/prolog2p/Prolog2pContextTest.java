/*
 * Runs one context end to end with two sources defining p, a query, a saved third file, a rejected
 * save outside the base directory, and a reconfiguration to a single source. It then checks that
 * the output file records the answers b, c and a in that order.
 */
package samples.prolog2p;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Prolog2pContextTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 30000)
	public void answersFromLastSourceSavedFileAndNewSources() throws Exception {
		Files.write(folder.newFile("a.pl").toPath(), "p(a).".getBytes());
		Files.write(folder.newFile("b.pl").toPath(), "p(b).".getBytes());
		HashMap<String, String> props = new HashMap<>();
		props.put("baseDir", folder.getRoot().getPath());
		props.put("output", "out.txt");
		props.put("sources", "a.pl,b.pl");
		Prolog2pContext context = new Prolog2pContext();
		context.configure(props);
		context.start(null, null);
		context.write("p(X).");
		context.save("c.pl", "p(c).");
		// A path that climbs out of baseDir must be refused with an IOException.
		assertThrows(IOException.class, () -> context.save("../x.pl", ""));
		context.write("p(X).");
		props.put("sources", "a.pl");
		context.configure(props);
		context.write("p(X).");
		context.stop();
		// Polls until isRunning clears so that out.txt is complete before it is read.
		while (context.isRunning()) {
			Thread.sleep(50);
		}
		String answers = new String(Files.readAllBytes(new File(folder.getRoot(), "out.txt").toPath()));
		assertTrue(answers, answers.matches("(?s).*X / b.*X / c.*X / a.*"));
	}

}
