package brinevo;

import java.util.Scanner;

public class BrineVo {

    static AbstractField field = new BitField(7, 6);
    static int bestPosition;

    public static void main(String[] args) {

        Scanner s = new Scanner(System.in);
        // Loops until the player who just moved has four in a row or the board is full.
        while (!field.checkWin(1 - field.getPlayer()) && !field.checkDraw()) {
            System.out.format("%s%n", field);
            // The result is discarded.
            field.evaluatePlayerZero();
            if (field.getPlayer() == 0) {
                System.out.format("Input row number >");
                // Text is skipped; a column that makeMove refuses is reported and asked for again.
                while (!s.hasNextInt()) {
                    s.next();
                }
                try {
                    field.makeMove(s.nextInt());
                } catch (RuntimeException e) {
                    System.out.format("%s%n", e.getMessage());
                }
            } else {
                long startTime = System.nanoTime();
                double v = iterativeDeepening(1000);
                startTime = (System.nanoTime() - startTime);
                System.out.format("Alpha-Beta-Pruning : %fms, value %f, decision %d%n", (double) startTime / 1000000, v, bestPosition);
                field.makeMove(bestPosition);
            }
        }
        System.out.format("%s%n", field);
    }

    /**
* @param maxDepth
* maximum depth up to where the tree should be explored
* @param first
* flag to store the best position
* @return the value
*/
public static double evaluateSituation(int maxDepth, boolean first) {
// Converts the player-0-centred static score into the view of the side to move.
double mul = field.getPlayer() == 0 ? 1 : -1;
// Starts at the lowest possible score, so the first move examined will be taken as best unless it
// also scores -1.
double bestv = -1;
boolean found = false;
for (int w = 0; w < field.width; w++) {
if (field.isOpen(w)) {
// Sets a default move right away so bestPosition is valid even when every move scores -1.
if (first && !found) {
bestPosition = w;
found = true;
}
field.makeMove(w);
double v;
// After makeMove the turn has passed, so 1 - getPlayer() is the player who just moved.
if (field.checkWin(1 - field.getPlayer())) {
// has won
v = 1;
} else if (field.checkDraw()) {
// is a draw
v = 0;
} else if (maxDepth == 0) {
// had enough evaluation this deep
v = mul * field.evaluatePlayerZero();
} else {
// evaluate further
v = -evaluateSituation(maxDepth - 1, false);
}
field.undoMove();
if (v == 1) {
if (first) {
bestPosition = w;
}
// A forced win cannot be beaten, so the remaining columns are skipped.
return 1;
} else {
// found a new best value
if (v > bestv) {
if (first) {
bestPosition = w;
}
bestv = v;
}
}
}
}
// return the best found value if it is not a win
return bestv;
}

    /**
     *
     * @param maxDepth maximum depth up to where the tree should be explored
     * @param first flag to store the best position
     * @param alpha alpha value for pruning
     * @param beta beta value for pruning
     * @return the best found value
     */
    public static double alphaBetaPruning(int maxDepth, boolean first, double alpha, double beta) {
        
        boolean found = false;
        double mul = field.getPlayer() == 0 ? 1 : -1;
        for (int w = 0; w < field.width; w++) {
            if (field.isOpen(w)) {
                if (first && !found) {
                    bestPosition = w;
                    found = true;
                }
                field.makeMove(w);
                double v;
                if (field.checkWin(1 - field.getPlayer())) {
                    v = 1;
                } else if (field.checkDraw()) {
                    v = 0;
                } else if (maxDepth == 0) {
                    v = mul * field.evaluatePlayerZero();
                } else {
                    // re-use alpha and beta values
                    v = -alphaBetaPruning(maxDepth - 1, false, -beta, -alpha);
                }
                field.undoMove();
                // found a new best value
                if (v > alpha) {
                    if (first) {
                        bestPosition = w;
                    }
                    alpha = v;
                }

                // Cutoff: the opponent already has a line limiting this node to at most beta, so
                // the remaining siblings cannot change the result.
                if (beta <= alpha) {
                    return alpha;
                }
            }
        }
        // return the best found value
        return alpha;
    }
    
    public static double iterativeDeepening(int maxMilis) {
        double v = 0;
        // Depth grows by two per pass starting at 6; each pass reruns the full search from scratch
        // and overwrites bestPosition.
        for(int d=6; d < field.width * field.height; d += 2){
            long startTime = System.nanoTime();
            v = alphaBetaPruning(d, true, -1, 1);
            startTime = (System.nanoTime() - startTime) / 1000000;
            System.out.format("Depth %d, value %f, decision %d, %dms%n", d, v, bestPosition, startTime);
            // The time limit is checked only after a pass finishes, so one pass may run far longer
            // than maxMilis.
            if(startTime > maxMilis){
                return v;
            }
            // A proven win needs no deeper search.
            if(v == 1.0){
                return v;
            }
        }
        return v;
    }
}
