/*
 * Handles the server's answer to an access request made from a profile screen, updating the owner
 * listener's account, its request adapter and the activity result. A success and an "exists" error
 * take the same path, except that success asks the current user to re-query groups while "exists"
 * flags the message store with an error. Any other error only shows a failure alert.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.ProfileActivity;
import com.solmetec.dice.R;

public class AclRequestCallback implements Callback {
    public final AclClickListener owner;
    public final Backend session;
    public final ChatGroup messageStore;

    public AclRequestCallback(AclClickListener owner, Backend session, ChatGroup messageStore) {
        this.owner = owner;
        this.session = session;
        this.messageStore = messageStore;
    }

    @Override
    public void onSuccess(Object result) {
        // When logged out, the answer is dropped: nothing changes and no result is set.
        if (Backend.isLoggedIn()) {
            session.markProfileViewed(ProfileActivity.getUid(owner.activity));

            owner.account.acl = false;
            User2 user = User2.instance;
            if (user != null) user.setNeedsQueryGroups(true, "acl requested");

            // Setting the sender text and then notifying the adapter makes the request row show
            // the new text.
            owner.aclRequest.hiddenMessage = owner.activity.getString(R.string.msg_type_acl_req_sender);
            owner.aclRequest.notifyDataSetChanged();

            Intent intent = new Intent();
            // RESULT_OK with an empty intent is what the calling screen receives once this
            // activity ends.
            owner.activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onError(String error) {
        if (error.equals("exists")) {
            if (Backend.isLoggedIn()) {
                session.markProfileViewed(ProfileActivity.getUid(owner.activity));

                owner.account.acl = false;
                ChatGroup store = messageStore;
                if (store != null) store.setError(true, "acl changed");

                owner.aclRequest.hiddenMessage = owner.activity.getString(R.string.msg_type_acl_req_sender);
                owner.aclRequest.notifyDataSetChanged();

                Intent intent = new Intent();
                owner.activity.setResult(Activity.RESULT_OK, intent);
            }
        } else {
            // Any error other than "exists" leaves the account, adapter and result untouched.
            App.postActivityInt(owner.activity, R.string.alert_title_failed);
        }
    }
}
