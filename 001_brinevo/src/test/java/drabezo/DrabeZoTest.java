package drabezo;

import static org.junit.Assert.*;

import brinevo.Console;
import org.junit.Test;

public class DrabeZoTest {
	@Test
	public void findsBobFooled() throws Exception {
		String out = Console.run("", () -> DrabeZo.main(new String[0]));
		// The trace runs from the first "Bob was fooled ..." to the end of the output.
		String trace = out.substring(out.indexOf("Bob was fooled ..."));
		assertTrue(trace, trace.trim().endsWith("Alice sends to Verifier ..."));
		// Internet is static and changed by each run, so it is reset before the next simulation
		// and again at the end.
		DrabeZo.Internet = new DrabeZo.Message();
		Console.run("", () -> assertFalse(DrabeZo.simulate(new DrabeZo.Alice(), new DrabeZo.Bob(), new DrabeZo.Verifier(), false, DrabeZo.Internet, 1)));
		DrabeZo.Internet = new DrabeZo.Message();
	}

	@Test
	public void searchMakesOnlyPossibleMoves() throws Exception {
		// After Bob's nonce to Alice: Alice reads, Bob reads, Alice reads, each move followed by the
		// verifier's three choices, so 27 runs end with nobody fooled.
		DrabeZo.Bob bob = new DrabeZo.Bob();
		bob.send(DrabeZo.Destinations.ALICE);
		String out = Console.run("", () -> assertTrue(DrabeZo.simulate(new DrabeZo.Alice(), bob, new DrabeZo.Verifier(), false, DrabeZo.Internet, 1)));
		// There is one more piece than there are matches. split drops trailing empty pieces, so
		// this count holds only while the output does not end with the phrase.
		assertEquals(27, out.split("Nobody was fooled").length - 1);
		DrabeZo.Internet = new DrabeZo.Message();
	}
}
