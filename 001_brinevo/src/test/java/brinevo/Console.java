package brinevo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/** Runs a console program's main with a scripted standard input and returns what it printed. */
public class Console {
	public interface Main {
		void run() throws Exception;
	}

	public static String run(String input, Main main) throws Exception {
		// The old streams are restored in finally, so a failing main does not leave later tests on
		// the buffers.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// getBytes uses the platform default charset.
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}
}
