/*
 * Tests the MiroVan game: a scripted game through main must refuse a move next to a colour and end
 * with the expected board, and Field must refuse used or neighbouring boxes and allow them again
 * after undoMove.
 */
package mirovan;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.Test;

public class MiroVanTest {
    @Test
    public void gameEndsWhenNoMoveIsLeft() {
        // the fifth move, 1 1 2 0, is next to colour 2 and refused
        String moves = "0 1 2 2  3 0 3 2  0 3 3 0  1 3 1 0  1 1 2 0  2 0 1 0  0 0 3 1  3 2 2 2  2 3 3 0";
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(moves.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            MiroVan.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text.contains("Field x=1, y=1 adjacent to color 2"));
        assertTrue(text.endsWith("|   |   | 2 |\n   +---+---+---+---+\n 3 | 3 | 1 | 3 | 2 |\n   +---+---+---+---+\n"));
    }

    @Test
    public void movesAreCheckedForBothBoxesAndUndone() {
        Field field = new Field(new MiroVan(4, 4, 3));
        // On the empty field these three moves are already refused, so legality depends on more
        // than used boxes and neighbouring colours.
        assertFalse(field.isMoveLegal(4, 0, 1, 0, false));
        assertFalse(field.isMoveLegal(3, 0, 1, 1, false));
        assertFalse(field.isMoveLegal(0, 3, 1, 2, false));
        field.makeMove(0, 0, 1, 1);
        field.makeMove(3, 1, 2, 2);
        field.makeMove(0, 3, 3, 0);
        assertEquals(1, field.getColor(1, 0));
        assertEquals(2, field.getColor(3, 2));
        assertFalse(field.isMoveLegal(1, 0, 3, 0, false)); // used
        assertFalse(field.isMoveLegal(2, 0, 1, 0, false)); // next to colour 1
        assertFalse(field.isMoveLegal(2, 1, 3, 1, false)); // second box used
        assertFalse(field.isMoveLegal(3, 0, 3, 2, false));
        assertFalse(field.isMoveLegal(1, 3, 2, 1, false)); // second box next to colour 2
        assertFalse(field.isMoveLegal(1, 1, 3, 2, false)); // second box next to colour 3
        // Undoing the third move must set (0,3) back to 0 and make both the move refused for
        // colour 3 and the undone move itself legal again.
        field.undoMove();
        assertEquals(0, field.getColor(0, 3));
        assertTrue(field.isMoveLegal(1, 1, 3, 2, false));
        assertTrue(field.isMoveLegal(0, 3, 3, 0, false));
    }
}
