package brinevo;

import java.util.Scanner;

/**
 * Spielt Vier gewinnt als Konsolenspiel.
 */
public class TextInterface {
	public static void main(String[] args) {
        // The computer is player 0 and moves first; the human is player 1.
        int HUMAN = 1;
		int TIMELIMIT = 200;

        BitField field = new BitField(7, 6);
		Scanner s = new Scanner(System.in);
		Strategy strategy = new Strategy(field);

		// 1 - getPlayer() is the player who made the last move, the only one who can have just
		// won.
		while (!field.checkWin(1 - field.getPlayer()) && !field.checkDraw()) {
			System.out.format("%s%n", field);

			if (field.getPlayer() == HUMAN) {
				System.out.format("Input row number >");
				// Text is skipped; a column outside the board or a full one is asked for again.
				while (!s.hasNextInt()) s.next();
				int column = s.nextInt();
				if (column >= 0 && column < field.width && field.isOpen(column)) field.makeMove(column);
			} else strategy.makeMove(TIMELIMIT);
		}
		System.out.format("%s%n", field);
		if (field.checkWin(HUMAN)) System.out.format("You won.");
		else if (field.checkDraw()) System.out.format("The game is a draw.");
		else System.out.format("You lost.");
	}
}
