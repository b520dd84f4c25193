// Stand-in for the AWS SDK's Regions: the region names the app uses.
package com.amazonaws.regions;

public enum Regions {
    AP_SOUTH_1
}
