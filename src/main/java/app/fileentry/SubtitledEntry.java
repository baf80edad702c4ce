/*
 * A path entry that also carries a subtitle string and an integer count, both fixed at
 * construction.
 */
package app.fileentry;

public class SubtitledEntry extends PathEntry {
    public final String subtitle;
    public final int count;

    public SubtitledEntry(String name, String path, String subtitle, int count) {
        super(name, path);
        this.subtitle = subtitle;
        this.count = count;
    }
}
