package com.inmobi.ads;

/** Plain stand-in for InMobi's ad request status: carries a message. */
public class InMobiAdRequestStatus {

    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
