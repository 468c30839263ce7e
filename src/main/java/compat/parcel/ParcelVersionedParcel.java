/*
 * VersionedParcel backed by an android.os.Parcel. Each field is written as a size int, an id int
 * and the payload, and the size counts the 8-byte header. Writing reserves the size slot and
 * patches it when the field closes. Reading hops from header to header until the wanted id turns
 * up.
 */
package compat.parcel;

import android.os.Parcel;
import android.support.annotation.RestrictTo;
import android.util.SparseIntArray;

import app.util.StringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ParcelVersionedParcel extends VersionedParcel {
    public int mCurrentField = -1;
    public final int mEnd;
    public int mNext = 0;
    public final Parcel mParcel;
    public final SparseIntArray mPositionLookup = new SparseIntArray();
    public final String mPrefix;
    public final int mStart;

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix) {
        this.mParcel = parcel;
        this.mStart = start;
        this.mEnd = end;
        this.mNext = this.mStart;
        this.mPrefix = prefix;
    }

    @Override
    public boolean readField(int i) {
        int dataPosition;
        while (true) {
            int position = this.mNext;
            // The scan only moves forward from mNext, so fields must be read in the order they
            // were written; reaching mEnd means the field was not found.
            if (position >= this.mEnd) {
                dataPosition = -1;
                break;
            }
            this.mParcel.setDataPosition(position);
            int readInt = this.mParcel.readInt();
            dataPosition = this.mParcel.readInt();
            // Jumps to the next header: for a field at 100 with a 12-byte payload the size is 20,
            // so mNext moves from 100 to 120.
            this.mNext += readInt;
            if (dataPosition == i) {
                dataPosition = this.mParcel.dataPosition();
                break;
            }
        }
        if (dataPosition == -1) {
            return false;
        }
        this.mParcel.setDataPosition(dataPosition);
        return true;
    }

    @Override
    public String readString() {
        return this.mParcel.readString();
    }

    @Override
    public void setOutputField(int i) {
        // Patches the previous field's size first; callers must still call closeField after the
        // last field.
        closeField();
        this.mCurrentField = i;
        this.mPositionLookup.put(i, this.mParcel.dataPosition());
        this.mParcel.writeInt(0);
        this.mParcel.writeInt(i);
    }

    @Override
    public void closeField() {
        int i = this.mCurrentField;
        if (i >= 0) {
            i = this.mPositionLookup.get(i);
            int dataPosition = this.mParcel.dataPosition();
            this.mParcel.setDataPosition(i);
            this.mParcel.writeInt(dataPosition - i);
            this.mParcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        Parcel parcel = this.mParcel;
        int dataPosition = parcel.dataPosition();
        int i = this.mNext;
        // Before any field has been read, the child ends at mEnd; otherwise it ends where the next
        // unread field begins.
        if (i == this.mStart) {
            i = this.mEnd;
        }
        return new ParcelVersionedParcel(parcel, dataPosition, i, StringUtils.concat(new StringBuilder(), this.mPrefix, "  "));
    }
}
