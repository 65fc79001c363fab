package brinevo;

/**
 * The common part of all connect four fields: the size, the number of moves made so far
 * and the text output of the board.
 */
public abstract class AbstractField {
	/** The width of the field, the number of columns. */
	public final int width;
	/** The height of the field, the number of rows. */
	public final int height;
	/** The number of moves made so far; the subclasses count it in makeMove and undoMove. */
	protected int turnCounter = 0;

	/**
	 * @param w  the width of the field, the number of columns
	 * @param h  the height of the field, the number of rows
	 */
	public AbstractField(int w, int h) {
		width = w;
		height = h;
	}

	/** Drops a stone of the player to move into the column. */
	public abstract void makeMove(int column);

	/** Takes back the last move. */
	public abstract void undoMove();

	/** @return whether the player has four in a row */
	public abstract boolean checkWin(int player);

	/** @return the value of the position from player 0's view, 1 for a win and -1 for a loss */
	public abstract double evaluatePlayerZero();

	/** @return the player owning column x of row y (row 0 at the bottom), or -1 if it is empty */
	public abstract int getField(int x, int y);

	/** @return whether the column can take another stone */
	public abstract boolean isOpen(int column);

	/** @return the player to move, 0 or 1 */
	public int getPlayer() {
		// Player 0 moves when an even number of moves has been made: after 0 moves player 0, after
		// 1 move player 1.
		return turnCounter % 2;
	}

	/** @return whether every cell is filled */
	public boolean checkDraw() {
		// Only the moves are counted, so this is true after width * height moves (42 on a 7 by 6
		// board). A four made with the last stone is not looked at here.
		return turnCounter == width * height;
	}

	/** Draws the field, top row first: X for player 0, O for player 1, . for an empty cell. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				// getField gives -1 for an empty cell, which picks index 2, the '.'; players 0 and
				// 1 pick X and O.
				sb.append(" ").append("XO.".charAt(getField(x, y) < 0 ? 2 : getField(x, y)));
			}
			// %n is the platform line separator; the tests build their expected board text the
			// same way.
			sb.append(String.format("%n"));
		}
		for (int x = 0; x < width; x++) {
			sb.append(" ").append(x);
		}
		return sb.toString();
	}
}
