// Stand-in for vendor.sdk.tracking.UserTracker, an outside tracking SDK that no registry serves and whose real
// name the code does not show (only SignInResponseCallback calls it), written from that caller: it keeps the
// signed-in user's id and sends nothing.
package vendor.sdk.tracking;

public class UserTracker {
    private static UserTracker instance;
    private String userId;

    private UserTracker() {
    }

    public static synchronized UserTracker getInstance() {
        if (instance == null) {
            instance = new UserTracker();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
