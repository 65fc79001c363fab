package nim;

import java.util.Iterator;
import java.util.Scanner;

/**
 * An interactive two-player Nim game.
 */
public class Nim {

    /**
     * @param args the command line arguments are ignored
     */
    public static void main(String[] args) {

        // The initial game situation has four rows having each
        // an odd number of matches (1, 3, 5, 7).
        Situation s = new Situation(4);

        // Either 0 or 1; it is flipped with XOR after every move.
        int player = 0; // used to show whose turn it is
        Scanner scanner = new Scanner(System.in);

        // A loop repeats the following cycle:
        // * Print the game situation;
        // * Interactively ask the human player the number of
        //   the row and the total number of matches to be removed.
        while (!s.gameOver()) {

            // Player numbers are printed as 1 or 2.
            System.out.format("Player %d%n%s%n", (1 + player), s);

            int r;          // Indicates a row
            int n;          // Removed n matches in row r

            // The input must be valid, so a loop repeatedly asks commands
            // until a valid one is given. The row has to contain always at
            // least one match.
            while (true) {
                System.out.format("Which row? r=");
                r = scanner.nextInt();
                // An empty or out-of-range row is rejected, which keeps the later remove call from
                // throwing.
                if (r >= 0 && r < s.getSize() && s.getRow(r) > 0) break;
                System.out.format("  Invalid row, try again%n");
            }
            // Similarly, the number of matches to take must be between one
            // and the number of matches in the row.
            while (true) {
                System.out.format("How many? n=");
                n = scanner.nextInt();
                if (n >=1 && n <= s.getRow(r)) break;
                System.out.format("  Enter a number between 1 and %d%n", s.getRow(r));
            }

            // Update s to reflect the move the player took.
            s.remove(r, n);
            // We print all successor situations, reachable by a move.
            System.out.format("%spossible successors (just to show off) %n", s);
            Situation successor = null;
            // Lists every situation reachable in one move from the position just played; the game
            // state itself is unchanged.
            for (Iterator<Situation> i = s.iterator(); i.hasNext(); ) {
                successor = i.next();
                System.out.format("Situation %d:%n", successor.getConfigNumber());
                System.out.print(successor);
            }
            System.out.format("Now continue playing ;-)%n%n");
            // XOR with 1 alternates the value between 0 and 1.
            player ^= 1; // the turn passes to the other player
        }
    }
}
