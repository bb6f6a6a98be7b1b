// Stand-in for the Bukkit API's Color (immutable RGB with 0-255 channel checks).
package org.bukkit;

public final class Color {
    /**
     * Bukkit's Color also defines further constants, such as SILVER, GRAY, AQUA and ORANGE; this
     * stub has only these five.
     */
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color GREEN = fromRGB(0x008000);
    public static final Color BLUE = fromRGB(0x0000FF);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        check(red, "Red");
        check(green, "Green");
        check(blue, "Blue");
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    private static void check(int value, String name) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(name + " is not between 0-255: " + value);
        }
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extrenuous data in: " + rgb);
        }
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    public Color setRed(int red) {
        return fromRGB(red, green, blue);
    }

    public Color setGreen(int green) {
        return fromRGB(red, green, blue);
    }

    public Color setBlue(int blue) {
        return fromRGB(red, green, blue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && asRGB() == other.asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB() ^ Color.class.hashCode();
    }

    @Override
    public String toString() {
        return String.format("Color:[rgb0x%06X]", asRGB());
    }
}
