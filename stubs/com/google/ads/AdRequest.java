// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves; an ad service is not rebuilt here.
package com.google.ads;

import android.location.Location;

import java.util.Date;

/** The targeting that one ad request carries. */
public class AdRequest {
    public enum Gender { UNKNOWN, MALE, FEMALE }

    /**
     * The SDK also has NO_FILL, NETWORK_ERROR and INTERNAL_ERROR.
     */
    public enum ErrorCode { INVALID_REQUEST }

    private Gender gender;
    private Date birthday;
    private Location location;

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "AdRequest{gender=" + gender + ", birthday=" + birthday + ", location=" + location + "}";
    }
}
