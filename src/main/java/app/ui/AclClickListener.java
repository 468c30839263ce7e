/*
 * On a click, sends an ACL request for the uid shown in the profile activity to the backend as an
 * HTTP POST, with the response handled by a callback chain. The listener keeps the activity,
 * account, profile data and adapter it was built with. onClick reads the uid from the activity and
 * builds a JSON body with that uid and message type 5. It sends the POST with bearer auth and
 * wraps an AclRequestCallback (built from this listener, the backend and the chat group for that
 * uid) in a LastSyncCallback that receives the response.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileActivity;

import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.LastSyncCallback;
import app.backend.User;
import app.backend.User2;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AclClickListener implements ProfileImagePagerAdapter.ProfileImageListener {
   public final ProfileActivity activity;
   public final User account;
   public final User2 profileData;
   public final ProfileImagePagerAdapter aclRequest;

   public AclClickListener(ProfileActivity activity, User account, User2 profileData,
         ProfileImagePagerAdapter aclRequest) {
      super();
      this.activity = activity;
      this.account = account;
      this.profileData = profileData;
      this.aclRequest = aclRequest;
   }

   @Override
   public void onClick(View v) {
      Backend backend = Backend.instance;
      // Without a backend instance there is no access token or HTTP client, so the click does
      // nothing.
      if (backend == null)
         return;
      
      ChatGroup cGrp = profileData.getGroup(ProfileActivity.getUid(activity));
      String uid = ProfileActivity.getUid(activity);
      AclRequestCallback aclRequestCallback = new AclRequestCallback(this,
            backend, cGrp);
      // The raw map becomes a JSON object of the form {"uid": <uid>, "msg_type": 5} once wrapped
      // in JSONObject below.
      Map postData = new HashMap();
      postData.put("uid", uid);
      postData.put("msg_type", Integer.valueOf(5));

      String postJson = (new JSONObject(postData)).toString();
      RequestBody body = RequestBody.create(Backend.jsonMediaType, postJson);
      Request.Builder requestBuilder = new Request.Builder()
            .url(String.format("%s/message/acl/req", "https://app.service.example"))
            .method("POST", body);
      // The access token is read at click time, so each click uses whatever token the backend
      // holds at that moment.
      requestBuilder.addHeader("authorization", "Bearer " + backend.accessToken);
      requestBuilder.addHeader("accept", "application/vnd.examplevendor-v8+json");
      requestBuilder.addHeader("user-agent", Backend.userAgent);
      Request request = requestBuilder.build();
      Call call = backend.httpClient.newCall(request);
      LastSyncCallback authReqCallback = new LastSyncCallback(backend,
            aclRequestCallback);
      // enqueue runs the request asynchronously on OkHttp's dispatcher, so onClick returns at once
      // and the response callbacks run off the UI thread.
      call.enqueue(authReqCallback);
   }
}
