/*
 * Builds and enqueues a GET for one user's profile, carrying the bearer token, a versioned accept
 * header and the backend user agent. A preference flag stored under the profile url forces a
 * network fetch that skips any cached copy. The response goes to a ProfileResponseCallback, which
 * reads this fetcher's manager, listener, group and settings and clears the flag after a
 * successful load.
 */
package app.backend;

import app.ui.Callback;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;

public class ProfileFetcher implements Backend.ExistsCallback {
    public final Backend manager;
    public final String userId;
    public final Callback listener;
    public final ChatGroup group;
    public final User2 settings;

    public ProfileFetcher(Backend manager, String userId, Callback listener, ChatGroup group, User2 settings) {
        this.manager = manager;
        this.userId = userId;
        this.listener = listener;
        this.group = group;
        this.settings = settings;
    }

    @Override
    public void callback(Boolean exists) {
        // The existence answer is passed along to fetchProfile, which builds the same request
        // whatever the value.
        fetchProfile(exists);
    }

    public void fetchProfile(Object flag) {
        final String url = String.format("%s/profile/%s", "https://api.service.example", userId);

        Request request;
        // The preference for this url decides whether CacheControl.FORCE_NETWORK is applied; both branches
        // otherwise build identical requests.
        if (manager.getPreferenceFlag(url)) {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            builder.addHeader("authorization", "Bearer " + Backend.getAccessToken(manager));
            builder.addHeader("accept", "application/vnd.example-v8+json");
            builder.addHeader("user-agent", Backend.userAgent);
            builder.cacheControl(CacheControl.FORCE_NETWORK);

            request = builder.build();
        } else {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            builder.addHeader("authorization", "Bearer " + Backend.getAccessToken(manager));
            builder.addHeader("accept", "application/vnd.example-v8+json");
            builder.addHeader("user-agent", Backend.userAgent);

            request = builder.build();
        }

        // The call is asynchronous, so the result reaches the listener only through the callback,
        // on a thread of the HTTP client's dispatcher.
        Call postCall = Backend.getHttpClient(manager).newCall(request);
        ProfileResponseCallback callback = new ProfileResponseCallback(this, url);
        postCall.enqueue(callback);
    }
}
