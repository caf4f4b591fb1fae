// Stand-in for Google Sign-In's options and their builder (nothing to configure here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions q = new GoogleSignInOptions();

    public static class a_2 {
        public a_2(GoogleSignInOptions base) {
        }

        public a_2 d(String serverClientId) {
            return this;
        }

        public a_2 b() {
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
