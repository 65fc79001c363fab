/*
 * Tests BitField and BrineVo together: BrineVo.main runs with scripted input and captured output,
 * checking that an out-of-range column is reported, that the program completes a four or the last
 * cell, that fours in all four directions are found only once made and are undone exactly, and
 * that a full column refuses a stone.
 */
package brinevo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;

public class OlderConnectFourTest {
    /** 42 columns, player 0 first, that fill the board with no four at any point. */
    static final String DRAW = "0 3 0 6 1 3 0 5 4 1 1 1 1 2 4 3 5 2 3 3 1 0 0 5 3 0 2 6 6 2 2 6 6 4 6 2 4 4 5 5 4 5";

    static BitField play(BitField field, String columns) {
        for (String c : columns.split(" ")) {
            field.makeMove(Integer.parseInt(c));
        }
        return field;
    }

    /** Runs BrineVo.main with the given standard input and returns what it printed. */
    static String runBrineVo(String input) {
        // The real streams are kept so the finally block restores them even if main throws;
        // otherwise later tests would read and print through the byte streams.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            BrineVo.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * Tests assign the static BrineVo.field, so each one leaves a fresh 7 by 6 board for the next.
     */
    @After
    public void resetBrineVo() {
        BrineVo.field = new BitField(7, 6);
    }

    @Test
    public void computerMakesItsFourAfterTheUser() {
        // Player 1 holds three stones in column 0 and player 0 is to move; after the user's column
        // 6, player 1 completes the four in column 0.
        BrineVo.field = play(new BitField(7, 6), "1 0 1 0 1 0");
        String out = runBrineVo("x 9 6");
        assertTrue(out, out.contains("Column 9 out of range [0,6]"));
        assertTrue(out, out.contains("value 1.000000, decision 0"));
        assertTrue(BrineVo.field.checkWin(1));
    }

    @Test
    public void drawEndsTheGame() {
        // Cutting the last column and its space leaves 41 of the 42 moves, so with empty input the
        // final stone comes from the program.
        BrineVo.field = play(new BitField(7, 6), DRAW.substring(0, DRAW.length() - 2));
        String out = runBrineVo("");
        assertTrue(BrineVo.field.checkDraw());
        assertTrue(out.endsWith(String.format("%s%n", BrineVo.field)));
    }

    @Test
    public void findsFoursUndoesAndRefusesFullColumn() {
        // fours for player 0: across, up, rising and falling
        for (String columns : new String[] {"0 0 1 1 2 2 3", "0 1 0 1 0 1 0", "0 1 1 2 2 3 2 3 3 5 3", "6 5 5 4 4 3 4 3 3 1 3"}) {
            // Every column is one digit, so cutting two characters removes the last move and its
            // space.
            BitField field = play(new BitField(7, 6), columns.substring(0, columns.length() - 2));
            String before = field.toString();
            assertFalse(columns, field.checkWin(0));
            play(field, columns.substring(columns.length() - 1));
            assertTrue(columns, field.checkWin(0));
            field.undoMove();
            assertFalse(columns, field.checkWin(0));
            assertEquals(columns, before, field.toString());
        }
        BitField full = play(new BitField(7, 6), "2 2 2 2 2 2");
        assertFalse(full.isOpen(2));
        try {
            full.makeMove(2);
            fail("a seventh stone in column 2");
        } catch (RuntimeException e) {
            assertEquals("Column 2 is already full", e.getMessage());
        }
    }
}
