// Stand-in for Firebase Auth's PhoneAuthCredential: holds the verification id and the code typed in.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId, code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
