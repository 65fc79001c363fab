/*
 * Stores a two-player drop-in grid game as one int bitmask per row for each player, where bit c of
 * a row is column c. makeMove and undoMove keep the masks, the column heights and the move history
 * in step. The player to move comes from the parity of turnCounter, so undos must reverse moves in
 * the order they were made. checkWin finds four in a row by ANDing rows with shifted copies, and
 * evaluatePlayerZero scores a position for player 0.
 */
package brinevo;

/**
 *
 * Bitboard representation of the board, where each cell is a bit and each row 
 * is an integer. The bottom row is at index 0 of the bitboards and each column
 * increments the bit positions.
 */
public class BitField extends AbstractField{
    
    /**
     * Indexed [player][row]; a set bit c marks that player's stone in column c of that row.
     */
    private int[][] players;
    /**
     * Stones per column, which is also the row index the next stone in that column lands on.
     */
    private int[] nums;
    /**
     * Column played at each turn, indexed by turnCounter, so undoMove can find the last stone.
     */
    private int[] history;

    public BitField(int w, int h) {
        super(w, h);
        players = new int[2][h];
        nums = new int[w];
        history = new int[width * height];
    }

    @Override
    public void makeMove(int column) {
        if(column >= 0 && column < width) {
            int h = nums[column];
            if(h >= height) {
                throw new RuntimeException(String.format("Column %d is already full", column));
            }
            // Player 0 moves on even turns. Example: the first move into column 3 of an empty
            // board sets bit 3 (value 8) of players[0][0], makes nums[3] 1 and stores 3 in
            // history[0].
            int player = turnCounter % 2;
            players[player][h] |= (1 << column);
            
            nums[column]++;
            history[turnCounter++] = column;
        }
        else {
           throw new RuntimeException(String.format("Column %d out of range [0,%d]", column, width-1)); 
        }
    }

    @Override
    public void undoMove() {
        if(turnCounter < 1){
            throw new RuntimeException("No undo possible");
        }
        // The decrement comes first so turnCounter indexes the last move and its parity gives that
        // move's player.
        turnCounter--;
        int player = turnCounter % 2;
        // The stone sat at the column's old top, one below the current height.
        int h = --nums[history[turnCounter]];
        // XOR clears the bit, since the undone move set it and no other move touches that cell.
        players[player][h] ^= (1 << history[turnCounter]);
    }

    
    @Override
    public boolean checkWin(int player) {
        // horizontal
        for(int h=0; h<height; h++){
            // A bit survives in column c only if columns c, c-1, c-2 and c-3 are all set in this
            // row.
            if((players[player][h] & (players[player][h] << 1) 
                    & (players[player][h] << 2) & (players[player][h] << 3)) != 0){
                return true;
            }
        }
        // vertical
        for(int h=0; h<height - 3; h++){
            // Four stacked rows sharing a set bit form a vertical line.
            if((players[player][h] & players[player][h+1] & players[player][h+2]
                    & players[player][h+3]) != 0){
                return true;
            }
        }
        for(int h=0; h<height - 3; h++){
            // Shifting each higher row one more place lines up cells going one column left per row
            // up.
            if((players[player][h] & (players[player][h+1] << 1) 
                    & (players[player][h+2] << 2) & (players[player][h+3] << 3)) != 0){
                return true;
            }
        }
        for(int h=0; h<height - 3; h++){
            // Mirror of the previous loop: the diagonal goes one column right per row up.
            if((players[player][h] << 3 & (players[player][h+1] << 2) 
                    & (players[player][h+2] << 1) & players[player][h+3]) != 0){
                return true;
            }
        }
        return false;
    }
    
    @Override
    public double evaluatePlayerZero() {
        // A player 0 win is checked first, so it decides the score if both players have four in a
        // row.
        if(checkWin(0)){
            return 1.0;
        }
        if(checkWin(1)){
            return -1.0;
        }
        // The difference of two values each in [0,1] lies in [-1,1].
        return evaluate(0) - evaluate(1);

    }
    
    private double evaluate(int player) {
        // Divisor for the count; height·width cells times four directions times four positions in
        // a window.
        int max = height * width * 4 *4;
        int[] empty = new int[height];
        for(int h=0; h<height; h++){
            // The full-row mask XOR the opponent's row gives every cell in this row the opponent
            // does not hold.
            empty[h] = ((1 << width) - 1) ^ players[1 - player][h];
        }
        int sum = 0;
        // horizontal
        for(int h=0; h<height; h++){
            // Each term counts windows of four whose slot k holds the player's stone and whose
            // other slots are free of the opponent.
            sum += Integer.bitCount(players[player][h] & (empty[h] << 1) 
                    & (empty[h] << 2) & (empty[h] << 3));
            sum += Integer.bitCount(empty[h] & (players[player][h] << 1) 
                    & (empty[h] << 2) & (empty[h] << 3));
            sum += Integer.bitCount(empty[h] & (empty[h] << 1) 
                    & (players[player][h] << 2) & (empty[h] << 3));
            sum += Integer.bitCount(empty[h] & (empty[h] << 1) 
                    & (empty[h] << 2) & (players[player][h] << 3));
        }
        // vertical
        for(int h=0; h<height - 3; h++){
            sum += Integer.bitCount(players[player][h] & empty[h+1] & empty[h+2]
                    & empty[h+3]);
            sum += Integer.bitCount(empty[h] & players[player][h+1] & empty[h+2]
                    & empty[h+3]);
            sum += Integer.bitCount(empty[h] & empty[h+1] & players[player][h+2]
                    & empty[h+3]);
            sum += Integer.bitCount(empty[h] & empty[h+1] & empty[h+2]
                    & players[player][h+3]);
        }
        // check right-pointing diagonals 
        for(int h=0; h<height - 3; h++){
            sum += Integer.bitCount(players[player][h] & (empty[h+1] << 1) 
                    & (empty[h+2] << 2) & (empty[h+3] << 3));
            sum += Integer.bitCount(empty[h] & (players[player][h+1] << 1) 
                    & (empty[h+2] << 2) & (empty[h+3] << 3));
            sum += Integer.bitCount(empty[h] & (empty[h+1] << 1) 
                    & (players[player][h+2] << 2) & (empty[h+3] << 3));
            sum += Integer.bitCount(empty[h] & (empty[h+1] << 1) 
                    & (empty[h+2] << 2) & (players[player][h+3] << 3));
        }
        // check left-pointing diagonals
        for(int h=0; h<height - 3; h++){
            sum += Integer.bitCount((players[player][h] << 3) & (empty[h+1] << 2) 
                    & (empty[h+2] << 1) & empty[h+3]);
            sum += Integer.bitCount((empty[h] << 3) & (players[player][h+1] << 2) 
                    & (empty[h+2] << 1) & empty[h+3]);
            sum += Integer.bitCount((empty[h] << 3) & (empty[h+1] << 2) 
                    & (players[player][h+2] << 1) & empty[h+3]);
            sum += Integer.bitCount((empty[h] << 3) & (empty[h+1] << 2) 
                    & (empty[h+2] << 1) & players[player][h+3]);
        }
        return (double) sum / max;
    }

    @Override
    public int getField(int x, int y) {
       // x is the column bit and y the row; 0 or 1 names the owner and -1 means the cell is empty.
       if((players[0][y] >> x & 1) == 1){
            return 0;
        }
        if((players[1][y] >> x & 1) == 1){
            return 1;
        }
        return -1;
    }
    
    @Override
    public boolean isOpen(int column){
        return nums[column] < height;
    }
    
    @Override
    public int getPlayer(){
        return turnCounter % 2;
    }
    
    @Override
    public boolean checkDraw(){
        // True only once every cell has been filled, so it does not check for a win.
        return turnCounter == (width * height);
    }
}
