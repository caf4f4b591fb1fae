// Stand-in for Firebase Authentication's user: uid, email and sign-in provider.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final List<String> providers;

    FirebaseUser(String email, String provider) {
        this.email = email;
        // Stable per email, so a returning user finds their data again.
        this.uid = UUID.nameUUIDFromBytes(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        this.providers = Collections.singletonList(provider);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    // Provider ids: prints as "[password]" or "[google.com]".
    public List<String> getProviders() {
        return providers;
    }
}
