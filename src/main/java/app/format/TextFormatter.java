/*
 * Writes objects as text shaped like Name(field=value, field=value): writeObject opens a group,
 * lets the object emit its own fields and then closes the group, so nested FormattableObjects
 * recurse. StringBuilderFormatter implements the abstract operations over one StringBuilder, using
 * a single flag to decide whether a comma goes before the next item.
 */
package app.format;

import com.dropbox.core.util.StringUtil;

public abstract class TextFormatter {
    public TextFormatter writeObject(FormattableObject obj) {
        if (obj == null) {
            this.writeValue(String.valueOf((Object) null));
        } else {
            this.openObject(obj.getTypeName());
            obj.writeFields(this);
            this.closeObject();
        }
        return this;
    }

    public TextFormatter writeEscapedString(String str) {
        if (str == null) {
            this.writeValue("null");
        } else {
            this.writeValue(StringUtil.jq(str));
        }
        return this;
    }

    public abstract TextFormatter writeName(String name);

    public abstract TextFormatter closeObject();

    public abstract TextFormatter openObject(String typeName);

    public abstract TextFormatter writeValue(String value);

    public static final class StringBuilderFormatter extends TextFormatter {
        private StringBuilder builder;
        /**
         * Set once an item has been written at the current level; openObject and writeName clear
         * it, so the first field and a value after '=' get no comma. For example, A with x=1 and a
         * nested B(y=2) comes out as A(x=1, b=B(y=2)).
         */
        private boolean needsSeparator = false;

        public StringBuilderFormatter(StringBuilder b) {
            this.builder = b;
        }

        private void appendSeparator() {
            if (this.needsSeparator) {
                this.builder.append(", ");
            } else {
                this.needsSeparator = true;
            }

        }

        public TextFormatter writeName(String name) {
            this.appendSeparator();
            this.builder.append(name).append('=');
            // Cleared so the value after the name follows '=' directly instead of getting ", "
            // first.
            this.needsSeparator = false;
            return this;
        }

        public TextFormatter closeObject() {
            this.builder.append(")");
            // A closed nested object counts as a written item, so the next field of the enclosing
            // object is preceded by a comma.
            this.needsSeparator = true;
            return this;
        }

        public TextFormatter openObject(String typeName) {
            if (typeName != null) {
                this.builder.append(typeName);
            }

            this.builder.append("(");
            this.needsSeparator = false;
            return this;
        }

        public TextFormatter writeValue(String value) {
            this.appendSeparator();
            this.builder.append(value);
            return this;
        }
    }
}
