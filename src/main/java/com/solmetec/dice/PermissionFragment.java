/*
 * Shows a screen with a single allow button, whose PermissionClickListener reaches the host
 * through the static accessors. The host must implement RtcEventListener. It is stored in
 * onAttach, receives onReady each time the view is torn down, and is released in onDetach.
 */
package com.solmetec.dice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.PermissionClickListener;
import app.ui.RtcEventListener;

public class PermissionFragment extends Fragment {
    public RtcEventListener listener;
    private static final String TAG = "PermissionFragment";

    public static RtcEventListener getListener(PermissionFragment fragment) {
        return fragment.listener;
    }

    /**
     * The host that asks for the permissions when the allow button is pressed.
     */
    public static RtcEventListener getRequester(PermissionFragment fragment) {
        // Returns the same listener field as getListener.
        return fragment.listener;
    }

    public static PermissionFragment newInstance() {
        PermissionFragment fragment = new PermissionFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);

        try {
            // Fails at attach time with a ClassCastException when the host does not implement
            // RtcEventListener.
            listener = (RtcEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the options menu so no menu items show on this screen.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permission, container, false);

        final Button btnAllow = (Button) rootView.findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(new PermissionClickListener(PermissionFragment.this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView()");
        super.onDestroyView();
        // Relies on onDestroyView running before onDetach, which sets listener to null.
        listener.onReady();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this point both static accessors return null.
        listener = null;
    }


    //
    // LifeCycle
    //

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume()");
        super.onResume();
    }
}
