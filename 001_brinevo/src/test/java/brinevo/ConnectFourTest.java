package brinevo;

import static org.junit.Assert.*;

import java.util.function.Supplier;
import org.junit.After;
import org.junit.Test;

public class ConnectFourTest {
	/** Columns, player 0 first, that end in a four for player 0: across, up, rising and falling. */
	static final String[] FOURS = {"0 0 1 1 2 2 3", "0 1 0 1 0 1 0", "0 1 1 2 2 3 2 3 3 5 3", "6 5 5 4 4 3 4 3 3 1 3"};
	/** 42 columns, player 0 first, that fill the board with no four at any point. */
	static final String DRAW = "0 3 0 6 1 3 0 5 4 1 1 1 1 2 4 3 5 2 3 3 1 0 0 5 3 0 2 6 6 2 2 6 6 4 6 2 4 4 5 5 4 5";

	static AbstractField play(AbstractField field, String columns) {
		for (String c : columns.split(" ")) field.makeMove(Integer.parseInt(c));
		return field;
	}

	@After
	public void resetBrineVo() {
		BrineVo.field = new BitFieldClumsy(7, 6);
	}

	@Test
	public void textInterfaceBeatsCarelessUser() throws Exception {
		String out = Console.run("0 6 0 6 0 6 1 5 1 5 1 5", () -> TextInterface.main(new String[0]));
		assertTrue(out.endsWith("You lost."));
	}

	@Test
	public void brineVoMakesItsFour() throws Exception {
		BrineVo.field = (BitFieldClumsy) play(new BitFieldClumsy(7, 6), "0 1 0 1 0 1");
		String out = Console.run("", () -> BrineVo.main(new String[0]));
		assertTrue(out, out.contains("value 1.000000, decision 0"));
		assertTrue(BrineVo.field.checkWin(0));
	}

	@Test
	public void brineVoEndsOnDraw() throws Exception {
		BrineVo.field = (BitFieldClumsy) play(new BitFieldClumsy(7, 6), DRAW.substring(0, DRAW.length() - 2));
		String out = Console.run("", () -> BrineVo.main(new String[0]));
		assertTrue(BrineVo.field.checkDraw());
		assertTrue(out.endsWith(String.format("%s%n", BrineVo.field)));
	}

	/** Each four is found only once made, and undoing the last move gives back the field before it. */
	static void checkFours(Supplier<AbstractField> fields) {
		for (String columns : FOURS) {
			AbstractField field = play(fields.get(), columns.substring(0, columns.length() - 2));
			String before = field.toString();
			assertFalse(columns, field.checkWin(0));
			play(field, columns.substring(columns.length() - 1));
			assertTrue(columns, field.checkWin(0));
			assertFalse(columns, field.checkWin(1));
			field.undoMove();
			assertFalse(columns, field.checkWin(0));
			assertEquals(columns, before, field.toString());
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
		String columns = "0 1 1 2 2 3 2";
		String mirror = "6 5 5 4 4 3 4";
		BitField field = (BitField) play(new BitField(7, 6), columns);
		assertEquals(field.getConfig(), ((BitField) play(new BitField(7, 6), mirror)).getConfig());
		assertNotEquals(field.getConfig(), ((BitField) play(new BitField(7, 6), "0 1 1 2 2 4 2")).getConfig());
		field.makeMove(3);
		field.undoMove();
		assertEquals(field.getConfig(), ((BitField) play(new BitField(7, 6), mirror)).getConfig());
	}
}
