/*
 * Parallel tables pair each one-letter color code with the RGB value at the same index;
 * indexOfCode returns that index, or -1 for an unknown code.
 */
package unnamed;

public abstract class ColorPalette
{

    public static final int colors[] = {
        0xffffff, 0, 0xffffff, 0xff0000, 65280, 0xffff00
    };
    public static final char codes[] = {
        'D', 'B', 'W', 'R', 'G', 'Y'
    };

    public ColorPalette()
    {
    }

    public static int indexOfCode(char c)
    {
        for(int i = 0; i < codes.length; i++)
            if(codes[i] == c)
                return i;

        return -1;
    }

}
