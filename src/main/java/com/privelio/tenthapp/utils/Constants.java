package com.privelio.tenthapp.utils;

import com.amazonaws.regions.Regions;

public class Constants {

    /** Paytm checksum generate/verify endpoint, on the same (settable) base as UrlHelper. */
    public static final String DATA_URL_CHECKSUMGEN = UrlHelper.BASEURL + "paytm_checksum";

    /** Region of the S3 bucket and Cognito pool (the upload URL is on s3.ap-south-1). */
    public static final Regions REGION = Regions.AP_SOUTH_1;
}
