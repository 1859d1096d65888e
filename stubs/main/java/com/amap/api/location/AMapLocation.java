// Stand-in for AMap's location result: an Android Location, with the address when one was asked
// for.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return super.toString() + (address.isEmpty() ? "" : " address=" + address);
    }
}
