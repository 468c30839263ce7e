package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.solmetec.dice.App;
import com.solmetec.dice.InviteActivity;
import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.facebook.share.model.ShareLinkContent;

/**
 * Receives the generated invite link, then shares it either through the Facebook share dialog or
 * with a plain text intent.
 */
public class InviteBranchCallback implements h.a.b.f_2.b_2 {
    public final InviteActivity activity;
    public final InviteActivity.ShareTarget target;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final Activity hostActivity;

    public InviteBranchCallback(InviteActivity activity, InviteActivity.ShareTarget target,
                                String title, String description, String imageUrl, Activity hostActivity) {
        this.activity = activity;
        this.target = target;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.hostActivity = hostActivity;
    }

    public void a(String url, h.a.b.h_2 error) {
        if (error == null) {
            Logger.d("InviteActivity", "got my Branch link to share: " + url);
            // The label is matched case-insensitively against "facebook".
            if (this.target.label.toLowerCase().equals("facebook")) {
                ShareLinkContent.a_2 linkBuilder = new ShareLinkContent.a_2();
                // Only the link itself goes into the content. The title, description and image are
                // not set, and each has only a warning logged.
                linkBuilder.a = Uri.parse(url);
                String title = this.title;
                Log.w(ShareLinkContent.a_2.g, "This method does nothing. ContentTitle is deprecated in Graph API 2.9.");
                String description = this.description;
                Log.w(ShareLinkContent.a_2.g,
                        "This method does nothing. ContentDescription is deprecated in Graph API 2.9.");
                Uri.parse(imageUrl);
                Log.w(ShareLinkContent.a_2.g, "This method does nothing. ImageUrl is deprecated in Graph API 2.9.");

                ShareLinkContent content = new ShareLinkContent(linkBuilder, null);
                d.d.h.c.i_2 uiDialog = new d.d.h.c.i_2(this.hostActivity);
                Object mode = d.d.h.c.i_2.c_2.AUTOMATIC;
                // The comparison is always true, so the automatic mode branch is always taken.
                uiDialog.i = mode == mode;

                uiDialog.b(content, uiDialog.i ? d.d.f.o.a : mode);
            } else {
                // Other targets get the description and the link on separate lines, sent to the
                // target's explicit activity.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, this.description + "\n" + url);

                share.setClassName(this.target.packageName, this.target.activityName);
                // Request code 100 identifies this share when the result comes back.
                this.activity.startActivityForResult(share, 100);
            }
        } else {
            // Any error while creating the link shows the invite failure message instead of
            // sharing.
            App.postMessageResId(R.string.invite_failed);
        }
    }
}
