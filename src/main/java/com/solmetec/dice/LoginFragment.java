/*
 * Login screen fragment that shows a four-page swipeable intro with a page indicator, an agreement
 * line with tappable terms and privacy spans, and Facebook and phone login buttons whose listeners
 * receive this fragment. The host activity must implement RtcEventListener. It is cached on
 * attach, cleared on detach, and exposed to helper classes through getLoginHelper, which returns
 * null while detached. startSession uses it to show progress before restarting the Facebook login.
 * Building the view may also run a device performance check.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.PageIndicatorView;

import app.ui.LoginClickListener;
import app.ui.LoginClickListener2;
import app.ui.PrivacySpan;
import app.ui.RtcEventListener;
import app.ui.TermsSpan;
import app.ui.UrlClickListener;
import facebook.sdk.session.FacebookHelper;
import com.rd.animation.AnimationType;

import java.util.Arrays;

import org.webrtc.RtcInterface;

public class LoginFragment extends Fragment {
    private final static String TAG = "LoginFragment";

    private RtcEventListener listener;

    public static RtcEventListener getLoginHelper(LoginFragment fragment) {
        return fragment.listener;
    }

    /**
     * Fills the intro pager from a fixed image table and the login_page string array, with two
     * strings per page, inflating a fresh page view for each position.
     */
    public static class IntroPagerAdapter extends PagerAdapter {
        
        private LayoutInflater inflater;
        String[] pageTexts;

        /**
         * Indexed by pager position. Its four entries must match the count returned by getCount.
         */
        private int pageImages[] = {
                R.drawable.img_intro2,
                R.drawable.img_intro3,
                R.drawable.img_intro1,
                R.drawable.img_intro4
        };

        public IntroPagerAdapter(Context context) {
            super();
            Resources resources = context.getResources();
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pageTexts = resources.getStringArray(R.array.login_page);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page serves as its own key object, because instantiateItem returns the inflated
            // view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View page = inflater.inflate(R.layout.cell_intro_page, container, false);

            TextView captionTextView = (TextView) page.findViewById(R.id.textView);

            // Pages 2 and 3 show each other's texts
            int textPosition = position;
            switch( position ) {
                case 2: textPosition = 3; break;
                case 3: textPosition = 2; break;
                default: break;
            }
            // Each page takes a title and a body from consecutive entries. Position 2 reads
            // textPosition 3, which means entries 6 and 7, so the array must hold at least eight
            // strings. Images are not swapped, so position 2 still shows pageImages[2].
            int texts_index = textPosition*2;
            captionTextView.setText(pageTexts[texts_index] + "\n" + pageTexts[texts_index+1]);

            final ImageView imageView = (ImageView) page.findViewById(R.id.imageView);
            imageView.setImageResource(pageImages[position]);
            imageView.setAdjustViewBounds(true);

            container.addView(page);
            return page;
        }

    }

    /**
     * Does nothing while detached or without an activity. The host shows progress and the old
     * login session is ended before a new login starts with facebookReadPermissions. Any exception
     * is printed and swallowed.
     */
    public void startSession() {
        try {
            Activity activity = getActivity();
            if( listener != null && activity != null ) {
                listener.showProgress();
                FacebookHelper.getInstance().logOut();
                FacebookHelper.getInstance().logIn(activity, Arrays.asList(MainActivity.facebookReadPermissions));
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
        try {
            // The host must implement RtcEventListener; any other host makes attach fail with a
            // ClassCastException.
            listener = (RtcEventListener)context;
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
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes items added by the host or by other fragments, so this screen
        // shows none.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // The activity supplies the colors, the adapter context and the strings below, so this
        // relies on the fragment being attached.
        final Activity activity = getActivity();

        // Color for the link spans
        final int linkColor = ContextCompat.getColor(activity, R.color.light_gray);

        IntroPagerAdapter adapter = new IntroPagerAdapter(activity);
        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // With four pages, a limit of three keeps every other page alive, so no page is destroyed
        // and re-inflated while swiping.
        pager.setOffscreenPageLimit(3); // Preload all pages while sliding

        PageIndicatorView indicatorView = (PageIndicatorView)rootView.findViewById(R.id.page_control);
        indicatorView.setRadius(3);
        indicatorView.setAnimationType(AnimationType.SLIDE);
        indicatorView.setViewPager(pager);
        indicatorView.setSelectedColor(ContextCompat.getColor(activity,R.color.accent));
        indicatorView.setUnselectedColor(ContextCompat.getColor(activity,R.color.light_gray));

        // Creates a text with clickable links to Terms of Service and Privacy Policy
        final String terms_of_service = getString(R.string.terms_of_services);
        final String private_policy = getString(R.string.private_policy);
        final String terms_text =  getString(R.string.sign_in_agreement, terms_of_service, private_policy);
        final SpannableString ss = new SpannableString(terms_text);
        final TermsSpan termsSpan = new TermsSpan(this, linkColor);
        // indexOf takes the first occurrence of each name in the formatted agreement. The text
        // must contain both names verbatim for the spans to land in range.
        int start = terms_text.indexOf(terms_of_service);
        ss.setSpan(termsSpan, start, start + terms_of_service.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final PrivacySpan privacySpan = new PrivacySpan(this, linkColor);
        start = terms_text.indexOf(private_policy);
        ss.setSpan(privacySpan, start, start + private_policy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final TextView text_agree = (TextView)rootView.findViewById(R.id.textViewAgree);
        text_agree.setText(ss, TextView.BufferType.SPANNABLE);
        // The movement method routes taps on the text to its spans, and the transparent highlight
        // hides the selection box shown on tap.
        text_agree.setMovementMethod(LinkMovementMethod.getInstance());
        text_agree.setHighlightColor(android.graphics.Color.TRANSPARENT);

        final View layoutPost = rootView.findViewById(R.id.layoutPost);
        // The post area gets the privacy title, then a blank line, then the three messages on
        // separate lines.
        final String message = String.format("%s\n\n%s\n%s\n%s",
            activity.getString(R.string.privacy_title),
            activity.getString(R.string.privacy_message1),
            activity.getString(R.string.privacy_message2),
            activity.getString(R.string.privacy_message3));
        layoutPost.setOnClickListener(new UrlClickListener(this, message));

        Button btnFacebook = (Button)rootView.findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new LoginClickListener(this));

        TextView btnMobilePhone = (TextView)rootView.findViewById(R.id.btnMobilePhone);
        btnMobilePhone.setOnClickListener(new LoginClickListener2(this));

        // The check runs only when the RTC interface exists and is not yet initialized. A
        // performance level of 2 sets the static MainActivity.performanceOk to false; any other
        // level sets it to true.
        if( RtcInterface.instance != null && !RtcInterface.instance.isInitialized() ) {
            RtcInterface.instance.checkDevicePerformance();
            MainActivity.performanceOk = RtcInterface.instance.getDevicePerformance() != 2;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        super.onPause();
    }
}
