/*
 * List screen for the user's chat groups. It loads pages from the backend, rebuilds the visible
 * list from User2.instance.groups, and reacts to EventBus events for finished loads, login, new
 * messages and logout. queryGroups starts a fetch that reports to a MessageLoadCallback, and a
 * FinishLoadingGroups event then either queries again or refreshes the list. Helper listener
 * classes drive paging, clicks, deletion and deferred refreshes through the static accessors at
 * the end, which share the fragment's loading flag, dialog and group list.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.User2;
import app.ui.LoginState;
import app.ui.MessageAdapter2;
import app.ui.MessageItemClickListener;
import app.ui.MessageListScrollListener;
import app.ui.MessageLoadCallback;
import app.ui.MessageLongClickListener;
import app.ui.ReverseDateComparator;
import app.ui.RtcEventListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListFragment extends Fragment {
    private final static String TAG = "MessageListFragment";

    private final Handler handler = new Handler();

    /**
     * Guards queryGroups against overlapping fetches. This class sets it to true only there; the
     * static setLoading and setDeleting accessors are the only other writers.
     */
    private boolean loading;
    private TextView emptyView;
    private CircularProgressView progressView;
    private LinearLayout progressLayout;

    private MessageAdapter2 adapter;
    private ListView listView;
    private View footerProgress;
    /**
     * After refreshGroups, this is the same list object the adapter displays; each rebuild
     * replaces it with a new list.
     */
    private List<ChatGroup> groups = new ArrayList<>();
    /**
     * Runnable saved by postRefresh and run once on the next onResume.
     */
    private Runnable pendingAction;

    /**
     * Dialog handed in by the helper classes; a logout event dismisses it.
     */
    private AlertDialog dialog;

    private RtcEventListener listener;

    private synchronized void queryGroups(Long param, Long cursor) {
        final User2 user = User2.instance;
        // A call made while a fetch is pending, or without a logged-in backend or user, is dropped
        // and no callback is created.
        if( loading || !Backend.isLoggedIn() || user == null )
            return;

        loading = true;
        // A null cursor or an empty list tells the callback to start over. The user's
        // pending-query flag is captured before it is reset, so the callback still sees the value
        // that caused this fetch.
        final boolean clearGroups = cursor == null || groups.size() == 0;
        final boolean needsQueryGroups = user.needsQueryGroups;
        user.setNeedsQueryGroups(false, "querying groups");
        Backend.instance.fetchGroupList(param, cursor, new MessageLoadCallback( this, user, clearGroups, needsQueryGroups));
    }

    /**
     * Keeps fetching from nextCursorEnd while the user still needs groups. It hides the spinner
     * and rebuilds the list only once no query is pending.
     */
    public void onEventMainThread(Event.FinishLoadingGroups event) {
        if( User2.instance.needsQueryGroups) {
            showProgress(true);
            queryGroups(null, User2.instance.nextCursorEnd);
        }
        else {
            showProgress(false);
            refreshGroups();
        }
    }

    /**
     * Only the logged-in state triggers a load; other states are ignored.
     */
    public void onEventMainThread(Event.SessionStateChanged event) {
        if( event.state == LoginState.LOGGED_IN) {
            showProgress(true);
            queryGroups(null, User2.instance.nextCursorEnd);
        }
    }

    /**
     * A new message only rebuilds the list from data already in User2; no fetch is started.
     */
    public void onEventMainThread(Event.TextMessage event) {
        Logger.d(TAG, "didReceiveMessage");
        refreshGroups();
    }

    public void onEventMainThread(Event.Logout event) {
        if( dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void refreshGroups() {
        synchronized( this ) {
            // Rebuilds from a copy of the user's group map values. The loop walks backwards so
            // that removals don't shift indexes it has not yet visited.
            groups = new ArrayList<>(User2.instance.groups.values());
            // Drops groups deleted after their last update
            for( int i = groups.size() - 1; i >= 0; i-- ) {
                final ChatGroup group = groups.get(i);
                if( group.deletedAt == null || group.updatedAt == null )
                    continue;
                // A group is dropped when its deletion is not older than its last update. A group
                // deleted at 10:05 and updated at 10:00 is removed, while one updated at 10:06 is
                // kept. Groups missing either date are always kept.
                if( group.deletedAt.compareTo(group.updatedAt) >= 0 )
                    groups.remove(i);
            }
            if( groups.size() > 1 ) {
                Collections.sort(groups, new ReverseDateComparator(this));
            }
            // The adapter and the field now share one list, so getGroups returns exactly what is
            // shown.
            adapter.items = groups;
            adapter.notifyDataSetChanged();
            if (groups.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the empty text's layout space.
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
        else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d(TAG, "onAttach()");
        setHasOptionsMenu(true);
        try {
            listener = (RtcEventListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if( listener != null )
            listener.onError(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts from onCreate to onDestroy, so events keep arriving across view
        // recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach()");
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        listener = null;

        if( EventBus.getDefault().isRegistered(this) )
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");

        if ( pendingAction != null ) {
            // The field is cleared before running, so the action runs once and any new action
            // posted from inside it survives until the next resume.
            Runnable temp = pendingAction;
            pendingAction = null;
            temp.run();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        // The listener was set from the attaching context in onAttach, so this is the host
        // activity.
        final Activity activity = (Activity)listener;
        emptyView = rootView.findViewById(R.id.textViewEmpty);
        progressLayout = rootView.findViewById(R.id.progressLayout);
        progressView = rootView.findViewById(R.id.progress_view);

        adapter = new MessageAdapter2(activity, groups);
        listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // The footer spinner starts hidden; setFetching shows and hides it.
        final View footer = inflater.inflate(R.layout.footer_loading, null, false);
        footerProgress = footer.findViewById(R.id.progress);
        footerProgress.setVisibility(View.GONE);
        listView.addFooterView(footer);

        listView.setOnScrollListener(new MessageListScrollListener(this));
        listView.setOnItemClickListener(new MessageItemClickListener(this));
        listView.setOnItemLongClickListener(new MessageLongClickListener(this));

        Backend backend = Backend.instance;
        // The list loads now only when the backend is both logged in and refreshing. Otherwise the
        // spinner stays until a LOGGED_IN session event starts the query.
        final boolean logedIn = backend != null && backend.loggedIn && backend.refreshing;

        if( logedIn ) {
            if( User2.instance.needsQueryGroups ) {
                showProgress(true);
                queryGroups(null, User2.instance.nextCursorEnd);
            }
            else {
                refreshGroups();
            }
        }
        else {
            showProgress(true);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView()");
    }

    // Members the list's helper classes (app.ui listeners, callbacks, runnables) call under their own names.
    public static void setLoading(MessageListFragment f, boolean loading) { f.loading = loading; }
    /**
     * Deleting shares the loading flag, so a delete in progress also blocks queryGroups.
     */
    public static void setDeleting(MessageListFragment f, boolean deleting) { f.loading = deleting; }
    public static boolean isLoadingPage(MessageListFragment f) { return f.loading; }
    public static List<ChatGroup> getGroups(MessageListFragment f) { return f.groups; }
    public static List<ChatGroup> getMessages(MessageListFragment f) { return f.groups; }
    public static Activity getHostActivity(MessageListFragment f) { return f.getActivity(); }
    /** The refresh runs on the next resume, i.e. when the user comes back from the chat. */
    public static void postRefresh(MessageListFragment f, Runnable refresh) { f.pendingAction = refresh; }
    public static void refreshList(MessageListFragment f) { f.refreshGroups(); }
    /**
     * The cursor is null here, so the callback is always told to clear groups, and before is
     * passed as the first argument.
     */
    public static void loadNextPage(MessageListFragment f, Long before) { f.queryGroups(before, null); }
    public static void setDialog(MessageListFragment f, AlertDialog dialog) { f.dialog = dialog; }
    public static void setDeleteDialog(MessageListFragment f, AlertDialog dialog) { f.dialog = dialog; }
    /**
     * Handler bound to the looper of the thread that constructed this fragment.
     */
    public static Handler getHandler(MessageListFragment f) { return f.handler; }
    public static TextView getEmptyView(MessageListFragment f) { return f.emptyView; }
    public static CircularProgressView getProgressView(MessageListFragment f) { return f.progressView; }
    public static View getLoaderView(MessageListFragment f) { return f.footerProgress; }
    public static void setFetching(MessageListFragment f, boolean fetching) { f.footerProgress.setVisibility(fetching ? View.VISIBLE : View.GONE); }
    public static ListView getMessageListView(MessageListFragment f) { return f.listView; }
    public static MessageAdapter2 getMessageAdapter(MessageListFragment f) { return f.adapter; }
    public static MessageAdapter2 getAdapter(MessageListFragment f) { return f.adapter; }
}
