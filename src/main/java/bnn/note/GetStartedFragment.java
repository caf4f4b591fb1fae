/*
 * Lets a user sign in with a Google account and then hands off to the aSplash activity. The
 * sign-in button first checks connectivity through NoteSyncStore and launches the Google sign-in
 * intent under request code 555. onActivityResult turns the returned ID token into a Firebase
 * credential. Once Firebase accepts it, one read of the user's lastlogindate node decides between
 * first-time setup (flags on Main, defaults, a stored onboarding flag and an extra analytics hit)
 * and the returning-user path. Each failure shows a toast and hides the progress bar so the user
 * can retry. onCreateView must run before any click because it creates networkChecker and
 * signInClient.
 */
package bnn.note;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GetStartedFragment extends Fragment {

    /**
     * Created in onCreateView. Here it is used only for its isOnline check and, on a first
     * sign-in, for populateDefaults.
     */
    private NoteSyncStore networkChecker;

    private TextView loginSignupText;
    /**
     * Belongs to the hosting activity, not this fragment's layout. Page 1 is where the
     * login/signup text sends the user.
     */
    private ViewPager viewPager;
    private FirebaseAuth firebaseAuth;

    /**
     * Shown while a sign-in is in flight and hidden on every failure branch. On success the
     * activity finishes instead of hiding it.
     */
    private ProgressBar progressBar;

    /**
     * Built in onCreateView to ask for an ID token for the default web client, which is what
     * GoogleAuthProvider needs in onActivityResult.
     */
    private GoogleSignInClient signInClient;


    /**
     * When offline, shows a toast and leaves the Google UI unopened, with the spinner hidden. When
     * online, shows the spinner and starts the sign-in activity, whose result arrives in
     * onActivityResult.
     */
    private void startSignIn()
    {
        if(!networkChecker.isOnline())
        {
            Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
            Intent signInIntent = signInClient.getSignInIntent();
            // The code 555 must match the check in onActivityResult, or the result is never
            // handled.
            startActivityForResult(signInIntent,555);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code only reach the superclass.
        if(requestCode==555)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in failed or was cancelled, which
                // sends control to the catch at the end.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Only the ID token is passed; the access-token argument is null.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                firebaseAuth = FirebaseAuth.getInstance();
                // Passing the activity scopes the listener to the activity's lifecycle, so it is
                // removed when the activity stops.
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            // A one-time read of Users/<uid>/lastlogindate, using the uid of the
                            // user Firebase has just signed in. Whether a value exists decides
                            // which branch runs.
                            FirebaseDatabase.getInstance().getReference().child("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("lastlogindate").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // If the read is cancelled, the sign-in is reported as failed
                                    // even though Firebase authentication already succeeded.
                                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.loginfailed) + databaseError.getMessage().toString() + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Any exception in either branch, such as the application
                                    // failing the cast to Main, is shown as a login failure
                                    // instead of crashing.
                                    try {
                                        if (dataSnapshot.getValue() == null) //no last login date stored: first sign-in for this user
                                        {
                                            // The cast requires the app's Application class to be
                                            // Main.
                                            Main mainGlobal = (Main) getActivity().getApplication();

                                            // A new account starts with sync, backup and the
                                            // review-prompted flag set to true, before
                                            // NoteSyncStore writes its defaults.
                                            mainGlobal.setSyncEnabled(true);
                                            mainGlobal.setReviewPrompted(true);
                                            mainGlobal.setBackupEnabled(true);
                                            networkChecker.populateDefaults();


                                            // The preferences file is named after the app_name
                                            // string. The flag is stored as the text "Yes", not a
                                            // boolean, so readers must compare strings. commit()
                                            // writes synchronously, so the value is on disk before
                                            // finish() below.
                                            SharedPreferences preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("onboardingRequired", "Yes");
                                            editor.commit();

                                            Tracker tracker = GoogleAnalytics.getInstance(getActivity().getApplicationContext()).newTracker("UA-00000000-0");
                                            tracker.setScreenName("fGetStarted");
                                            // The first-sign-in path sends two hits: this one
                                            // carries custom dimension 1 set to
                                            // "NonOnboardedUser", and the next is the same UI
                                            // click event the returning path sends.
                                            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
                                            hitBuilder.setCustomDimension(1, "NonOnboardedUser");
                                            tracker.send(hitBuilder.build());
                                            tracker.setScreenName("fGetStarted");
                                            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                                            eventBuilder.setCategory("UI");
                                            eventBuilder.setAction("Button Click");
                                            eventBuilder.setLabel("Google Sign In");
                                            tracker.send(eventBuilder.build());


                                            // Both branches end the same way: they start aSplash
                                            // and finish the hosting activity, so Back does not
                                            // return to this screen.
                                            Intent newIntent = new Intent(getActivity(), aSplash.class);
                                            startActivity(newIntent);
                                            getActivity().finish();

                                        } else //returning user
                                        {

                                            // Returning users send only the click event, with no
                                            // custom dimension.
                                            Tracker tracker = GoogleAnalytics.getInstance(getActivity().getApplicationContext()).newTracker("UA-00000000-0");
                                            tracker.setScreenName("fGetStarted");
                                            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                                            eventBuilder.setCategory("UI");
                                            eventBuilder.setAction("Button Click");
                                            eventBuilder.setLabel("Google Sign In");
                                            tracker.send(eventBuilder.build());

                                            Intent newIntent = new Intent(getActivity(), aSplash.class);
                                            startActivity(newIntent);
                                            getActivity().finish();

                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.loginfailed) + e.getMessage() + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } else {
                            // Firebase rejected the Google credential; the message comes from the
                            // task's exception.
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.loginfailed) + task.getException().getMessage().toString() + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

            } catch (ApiException e) {
                    // Reached when the Google sign-in activity returned an error or was cancelled.
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.loginfailed) + task.getException().getMessage().toString() + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.getstarted, container, false);

        networkChecker = new NoteSyncStore(getActivity());

        loginSignupText = (TextView) rootView.findViewById(R.id.textLoginSignup);
        // Looked up on the activity, so the activity's layout must already contain R.id.viewpager
        // when this view is created.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);



        SignInButton signInButton = (SignInButton) rootView.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignIn();
            }
        });


        // requestIdToken is required here. Without it, account.getIdToken() would give Firebase no
        // token to build the credential from.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();
        GoogleSignInOptions options = builder.build();
        signInClient = GoogleSignIn.getClient(getActivity(), options);

        GoogleSignIn.getLastSignedInAccount(getActivity());



        loginSignupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shared pager to page 1. LoginFragment's sign-up text moves it back to
                // page 0, so the two screens toggle between each other.
                viewPager.setCurrentItem(1);
            }
        });

        return rootView;
    }


}
