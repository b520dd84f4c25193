// Stand-in for Firebase Auth's AuthResult: never produced, since the sign-in stand-in signs nobody in.
package com.google.firebase.auth;

public interface AuthResult {
    Object getUser();
}
