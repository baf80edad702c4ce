package shader;

/**
 * A display effect that picks a new random start for each image.
 */
public interface ResetEffect {
    void randomize();
}
