/* Stand-in for the Baidu location SDK's options (see LocationClient). */
package com.baidu.location;

public class LocationClientOption {
    public enum BDLocationPurpose {
        SignIn
    }

    private BDLocationPurpose locationPurpose;

    public BDLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(BDLocationPurpose locationPurpose) {
        this.locationPurpose = locationPurpose;
    }
}
