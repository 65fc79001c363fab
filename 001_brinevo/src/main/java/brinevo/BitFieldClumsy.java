package brinevo;

/**
 * A simple bitField model for the connect four game.
 * Every player has an array of ints, one entry per row of the field.
 * Bit x of entry y is set if the player has a stone in column x of row y.
 */
public class BitFieldClumsy extends AbstractField {
	private int[][] players; // The 0th entry represents the field's lower edge.
	private int[] nums; // Contains the number of stones in every column.

	//Columns of the previous moves, needed for undoMove
	private int[] history;

	/**
	 * @param w  the width of the field, the number of columns
	 * @param h  the height of the field, the number of rows
	 */
	public BitFieldClumsy(int w, int h) {
		super(w, h);

		players = new int[2][h];
		nums = new int[w];

		history = new int[width * height];
	}

	@Override
	public void makeMove(int column) {
		int h = nums[column];
		int player = turnCounter % 2;

		players[player][h] |= (1 << column); // 1 << column instead of 1 << (width-1 - column)
		nums[column]++;

		// The column is stored after the stone is placed; undoMove reads it back at the
		// decremented turnCounter.
		history[turnCounter++] = column;
	}

	@Override
	public void undoMove() {
		// turnCounter is decremented first so the player and the history index refer to the move
		// being taken back.
		turnCounter--;
		int player = turnCounter % 2;
		int h = --nums[history[turnCounter]];
		players[player][h] ^= (1 << history[turnCounter]);
	}

	@Override
	public boolean checkWin(int player) {
		for (int h=0; h<height; h++) {
			// A set bit x here means the player holds columns x - 3 to x in row h.
			if ((players[player][h] & (players[player][h]<<1) & (players[player][h]<<2) & (players[player][h]<<3)) != 0) return true;
		}
		for (int h=0; h<height-3; h++) {
			if ((players[player][h] & players[player][h+1] & players[player][h+2] & players[player][h+3]) != 0) return true;
		}
		for (int h=0; h<height-3; h++) {
			// Shifting row h + k by k lines up one diagonal; the next loop shifts the other way
			// for the opposite diagonal.
			if ((players[player][h] & (players[player][h+1]<<1) & (players[player][h+2]<<2) & (players[player][h+3]<<3)) != 0) return true;
		}
		for (int h=0; h<height-3; h++) {
			if ((((players[player][h]<<3) & (players[player][h+1]<<2) & (players[player][h+2]<<1) & players[player][h+3])) != 0) return true;
		}
		return false;
	}

	@Override
	public double evaluatePlayerZero() {
		//Basics: Is that a win position?
		if (checkWin(0)) return 1;
		if (checkWin(1)) return -1;
		
		// No draw test is made, so a full board without a winner is scored by evaluate.
		return evaluate(0) - evaluate(1);
	}

	public double evaluate(int player) {
		// Four directions times four cell positions per window give the divisor 16 * width *
		// height.
		int max = height*width*4*4;

		//Getting the fields not taken by the opponent
		int[] empty = new int[height];
		for (int h=0; h<height; h++) {
			// Subtraction binds tighter than ^, so this is all width bits without the opponent's
			// stones; own stones count as empty here.
			empty[h] = (1 << width) - 1 ^ players[1-player][h];
		}

		//Just iterate through the fields that are possibly used to get a VierReihe.
		int sum = 0;
		//connect 4 horizontally
		for (int h=0; h<height; h++) {
			// Each of the four lines requires a different cell of the window to be the player's,
			// so a window with k own stones is counted k times.
			sum += Integer.bitCount(players[player][h] & (empty[h]<<1) & (empty[h]<<2) & (empty[h]<<3));
			sum += Integer.bitCount(empty[h] & (players[player][h]<<1) & (empty[h]<<2) & (empty[h]<<3));
			sum += Integer.bitCount(empty[h] & (empty[h]<<1) & (players[player][h]<<2) & (empty[h]<<3));
			sum += Integer.bitCount(empty[h] & (empty[h]<<1) & (empty[h]<<2) & (players[player][h]<<3));
		}
		//connect 4 vertically
		for (int h=0; h<height-3; h++) {
			sum += Integer.bitCount(players[player][h] & (empty[h+1]) & (empty[h+2]) & (empty[h+3]));
			sum += Integer.bitCount(empty[h] & (players[player][h+1]) & (empty[h+2]) & (empty[h+3]));
			sum += Integer.bitCount(empty[h] & (empty[h+1]) & (players[player][h+2]) & (empty[h+3]));
			sum += Integer.bitCount(empty[h] & (empty[h+1]) & (empty[h+2]) & (players[player][h+3]));
		}
		//connect 4 diagonally
		for (int h=0; h<height-3; h++) {
			sum += Integer.bitCount(players[player][h] & (empty[h+1]<<1) & (empty[h+2]<<2) & (empty[h+3]<<3));
			sum += Integer.bitCount(empty[h] & (players[player][h+1]<<1) & (empty[h+2]<<2) & (empty[h+3]<<3));
			sum += Integer.bitCount(empty[h] & (empty[h+1]<<1) & (players[player][h+2]<<2) & (empty[h+3]<<3));
			sum += Integer.bitCount(empty[h] & (empty[h+1]<<1) & (empty[h+2]<<2) & (players[player][h+3]<<3));
		}
		//connect 4 backwards
		for (int h=0; h<height-3; h++) {
			sum += Integer.bitCount((players[player][h]<<3) & (empty[h+1]<<2) & (empty[h+2]<<1) & (empty[h+3]));
			sum += Integer.bitCount((empty[h]<<3) & (players[player][h+1]<<2) & (empty[h+2]<<1) & (empty[h+3]));
			sum += Integer.bitCount((empty[h]<<3) & (empty[h+1]<<2) & (players[player][h+2]<<1) & (empty[h+3]));
			sum += Integer.bitCount((empty[h]<<3) & (empty[h+1]<<2) & (empty[h+2]<<1) & (players[player][h+3]));
		}
		return (double) sum / max;
	}

	@Override
	public int getField(int x, int y) {
		if (((players[0][y]>>x) & 1) == 1) return 0;
		if (((players[1][y]>>x) & 1) == 1) return 1;
		return -1;
	}

	@Override
	public boolean isOpen(int column) {
		return (nums[column] < height);
	}

	@Override
	public int getPlayer() {
		return turnCounter % 2;
	}

	@Override
	public boolean checkDraw() {
		// Once the turn count reaches width * height every cell is filled; a win on that last move
		// has to be checked first.
		return turnCounter == width * height;
	}
}
