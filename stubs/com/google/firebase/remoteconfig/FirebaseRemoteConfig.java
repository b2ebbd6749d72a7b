/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by Maven
 * Central). There is no Remote Config server here: the instance holds only the values that a test
 * puts there with setValueForTest(key, value). fetchAndActivate() completes at once, successfully,
 * activating what is held; getString gives "" for a key with no value, as the real one does.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(true);
    }

    /** Completes at once, successfully: there is nothing to fetch, and what is held is active. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    /** Test hook (no such member in the real library): holds value for key, or removes it when value is null. */
    public void setValueForTest(String key, String value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }
}
