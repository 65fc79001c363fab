package nim;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Describes a Nim game situation as a number of rows, each with a non-negative
 * integer, which represents the number of matches in that row. The same object
 * can be used as the initial situation, or as a successor with certain matches
 * removed.
 *
 * Internally, each situation is encoded as a unique number. Each
 * configuration has its own number between 0 and some total number
 * of configurations (<code>numConfig</code>).
 *
 * Such a configuration can be converted in two ways:
 *
 * - a number can be converted to a description of configurations,
 *   by repeatedly dividing by "bases" over which the number is defined.
 *
 * - a number of matches per row can be converted to a number, by
 *   multiplying with products of bases;
 *
 */
public class Situation {

    /**
     * Invariant: total always equals the sum of rows, and every mutator maintains it.
     */
    private int[] rows;             // number of matches per row
    /**
     * A snapshot of the rows as they were at construction, used by reset and as the basis of the
     * numbering.
     */
    private int[] init;             // the initial situation
    private int[] baseProduct;      // the base products
    /**
     * The numbering is mixed-radix. For rows {1,3,5,7}, bases are {1,2,4,6} and baseProduct is
     * {1,2,8,48}, so numConfig = 48*8 = 384 and config numbers run from 0 to 383.
     */
    private int[] bases;            // the individual bases
    private int numConfig;             // the total number of configurations
    private int total;              // the total number of matches

    /**
     * Constructs a new Nim situation described by given positive integers,
     * each representing the number of matches in a row.
     * @param initialRows  the number of matches per row
     */
    public Situation(int[] initialRows) {
        // we use the method copyOf, defined in Arrays, to create a copy
        // of the passed array
        rows = Arrays.copyOf(initialRows, initialRows.length);
        // Must run after rows is filled, since the bases are derived from the initial row counts.
        setInit();
    }

    /**
     * Constructs a new Nim situation with given number of rows, containing
     * 1, 3, 5, 7, etc. (i.e. 2 * r + 1 for row r) matches in each row.
     * @param rowCount  the number of rows
     */
    public Situation(int rowCount) {
        rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = 2 * i + 1;
        }
        setInit();
    }

    @Override
    public String toString() {
        // We use a StringBuilder, rather than a String for efficiency.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length; i++) {
            sb.append(String.format("[r=%d, n=%d]  ", i, rows[i]));
            for (int j = 0; j < rows[i]; j++) {
                sb.append('|');
            }
            sb.append(String.format("%n"));
        }
        return sb.toString();
    }

    /**
     * Resets the game to the initial situation.
     */
    public void reset() {
        rows = Arrays.copyOf(init, init.length);
        computeTotal();
    }

    /**
     * Returns the currently set configuration as a single number.
     * @return  the configuration number
     */
    public int getConfigNumber() {
        // Example with rows {1,3,5,7} and counts {1,2,0,3}: 1*1 + 2*2 + 0*8 + 3*48 = 149.
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            n = n + rows[i] * baseProduct[i];
        }
        return n;
    }

    /*
     * Set current situation to the configuration represented by the given number.
     * @param n  number representing the configuration
     */
    public void setConfigFromNumber(int n) {
        // This is the inverse of getConfigNumber: row i is the digit in base bases[i+1], which is
        // one more than the initial count of row i. The last row takes the remaining quotient.
        for (int i = 0; i < rows.length - 1; i++) {
            rows[i] = n % bases[i + 1];
            n = n / bases[i + 1];
        }
        rows[rows.length - 1] = n;
        computeTotal();
    }

    /**
     * Returns the number of matches in row r.
     * @param r  the row number
     * @return   the number of matches
     */
    public int getRow(int r) {
        return rows[r];
    }

    /**
     * Returns a copy of the number of matches in each row.
     * @return  the number of matches per row
     */
    public int getRows()[] {
        return Arrays.copyOf(rows, rows.length);
    }

    /**
     * Returns the number of rows.
     * @return  the total number of rows
     */
    public int getSize() {
        return rows.length;
    }

    /**
     * Counts the number of configurations of this Nim game.
     * @return  number of configurations of this Nim game.
     */
    public int getNumConfigs() {
        return numConfig;
    }

    /**
     * The method, invoked by a human player or computer, taking <i>num</i>
     * matches from row <i>row</i>, yielding a new Nim situation.
     * @param row   reference to the Nim row
     * @param num   number of matches taken away from <i>row</i>
     */
    public void remove(int row, int num) {
        // Removing zero or more than the row holds is refused, so no row can become negative.
        if (num < 1 || num > rows[row])
            throw new IllegalArgumentException(String.format(
                    "Not allowed to remove %d matches from row %d containing %d matches",
                    num, row, rows[row]));
        rows[row] = rows[row] - num;
        total = total - num;
    }

    /*
     * Returns <code>true</code> when there are no more matches in all rows, and,
     * thus, the Nim game is over <code>false</code> otherwise.
     * @return <code>true</code> if no matches are left; <code>false</code> otherwise
     */
    public boolean gameOver() {
        return total == 0;
    }

    /**
     * Returns a situation iterator of this situation.
     * For each non-empty row, and for each number of matches from one up to
     * the number of matches in that row, it yields a new situation with that
     * row reduced by that number.
     */
    public Iterator<Situation> iterator() {
        return new SituationIterator();
    }

    /*
     * Dynamically computes the total number of matches
     * in all rows of this Nim game.
     * This method sets the value of <code>total</code> appropriately.
     */
    private void computeTotal() {
        total = 0;
        for (int i = 0; i < rows.length; i++) {
            total = total + rows[i];
        }
    }

    /**
     * Visits rows in increasing index, and within a row removes 1 up to all matches. Empty rows
     * are skipped, and exhaustion is signalled by r reaching rows.length.
     */
    public class SituationIterator implements Iterator<Situation> {

        private int r = 0;
        private int n = 0;

        public SituationIterator() {
            // r should point to the smallest non-empty index of rows:
            while (r < rows.length && rows[r] == 0) {
                r++;
            }
            // we indicate that we start with removing just one match
            n = 1;

        }
        public boolean hasNext() {
            return r < rows.length;
        }

        /**
         * Calling next when hasNext is false would index past the array; callers must check
         * hasNext first.
         */
        public Situation next() {

            // copy rows to a new array
            int[] successorRows = Arrays.copyOf(rows, rows.length);
            // decrement
            successorRows[r] = successorRows[r] - n;

            // move to the next row and number of matches to remove
            if (n < rows[r]) n++; else {
                r++;
                while (r < rows.length && rows[r] == 0) {
                    r++;
                }
                n = 1;
            }
            // The successor keeps this situation's initial rows, and so its bases and numbering.
            Situation successor = new Situation(init);
            successor.rows = successorRows;
            successor.computeTotal();
            return successor;
        }

        public void remove() {
            throw new UnsupportedOperationException("Not supported.");
        }
    }

    private void setInit() {
        init = Arrays.copyOf(rows, rows.length);
        // initialize base, in order to convert Nim situations into unique numbers
        //  and back again
        baseProduct = new int[rows.length];
        bases = new int[rows.length];
        baseProduct[0] = 1;
        bases[0] = 1;

        for (int i = 1; i < rows.length; i++) {
            bases[i] = rows[i - 1] + 1;
            // Each base is one more than the preceding row's initial count, because that row can
            // hold any count from 0 to its initial number.
            baseProduct[i] = baseProduct[i - 1] * (rows[i - 1] + 1);
        }
        // With an empty rows array this indexes at -1 and throws.
        numConfig = baseProduct[rows.length - 1] * (rows[rows.length - 1] + 1);
        computeTotal();
    }
}
