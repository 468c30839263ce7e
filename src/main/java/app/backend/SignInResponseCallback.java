/*
 * Applies a successful sign-in reply. The JSON body supplies STUN addresses, the session token,
 * optional access and refresh tokens and the user profile. The user id is then compared with the
 * last one saved in the "Backend" preferences. Next the backend is marked logged in, the push
 * token is registered, success is reported, analytics and the tracker are updated, and groups are
 * fetched. Any exception along the way goes to respondException with the response.
 */
package app.backend;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Analytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import vendor.sdk.tracking.UserTracker;

public class SignInResponseCallback implements okhttp3.Callback {
    public final SignInCallback owner;

    public SignInResponseCallback(SignInCallback owner2) {
        this.owner = owner2;
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        e.printStackTrace();
        Backend.respondException(this.owner.backend, e, this.owner.callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!Backend.handleErrorResponse(this.owner.backend, response, this.owner.callback)) {
            try {
                JSONObject signInInfo = new JSONObject(response.body().string());
                // stun_ip and alt_stun_ip are required: getString throws when either is missing,
                // which sends control to the catch block before any token is saved.
                Backend.stunIp = signInInfo.getString("stun_ip");
                Backend.altStunIp = signInInfo.getString("alt_stun_ip");
                Backend.setSessionToken(this.owner.backend, signInInfo.getString("session_token"));
                // Both tokens are optional in the body; an absent one reaches saveTokens as null.
                String accessToken = signInInfo.has("access_token") ? signInInfo.getString("access_token") : null;
                String refreshToken = signInInfo.has("refresh_token") ? signInInfo.getString("refresh_token") : null;
                Backend.saveTokens(this.owner.backend, accessToken, refreshToken);
                this.owner.user.updateFromJson(signInInfo);
                SharedPreferences preferences = Backend.getContext(this.owner.backend).getSharedPreferences("Backend", Context.MODE_PRIVATE);
                String lastUid = preferences.getString("userId", "");
                // On a first sign-in or an account change, the new id is stored and cancelAll
                // runs. The same user as last time skips both.
                if (lastUid.isEmpty() || !lastUid.equals(this.owner.user.userId)) {
                    preferences.edit().putString("userId", this.owner.user.userId).apply();
                    this.owner.backend.cancelAll();
                }
                Backend.setLoggedIn(this.owner.backend, true);
                this.owner.backend.registerPushToken();
                // Success is reported before analytics, tracking and fetchGroups run.
                Backend.finishResponseEmpty(this.owner.backend, response, this.owner.callback);
                Analytics.getInstance().track(Analytics.Event.LOGIN);
                UserTracker.getInstance().setUserId(this.owner.user.userId);
                this.owner.backend.fetchGroups();
            } catch (Exception e) {
                Backend.respondException(this.owner.backend, response, this.owner.callback, e);
            }
        }
    }
}
