/*
 * Receives the Branch link made for an invite and shares it through the chosen target. A Facebook
 * target gets a link share dialog with the title, description and image. Any other target gets a
 * plain-text ACTION_SEND intent aimed straight at the target's package and activity. A
 * link-creation error only posts an invite-failed message.
 */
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

public class InviteBranchCallback implements io.branch.referral.Branch.BranchLinkCreateListener {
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

    public void onLinkCreate(String url, io.branch.referral.BranchError error) {
        if (error == null) {
            Logger.d("InviteActivity", "got my Branch link to share: " + url);
            // Matches on the target's label, ignoring case, so any target labelled Facebook takes
            // this path whatever its package.
            if (this.target.label.toLowerCase().equals("facebook")) {
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                linkBuilder.setContentUrl(Uri.parse(url));
                String title = this.title;
                linkBuilder.setContentTitle(title);
                String description = this.description;
                linkBuilder.setContentDescription(description);
                linkBuilder.setImageUrl(Uri.parse(imageUrl));

                ShareLinkContent content = linkBuilder.build();
                com.facebook.share.widget.ShareDialog uiDialog = new com.facebook.share.widget.ShareDialog(this.hostActivity);
                // AUTOMATIC lets the Facebook SDK choose which dialog to show.
                com.facebook.share.widget.ShareDialog.Mode mode = com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC;

                uiDialog.show(content, mode);
            } else {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the description, a newline, then the link.
                share.putExtra(android.content.Intent.EXTRA_TEXT, this.description + "\n" + url);

                // An explicit class skips the system chooser. Request code 100 lets the invite
                // activity recognise the result.
                share.setClassName(this.target.packageName, this.target.activityName);
                this.activity.startActivityForResult(share, 100);
            }
        } else {
            App.postMessageResId(R.string.invite_failed);
        }
    }
}
