// Stand-in for tuProlog's IDE console, which no registry serves: it answers a goal a line.
package alice.tuprologx.ide;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import alice.tuprolog.Prolog;

public class CUIConsole {

	public static void main(String[] args) throws Exception {
		Prolog engine = new Prolog();
		engine.addOutputListener(e -> System.out.print(e.getMsg()));
		engine.addWarningListener(e -> System.err.println(e.getMsg()));
		engine.addExceptionListener(e -> System.err.println(e.getMsg()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			try {
				System.out.println(engine.solve(line));
			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}

}
