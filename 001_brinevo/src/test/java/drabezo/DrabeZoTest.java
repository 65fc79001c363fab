package drabezo;

import static org.junit.Assert.*;

import brinevo.Console;
import org.junit.Test;

public class DrabeZoTest {
	@Test
	public void findsBobFooled() throws Exception {
		String out = Console.run("", () -> DrabeZo.main(new String[0]));
		String trace = out.substring(out.indexOf("Bob was fooled ..."));
		assertTrue(trace, trace.trim().endsWith("Alice sends to Verifier ..."));
		DrabeZo.Internet = new DrabeZo.Message();
		Console.run("", () -> assertFalse(DrabeZo.simulate(new DrabeZo.Alice(), new DrabeZo.Bob(), new DrabeZo.Verifier(), false, DrabeZo.Internet, 1)));
		DrabeZo.Internet = new DrabeZo.Message();
	}
}
