// Stand-in for Firebase Remote Config's value: a static value, false as a boolean.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    public int getSource() {
        return FirebaseRemoteConfig.VALUE_SOURCE_STATIC;
    }

    public boolean asBoolean() {
        return false;
    }
}
