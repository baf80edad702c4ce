/*
 * Holds a mutable static style resource id for a dialog theme.
 */
package app.theme;

public final class ThemeIds {
    public static int dialogTheme = 2132018330;
}
