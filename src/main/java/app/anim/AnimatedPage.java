package app.anim;

/** A guide page whose demo animation runs only while the page is shown. */
public interface AnimatedPage {
    void start();

    void stop();
}
