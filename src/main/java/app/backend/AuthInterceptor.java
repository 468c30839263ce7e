/*
 * Recovers from 401 responses in the okhttp chain. Each request is sent first. On a 401, the
 * backend's lock is taken so one thread at a time decides what to do: retry with a newer access
 * token, refresh the token, replay the sign-in request, or post a Logout event on the EventBus.
 * When none of these applies, or a refresh body fails to parse, the original 401 response goes
 * back to the caller.
 */
package app.backend;

import com.solmetec.dice.Event;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import de.greenrobot.event.EventBus;
import org.json.JSONObject;

public class AuthInterceptor implements Interceptor {
    public final Backend backend;

    public AuthInterceptor(Backend backend2) {
        this.backend = backend2;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        Response response2 = chain.proceed(req);
        String auth = req.headers().get("authorization");
        String authToken = null;
        if (auth != null) {
            // Drops the "Bearer " prefix so the token this request carried can be compared with
            // the backend's current access token.
            authToken = auth.substring("Bearer ".length());
        }
        if (response2.code() == 401) {
            // Because the lock is held across the whole refresh, concurrent 401s wait here.
            // Threads that get in later find a token different from the one they sent and take the
            // retry branch below instead of refreshing again.
            synchronized (Backend.getLock(this.backend)) {
                // Another request already refreshed the token: retry with the current one.
                if (Backend.getAccessToken(this.backend) != null && authToken != null && !Backend.getAccessToken(this.backend).equals(authToken)) {
                    // Rebuilds the original request with the current token and the accept and
                    // user-agent headers; header() replaces any existing value of each.
                    Request.Builder newRequest = req.newBuilder();
                    newRequest.header("authorization", "Bearer " + Backend.getAccessToken(this.backend));
                    newRequest.header("accept", "application/vnd.sampleapps-v8+json");
                    newRequest.header("user-agent", Backend.userAgent);
                    // okhttp 3.14 refuses a new request while the previous response is still open.
                    response2.close();
                    return chain.proceed(newRequest.build());
                }
                // The error code in the 401 body picks the path. revoked_token ends the session,
                // and invalid_token triggers a refresh when a refresh token exists. Any other code
                // returns the 401 unchanged.
                String errorMessage = Backend.parseErrorMessage(this.backend, response2);
                if (errorMessage.equalsIgnoreCase("revoked_token")) {
                    // A revoked token on the sign-in call itself clears the tokens and replays the
                    // auth request. A Logout event is posted only when getAuthRequest returns
                    // null.
                    if (req.url().toString().endsWith("signIn")) {
                        Backend.clearTokens(this.backend);
                        Request authRequest = Backend.getAuthRequest(this.backend);
                        if (authRequest != null) {
                            return chain.proceed(authRequest);
                        }
                        EventBus.getDefault().post(new Event.Logout(Backend.isLoggedIn(this.backend)));
                    } else {
                        EventBus.getDefault().post(new Event.Logout(Backend.isLoggedIn(this.backend)));
                    }
                } else if (errorMessage.equalsIgnoreCase("invalid_token") && Backend.getRefreshToken(this.backend) != null) {
                    Request refreshRequest = Backend.getRefreshRequest(this.backend);
                    // The refresh is sent synchronously on this thread while the lock is still
                    // held.
                    Response refreshResponse = chain.proceed(refreshRequest);
                    if (refreshResponse.isSuccessful()) {
                        try {
                            String accessToken = new JSONObject(refreshResponse.body().string()).getString("access_token");
                            // Saves only the new access token, passing null for the refresh token,
                            // then replays the original request with the updated bearer header.
                            Backend.saveTokens(this.backend, accessToken, null);
                            Request.Builder newRequest2 = req.newBuilder();
                            newRequest2.header("authorization", "Bearer " + Backend.getAccessToken(this.backend));
                            newRequest2.header("accept", "application/vnd.sampleapps-v8+json");
                            newRequest2.header("user-agent", Backend.userAgent);
                            return chain.proceed(newRequest2.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String errorMessage2 = Backend.parseErrorMessage(this.backend, refreshResponse);
                        // Only these three refresh errors clear the stored tokens. Any other
                        // failed refresh keeps them and falls through to return the original 401.
                        if (errorMessage2.equalsIgnoreCase("invalid_grant") || errorMessage2.equalsIgnoreCase("revoked_token") || errorMessage2.equalsIgnoreCase("invalid_token")) {
                            Backend.clearTokens(this.backend);
                            if (req.url().toString().endsWith("signIn")) {
                                Request authRequest2 = Backend.getAuthRequest(this.backend);
                                if (authRequest2 != null) {
                                    return chain.proceed(authRequest2);
                                }
                                EventBus.getDefault().post(new Event.Logout(Backend.isLoggedIn(this.backend)));
                            } else {
                                // Outside sign-in, the Logout flag is true only when the user was
                                // logged in and the refresh error was revoked_token.
                                EventBus.getDefault().post(new Event.Logout(Backend.isLoggedIn(this.backend) && errorMessage2.equalsIgnoreCase("revoked_token")));
                            }
                        }
                    }
                }
            }
        }
        return response2;
    }
}
