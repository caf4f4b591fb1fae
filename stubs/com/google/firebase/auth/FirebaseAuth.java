// Stand-in for Firebase Authentication: accounts a test sets up, signed in within this process.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    private static volatile FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    // Sign in with email and password.
    public Task<Object> signInWithEmailAndPassword(String email, String password) {
        String known = PASSWORDS.get(key(email));
        if (known == null || !known.equals(password)) {
            return Tasks.forException(new Exception(known == null ? NO_USER : "The password is invalid or the user does not have a password."));
        }
        current = new FirebaseUser(email, "password");
        return Tasks.forResult(current);
    }

    // Send a password reset mail.
    public Task<Void> sendPasswordResetEmail(String email) {
        return PASSWORDS.containsKey(key(email)) ? Tasks.forResult(null) : Tasks.forException(new Exception(NO_USER));
    }

    // Sign in with a credential (a Google id token).
    public Task<Object> signInWithCredential(AuthCredential credential) {
        String email = GoogleSignIn.emailForToken(credential.idToken);
        if (email == null) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        current = new FirebaseUser(email, credential.provider);
        return Tasks.forResult(current);
    }

    // Test hooks: add an email account; forget all accounts and sign out.
    public static void addAccountForTest(String email, String password) {
        PASSWORDS.put(key(email), password);
    }

    public static void resetForTest() {
        PASSWORDS.clear();
        current = null;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
