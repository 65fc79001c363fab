package brinevo;

import static org.junit.Assert.*;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;

public class ConnectFourTest {
	/** Columns, player 0 first, that end in a four for player 0: across, up, rising and falling. */
	static final String[] FOURS = {"0 0 1 1 2 2 3", "0 1 0 1 0 1 0", "0 1 1 2 2 3 2 3 3 5 3", "6 5 5 4 4 3 4 3 3 1 3"};
	/** 42 columns, player 0 first, that fill the board with no four at any point. */
	static final String DRAW = "0 3 0 6 1 3 0 5 4 1 1 1 1 2 4 3 5 2 3 3 1 0 0 5 3 0 2 6 6 2 2 6 6 4 6 2 4 4 5 5 4 5";

	static AbstractField play(AbstractField field, String columns) {
		// Columns are split on single spaces, so the move strings keep exactly one space between
		// numbers.
		for (String c : columns.split(" ")) field.makeMove(Integer.parseInt(c));
		return field;
	}

	@After
	public void resetBrineVo() {
		// BrineVo.field is static and shared by all tests, so each test leaves a fresh 7 by 6
		// field behind.
		BrineVo.field = new BitFieldClumsy(7, 6);
	}

	@Test
	public void textInterfaceBeatsCarelessUser() throws Exception {
		// text and columns off the board are asked for again
		String out = Console.run("x 7 -1 0 6 0 6 0 6 1 5 1 5 1 5", () -> TextInterface.main(new String[0]));
		assertTrue(out.endsWith("You lost."));
	}

	/** The same field seen as a plain AbstractField, so that Strategy searches it without its cache. */
	static class Uncached extends AbstractField {
		final BitField field = new BitField(7, 6);

		Uncached() {
			super(7, 6);
		}

		public void makeMove(int column) {
			field.makeMove(column);
			// The counter is kept in step with the inner field, so getPlayer and checkDraw of the
			// wrapper give the same answers.
			turnCounter++;
		}

		public void undoMove() {
			field.undoMove();
			turnCounter--;
		}

		public boolean checkWin(int player) {
			return field.checkWin(player);
		}

		public double evaluatePlayerZero() {
			return field.evaluatePlayerZero();
		}

		public int getField(int x, int y) {
			return field.getField(x, y);
		}

		public boolean isOpen(int column) {
			return field.isOpen(column);
		}
	}

	/** @return the values that Strategy printed for the search depths 0 to 4 */
	static String values(AbstractField field) throws Exception {
		// Both fields start with the same four moves, so the printed search values can be compared
		// as text.
		String out = Console.run("", () -> new Strategy(play(field, "0 0 2 4")).makeMove(200));
		StringBuilder values = new StringBuilder();
		// Only the lines for depths 0 to 4 are kept, in the order they were printed.
		for (Matcher m = Pattern.compile("Depth [0-4], value \\S+").matcher(out); m.find();) values.append(m.group());
		return values.toString();
	}

	/** Each depth is searched over the whole window, so its value is exact with or without the cache. */
	@Test
	public void strategyCacheKeepsTheSearchValues() throws Exception {
		assertEquals(values(new Uncached()), values(new BitField(7, 6)));
	}

	@Test
	public void brineVoMakesItsFour() throws Exception {
		// Player 0 has three stones in column 0 and is to move; value 1 and decision 0 mean it
		// plays the fourth.
		BrineVo.field = (BitFieldClumsy) play(new BitFieldClumsy(7, 6), "0 1 0 1 0 1");
		String out = Console.run("", () -> BrineVo.main(new String[0]));
		assertTrue(out, out.contains("value 1.000000, decision 0"));
		assertTrue(BrineVo.field.checkWin(0));
	}

	@Test
	public void brineVoEndsOnDraw() throws Exception {
		// Dropping the last two characters removes the final column and its space: 41 stones and
		// one empty cell.
		BrineVo.field = (BitFieldClumsy) play(new BitFieldClumsy(7, 6), DRAW.substring(0, DRAW.length() - 2));
		String out = Console.run("", () -> BrineVo.main(new String[0]));
		assertTrue(BrineVo.field.checkDraw());
		assertTrue(out.endsWith(String.format("%s%n", BrineVo.field)));
	}

	/** Each four is found only once made, and undoing the last move gives back the field before it. */
	static void checkFours(Supplier<AbstractField> fields) {
		for (String columns : FOURS) {
			// Cutting two characters works only while the last column is a single digit.
			AbstractField field = play(fields.get(), columns.substring(0, columns.length() - 2));
			String before = field.toString();
			assertFalse(columns, field.checkWin(0));
			play(field, columns.substring(columns.length() - 1));
			assertTrue(columns, field.checkWin(0));
			assertFalse(columns, field.checkWin(1));
			field.undoMove();
			assertFalse(columns, field.checkWin(0));
			assertEquals(columns, before, field.toString());
			// Every four here is made on an odd move count, so after the undo the count is even
			// and player 0 is to move.
			assertEquals(0, field.getPlayer());
		}
	}

	@Test
	public void bitFieldFindsFoursAndUndoes() {
		checkFours(() -> new BitField(7, 6));
	}

	@Test
	public void bitFieldClumsyFindsFoursAndUndoes() {
		checkFours(() -> new BitFieldClumsy(7, 6));
	}

	@Test
	public void configIsSharedByMirrorImageOnly() {
		// The mirror takes column c to 6 - c.
		String columns = "0 1 1 2 2 3 2";
		String mirror = "6 5 5 4 4 3 4";
		BitField field = (BitField) play(new BitField(7, 6), columns);
		assertEquals(field.getConfig(), ((BitField) play(new BitField(7, 6), mirror)).getConfig());
		// Moving one stone from column 3 to column 4 must change the config.
		assertNotEquals(field.getConfig(), ((BitField) play(new BitField(7, 6), "0 1 1 2 2 4 2")).getConfig());
		// Making and undoing a move must restore the config.
		field.makeMove(3);
		field.undoMove();
		assertEquals(field.getConfig(), ((BitField) play(new BitField(7, 6), mirror)).getConfig());
	}
}
