// Stand-in for Google Sign-In (GoogleSignIn): the sign-in screen is answered by the result Intent the run supplies.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.b_2;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final Map<String, String> EMAILS = new HashMap<>();
    private static GoogleSignInAccount last;

    public static c_2 a(Activity activity, GoogleSignInOptions options) {
        return new c_2();
    }

    public static GoogleSignInAccount c(Activity activity) {
        return last;
    }

    public static Task<GoogleSignInAccount> d(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        String token = data == null ? null : data.getStringExtra("idToken");
        if (email == null || token == null) {
            return new Task<>(null, new b_2("12501: sign-in cancelled"));
        }
        last = new GoogleSignInAccount(token);
        return new Task<>(last, null);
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
