/*
 * Command-line driver: the arguments become the context's comma-joined source list, each
 * standard-input line is passed to write until end of input, and then the context is stopped.
 */
package samples.prolog2p;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Main {

	public static void main(String[] args) throws Exception {
		HashMap<String, String> props = new HashMap<>();
		props.put("sources", String.join(",", args));
		Prolog2pContext context = new Prolog2pContext();
		context.configure(props);
		context.start(null, null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			context.write(line);
		}
		context.stop();
	}

}
