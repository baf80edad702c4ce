/*
 * Builds toString() text by handing a StringBuilder-backed TextFormatter this object; writeObject
 * calls back into the subclass's writeFields, and the null type name by default leaves the name
 * off.
 */
package app.format;

/**
 * Base class for easy implementation of toString() functions
 */
public abstract class FormattableObject {
    protected String getTypeName() {
        return null;
    }

    public final void appendTo(StringBuilder b) {
        TextFormatter f = new TextFormatter.StringBuilderFormatter(b);
        f.writeObject(this);
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        this.appendTo(b);
        return b.toString();
    }

    protected abstract void writeFields(TextFormatter formatter);
}
