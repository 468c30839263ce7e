package compat.parcel;

import android.support.annotation.RestrictTo;

/**
 * Reads and writes an object as numbered fields; a subclass supplies the storage (see
 * ParcelVersionedParcel).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class VersionedParcel {

    /**
     * Moves to the field with this id; false when the field is absent.
     */
    protected abstract boolean readField(int fieldId);

    protected abstract String readString();

    /**
     * Starts writing the field with this id, closing the one before.
     */
    protected abstract void setOutputField(int fieldId);

    protected abstract void closeField();

    /**
     * A parcel over the part of this one that holds the current field, for a nested object.
     */
    protected abstract VersionedParcel createSubParcel();
}
