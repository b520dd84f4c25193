// Stand-in for the AWS SDK's AmazonS3Client: S3 can't be reached here; it only holds its credentials and endpoint
// for the local TransferUtility replacement.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonS3Client {
    final CognitoCachingCredentialsProvider credentials;
    String endpoint;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentials) {
        this.credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
