/*
 * Drives the people panel of the main screen: a horizontal list of users picked to poke and a grid
 * of online users, which slide between a closed and an open position. setup must run first, since
 * it finds every view and attaches adapters and listeners. togglePanel picks its direction by
 * comparing pokeLayout's y with pokeClosedY and pokeOpenY and records it in pokeCollapsed, which
 * showPanel and setOnlineEnabled read. The loading flag, set by showPanel and cleared by
 * showOnlineResult, blocks toggling during a refresh.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.dice.App;
import com.solmetec.dice.Event;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.solmetec.dice.StoreActivity;
import com.solmetec.dice.VibratingTextView;

import app.backend.Backend;
import app.backend.User2;
import app.backend.UserInfo;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeoplePanel {
    /**
     * Upper limit on pokedUsers; pokeUser refuses new picks once this many are held.
     */
    static final int MaxPokeCount = 10;

    /**
     * Milliseconds for the online layout, button and text moves in togglePanel; pokeDuration times
     * the poke layout, so that move ends last.
     */
    private static final int moveDuration = 500;
    private static final int pokeDuration = 540;

    /**
     * Users picked to poke, in pick order; pokeUser adds only online users whose uid is not yet
     * present, and only while fewer than MaxPokeCount are held.
     */
    public List<UserInfo> pokedUsers = new ArrayList<>();
    public List<UserInfo> onlineUsers = new ArrayList<>();

    public RecyclerView pokeList;
    public GridViewWithHeaderAndFooter onlineGrid;
    public View onlineOverlap;
    public View footerView;
    public SwipeRefreshLayout refreshLayout;
    public ImageView showOnlineButton;
    public ImageView swipeImage;
    public ImageView filterButton;

    public VibratingTextView swipeHint;
    public TextView pokeText;
    public TextView uploadText;
    public TextView onlineText;

    public MainActivity activity;
    public View peopleLayout;
    public View pokeLayout;
    public View onlineLayout;

    public PanelListener listener;
    public PokeUserAdapter pokeAdapter;
    public OnlineUserAdapter onlineAdapter;

    /**
     * Target coordinates for the open and closed states; togglePanel acts only when pokeLayout
     * sits exactly at pokeClosedY or pokeOpenY.
     */
    public float swipeThreshold;
    public float tabOpenX;
    public float tabClosedX;
    public float onlineOpenY;
    public float onlineClosedY;
    public float pokeOpenY;
    public float pokeClosedY;
    public float textOpenY;
    public float textClosedY;

    /**
     * Hold the user.gender and user.matchGender last copied by hasCachedData; both start at 0, and
     * loadOnlineUsers passes cachedMaxAge to searchOnline.
     */
    public int cachedMinAge;
    public int cachedMaxAge;

    /**
     * True from the moment togglePanel starts opening until it starts closing; isCollapsed and
     * isPokeMode both return it.
     */
    public boolean pokeCollapsed;
    /**
     * While true, togglePanel returns at once and showPanel posts no further refresh.
     */
    public boolean loading;
    public Date lastUpdate;

    /**
     * setup reads it once to choose the global-layout listener, and showPanel does nothing unless
     * it is true.
     */
    public boolean compactLayout;

    public interface PanelListener {
        boolean showPreview();
    }

    public static Date getLastUpdate(PeoplePanel panel) {
        return panel.lastUpdate;
    }

    public static View getFooterView(PeoplePanel panel) {
        return panel.footerView;
    }

    /**
     * Must be called once with the inflated layout before any other method; every view field is
     * null until then.
     */
    public void setup(MainActivity activity, View layout, PanelListener listener) {
        Resources resources = activity.getResources();

        int spaceWidth = (int) resources.getDimension(R.dimen.recycler_horizontal_margin);
        float line_margin = resources.getDimension(R.dimen.vibrating_textview_margin_bottom);
        float tap = resources.getDimension(R.dimen.ten_dp);

        this.activity = activity;
        this.listener = listener;

        peopleLayout = layout.findViewById(R.id.layoutPeople);
        pokeLayout = layout.findViewById(R.id.layoutPoke);
        onlineLayout = layout.findViewById(R.id.layoutOnline);

        swipeHint = (VibratingTextView) layout.findViewById(R.id.vibratingTextView);
        swipeHint.setText(resources.getString(R.string.swipe_to_discover));

        pokeText = (TextView) layout.findViewById(R.id.textViewPoke);

        pokeList = (RecyclerView) layout.findViewById(R.id.recyclerViewPoke);
        pokeList.setHasFixedSize(true);
        pokeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        pokeList.addItemDecoration(new LastItemSpacingDecoration(spaceWidth));

        pokeAdapter = new PokeUserAdapter(activity);
        pokeList.setAdapter(pokeAdapter);
        pokeAdapter.callback = new FeedSubscriber(this);

        uploadText = (TextView) layout.findViewById(R.id.textViewUpload);

        SpannableString content = new SpannableString(resources.getString(R.string.upload_photo));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        uploadText.setText(content);
        uploadText.setOnClickListener(new MissingPhotoClickListener(this));

        onlineText = (TextView) layout.findViewById(R.id.textViewOnline);

        onlineGrid = (GridViewWithHeaderAndFooter) layout.findViewById(R.id.gridViewOnline);
        onlineOverlap = layout.findViewById(R.id.viewOnlineOverlap);

        GestureDetector detector = new GestureDetector(new FlingGestureListener());
        onlineOverlap.setOnTouchListener(new ScrollGestureTouchListener(this, detector));

        View headerView = activity.getLayoutInflater().inflate(R.layout.header_online, null);
        // Header and footer are added as not selectable, so the grid's item-click listener skips
        // them; the footer gets its own click listener.
        onlineGrid.addHeaderView(headerView, null, false);

        footerView = this.activity.getLayoutInflater().inflate(R.layout.footer_online, null);
        footerView.setVisibility(View.GONE);

        onlineGrid.addFooterView(footerView, null, false);
        footerView.setOnClickListener(new PremiumStoreClickListener(this));

        onlineAdapter = new OnlineUserAdapter(activity, onlineUsers);

        onlineGrid.setAdapter(onlineAdapter);
        onlineGrid.setOnItemClickListener(new FeedItemClickListener(this));

        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.refreshLayout);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new FeedRefreshListener(this));

        showOnlineButton = (ImageView) layout.findViewById(R.id.btnShowOnline);
        showOnlineButton.setOnClickListener(new PanelHideClick(this));

        swipeImage = (ImageView) layout.findViewById(R.id.imageViewSwipe);
        swipeImage.setOnClickListener(new PeopleLayoutClick(this));

        filterButton = (ImageView) layout.findViewById(R.id.btnFilter);
        filterButton.setOnClickListener(new PanelAutoHideClick(this));

        // Exactly one global-layout listener is registered; both get line_margin, only the
        // non-compact one also gets resources and tap.
        if (compactLayout) {
            peopleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new SheetLayoutListener(this, line_margin));
        } else {
            peopleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ProfileSheetLayoutListener(this, resources, line_margin, tap));
        }
    }

    public void onStateChanged(MatchState state) {
        // Only TALKING and IDLE are handled; any other MatchState leaves the panel unchanged.
        switch (state) {
            case TALKING:
                hidePanel();
                break;
            case IDLE:
                showPanel();
                break;
        }
    }

    public boolean isCollapsed() {
        return pokeCollapsed;
    }

    // Poke mode is the open online grid, where taps poke users.
    public boolean isPokeMode() {
        return pokeCollapsed;
    }

    public void collapse() {
        togglePanel();
    }

    /**
     * INVISIBLE rather than GONE keeps the views' layout space; the hint's vibration is stopped
     * along with hiding it.
     */
    public final void hidePanel() {
        peopleLayout.setVisibility(View.INVISIBLE);
        swipeHint.setVisibility(View.INVISIBLE);
        swipeHint.stopVibrating();
        swipeImage.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.INVISIBLE);
    }

    public final void showPanel() {
        // Acts only in compact layout and only when peopleLayout is not already visible, so a
        // repeated IDLE state neither restarts the hint nor posts another refresh.
        if (compactLayout && peopleLayout.getVisibility() != View.VISIBLE) {
            peopleLayout.setVisibility(View.VISIBLE);

            if (!pokeCollapsed) {
                swipeHint.setVisibility(View.VISIBLE);
                swipeHint.startVibrating();
                swipeImage.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
            }

            // hasCachedData is true whenever a logged-in user exists; loading is set before the
            // post so toggling and further refreshes wait until it is cleared.
            if (hasCachedData() && !loading) {
                loading = true;
                refreshLayout.post(new RefreshFeedTask(this));
            }
        }
    }

    public final void setOnlineEnabled(boolean enabled) {
        // Enabling only takes effect while the panel is open; disabling always applies. Example:
        // setOnlineEnabled(true) on a closed panel leaves overlap and grid as they were.
        if (enabled) {
            if (pokeCollapsed) {
                onlineGrid.setEnabled(true);
                onlineOverlap.setVisibility(View.INVISIBLE);
            }
        } else {
            onlineOverlap.setVisibility(View.VISIBLE);
            onlineGrid.setEnabled(false);
        }
    }

    /**
     * Checks run in a fixed order and the first failure ends the call: under 100 clover opens the
     * store, a full list posts the limit message, a null user is ignored, an already-picked uid
     * returns silently and an offline user posts a notice. Example: with 100 clover and 10 picks,
     * even an already-picked user gets the limit message.
     */
    public final void pokeUser(UserInfo user) {
        if (User2.instance.clover < 100) {
            if (activity != null && !activity.isFinishing()) {
                String message;
                Resources resources = activity.getResources();

                message = resources.getString(R.string.alert_message_poke_user, 100) + "\n"
                        + resources.getString(R.string.poke_answer5, 100);

                Intent intent = new Intent(activity, StoreActivity.class);
                intent.putExtra("message", message);
                activity.startActivity(intent);
            }

            return;
        }

        if (pokedUsers.size() >= MaxPokeCount) {
            int count = MaxPokeCount;
            App.postTextMessage(activity.getResources().getString(R.string.max_poke_message, count));

            return;
        }

        if (user != null) {
            // Duplicates are matched by uid with equals, so another UserInfo object for the same
            // user is still rejected; user.uid must not be null.
            for (int i = 0; i < pokedUsers.size(); i++) {
                if (user.uid.equals(pokedUsers.get(i).uid)) {
                    return;
                }
            }

            if (!user.online) {
                App.postTextMessage(activity.getResources().getString(R.string.user_is_offline, user.name));
            } else {
                pokedUsers.add(user);
                pokeText.setVisibility(View.INVISIBLE);

                pokeAdapter.setUsers(pokedUsers);
                pokeList.scrollToPosition(pokedUsers.size() - 1);
            }
        }
    }

    public final synchronized void loadOnlineUsers(FeedCallback callback) {
        User2 user = User2.instance;

        if (Backend.isLoggedIn() && user != null) {
            // photoMissing is true for an available user without premium; that case skips the
            // search and shows the no_photo state.
            boolean photoMissing = user.isAvailable() && !user.hasPremium();

            if (photoMissing) {
                showOnlineResult("no_photo", callback);
                return;
            }

            int gender = cachedMaxAge;
            Backend.instance.searchOnline(gender, new FeedResponseHandler(this, callback));
        } else {
            // With no login or no User2 instance the empty state is shown with a null errno, which
            // the callback receives as success.
            showOnlineResult(null, callback);

            return;
        }
    }

    /**
     * Three display cases: no_photo with a user clears the list and shows the missing-photo text;
     * an empty list shows a failure text for any other errno, or nothing for null; a non-empty
     * list hides both texts. Every case then notifies the adapter, stops refreshing, re-enables
     * online, clears loading and reports success exactly when errno is null.
     */
    public final void showOnlineResult(String errno, FeedCallback callback) {
        User2 user = User2.instance;

        if (user != null && errno != null && errno.equals("no_photo")) {
            onlineUsers.clear();
            onlineText.setVisibility(View.VISIBLE);
            onlineText.setText(R.string.alert_message_missing_face_photo);

            uploadText.setVisibility(user.ready ? View.INVISIBLE : View.VISIBLE);
        } else if (onlineUsers.size() == 0) {
            if (errno != null) {
                // Reached only when no User2 instance exists, since the first branch takes
                // no_photo whenever a user is present.
                if (errno.equals("no_photo")) {
                    uploadText.setVisibility(View.VISIBLE);
                    onlineText.setVisibility(View.VISIBLE);
                    onlineText.setText(R.string.alert_message_missing_face_photo);
                } else {
                    uploadText.setVisibility(View.INVISIBLE);
                    onlineText.setText(R.string.data_retrieve_failed);
                    onlineText.setVisibility(View.VISIBLE);
                }
            } else {
                uploadText.setVisibility(View.INVISIBLE);
                onlineText.setVisibility(View.INVISIBLE);
                onlineText.setText("");
            }
        } else {
            uploadText.setVisibility(View.INVISIBLE);
            onlineText.setVisibility(View.INVISIBLE);
            onlineText.setText("");
        }

        onlineAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        setOnlineEnabled(true);

        loading = false;

        if (callback != null) {
            callback.onRefreshComplete(errno == null);
        }
    }

    /**
     * Reports a fling only for an upward swipe ending more than 80 pixels above its start with
     * vertical speed above 200 pixels per second, either sign. Example: y 500 to 400 at -300 px/s
     * gives true; y 400 to 500 gives false.
     */
    private static class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return (e1.getY() - e2.getY()) > 80 && Math.abs(velocityY) > 200;
        }
    }

    /**
     * True for any logged-in session with a User2 instance, whatever the cache held; the
     * comparison only decides whether gender and matchGender are copied into the cache fields.
     */
    public final boolean hasCachedData() {
        if (Backend.isLoggedIn()) {
            User2 user = User2.instance;

            if (user != null) {
                if (user.gender != cachedMinAge || user.matchGender != cachedMaxAge) {
                    cachedMinAge = user.gender;
                    cachedMaxAge = user.matchGender;
                }

                return true;
            }
        }

        return false;
    }

    public final void togglePanel() {
        if (loading) {
            return;
        }

        float y = pokeLayout.getY();

        // y must equal pokeClosedY or pokeOpenY exactly; while an animation runs y lies between
        // them and the toggle does nothing.
        if (y == pokeClosedY) {
            pokeCollapsed = true;

            showOnlineButton.setEnabled(false);
            filterButton.setVisibility(View.INVISIBLE);

            OvershootInterpolator curve = new OvershootInterpolator(1);

            if (!onlineAdapter.showAll) {
                onlineAdapter.showAll = true;
                onlineAdapter.notifyDataSetChanged();
            }

            // Other components learn of the move through EventBus: 0 is posted on opening and 1 on
            // closing.
            EventBus.getDefault().post(new Event.PeopleLayoutInteraction(0));

            // view.animate() returns one animator per view, so this setListener replaces the one
            // set by the closing branch; at 540 ms this is the longest animation started here.
            pokeLayout.animate()
                    .y(pokeOpenY)
                    .setInterpolator(curve)
                    .setDuration(pokeDuration)
                    .setListener(new ProfileAnimatorListener(this));
            onlineLayout.animate().y(onlineOpenY).setInterpolator(curve).setDuration(moveDuration);
            // Subtracting half the button's height centres it vertically on onlineOpenY; both
            // calls feed one animator, so the move and rotation start together.
            showOnlineButton.animate().y(onlineOpenY - (float) showOnlineButton.getHeight() / 2).setInterpolator(curve).setDuration(moveDuration);
            showOnlineButton.animate().rotation(180).setDuration(moveDuration);
            onlineText.animate().y(textOpenY).setInterpolator(curve).setDuration(moveDuration);
            swipeImage.animate().x(peopleLayout.getWidth());
            swipeHint.animate().x(-1 * swipeHint.getWidth()).setDuration(150);
        } else if (y == pokeOpenY) {
            // Closing reverses the opening moves after turning off the online grid, poke-list
            // dragging, pull-to-refresh and the footer.
            pokeCollapsed = false;
            showOnlineButton.setEnabled(false);

            setOnlineEnabled(false);

            pokeAdapter.dragging = false;
            refreshLayout.setEnabled(false);
            footerView.setVisibility(View.GONE);

            OvershootInterpolator curve = new OvershootInterpolator(1);

            EventBus.getDefault().post(new Event.PeopleLayoutInteraction(1));

            // No interpolator is set here, so the pokeLayout animator keeps the one last set on
            // it.
            pokeLayout.animate()
                    .y(pokeClosedY)
                    .setDuration(pokeDuration)
                    .setListener(new PeopleCollapseListener(this));
            onlineLayout.animate().y(onlineClosedY).setInterpolator(curve).setDuration(moveDuration);
            showOnlineButton.animate().y(onlineClosedY - (float) showOnlineButton.getHeight() / 2).setInterpolator(curve).setDuration(moveDuration);
            showOnlineButton.animate().rotation(0).setDuration(moveDuration);
            onlineText.animate().y(textClosedY).setInterpolator(curve).setDuration(moveDuration);
            swipeImage.animate().x(tabOpenX);
            swipeHint.animate().x(tabClosedX);

            // The hint is restarted only when not already visible, so a running vibration is not
            // started twice.
            if (swipeHint.getVisibility() != View.VISIBLE) {
                swipeHint.setVisibility(View.VISIBLE);
                swipeHint.startVibrating();
            }
        }
    }
}
