package brinevo;

import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;

public class BrineVo {
	/**
	 * values and order have 7 entries, matching the width of this field.
	 */
	static BitFieldClumsy field = new BitFieldClumsy(7, 6);
	static int bestPosition;
	static double[] values = new double[7];
	static int[] order = new int[]{0,1,2,3,4,5,6};

	public static void main(String[] args) {
		Scanner s = new Scanner(System.in);

		while (!field.checkWin(1 - field.getPlayer()) && !field.checkDraw()) {
			System.out.format("%s%n", field);
			field.evaluatePlayerZero();
			if (field.getPlayer() == 2) {
				System.out.format("Input row number >");
				field.makeMove(s.nextInt());
				System.out.format("EvaluationZero : %f%n", field.evaluatePlayerZero());
				System.out.format("Evaluation 0 : %f%n", field.evaluate(0));
				System.out.format("Evaluation 1 : %f%n", field.evaluate(1));
			} else {
				long startTime = System.nanoTime();
				double v;
				if (field.getPlayer() == 10) {
				    v = iterativeDeepening(1000);
				} else {
					v = orderedIterativeDeepening(1000);
				}
				startTime = System.nanoTime() - startTime;
				System.out.format("Alpha-Beta-Pruning : %fms, value %f, decision %d%n", startTime / 1000000d, v, bestPosition);
				field.makeMove(bestPosition);
			}
		}
		System.out.format("%s%n", field);
	}

	/**
	 * Negamax without pruning; a winning move ends the loop at once, as 1 is the best possible
	 * value.
	 */
	public static double evaluateSituation(int maxDepth, boolean first) {
		double mul = field.getPlayer() == 0 ? 1 : -1;
		// -1 is the lowest value, so the first open column can only tie or beat it.
		double bestv = -1;
		boolean found = false;
		
		//all possible moves
		for (int w = 0; w < field.width; w++) {
			if (field.isOpen(w)) {
				if (first && !found) {
					bestPosition = w;
					found = true;
				}
				field.makeMove(w);
				double v;
				if (field.checkWin(1 - field.getPlayer())) v = 1; // == 1 - field.player, because it already switched to the next player
				else if (field.checkDraw()) v = 0;
				else if (maxDepth == 0) v = mul * field.evaluatePlayerZero();
				else v = -evaluateSituation(maxDepth - 1, false);
				field.undoMove();

				if (v == 1) {
					if (first) bestPosition = w;
					return 1;
				} else if (v > bestv) {
					if (first) bestPosition = w;
					bestv = v;
				}
			}
		}
		return bestv;
	}

	/**
	 * Alpha-beta-pruning in its negamax form. On the first level the values of all
	 * columns are stored in values and the best column in bestPosition.
	 *  
	 * @param maxDepth the remaining search depth
	 * @param first    whether this is the top level of the search
	 * @param alpha    the lower bound of the search window
	 * @param beta     the upper bound of the search window
	 * @return the value of the position for the player to move
	 */
	public static double alphaBetaPruning(int maxDepth, boolean first, double alpha, double beta) {
		boolean found = false;
		double mul = field.getPlayer() == 0 ? 1 : -1;

		if (first) {
	        // Full columns keep -1, so values shows them as lost.
	        Arrays.fill(values, -1);
		}
		for (int i = 0; i < field.width; i++) {
			int w = order[i];
			if (field.isOpen(w)) {
				if (first && !found) {
					bestPosition = w;
					found = true;
				}

				field.makeMove(w);
				double v;
				if (field.checkWin(1 - field.getPlayer())) v = 1;
				else if (field.checkDraw()) v = 0;
				else if (maxDepth == 0) v = mul * field.evaluatePlayerZero();
				else v = -alphaBetaPruning(maxDepth - 1, false, -beta, -alpha);
				field.undoMove();

				if (first) values[w] = v;
				if (v > alpha) {
					if (first) bestPosition = w;
					alpha = v;
				}
				// The opponent would avoid this position, so the remaining columns need no search.
				if (beta <= alpha) return alpha;
			}
		}
		return alpha;
	}
	
	public static double iterativeDeepening(int maxMilis) {
		double v = 0;

		//Try iterative deepening on the AB-pruning algorithm
		for (int d = 6; d < field.width * field.height; d += 2) {
			long startTime = System.nanoTime();
			v = alphaBetaPruning(d, true, -1, 1);
			startTime = (System.nanoTime() - startTime) / 1000000;
			System.out.format("Depth %d, value %f, decision %d, %dms%n", d, v, bestPosition, startTime);
			if (startTime > maxMilis || v == 1 || v == -1) return v;
		}
		return v;	
	}

	public static double orderedIterativeDeepening(int maxMilis) {
		double v = 0;
		// Middle columns first; each pair after the first entry may be swapped, e.g. 3, 2, 4, 5,
		// 1, 0, 6.
		order = new int[]{3,4,2,5,1,6,0};
		Random r = new Random();
	    if (r.nextBoolean()) {
	    	order[0+1] = 2;
	    	order[1+1] = 4;
	    }
	    if (r.nextBoolean()) {
	    	order[2+1] = 1;
	    	order[3+1] = 5;
	    }
	    if (r.nextBoolean()) {
	    	order[4+1] = 0;
	    	order[5+1] = 6;
	    }

		for (int d = 6; d < field.width * field.height; d+=1) {
			System.out.format("Order is %s%n", Arrays.toString(order));
			long startTime = System.nanoTime();
			v = alphaBetaPruning(d, true, -1, 1);
			startTime = (System.nanoTime() - startTime) / 1000000;
			System.out.format("Values are %s%n", Arrays.toString(values));
			System.out.format("Depth %d, value %f, decision %d, %dms%n", d, v, bestPosition, startTime);
			// Time is checked only after a depth completes, so a move can take longer than
			// maxMilis.
			if (startTime > maxMilis || v == 1 || v == -1) return v;
		}
		return v;
	}
}
