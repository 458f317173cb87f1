// Stand-in for the Facebook SDK (an ad service): the real SDK initialises itself at app start.
package com.facebook;

public class FacebookSdk {
    public static boolean isInitialized() {
        return true;
    }
}
