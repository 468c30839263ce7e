package app.backend;

import app.ui.ResultListener;
import j.CacheControl;
import j.RealCall;
import j.Request;

/**
 * Builds and sends the authenticated profile request for one user; group and settings are only
 * consumed by the response callback.
 */
public class ProfileFetcher implements Backend.ExistsCallback {
    public final Backend manager;
    public final String userId;
    public final ResultListener listener;
    public final ChatGroup group;
    public final CurrentUser settings;

    public ProfileFetcher(Backend manager, String userId, ResultListener listener, ChatGroup group, CurrentUser settings) {
        this.manager = manager;
        this.userId = userId;
        this.listener = listener;
        this.group = group;
        this.settings = settings;
    }

    /**
     * The flag argument is never read; the branch depends only on the stored preference for the
     * url.
     */
    public void fetchProfile(Object flag) {
        final String url = String.format("%s/profile/%s", "https://api.service.example", userId);

        Request request;
        // The preference for this url decides whether CacheControl.a is applied; both branches
        // otherwise build identical requests.
        if (manager.getPreferenceFlag(url)) {
            Request.Builder builder = new Request.Builder();
            builder.a(url);
            builder.b();
            builder.a("authorization", "Bearer " + Backend.getAccessToken(manager));
            builder.a("accept", "application/vnd.example-v8+json");
            builder.a("user-agent", Backend.userAgent);
            builder.cacheControl(CacheControl.a);

            request = builder.build();
        } else {
            Request.Builder builder = new Request.Builder();
            builder.a(url);
            builder.b();
            builder.a("authorization", "Bearer " + Backend.getAccessToken(manager));
            builder.a("accept", "application/vnd.example-v8+json");
            builder.a("user-agent", Backend.userAgent);

            request = builder.build();
        }

        RealCall postCall = (RealCall) Backend.getHttpClient(manager).newCall(request);
        // The url is passed along so the response handler can clear the same preference key.
        ProfileResponseCallback callback = new ProfileResponseCallback(this, url);
        postCall.enqueue(callback);
    }
}
