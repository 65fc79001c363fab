package mirovan;

import java.util.Scanner;

/**
 * Game definition (field size and number of colors) with a console user interface.
 */
public class MiroVan {

    public final int width, height, colors;

    /**
     * Constructor of the Game object for the localized definition of game field and rules.
     * @param width  The width of the game field
     * @param height The height of the game field
     * @param colors The number of available colors
     */
    public MiroVan(int width, int height, int colors) {
        this.width = width;
        this.height = height;
        this.colors = colors;
    }

    public static void main(String[] args) {
        Scanner scan = new Scanner(System.in);
        // A 4x4 board with 3 colors, which stays within the 64-cell limit of Field.
        MiroVan game = new MiroVan(4, 4, 3);
        Field field = new Field(game);
        // The loop ends only when no color can be placed anywhere, so the game has no other exit
        // apart from input errors.
        while (!field.isBoardFull()) {
            // choose coordinates and color
            System.out.format("%sCoordinates, color and direction: ", field);
            int x = scan.nextInt(), y = scan.nextInt();
            int color = scan.nextInt(), direction = scan.nextInt();
            // check move
            if (field.isMoveLegal(x, y, color, direction, true)) {
                field.makeMove(x, y, color, direction);
            }
        }
        // results
        System.out.format("%s", field);
    }
}
