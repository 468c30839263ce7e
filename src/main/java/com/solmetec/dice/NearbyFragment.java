/*
 * Shows the users returned by the backend's recent-users search in a grid with a header, filtered
 * by the logged-in user's match gender. It offers pull-to-refresh and a dialog for changing that
 * gender. onResume clears the list and posts a refresh, and fetchOnlineUsers sets loading and
 * passes a NearbyListener to Backend.searchRecent. Results come back through parseResponse, which
 * refills users in place, and updateView, which sets the empty text, stops the spinner and clears
 * loading. The static accessors let the listener classes in app.ui read and change the fragment's
 * fields.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.backend.Backend;
import app.backend.User2;
import app.backend.UserInfo;
import app.ui.FilterButtonClickListener;
import app.ui.NearbyDismissListener;
import app.ui.NearbyDrawableClearListener;
import app.ui.NearbyDrawableSelectListener;
import app.ui.NearbyFilterClickListener;
import app.ui.NearbyItemClickListener;
import app.ui.NearbyListener;
import app.ui.NearbyRefreshListener;
import app.ui.NearbyRefreshRunnable2;
import app.ui.NearbyScrollListener;
import app.ui.NearbyUserAdapter;
import app.ui.Result;
import app.ui.RtcEventListener;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows recently online users in a grid, filterable by match gender.
 */
public class NearbyFragment extends Fragment {
    /**
     * The host activity, set in onAttach and cleared in onDetach and onDestroy; onCreateView also
     * uses it as the adapter's Context.
     */
    public RtcEventListener listener;

    public GridViewWithHeaderAndFooter gridView;
    public SwipeRefreshLayout refreshLayout;
    public TextView emptyView;
    public Dialog filterDialog;
    public NearbyUserAdapter adapter;
    /**
     * Refilled in place by parseResponse and cleared in onResume; the field itself is never
     * reassigned.
     */
    public List<UserInfo> users = new ArrayList<UserInfo>();

    /**
     * When true, the next onResume skips its reload and resets the flag, so a single resume keeps
     * the current list.
     */
    public boolean skipResume;
    /**
     * True from a started fetch until updateView runs; onResume starts no reload while it is set.
     */
    public boolean loading;
    /**
     * Id of the logged-in user, read in onCreateView and used to drop that user from search
     * results.
     */
    public String currentUserId;
    static final private String TAG = "NearbyFragment";

    public NearbyFragment() {
    }

    public static boolean isLoading(NearbyFragment fragment) {
        return fragment.loading;
    }

    public static void triggerFetch(NearbyFragment fragment) {
        fragment.fetchOnlineUsers();
    }

    public static List<UserInfo> getUsers(NearbyFragment fragment) {
        return fragment.users;
    }

    public static boolean isSkipResume(NearbyFragment fragment) {
        return fragment.skipResume;
    }

    public static RtcEventListener getListener(NearbyFragment fragment) {
        return fragment.listener;
    }

    public static SwipeRefreshLayout getRefreshLayout(NearbyFragment fragment) {
        return fragment.refreshLayout;
    }

    public static Dialog getFilterDialog(NearbyFragment fragment) {
        return fragment.filterDialog;
    }

    public static NearbyUserAdapter getAdapter(NearbyFragment fragment) {
        return fragment.adapter;
    }

    public static GridViewWithHeaderAndFooter getListView(NearbyFragment fragment) {
        return fragment.gridView;
    }

    public static boolean setSkipResume(NearbyFragment fragment, boolean skipResume) {
        fragment.skipResume = skipResume;
        return skipResume;
    }

    /**
     * Entry point for the search listener to hand a server result back to parseResponse.
     */
    public static void deliverResult(NearbyFragment fragment, Result result) {
        fragment.parseResponse(result);
    }

    public static void refreshView(NearbyFragment fragment, String errorMsg) {
        fragment.updateView(errorMsg);
    }

    public static Dialog setFilterDialog(NearbyFragment fragment, Dialog dialog) {
        fragment.filterDialog = dialog;
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports this fragment's TAG to the host through onError once the activity exists.
        if (listener != null) {
            listener.onError(TAG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d(TAG, "onAttach()");
        setHasOptionsMenu(true);
        try {
            // Fails at attach time with a ClassCastException when the host does not implement
            // RtcEventListener.
            listener = (RtcEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the Logout handler stays active for
        // the fragment's whole life, whether or not its views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any existing menu items with this fragment's filter menu.
        menu.clear();
        inflater.inflate(R.menu.menu_nearby, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
        // The attached Context was cast to RtcEventListener in onAttach, so casting the listener
        // back gives that same Context.
        final Context context = (Context) listener;

        emptyView = (TextView) rootView.findViewById(R.id.textViewEmpty);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new NearbyRefreshListener(NearbyFragment.this));

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView);
        View header = inflater.inflate(R.layout.header_recent, null);
        gridView.addHeaderView(header);

        adapter = new NearbyUserAdapter(context, users);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new NearbyScrollListener(NearbyFragment.this));
        gridView.setOnItemClickListener(new NearbyItemClickListener(NearbyFragment.this));

        // Captured only once; if nobody is logged in at this point, currentUserId stays null and
        // no result is excluded.
        if (currentUserId == null && Backend.isLoggedIn()) {
            currentUserId = User2.instance.userId;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        listener = null;
        // The isRegistered check avoids unregistering an instance that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach()");
        listener = null;
    }

    //
    // EventBus
    //

    public void onEventMainThread(Event.Logout event) {
        // The field is cleared before dismiss, so filterDialog is already null when dismiss
        // callbacks run and a new dialog can be opened.
        if (filterDialog != null) {
            Dialog dialog = filterDialog;
            filterDialog = null;
            dialog.dismiss();
        }
    }

    //
    // Options Menu
    //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Consumes the home button without acting on it.
            return true;
        } else if (id == R.id.action_filter) {
            final User2 user = User2.instance;
            final Activity activity = getActivity();
            final RtcEventListener listener = NearbyFragment.this.listener;

            // The dialog opens only for a live activity with a host listener, a known user and no
            // dialog already open; the item counts as handled either way.
            if (activity != null && !activity.isFinishing()
                    && listener != null && filterDialog == null
                    && user != null) {
                // show filter dialog
                View view = activity.getLayoutInflater().inflate(R.layout.layout_gender_match, null);

                Drawable checkmark = ContextCompat.getDrawable(activity, R.drawable.ic_checkmark);
                int tenPixel = (int) getResources().getDimension(R.dimen.ten_dp);
                if (checkmark != null) {
                    // setCompoundDrawables needs explicit bounds. With tenPixel 30 they become
                    // (15, 0, 105, 90), a 90-pixel square shifted 15 pixels right.
                    checkmark.setBounds(tenPixel / 2, 0, tenPixel * 3 + tenPixel / 2, tenPixel * 3);
                }

                filterDialog = new Dialog(activity);
                filterDialog.setCanceledOnTouchOutside(false);
                filterDialog.setOnDismissListener(new NearbyDismissListener(NearbyFragment.this));
                filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                filterDialog.setContentView(view);

                // Captured before the dialog opens and handed to the OK listener together with the
                // user.
                final int currentMatchGender = user.matchGender;

                final Button btnMale = (Button) view.findViewById(R.id.btnMale);
                final Button btnFemale = view.findViewById(R.id.btnFemale);
                final Button btnBoth = view.findViewById(R.id.btnBoth);

                // The values 0, 1 and 2 mark the male, female and both buttons; any other value
                // shows no checkmark.
                if (currentMatchGender == 0) {
                    btnMale.setCompoundDrawables(checkmark, null, null, null);
                } else if (currentMatchGender == 1) {
                    btnFemale.setCompoundDrawables(checkmark, null, null, null);
                } else if (currentMatchGender == 2) {
                    btnBoth.setCompoundDrawables(checkmark, null, null, null);
                }

                btnMale.setOnClickListener(new NearbyDrawableClearListener
                        (NearbyFragment.this, checkmark, btnMale, btnFemale, btnBoth, user));
                btnFemale.setOnClickListener(new NearbyDrawableSelectListener
                        (NearbyFragment.this, checkmark, btnMale, btnFemale, btnBoth, user));
                btnBoth.setOnClickListener(new FilterButtonClickListener
                        (NearbyFragment.this, checkmark, btnMale, btnFemale, btnBoth, user));

                Button btnOk = (Button) view.findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new NearbyFilterClickListener
                        (NearbyFragment.this, currentMatchGender, user, listener));

                // getWindow can return null; otherwise the transparent background replaces the
                // default dialog window background.
                if (filterDialog.getWindow() != null) {
                    filterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
                filterDialog.show();
            }
            return true;
        }
        return false;
    }

    //
    // LifeCycle
    //

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");
        // Consumes a single skip and leaves the list as it is.
        if (skipResume) {
            skipResume = false;
        } else if (!loading) {
            // The grid is emptied before the refresh runnable is posted, and post runs that
            // runnable later on the UI thread through refreshLayout's queue.
            users.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.post(new NearbyRefreshRunnable2(NearbyFragment.this));
        }
    }

    //
    // Fragment
    //

    /**
     * Fetch online users from server and update view
     */
    public final synchronized void fetchOnlineUsers() {
        final User2 user = User2.instance;

        // Without a logged-in user no request is made, and updateView(null) shows the no-people
        // text when the list is empty.
        if (Backend.isLoggedIn() && user != null) {
            // Cleared again by updateView once the listener delivers a result or an error.
            loading = true;
            Backend.instance.searchRecent(user.matchGender, new NearbyListener(NearbyFragment.this));
        } else {
            updateView(null);
        }
    }

    public final void parseResponse(final Result result) {
        try {
            // result.data must be a JSON string with a "data" array; any other type or shape
            // throws and is reported through updateView(e.toString()).
            JSONObject jObj = new JSONObject((String) result.data);
            JSONArray jArr = jObj.getJSONArray("data");
            List<UserInfo> someUsers = new ArrayList<UserInfo>();
            for (int i = 0; i < jArr.length(); i++) {
                // A malformed entry is skipped instead of failing the whole list.
                try {
                    UserInfo userInfo = UserInfo.fromJson(jArr.getJSONObject(i));
                    // exclude current user
                    if (!userInfo.uid.equals(currentUserId)) {
                        someUsers.add(userInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // An empty result leaves the previously shown users in place.
            if (someUsers.size() > 0) {
                // trim to a multiple of three so the grid rows stay full
                final int num = someUsers.size() % 3;
                if (someUsers.size() > 3 && num != 0) {
                    for (int i =0; i < num; i++) {
                        someUsers.remove(someUsers.size() - 1);
                    }
                }
                users.clear();
                users.addAll(someUsers);
            }
            Logger.d(TAG, "mOnlineUsers= " + users.size());
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here makes updateView run once, with the error text.
            updateView(e.toString());
            return;
        }
        updateView(null);
    }

    public final void updateView(String errorMsg) {
        // The error message matters only when the list is empty; with users present it is ignored
        // and the grid is refreshed.
        if (users.size() == 0) {
            if (errorMsg != null) {
                emptyView.setText(R.string.data_retrieve_failed);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_people_found);
            }
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            emptyView.setText("");
            adapter.notifyDataSetChanged();
            gridView.setVisibility(View.VISIBLE);
        }
        // Runs on every path, so the spinner always stops and onResume may start another fetch.
        refreshLayout.setRefreshing(false);
        loading = false;
    }
}
