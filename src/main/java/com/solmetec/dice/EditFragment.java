/*
 * Fragment showing the user's profile: name, plus count, clover points, avatar and premium status,
 * with buttons that open profile editing, the premium store, the clover shop, settings and
 * invites. The host activity must implement RtcEventListener, which is captured in onAttach and
 * cleared in onDetach and onDestroy. Text and click listeners are bound in onCreateView, while
 * points and avatar are refreshed on each onResume from User2.instance. The fragment stays
 * registered with the default EventBus from onCreate to onDestroy, so premium subscription events
 * update the label.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import util.DateUtils;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.manager.RequestManagerRetriever;

import app.ui.OpenInviteClick;
import app.ui.OpenPremiumStoreListener;
import app.ui.OpenProfileEditListener;
import app.ui.OpenProfileEditWithFlagListener;
import app.ui.OpenSettingsClick;
import app.ui.OpenStoreClick;
import app.ui.RtcEventListener;
import app.backend.Backend;
import app.backend.User2;
import app.image.transform.CropCircleTransformation;

import de.greenrobot.event.EventBus;

public class EditFragment extends Fragment {
    /**
     * Holds the host activity; it is null before onAttach and after onDetach, so uses check it
     * first.
     */
    public RtcEventListener listener;
    public ImageView mImageView;
    public TextView pointsTextView;
    public TextView subscribing;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Once the activity is created, reports to the host through its onError callback, passing
        // this fragment's name.
        if (this.listener != null) {
            this.listener.onError("EditFragment");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d("EditFragment", "onAttach()");
        setHasOptionsMenu(true);
        try {
            // A host of any other type fails here with a ClassCastException whose message names
            // the host.
            this.listener = (RtcEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The isRegistered guard keeps a repeated onCreate from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items the host added, so this screen shows no options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_edit, viewGroup, false);
        // User2.instance is checked for null here, as in onResume.
        User2 user2 = User2.instance;
        TextView nameTextView = (TextView) inflate.findViewById(R.id.textViewName);
        this.mImageView = (ImageView) inflate.findViewById(R.id.imageView);
        this.mImageView.setOnClickListener(new OpenProfileEditListener(this));
        inflate.findViewById(R.id.fabEdit).setOnClickListener(new OpenProfileEditWithFlagListener(this));
        TextView plusTextView = (TextView) inflate.findViewById(R.id.textViewPlus);
        this.pointsTextView = (TextView) inflate.findViewById(R.id.textViewClover);
        if (user2 != null) {
            nameTextView.setText(user2.getDisplayName());
            plusTextView.setText(DateUtils.format(user2.plus));
        }
        inflate.findViewById(R.id.layoutPremium).setOnClickListener(new OpenPremiumStoreListener(this));
        this.subscribing = (TextView) inflate.findViewById(R.id.subscribing);
        // Called only after subscribing is assigned, because updatePremiumLabel uses it without a
        // null check.
        updatePremiumLabel();
        inflate.findViewById(R.id.cloverShop).setOnClickListener(new OpenStoreClick(this));
        inflate.findViewById(R.id.settings).setOnClickListener(new OpenSettingsClick(this));
        inflate.findViewById(R.id.share).setOnClickListener(new OpenInviteClick(this));
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("EditFragment", "onDestroy()");
        this.listener = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("EditFragment", "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("EditFragment", "onDetach()");
        this.listener = null;
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so the label
     * can be changed directly.
     */
    public void onEventMainThread(Event.SubscribePremium subscribePremium) {
        updatePremiumLabel();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("EditFragment", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("EditFragment", "onResume()");
        Activity activity = getActivity();
        User2 user2 = User2.instance;
        // All four conditions must hold; otherwise points and avatar keep their earlier values.
        if (Backend.isLoggedIn() && activity != null && !activity.isFinishing() && user2 != null) {
            this.pointsTextView.setText(String.valueOf(user2.clover));
            String firstContentId = user2.getFirstContentId();
            // Glide loads the first content id as a bitmap and shows profile_thumb meanwhile. It
            // caches the source data on disk and crops the image to a circle before setting it on
            // mImageView.
            BitmapTypeRequest request = RequestManagerRetriever.get().get(activity).load(firstContentId).asBitmap();
            request.placeholder(R.drawable.profile_thumb);
            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request.transform(new CropCircleTransformation(activity));
            request.into(this.mImageView);
        }
    }

    public void updatePremiumLabel() {
        // Visible only when a user exists and hasPremium() returns true.
        if (User2.instance == null || !User2.instance.hasPremium()) {
            // The label is hidden when there is no user.
            this.subscribing.setVisibility(View.GONE);
        } else {
            this.subscribing.setVisibility(View.VISIBLE);
        }
    }
}
