/*
 * Signs a user in with email and password through Firebase, and offers a popup that sends a
 * password reset email. attemptLogin checks for blank fields, disables the three controls and
 * shows the spinner, then checks connectivity before calling Firebase. On failure it restores the
 * controls; on success it starts aSplash and finishes the activity. The forgot-password popup
 * makes its own blank and offline checks before asking Firebase to send the email. onCreateView
 * connects the listeners, and the sign-up text moves the activity's ViewPager to page 0.
 */
package bnn.note;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LoginFragment extends Fragment {

    /**
     * Disabled together with the two text links while a login is pending, so a second request
     * cannot start until the first one fails.
     */
    private Button loginButton;
    private NoteSyncStore networkChecker;

    private TextView forgotPasswordText;
    private TextView signUpText;
    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Reassigned each time the popup is built, so it always points at the field in the newest
     * popup.
     */
    private EditText emailInput;

    private ProgressBar progressBar;

    private ViewPager viewPager;
    private FirebaseAuth firebaseAuth;

    /**
     * Builds the forgot-password popup from its own layout and shows it centred over the login
     * container. The popup stays open after a send; only Cancel dismisses it.
     */
    private void showForgotPasswordDialog() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.forgotpassword,
                (ViewGroup) getActivity().findViewById(R.layout.login));
        // The final true makes the popup focusable, so its email field can take keyboard input.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // setElevation exists only from API 21 on; earlier devices show the popup without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(24);
        }

        View container = getActivity().findViewById(R.id.relativeLogin);
        // Showing is posted to the container's queue so it runs after the view is attached;
        // showAtLocation needs the view's window token.
        container.post(new Runnable() {

            @Override
            public void run() {
                popupWindow.showAtLocation((View) getActivity().findViewById(R.id.relativeLogin), Gravity.CENTER, 0, 0);
                popupWindow.update();
            }
        });

        emailInput = (EditText) layout.findViewById(R.id.editEmail);

        Button buttonSave = (Button) layout.findViewById(R.id.buttonsave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an exactly empty field is rejected. Input of "  " passes this check and is
                // left for Firebase to reject.
                if (!emailInput.getText().toString().equals("")) {
                    if(!networkChecker.isOnline())
                    {
                        Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        FirebaseAuth auth = FirebaseAuth.getInstance();
                        auth.sendPasswordResetEmail(emailInput.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The user may have left this page before the answer came.
                                if (!isAdded()) {
                                    return;
                                }
                                if (task.isSuccessful()) {
                                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.passwordresetemailsent), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.unabletoresetpass) + task.getException().getMessage().toString() + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.emailblank), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button buttonCancel = (Button) layout.findViewById(R.id.buttoncancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    private void attemptLogin() {

        // The username is trimmed before the blank check but the password is not. A username of "
        // " is refused, while a password of "  " goes through to Firebase.
        if (usernameInput.getText().toString().trim().equals("") || passwordInput.getText().toString().equals("")) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.namepasswordblank), Toast.LENGTH_SHORT).show();
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);

            loginButton.setEnabled(false);
            forgotPasswordText.setEnabled(false);
            signUpText.setEnabled(false);

            // The controls were disabled before this check, so the offline branch must re-enable
            // all three or the screen stays locked.
            if(!networkChecker.isOnline())
            {
                Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);

                loginButton.setEnabled(true);
                forgotPasswordText.setEnabled(true);
                signUpText.setEnabled(true);
            }
            else {
                firebaseAuth = FirebaseAuth.getInstance();
                // The trimmed username is sent as the email. The listener is tied to the
                // activity's lifecycle.
                firebaseAuth.signInWithEmailAndPassword(usernameInput.getText().toString().trim(), passwordInput.getText().toString()).addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            // The cast requires the host activity to be faLoginSignup. When its
                            // isSettingsSignup is true, dark mode is set on Main before aSplash
                            // starts.
                            if (((faLoginSignup) getActivity()).isSettingsSignup()) {
                                Main mainGlobal = (Main) getActivity().getApplication();
                                mainGlobal.setDarkMode(true);
                            }

                            Intent newIntent = new Intent(getActivity(), aSplash.class);
                            startActivity(newIntent);
                            // Finishing the activity removes the login screens from the back
                            // stack.
                            getActivity().finish();


                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.loginfailed) + task.getException().getMessage().toString() + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);

                            loginButton.setEnabled(true);
                            forgotPasswordText.setEnabled(true);
                            signUpText.setEnabled(true);
                        }
                    }
                });
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.login, container, false);

        Main mainGlobal = (Main) getActivity().getApplicationContext();

        networkChecker = new NoteSyncStore(getActivity());

        loginButton = (Button) rootView.findViewById(R.id.buttonLogin);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.textForgotPassword);
        signUpText = (TextView) rootView.findViewById(R.id.textSignUp);

        usernameInput = (EditText) rootView.findViewById(R.id.editUsername);
        passwordInput = (EditText) rootView.findViewById(R.id.editPassword);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Looked up on the activity, as in GetStartedFragment; page 0 is the sign-up target.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        // cal starts as the current time, and only date, month, year, hour, minute and second are
        // overwritten. Month 0 is January, and the milliseconds keep the current value, so the
        // cutoff lands up to 999 ms after midnight in the device's time zone.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 30);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.YEAR, 2017);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        Calendar currentCal = Calendar.getInstance();

        //from 30 January 2017 on, the username field asks for an email address
        if(!currentCal.before(cal))
        {
            usernameInput.setHint(getString(R.string.email));
        }

                return rootView;
    }


}
