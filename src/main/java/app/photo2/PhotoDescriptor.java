/*
 * Abstract, serializable description of one photo: its path, rotation, name and parent name, each
 * stored under a fixed JSON key through Gson's SerializedName, so renaming a field does not change
 * the stored format. Subclasses only decide isPlayable. Every other field is final and set by the
 * constructors, and the three-argument form defaults rotation to 0.
 */
package app.photo2;

import com.google.gson.annotations.SerializedName;

public abstract class PhotoDescriptor {

    /**
     * Transient, so Gson leaves it out. It holds the simple name of the concrete subclass, taken
     * when the instance is created.
     */
    protected final transient String typeName = getClass().getSimpleName();
    @SerializedName("rotation")
    public final int rotation;
    @SerializedName("path")
    public final String path;
    @SerializedName("name")
    public final String name;
    @SerializedName("parent_name")
    public final String parentName;

    public PhotoDescriptor(String path, String name, String parentName) {
        this(path, 0, name, parentName);
    }

    public abstract boolean isPlayable();

    public PhotoDescriptor(String path, int rotation, String name, String parentName) {
        this.path = path;
        this.rotation = rotation;
        this.name = name;
        this.parentName = parentName;
    }

    @Override
    public String toString() {
        return "FTPhotoDescriptor{" +
                "path='" + path + '\'' +
                ", rotation=" + rotation +
                ", name='" + name + '\'' +
                ", parentName='" + parentName + '\'' +
                '}';
    }
}
