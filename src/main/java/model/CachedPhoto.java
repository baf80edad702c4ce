package model;

/**
 * A photo cache row that the display queue marks as shown or not.
 */
public interface CachedPhoto {
    void setDisplayed(boolean displayed);
}
