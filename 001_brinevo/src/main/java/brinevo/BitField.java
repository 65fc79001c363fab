package brinevo;

/**
 * Bitboard model for the connect four game.
 * Every column occupies height + 1 consecutive bits of a long number, the topmost
 * of them always staying empty. This keeps the bit mask operations simple when
 * checking for connect four and when calculating the evaluation function.
 */
public class BitField extends AbstractField {
	/** The two player bitmasks followed by the two mirrored player bitmasks. */
	long[] players = new long[]{0,0,0,0};
	/** Index of the next free bit in every column. */
	int[] heights;
	/** A shorthand for height + 1. */
	final int H1;
	/** A shorthand for height + 2. */
	final int H2;
	/** This bitmask contains a 1 bit at the bottom of every column. */
	final long BOTTOM;
	/** This bitmask contains a 1 bit in the empty row above every column. */
	final long TOP;
	/** A bitmask, not containing the top row of bits. */
	final long FIELD;

	/** Contains the history of moves. */
	private int[] history;

	/**
	 * Makes sure the game state fits into 64 bits.
	 * 
	 * @param w  the width of the field, the number of columns
	 * @param h  the height of the field, the number of rows
	 * @exception RuntimeException if the game state doesn't fit into 64 bits
	 */
	public BitField(int w, int h) {
		super(w, h);
		// Each column needs h + 1 bits, the extra one always empty; for 7 by 6 that is 7 * 7 = 49
		// bits.
		if (w * (h+1) > 64) throw new RuntimeException("This field will not fit in 64bits!");

		H1 = h + 1;
		H2 = h + 2;
		heights = new int[w];
		for(int i = 0; i < w; i++) {
			// heights holds absolute bit indices, so column i starts at bit i * H1, not at 0.
			heights[i] = i * H1;
		}

		// Dividing w * H1 one bits by H1 one bits leaves one bit every H1 bits; for 7 by 6 that is
		// bits 0, 7, 14, up to 42.
		BOTTOM = Long.divideUnsigned(-1L >>> (64 - w * H1), -1L >>> (64 - H1));
		TOP = BOTTOM << height;
		FIELD = (-1L >>> (64 - w * H1)) ^ TOP;

		history = new int[width * height];
	}

	/**
	 * @return a number representing this field, the same for a field and its mirror image
	 */
	public long getConfig() {
		// The smaller of the key and its mirror key is returned, so a position and its mirror
		// share one key.
		long config = 2 * players[0] + players[1] + BOTTOM;
		long symmetric = 2 * players[2] + players[3] + BOTTOM;
		if (config <= symmetric) return config;
		return symmetric;
	}

	@Override
	public void makeMove(int column) {
		history[turnCounter] = column;
		// The row offset within the column is kept and moved to column width - column - 1; with H1
		// = 7, column 0 row 2 gives bit 44. This must run before the next line, which increments
		// heights and turnCounter.
		players[2 + (turnCounter & 1)] |= 1L << (heights[column] - (column * H1) + ((width - column - 1) * H1));
		players[turnCounter++ & 1] |= 1L << heights[column]++;
	}

	@Override
	public void undoMove() {
		// Both decrements come first so the indices point at the last stone; XOR then clears the
		// bits makeMove set.
		players[--turnCounter & 1] ^= 1L << --heights[history[turnCounter]];
		players[2 + (turnCounter & 1)] ^= 1L << (heights[history[turnCounter]] - (history[turnCounter] * H1) + ((width - history[turnCounter] - 1) * H1));
	}

	@Override
	public boolean checkWin(int player) {
		// Shifts 1, H1, H2 and height test vertical, horizontal and both diagonals; the empty top
		// bit of each column stops a run from wrapping into the next column.
		long d = players[player] & (players[player] << 1);
		if ((d & (d << 2)) != 0) return true;

		d = players[player] & (players[player] << (H1));
		if ((d & (d << (2*H1))) != 0) return true;

		d = players[player] & (players[player] << (H2));
		if ((d & (d << (2*H2))) != 0) return true;

		d = players[player] & (players[player] << height);
		if ((d & (d << 2*height)) != 0) return true;

		return false;
	}

	@Override
	public double evaluatePlayerZero() {
		//Basics: Is that a win or a draw position?
		if (checkWin(0)) return 1;
		if (checkWin(1)) return -1;
		// Both wins are tested before the draw, since the move that fills the board may also win.
		if (checkDraw()) return 0;

		//Getting some fields completely free from any player, leaving out the empty top row
		long empty = FIELD ^ players[0] ^ players[1];

		int[] poss = new int[2];//My possibilities and possibilities of the opponent

		//Do the same for both, me and the opponent
		for (int i = 0; i < 2; i++) {

			//connect 4 vertically
			long c = players[i] | empty;
			// d marks window starts whose four cells hold no opponent stone; e marks starts with
			// an own stone inside the window.
			long d = c & (c >> 1);
			d &= d >> 2;
			long e = players[i];
			long f = e;
			for (int j = 0; j < 3; j++) {
				f >>= 1;
				f &= FIELD;
				e |= f;
			}
			poss[i] += Long.bitCount(e & d);
			
			//connect 4 horizontally
			d = c & (c >> (H1));
			d &= d >> (2*H1);
			e = players[i] | (players[i] >> (H1)) | (players[i] >> (2*H1)) | (players[i] >> (3*H1));
			poss[i] += Long.bitCount(e & d);

			//connect 4 diagonally
			d = c & (c >> (H2));
			d &= d >> (2*H2);
			e = players[i];
			f = e;
			for (int j = 0; j < 3; j++) {
				f >>= H2;
				f &= FIELD;
				e |= f;
			}
			poss[i] += Long.bitCount(e & d);

			//connect 4 backwards
			d = c & (c >> height);
			d &= d >> (2*height);
			e = players[i];
			f = e;
			for (int j = 0; j < 3; j++) {
				f >>= height;
				f &= FIELD;
				e |= f;
			}
			poss[i] += Long.bitCount(d & e);
		}

		// Each count is at most w * H1 per direction, so the score stays within 0.5 of zero and
		// never reaches the 1 or -1 of a decided position.
		return (poss[0] - poss[1]) / (16d * width * height);
	}

	@Override
	public int getField(int x, int y) {
		long mask = 1L << (y + x * H1);
		if ((players[0] & mask) != 0) return 0;
		if ((players[1] & mask) != 0) return 1;
		return -1;
	}

	@Override
	public boolean isOpen(int column) {
		// The last playable bit of a column is (column + 1) * H1 - 2; the bit above it stays
		// empty.
		return (heights[column] < (column+1) * H1 - 1);
	}
}
