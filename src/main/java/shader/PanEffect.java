package shader;

/**
 * A display effect that moves towards a focus point.
 */
public interface PanEffect {
    void setOffsets(float offsetX, float offsetY);

    void randomize();
}
