/*
 * Tests the Nim console game and Situation: a scripted game must report bad rows and counts,
 * successor numbers must round-trip through setConfigFromNumber, and remove must refuse bad
 * counts.
 */
package nim;

import static org.junit.Assert.*;

import brinevo.Console;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class NimTest {
	@Test
	public void wholeGameWithInvalidInput() throws Exception {
		// row 9 is out of range, 9 matches are more than row 2 holds, row 2 is empty later
		String out = Console.run("1 2 9 2 9 5 2 3 7 0 1 1 1", () -> Nim.main(new String[0]));
		assertTrue(out.contains("Invalid row, try again"));
		assertTrue(out.contains("Enter a number between 1 and 5"));
		for (String successors : out.split("possible successors")) {
			Set<String> numbers = new HashSet<>();
			// Only the text before "Now continue" in each block is scanned, so each situation
			// number listed there must appear once.
			Matcher m = Pattern.compile("Situation (\\d+):").matcher(successors.split("Now continue")[0]);
			while (m.find()) assertTrue(m.group(), numbers.add(m.group(1)));
		}
	}

	@Test
	public void successorsKeepTheNumbering() {
		Situation s = new Situation(4);
		s.remove(1, 2);
		int count = 0;
		// The loop counts the elements the iterator of a fresh Situation(4) yields; i.next() runs
		// as the update step.
		for (Iterator<Situation> i = new Situation(4).iterator(); i.hasNext(); i.next()) count++;
		assertEquals(16, count);
		for (Iterator<Situation> i = s.iterator(); i.hasNext(); ) {
			Situation successor = i.next();
			Situation back = new Situation(4);
			back.setConfigFromNumber(successor.getConfigNumber());
			assertArrayEquals(successor.getRows(), back.getRows());
		}
	}

	@Test
	public void removeRefusesZeroAndTooMany() {
		Situation s = new Situation(4);
		for (int n : new int[] {0, 4}) {
			try {
				s.remove(1, n);
				fail("removed " + n);
			} catch (IllegalArgumentException e) {
				// A refused remove must leave row 1 at its 3 matches; removing all 3 afterwards
				// still must not end the game.
				assertEquals(3, s.getRow(1));
			}
		}
		s.remove(1, 3);
		assertFalse(s.gameOver());
	}
}
