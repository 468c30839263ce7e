/*
 * Lets the user browse their Facebook albums and then one album's photos, and handles the result
 * of a photo upload screen started from here. The activity places an AlbumFragment in its
 * container, and onBackPressed pops the back stack only while a fragment tagged GalleryFragment is
 * on top. Each fragment's load method shows a spinner and sends an asynchronous Graph API request.
 * The fragment passes itself to its response handler and its scroll and click listeners, and they
 * use the static helpers (getAlbums/getPhotos, setNextPage, getNextPage, loadNextPage,
 * onAlbumsLoaded/onPhotosLoaded) to reach the shared list, the paging cursor and the refresh step.
 * Results for request code 107 either finish the activity, show an "Under Review" dialog, or store
 * a notifier Runnable that onResume runs once; an EventBus logout event closes the screen.
 */
package com.solmetec.dice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import app.ui.AlbumDismissListener;
import app.ui.AlbumDismissResetListener;
import app.ui.AlbumItemClickListener;
import app.ui.AlbumPageCallback;
import app.ui.AlbumScrollListener;
import app.ui.ThemedAlertBuilder;
import app.ui.FacebookAlbumCancelListener;
import app.ui.GalleryItemClickListener;
import app.ui.GalleryResponseHandler;
import app.ui.GalleryScrollListener;
import app.ui.MessageItem;
import app.ui.ModeratedPhotoNotifier;
import app.ui.Photo;
import app.ui.PhotoUseNotifier;
import app.backend.User2;
import app.image.transform.CropSquareTransformation;
import app.image.transform.RoundedCornersTransform;

import util.DateUtils;

import com.facebook.HttpMethod;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FacebookAlbumActivity extends AppCompatActivity {

    private static final String TAG = "FacebookAlbumActivity";
    /**
     * Set by onActivityResult for result codes 8 and 9 and consumed by onResume, which clears it
     * before running it, so each stored action runs at most once.
     */
    public Runnable pendingAction;
    /**
     * Holds the dialog most recently shown by showReviewDialog or showMessageDialog, so the logout
     * handler can dismiss it before the activity finishes.
     */
    public AlertDialog dialog;
    /**
     * Copied from the "post_method" intent extra in onCreate (0 when absent). Value 1 selects the
     * review-dialog branch for RESULT_OK in onActivityResult, and the value also picks the text of
     * the review dialog.
     */
    public int postMethod = 0;

    public static int getPostMethod(FacebookAlbumActivity activity) {
        return activity.postMethod;
    }

    /**
     * Album list screen. The loaded albums and the paging cursor live in fields of the fragment
     * instance, not in its views, so they outlast a destroyed and recreated view of the same
     * instance.
     */
    public static class AlbumFragment extends Fragment {

        public AlbumAdapter adapter;
        /**
         * The same list object is handed to AlbumAdapter, so anything added here shows in the list
         * once notifyDataSetChanged runs in onAlbumsLoaded.
         */
        public List<MessageItem> albums = new ArrayList<>();
        /**
         * Paging cursor sent as the "after" parameter; null means the next request fetches the
         * first page.
         */
        public String nextPage;
        public TextView emptyView;
        public CircularProgressView progressView;
        public LinearLayout progressLayout;

        public AlbumFragment() {
        }

        /**
         * These static helpers give the callback and listener classes, which receive this
         * fragment, access to its cursor, its list and its refresh step.
         */
        public static String getNextPage(AlbumFragment fragment) {
            return fragment.nextPage;
        }

        public static void loadNextPage(AlbumFragment fragment) {
            fragment.loadAlbums();
        }

        public static List<MessageItem> getAlbums(AlbumFragment fragment) {
            return fragment.albums;
        }

        /**
         * Refresh step to run after new albums are in the list: redraws the rows and hides the
         * spinner. It only ever shows the empty message and never hides it, so it stays visible
         * for as long as this view exists.
         */
        public static void onAlbumsLoaded(AlbumFragment fragment) {
            fragment.adapter.notifyDataSetChanged();
            fragment.progressLayout.setVisibility(View.INVISIBLE);
            if (fragment.albums.size() == 0) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the value it stored, so a caller can save the cursor and use it in the same
         * expression.
         */
        public static String setNextPage(AlbumFragment fragment, String nextPage) {
            fragment.nextPage = nextPage;
            return nextPage;
        }

        /**
         * The lifecycle overrides in this fragment only log through Logger and add no behaviour.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Logger.d("AlbumFragment", "onAttach()");
        }

        @Override
        public void onDetach() {
            super.onDetach();
            Logger.d("AlbumFragment", "onDetach()");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.d("AlbumFragment", "onDestroy()");
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Logger.d("AlbumFragment", "onDestroyView()");
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.d("AlbumFragment", "onPause()");
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger.d("AlbumFragment", "onResume()");
        }

        /**
         * Binds the views, connects the adapter to the shared albums list and attaches the scroll
         * and click listeners. The listeners and the adapter must exist before loadAlbums, because
         * its response refreshes the adapter through onAlbumsLoaded.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_album, container, false);

            emptyView = (TextView) rootView.findViewById(R.id.textViewEmpty);
            progressLayout = (LinearLayout) rootView.findViewById(R.id.progressLayout);
            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            ListView listView = (ListView) rootView.findViewById(R.id.listView);

            adapter = new AlbumAdapter(getActivity(), albums);

            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AlbumScrollListener(this));
            listView.setOnItemClickListener(new AlbumItemClickListener(this));
            // Fetches only when nothing is loaded yet, so coming back to this fragment's view
            // keeps the albums already fetched instead of asking for page one again.
            if (albums.size() == 0) {
                loadAlbums();
            }

            return rootView;
        }

        /**
         * Shows the spinner and sends an asynchronous GET on /me/albums with the current access
         * token, and AlbumPageCallback receives the response. It touches progressLayout and
         * progressView, so it may only run after onCreateView has bound them.
         */
        public final void loadAlbums() {
            progressLayout.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            GraphRequest req = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/albums",
                    null,
                    HttpMethod.GET,
                    new AlbumPageCallback(this)
            );
            Bundle params = new Bundle();
            // Limits the response to the listed fields. picture{url} is Graph API field expansion
            // and asks only for the url of the album's cover picture.
            params.putString(
                    "fields", "id,name,count,updated_time," +
                            "picture{url}");
            // With no cursor the first page is returned. With a cursor, the page after it is
            // returned, so starting over requires setting nextPage back to null.
            if (nextPage != null) {
                params.putString("after", nextPage);
            }
            req.setParameters(params);
            req.executeAsync();
        }
    }

    /**
     * Photo grid for one album. albumId must be set before the view is created, because
     * onCreateView requests "/<albumId>/photos" at once; a null albumId is formatted into the path
     * as the text "null".
     */
    public static class GalleryFragment extends Fragment {

        public PhotoAdapter adapter;
        /**
         * Shared by reference with PhotoAdapter, like the albums list in AlbumFragment.
         */
        public List<Photo> photos = new ArrayList<>();
        public String albumId;
        public String nextPage;
        public TextView emptyView;
        public CircularProgressView progressView;
        public LinearLayout progressLayout;

        public GalleryFragment() {
        }

        public static String getNextPage(GalleryFragment fragment) {
            return fragment.nextPage;
        }

        public static void loadNextPage(GalleryFragment fragment) {
            fragment.loadPhotos();
        }

        public static List<Photo> getPhotos(GalleryFragment fragment) {
            return fragment.photos;
        }

        /**
         * Same refresh step as onAlbumsLoaded, applied to the photo grid.
         */
        public static void onPhotosLoaded(GalleryFragment fragment) {
            fragment.adapter.notifyDataSetChanged();
            fragment.progressLayout.setVisibility(View.INVISIBLE);
            if (fragment.photos.size() == 0) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }

        public static String setNextPage(GalleryFragment fragment, String nextPage) {
            fragment.nextPage = nextPage;
            return nextPage;
        }

        /**
         * These lifecycle overrides only log and add no behaviour.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Logger.d("GalleryFragment", "onAttach()");
        }

        @Override
        public void onDetach() {
            super.onDetach();
            Logger.d("GalleryFragment", "onDetach()");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.d("GalleryFragment", "onDestroy()");
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Logger.d("GalleryFragment", "onDestroyView()");
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.d("GalleryFragment", "onPause()");
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger.d("GalleryFragment", "onResume()");
        }

        /**
         * Binds the views and connects the grid to the shared photos list and its scroll listener,
         * then loads photos.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

            emptyView = (TextView) rootView.findViewById(R.id.textViewEmpty);
            progressLayout = (LinearLayout) rootView.findViewById(R.id.progressLayout);
            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            GridView gridView = (GridView) rootView.findViewById(R.id.gridView);

            adapter = new PhotoAdapter(getActivity(), photos);

            gridView.setAdapter(adapter);
            gridView.setOnScrollListener(new GalleryScrollListener(this));
            // Unlike the album list, a load is started on every view creation, whatever the list
            // already holds.
            loadPhotos();

            gridView.setOnItemClickListener(new GalleryItemClickListener(this));

            return rootView;
        }

        /**
         * Same request pattern as loadAlbums, but on the album's photos edge with
         * GalleryResponseHandler as the callback; it also needs the progress views from
         * onCreateView.
         */
        public final void loadPhotos() {
            progressLayout.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            GraphRequest req = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    String.format("/%s/photos", albumId),
                    null,
                    HttpMethod.GET,
                    new GalleryResponseHandler(this)
            );
            Bundle params = new Bundle();
            // picture and images return the photo's URLs at different sizes, and created_time its
            // creation time.
            params.putString(
                    "fields", "picture,images,created_time");
            if (nextPage != null) {
                params.putString("after", nextPage);
            }
            req.setParameters(params);
            req.executeAsync();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        // Unregistering here stops EventBus events from reaching an activity that is already
        // closing; onDestroy repeats the check for destruction that does not go through finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
        // Must follow super.finish(): scale_up animates the screen being returned to and
        // exit_to_right slides this one out.
        overridePendingTransition(R.anim.scale_up, R.anim.exit_to_right);
    }

    /**
     * Shows a non-cancelable dialog whose message comes from
     * PhotoUploadActivity.getUploadMessage(postMethod). It is skipped while the activity is
     * finishing, so no window is opened for a closing activity. OK goes to
     * FacebookAlbumCancelListener, and dismissal to AlbumDismissResetListener.
     */
    public final void showReviewDialog() {
        if (!isFinishing()) {
            String content = PhotoUploadActivity.getUploadMessage(postMethod);
            dialog = new ThemedAlertBuilder(this)
                    .setTitle("Under Review")
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.ok,
                            new FacebookAlbumCancelListener(this)
                    ).setOnDismissListener(
                            new AlbumDismissResetListener(this)
                    ).show();
        }
    }

    /**
     * Acts only on request code 107. Example: with postMethod 1 and an available User2, RESULT_OK
     * sets ready and shows the review dialog while the activity stays open. With postMethod 1 and
     * no user, or any other postMethod, it returns RESULT_OK to its caller and finishes. Result 10
     * shows the dialog whatever postMethod is, 7 posts a failure text and stays, and 8 and 9 store
     * a notifier, because onActivityResult runs before onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 107) {
            if (resultCode == RESULT_OK) {
                User2 user = User2.instance;
                switch (postMethod) {
                    case 1:
                        if (user != null && user.isAvailable()) {
                            user.ready = true;
                            showReviewDialog();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    default:
                        setResult(RESULT_OK);
                        finish();
                }
            } else if (resultCode == 10) {
                User2 user = User2.instance;
                // The user may be absent here; the dialog is still shown in that case.
                if (user != null) {
                    user.ready = true;
                }
                showReviewDialog();
            } else if (resultCode == 7) {
                String title = getString(R.string.upload_failed);
                String message = getString(R.string.please_try_again);
                // Title and message are joined by a single space into one text posted through App.
                App.postTextMessage(title + " " + message);
            } else if (resultCode == 8) {
                pendingAction = new ModeratedPhotoNotifier(FacebookAlbumActivity.this);
            } else if (resultCode == 9) {
                pendingAction = new PhotoUseNotifier(FacebookAlbumActivity.this);
            }
        }
    }

    /**
     * Row adapter over the shared MessageItem list. getItem and getItemId both return the
     * position, so a click handler gets an index and has to look the album up itself.
     */
    public static class AlbumAdapter extends BaseAdapter {

        public Context context;
        public int cornerRadius;
        public List<MessageItem> albums;
        public LayoutInflater inflater;

        public AlbumAdapter(Context context, List<MessageItem> albums) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            this.albums = albums;
            Resources resources = context.getResources();
            // Read once in pixels and passed to the rounded-corner transform for every row.
            this.cornerRadius = resources.getDimensionPixelOffset(R.dimen.gallery_image_rounded_corner_radius);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * View-holder pattern: a fresh row is inflated and its child views are cached in a tag,
         * and a recycled row reuses that tag. The text is always rewritten and a new Glide load is
         * always started, because a recycled row still shows the previous album. Glide's into
         * replaces whatever request was bound to that ImageView before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageItem album = albums.get(position);
            AlbumViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the layout params on the cell's root element are
                // not applied inside the list.
                convertView = this.inflater.inflate(R.layout.cell_album, null);
                holder = new AlbumViewHolder();

                holder.name = (TextView) convertView.findViewById(R.id.textViewName);
                holder.count = (TextView) convertView.findViewById(R.id.textViewCount);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);

                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            int count = album.count;
            holder.name.setText(album.text);
            holder.count.setText(String.valueOf(count));
            // load picture
            DrawableRequestBuilder request = Glide.with(context)
                    .load(album.photoUrl);
            request.placeholder(R.drawable.place_holder_rounded_rect);
            // Transformations run in array order: the image is first cropped to a square, and the
            // corners of that square are then rounded by cornerRadius.
            request.bitmapTransform(new Transformation[]{
                    new CropSquareTransformation(context),
                    new RoundedCornersTransform(context, cornerRadius, 0)
            });
            request.into(holder.thumbnail);
            return convertView;
        }

        private static class AlbumViewHolder {
            public TextView name;
            public TextView count;
            public ImageView thumbnail;
        }
    }

    /**
     * Grid adapter for the shared photos list, with the same view-holder reuse as AlbumAdapter. It
     * loads photo.url with a plain rectangular placeholder and no transformation; getItem also
     * returns the position.
     */
    public static class PhotoAdapter extends BaseAdapter {

        public Context context;
        public List<Photo> photos;
        public LayoutInflater inflater;

        public PhotoAdapter(Context context, List<Photo> photos) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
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
            Photo photo = photos.get(position);
            PhotoViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.cell_picture, null);
                holder = new PhotoViewHolder();

                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }
            // load picture
            DrawableRequestBuilder request = Glide.with(context)
                    .load(photo.url);
            request.placeholder(R.drawable.place_holder_rect);
            request.into(holder.imageView);
            return convertView;
        }

        private static class PhotoViewHolder {

            public ImageView imageView;
        }
    }

    /**
     * Looks up the fragment named by the top back-stack entry. The stack is popped only when that
     * fragment is tagged "GalleryFragment", which returns to the album list. In every other case,
     * including an empty stack, the activity finishes, so the entry name and the fragment tag must
     * be the same string.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(count - 1);
            String tag = backStackEntry.getName();
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment.getTag().equals("GalleryFragment")) {
                manager.popBackStack();
                return;
            }
        }
        finish();
    }

    /**
     * Sets up a toolbar with its own title view and a tinted up arrow, reads the post method,
     * shows the album list and subscribes to EventBus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_album);
        DateUtils.applyWhiteStatusBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The title view is optional in the layout; without it no title is set, since the built-in
        // title is turned off below.
        if (titleView != null) {
            titleView.setText(R.string.title_photo_gallery);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int normalColor = ContextCompat.getColor(this, R.color.action_bar);
            actionBar.setBackgroundDrawable(new ColorDrawable(normalColor));
            // The same color is used for the main and the stacked background, so the bar reads as
            // a single color.
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(normalColor));

            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            if (upArrow != null) {
                // SRC_ATOP tints only the arrow's opaque pixels with the title color and leaves
                // the transparent area alone.
                upArrow.setColorFilter(
                        ContextCompat.getColor(this, R.color.action_bar_title),
                        PorterDuff.Mode.SRC_ATOP
                );
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
        Intent intent = getIntent();
        postMethod = intent.getIntExtra("post_method", 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The album list is placed with replace and is not put on the back stack, so pressing back
        // on it reaches finish() in onBackPressed.
        ft.replace(R.id.container, new AlbumFragment(), "AlbumFragment");
        ft.commit();
        // Runs the commit at once, so the album fragment is attached by the time onCreate returns.
        fm.executePendingTransactions();

        // greenrobot EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread for logout events. An open dialog is dismissed first
     * so it does not outlive the finishing activity.
     */
    public void onEventMainThread(Event.Logout event) {
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves exactly like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");
    }

    /**
     * Runs work that onActivityResult stored for the moment the activity is visible again. The
     * field is copied and cleared before running, so an action that stores a new pendingAction is
     * not lost.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");
        if (pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart()");
    }

    /**
     * Shows a non-cancelable message with an OK button that has no click listener, so
     * AlbumDismissListener, called on dismiss, is the only reaction. It does nothing while the
     * activity is finishing and stores the dialog for logout handling.
     */
    public static void showMessageDialog(FacebookAlbumActivity activity, String content) {
        if (!activity.isFinishing()) {
            activity.dialog = new ThemedAlertBuilder(activity)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(
                            new AlbumDismissListener(activity)
                    ).show();
        }
    }
}
