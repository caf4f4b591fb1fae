// Stand-in for Google Sign-In (GoogleSignIn): the sign-in screen is answered by the result Intent the run supplies.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignIn {
    private static final Map<String, String> EMAILS = new HashMap<>();
    private static GoogleSignInAccount last;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Activity activity) {
        return last;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        String token = data == null ? null : data.getStringExtra("idToken");
        if (email == null || token == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        last = new GoogleSignInAccount(token);
        return Tasks.forResult(last);
    }

    // Test hook: the result Intent the sign-in screen returns for this Google account.
    public static synchronized Intent resultFor(String email, String idToken) {
        EMAILS.put(idToken, email);
        return new Intent().putExtra("email", email).putExtra("idToken", idToken);
    }

    // The Google account an id token belongs to (read by the FirebaseAuth stand-in), or null.
    public static synchronized String emailForToken(String idToken) {
        return EMAILS.get(idToken);
    }
}
