// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider: Cognito can't be reached here; it only holds its settings.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    final String identityPoolId;
    final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
