package mirovan;

/**
 * Board state for one game: a grid of color numbers plus one 64-bit mask per color marking every
 * cell that color may no longer use. A cell x, y maps to bit x + y * width.
 */
public class Field {

    /** Reference to the Game whose rules are used in this instance of the Field. */
    private MiroVan game;

    /** The fields (one bitset per color) for quickly testing whether stones are adjacent */
    private long[] fields;
    /** Used positions for fast identification of free fields */
    private long used;

    /** Game field contents (static size array) */
    private int[][] contents;
    /** Sliding 3x3 window for detection of adjacent stones */
    private long[][] masks;

    /** Backup of played move positions for undo */
    private int[] movePositions;
    /** Backup of recent player move directions for undo */
    private int[] moveDirections;
    /** Backup of recent player move colors for undo */
    private int[] moveColors;
    /** Backup of the color's field occupation for undo */
    private long[] moveBackups;

    /** Counter of moves, also used as index into the undo backups and to determine the current player. */
    private int turnCounter = 0;

    public Field(MiroVan game) {
        // One bit per cell in a long, so more than 64 cells cannot be represented; a 4x4 board
        // uses 16 bits.
        if (game.width * game.height > 64)
            throw new RuntimeException("Field too big, maximum of 64 positions!");

        // initialize easily accessible properties
        this.game = game;
        // colors are numbered 1..colors, index 0 stays unused
        fields = new long[game.colors + 1];
        contents = new int[game.width][game.height];
        // Each move fills at least one cell, so width * height bounds the number of moves the undo
        // arrays must hold.
        movePositions = new int[game.width * game.height];
        moveColors = new int[game.width * game.height];
        moveDirections = new int[game.width * game.height];
        moveBackups = new long[game.width * game.height];

        // create masks for rapid neighbor detection
        masks = new long[game.width][game.height];
        // Masks depend only on the board size, so they are computed once here and never change.
        makeMasks();
    }

    /**
     * Internal method for calculating the neighbor masks (for testing for adjacent stones/boxes with the same color).
     * Each position is represented by one bit, which makes the checks fast (however, hard to read).
     */
    private void makeMasks() {
        for (int x = 0; x < game.width; x += 1) {
            for (int y = 0; y < game.height; y += 1) {
                // The mask covers the cell and its up to eight neighbours, clipped at the edges: a
                // corner cell on a 4x4 board gets 4 bits, an inner cell 9.
                for (int a = x - 1; a <= x + 1; a += 1) {
                    if (a >= 0 && a < game.width)
                        for (int b = y - 1; b <= y + 1; b += 1) {
                            if (b >= 0 && b < game.height)
                                masks[x][y] |= 1L << (a + b * game.width);
                        }
                }
            }
        }
    }

    /**
     * Makes a move with specified parameters, validating the inputs and moving a turn.
     * 
     * @param x         The x-coordinate of the move.
     * @param y         The y-coordinate of the move.
     * @param color     The color used for the move.
     * @param direction 0 for a single box, 1 to also fill the box to the right, 2 to also fill the box below.
     * @return whether or not the board is full after the move
     */
    public boolean makeMove(int x, int y, int color, int direction) {
        if (!isMoveLegal(x, y, color, direction, true))
            throw new IllegalArgumentException("see message to stdout");

        // The second box is to the right for direction 1 and below for direction 2; for direction
        // 0 it equals the first box.
        int a = x + (direction == 1 ? 1 : 0), b = y + (direction == 2 ? 1 : 0);
        contents[x][y] = color;
        used |= 1l << (x + y * game.width);
        // back up former list of the used positions for fast undo move
        moveColors[turnCounter] = color;
        movePositions[turnCounter] = x + y * game.width;
        moveDirections[turnCounter] = direction;
        // The color's mask is saved before it is widened, because OR-ing masks cannot be reversed
        // by clearing bits when neighbourhoods overlap with earlier stones.
        moveBackups[turnCounter] = fields[color];
        fields[color] |= masks[x][y];
        if (direction > 0) {
            contents[a][b] = color;
            fields[color] |= masks[a][b];
            used |= 1l << (a + b * game.width);
        }
        // Incremented last so it still indexes the backup slot just written.
        turnCounter += 1;
        return isBoardFull();
    }

    /** Resets the last move */
    public void undoMove() {
        if (turnCounter > 0) {
            turnCounter -= 1;
            // reconstruct coordinates of past move
            int x = movePositions[turnCounter] % game.width, y = movePositions[turnCounter] / game.width;
            int color = moveColors[turnCounter];
            int direction = moveDirections[turnCounter];
            // For direction 0, a, b equal x, y, so clearing both cells below stays correct without
            // a branch.
            int a = x + (direction == 1 ? 1 : 0), b = y + (direction == 2 ? 1 : 0);
            // delete both fields at the entered coordinates
            contents[x][y] = 0;
            used &= ~(1l << (x + y * game.width));
            contents[a][b] = 0;
            used &= ~(1l << (a + b * game.width));
            // restore the game field occupancy
            fields[color] = moveBackups[turnCounter];
        } else
            throw new RuntimeException("No further undo possible!");
    }

    /**
     * Gives a detailed output and checks the legality of the specified move.
     * 
     * @param x         The x-coordinate of the move.
     * @param y         The y-coordinate of the move.
     * @param color     The color used for the move.
     * @param direction 0 for a single box, 1 to also fill the box to the right, 2 to also fill the box below.
     * @param show      whether the reason for an illegal move is printed to stdout
     * @return whether the move is legal
     */
    public boolean isMoveLegal(int x, int y, int color, int direction, boolean show) {
        // Colors start at 1 because 0 in contents marks an empty cell.
        if (x >= 0 && y >= 0 && x < game.width && y < game.height && color >= 1 && color <= game.colors && direction >= 0 && direction <= 2) {
            // a, b are the secondary coordinates (the second box of the move)
            int a = x + (direction == 1 ? 1 : 0), b = y + (direction == 2 ? 1 : 0);
            // Only the upper bound is checked since a and b never fall below x and y.
            if (a < game.width && b < game.height) {
                // checks for existing non-empty boxes and neighbors of the same color
                if (contents[x][y] != 0) {
                    if (show) {
                        System.out.format("Field x=%d, y=%d not empty (used with color %d)%n", x, y, contents[x][y]);
                    }
                } else if ((fields[color] & 1l << (x + y * game.width)) != 0) {
                    if (show) {
                        System.out.format("Field x=%d, y=%d adjacent to color %d%n", x, y, color);
                    }
                } else if (direction > 0 && contents[a][b] != 0) {
                    if (show) {
                        System.out.format("Field a=%d, b=%d not empty (used with color %d)%n", a, b, contents[a][b]);
                    }
                } else if (direction > 0 && (fields[color] & 1l << (a + b * game.width)) != 0) {
                    if (show) {
                        System.out.format("Field a=%d, b=%d adjacent to color %d%n", a, b, color);
                    }
                } else
                    return true;
            } else if (show) {
                // parameter error
                System.out.format("Parameters out of range: x=%d, y=%d, c=%d, d=%d => a=%d, b=%d%n", x, y, color, direction, a, b);
            }
        } else if (show) {
            // parameter error
            System.out.format("Parameters out of range: x=%d, y=%d, c=%d, d=%d%n", x, y, color, direction);
        }
        return false;
    }

    /**
     * Checks whether every position is blocked for every color, i.e. no further move is possible.
     * Use this function after each move to check whether the game has come to an end.
     */
    public boolean isBoardFull() {
        for (int color = 1; color <= game.colors; color += 1) {
            // A cell is blocked for a color when it is used or next to that color; the board
            // counts as full once every cell is blocked for every color.
            if (Long.bitCount(fields[color] | used) < game.width * game.height)
                return false;
        }
        return true;
    }

    /**
     * Returns the contents at the coordinate in a constant amount of time.
     * 
     * @return the color used here, otherwise 0
     */
    public int getColor(int x, int y) {
        return contents[x][y];
    }

    /**
     * Returns the current player's turn.
     * @return 0 or 1
     */
    public int getPlayer() {
        // Two players alternate, so even turn counts are player 0 and odd ones player 1; undo
        // steps this back too.
        return turnCounter % 2;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("   ");
        StringBuilder sep = new StringBuilder("   ");
        for (int x = 0; x < game.width; x += 1) {
            sep.append("+---");
            sb.append(String.format("  %d ", x));
        }
        sb.append(String.format("%n"));
        sep.append(String.format("+%n"));
        sb.append(sep);
        for (int y = 0; y < game.height; y += 1) {
            sb.append(String.format(" %d ", y));
            for (int x = 0; x < game.width; ++x) {
                // Empty cells hold 0 and print as blank.
                if (contents[x][y] > 0)
                    sb.append(String.format("| %d ", contents[x][y]));
                else
                    sb.append("|   ");
            }
            sb.append(String.format("|%n"));
            sb.append(sep);
        }
        return sb.toString();
    }
}
