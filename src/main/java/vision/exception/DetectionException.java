package vision.exception;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import common.DateUtils;

/**
 * Carries a nonzero status code, since code 0 means OK and is rejected by both constructors.
 */
public class DetectionException extends Exception {
    public final int code;

    public DetectionException(@NonNull String message, int code, @Nullable Throwable cause) {
        super(checkMessage(message), cause);
        // The code is checked after super(), so a zero code still fails, but only once the message
        // has been validated.
        DateUtils.checkArgument(code != 0, (Object) "A FirebaseMLException should never be thrown for OK");
        this.code = code;
    }

    public DetectionException(@NonNull String message, int code) {
        super(checkMessage(message));
        DateUtils.checkArgument(code != 0, (Object) "A FirebaseMLException should never be thrown for OK");
        this.code = code;
    }

    // Validates the message before it is handed to the superclass constructor
    private static String checkMessage(String message) {
        DateUtils.checkNotEmpty(message, (Object) "Provided message must not be empty.");
        DateUtils.checkNotEmpty(message, (Object) "Detail message must not be empty");
        return message;
    }
}
