/*
 * Checked exception that carries a nonzero int code along with its message. Both constructors
 * reject an empty message before the superclass is built. They also reject code 0, which the check
 * message calls OK.
 */
package vision.exception;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

public class DetectionException extends Exception {
    public final int code;

    public DetectionException(@NonNull String message, int code, @Nullable Throwable cause) {
        super(checkMessage(message), cause);
        // Runs after super, so a zero code makes the constructor throw IllegalArgumentException
        // instead of returning an exception.
        Preconditions.checkArgument(code != 0, (Object) "A FirebaseMLException should never be thrown for OK");
        this.code = code;
    }

    public DetectionException(@NonNull String message, int code) {
        super(checkMessage(message));
        Preconditions.checkArgument(code != 0, (Object) "A FirebaseMLException should never be thrown for OK");
        this.code = code;
    }

    // Validates the message before it is handed to the superclass constructor
    private static String checkMessage(String message) {
        // Runs as the super argument, so a null or empty message fails before the Exception is
        // constructed.
        Preconditions.checkNotEmpty(message, (Object) "Provided message must not be empty.");
        Preconditions.checkNotEmpty(message, (Object) "Detail message must not be empty");
        return message;
    }
}
