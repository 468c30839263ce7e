/*
 * Rebuilds a RemoteMessage from a safe-parcel encoded Parcel. It reads the object header to learn
 * where the object ends and walks field headers up to that point. Only the bundle field is kept.
 * If the bundle field appears twice, the last one wins; if it is absent, the message is built with
 * a null bundle.
 */
package messaging.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.firebase.messaging.RemoteMessage;

public final class RemoteMessageCreator implements Parcelable.Creator<RemoteMessage> {

    @Override
    public final RemoteMessage createFromParcel(Parcel parcel) {
        // Returns the end position of this object; the loop below reads fields only until the
        // parcel reaches it.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = parcel.readInt();
            // Field id 2 holds the message bundle; anything else is skipped
            if ((65535 & readHeader) != 2) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, readHeader);
            }
        }
        // Throws if the field reads did not stop exactly at the end position from the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new RemoteMessage(bundle);
    }

    @Override
    public final RemoteMessage[] newArray(int size) {
        return new RemoteMessage[size];
    }
}
