/*
 * Builds an invite screen from the share apps installed on the device. onCreate asks the
 * PackageManager which activities accept a plain-text ACTION_SEND, keeps those whose package and
 * label match a fixed target list, and shows them with their icons in a grid through ShareAdapter.
 * A tap goes to InviteItemClickListener. shareInvite then describes the invite as a Branch
 * universal object, tags the link with the target's channel, and asks Branch for a short URL,
 * whose result arrives in InviteBranchCallback. A logout event on EventBus closes the screen.
 */
package com.solmetec.dice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.InviteBranchCallback;
import app.ui.InviteItemClickListener;

import util.DateUtils;

import de.greenrobot.event.EventBus;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InviteActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate after the adapter is created. The adapter holds the same list, so
     * the matched targets appear when the grid first lays out.
     */
    public List<ShareTarget> shareTargets = new ArrayList<>();

    public InviteActivity() {
    }

    public static List<ShareTarget> getShareTargets(InviteActivity activity) {
        return activity.shareTargets;
    }

    /**
     * Picks invite_message2 when DateUtils.randomInt(0, 1) returns non-zero and invite_message1
     * otherwise. The link is tagged with the item's channel and the feature "invite", with
     * desktop, Android and iOS fallback URLs as Branch control parameters. Short URL generation is
     * asynchronous, so every value the share needs is handed to InviteBranchCallback.
     */
    public static void shareInvite(final InviteActivity activity, final ShareTarget item) {
        final String shareName = activity.getString(R.string.app_name);
        final String shareDescription =
                activity.getString(DateUtils.randomInt(0, 1) != 0 ? R.string.invite_message2 : R.string.invite_message1);
        final String imageUrl =
                String.format("%s/app/invite.jpg", "http://cdn.games.example");
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("invite")
                .setTitle(shareName)
                .setContentDescription(shareDescription)
                .setContentImageUrl(imageUrl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE);

        LinkProperties lp = new LinkProperties()
                .setChannel(item.channel) // marketing channel
                .setFeature("invite")
                .addControlParameter("$desktop_url", "http://www.games.example")
                .addControlParameter("$android_url",
                        "https://play.google.com/store/apps/details?id=APP_PACKAGE_ID")
                .addControlParameter("$ios_url",
                        "https://itunes.apple.com/app/idAPP_STORE_ID");
        buo.generateShortUrl(activity, lp, new InviteBranchCallback(
                activity, item, shareName, shareDescription, imageUrl, activity));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled, and handling means logging the result code, with no
        // other effect.
        if (requestCode != 100) {
            return;
        }
        Logger.d("InviteActivity", " result=" + resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // Throws at once if the layout has no grid view, instead of failing later in setAdapter.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(gridView);
        ShareAdapter adapter = new ShareAdapter(this, this.shareTargets);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new InviteItemClickListener(this));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = "some text";
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, "a subject");
        // Each entry holds a package name, the label its share activity must report, and the
        // channel string sent to Branch. A resolved activity is kept only when both the package
        // and the label match, so an app whose share activity has a different label is left out.
        ShareTarget[] targets = {
                new ShareTarget("com.android.mms", "Messages", "sms"),
                new ShareTarget("com.android.email", "Email", "email"),
                new ShareTarget("com.google.android.email", "Email", "email"),
                new ShareTarget("com.google.android.apps.docs", "Copy to clipboard", "clipboard"),

                new ShareTarget("com.google.android.apps.messaging", "Messenger", "sms"),
                //hangout
                new ShareTarget("com.google.android.talk", "Hangouts", "hangout"),
                //gmail
                new ShareTarget("com.google.android.gm", "Gmail", "gmail"),
                //facebook
                new ShareTarget("com.facebook.katana", "Facebook", "facebook"),
                //fb_messenger
                new ShareTarget("com.facebook.orca", "Messenger", "fb_messenger"),
                //whatsApp
                new ShareTarget("com.whatsapp", "WhatsApp", "whatsApp"),
                //twitter
                new ShareTarget("com.twitter.android", "Tweet", "twitter"),
                //line
                new ShareTarget("jp.naver.line.android", "LINE", "line"),
                //kakaotalk
                new ShareTarget("com.kakao.talk", "KakaoTalk", "kakao"),
                //wechat
                new ShareTarget("com.tencent.mm", "WeChat", "wechat"),
                //weibo
                new ShareTarget("com.sina.weibo", "Weibo", "weibo")
        };

        // Only the action and the MIME type are copied for the query, so the extras set above play
        // no part in which activities match.
        Intent clonedIntent = new Intent(intent.getAction());
        clonedIntent.setType(intent.getType());

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
                clonedIntent, 0);
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo == null) {
                    continue;
                }
                String packageName = resolveInfo.activityInfo.packageName;
                String name = resolveInfo.loadLabel(pm).toString();
                Logger.d("InviteActivity",
                        packageName + " " + resolveInfo.loadLabel(pm) + " " + resolveInfo.activityInfo.loadLabel(pm));
                // The first entry matching both package and label is used, and the inner loop
                // stops there. Two resolved activities that match the same entry add the same
                // ShareTarget object twice, and activityName ends up set to the later one.
                for (ShareTarget item : targets) {
                    if (packageName.equals(item.getPackageName()) && name.equals(item.label)) {
                        try {
                            Drawable icon = pm.getApplicationIcon(packageName);
                            // The clipboard entry shows a bundled copy-to-clipboard drawable in
                            // place of its app icon.
                            if (packageName.equals("com.google.android.apps.docs")) {
                                icon = ContextCompat.getDrawable(this, R.drawable.copy_to_clipboard);
                            }
                            if (icon != null) {
                                item.icon = icon;
                                item.activityName = resolveInfo.activityInfo.name;
                                this.shareTargets.add(item);
                            }
                            break;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace(); // package not found
                            break;
                        }
                    }
                }
            }
        }

        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(Event.Logout event) {
        finish();
    }

    /**
     * Grid adapter over the matched targets: it shows each label and icon and reuses cells through
     * a tagged view holder. getItem returns the position, not the target.
     */
    public static class ShareAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<ShareTarget> targets;

        public ShareAdapter(Context context, List<ShareTarget> targets) {
            this.targets = targets;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
        }

        @Override
        public int getCount() {
            return this.targets.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareTarget item = this.targets.get(position);
            ShareViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.cell_share_app, null);
                holder = new ShareViewHolder();

                holder.label = (TextView) convertView.findViewById(R.id.textView);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageView);

                convertView.setTag(holder);
            } else {
                holder = (ShareViewHolder) convertView.getTag();
            }
            holder.label.setText(item.label);
            holder.icon.setImageDrawable(item.icon);
            return convertView;
        }

        private static class ShareViewHolder {
            public TextView label;
            public ImageView icon;
        }
    }

    /**
     * One share destination. activityName and icon stay null until onCreate matches the target to
     * an installed activity, and only matched targets reach the grid.
     */
    public static class ShareTarget {
        public String activityName;
        public Drawable icon;
        public String packageName;
        public String label;
        public String channel;

        public ShareTarget(String packageName, String label, String channel) {
            this.packageName = packageName;
            this.label = label;
            this.channel = channel;
        }

        public String getPackageName() {
            return this.packageName;
        }
    }
}
