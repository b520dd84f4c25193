// Stand-in for Firebase's FirebaseTooManyRequestsException: the quota failure type the sign-in code tests for.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
