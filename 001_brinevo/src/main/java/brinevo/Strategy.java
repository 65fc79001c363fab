package brinevo;

import java.util.HashMap;
import java.util.Random;

public class Strategy {
	private AbstractField field;
	private int[] order;
	private int bestPosition;
	private int reuse;
	private HashMap<Long, Double> hashMap;

	public Strategy(AbstractField f) {
		hashMap = new HashMap<Long, Double>();
		field = f;
		order = new int[field.width];
	}

	public void makeMove(int timeLimit) {
		orderedIterativeDeepening(timeLimit);
		field.makeMove(bestPosition);
	}

	/**
	 * Evaluates the current position for the player to move, using the alpha-beta-pruning-algorithm
	 * in its negamax form. On the first level the best column is stored in bestPosition.
	 * 
	 * @param maxDepth the remaining search depth
	 * @param first    whether this is the top level of the search
	 * @param alpha    the lower bound of the search window
	 * @param beta     the upper bound of the search window
	 * @return the value of the position for the player to move
	 */
	public double alphaBetaPruning(int maxDepth, boolean first, double alpha, double beta) {
 		//Check, if this config was already assessed
 		if (field instanceof BitField) {
 			// Only BitField offers getConfig; other fields are searched without the cache.
 			Double r = hashMap.get(((BitField)field).getConfig());
 			if (r != null) {
 				reuse++;
 				return r;
 			}
 		}

		double alphaStart = alpha;
		boolean found = false; // This helps to avoid -1 version values in decisions
		// Taken before makeMove, so mul turns player 0's score into the view of the player moving
		// here.
		double mul = field.getPlayer() == 0 ? 1 : -1; //Get the multiplicator to transform the evaluation function value.

		//all possible moves
		for (int i = 0; i < field.width; i++) {
			int w = order[i];
			if (field.isOpen(w)) {
				//Used to start the recursive A-B-pruning
				if (first && !found) {
					bestPosition = w;
					found = true;
				}

				//Testing the move
				field.makeMove(w);
				double v;
				// After makeMove the turn has passed, so 1 - getPlayer() is the player who just
				// moved.
				if (field.checkWin(1 - field.getPlayer())) v = 1;
				else if (field.checkDraw()) v = 0;
				else if (maxDepth == 0) v = mul * field.evaluatePlayerZero();
				else v = -alphaBetaPruning(maxDepth - 1, false, -beta, -alpha);
				field.undoMove();

				if (v > alpha) {
					if (first) bestPosition = w;
					alpha = v;
				}
				
				//update the field search parameters
 				if (beta <= alpha) {
 					// A cut-off value is returned without being cached.
 					return alpha; //cut-off
 				}
			}
		}

 		//Store this hash so it can be retrieved later; a value not above the starting alpha is only
 		//an upper bound of the true one and is not stored.
 		if (field instanceof BitField && alpha > alphaStart) hashMap.put(((BitField)field).getConfig(), alpha);
		return alpha;
	}

	/**
	 * This modifier for the A-B pruning algorithm contains the iterative deepening strategy.
	 * It tries deeper pruning if the previous loop iteration wasn't aborted by the time-limit.
	 * 
	 * @param maxMilis the time limit per move.
	 * @return the value of the last search
	 */
	private double orderedIterativeDeepening(int maxMilis) {
		double v = 0;
		int n = 0;
		Random r = new Random();
		//Order the columns from the middle to the edges, randomly swapping each pair
		for (int i = 0; i <= field.width/2; i++) {
			// Columns go middle first; for width 7 this gives 3, then 2 and 4, 1 and 5, 0 and 6,
			// each pair in random order.
			order[n++] = field.width/2 - i;
			if (i > 0 && i + field.width/2 < field.width) {
				order[n++] = i + field.width/2;
				if (r.nextBoolean()) {
					order[n-2] = field.width/2 + i;
					order[n-1] = field.width/2 - i;
				}
			}
		}

		// The depth never exceeds the number of empty cells.
		for (int d = 0; d < field.width * field.height - field.turnCounter; d++) {
			// Cached values belong to one search depth, so the cache is emptied before each deeper
			// search.
			hashMap.clear();
			reuse = 0;

			//Try iterative deepening on the AB-pruning algorithm
			int lastBest = bestPosition; 
			long startTime = System.nanoTime();
			// The limit is checked only after a whole search, so one move can run well past
			// timeLimit.
			v = alphaBetaPruning(d, true, -1, 1);
			System.out.format("hashMap has %d entries, producing %d hits%n", hashMap.size(), reuse);
			startTime = (System.nanoTime() - startTime) / 1000000;
			System.out.format("Depth %d, value %f, decision %d, %dms%n", d, v, bestPosition, startTime);
			//If the timelimit is exceeded, then we just abort with the last state.
			if (startTime <= maxMilis && v != 1 && v != -1) continue;
			
			// When the deeper search finds every move lost, the decision of the shallower search
			// is kept.
			if (v == -1) bestPosition = lastBest;
			break;
		}
		return v;
	}
}
