/*
 * Mutable holder for app preferences and session values, where every field is public and starts
 * from its inline default. SettingsFragment reads and writes one shared instance through
 * AppState.getInstance().settings and saves it after each change.
 */
package com.evverex.voting;

import com.evverex.voting.Json.User;

public class UserSettings {
    /**
     * SettingsFragment copies this into its vibration switch and inverts it on each click.
     */
    public boolean vibrationEnabled = true;
    public boolean soundEnabled = true;
    public boolean animationsEnabled = true;
    public boolean hapticFeedbackEnabled = true;
    /**
     * Empty by default, which SettingsFragment treats as not english, so it lists francais first.
     * Values it writes back are lowercase.
     */
    public String language = "";
    public String countryCode  = "";
    public long lastSyncTime   = 0;
    public String authToken    = "";

    public boolean appStarted       = false;
    public long sessionStartTime    = 0;
    public String deviceId          = "";
    public double latitude          = 0;
    public double longitude         = 0;

    public int selectedVotingId     = -1;
    public int selectedPollIndex    = -1;
    public long lastUpdateTime      = 0;
    public String serverUrl         = "";
    public String apiKey            = "";
    public String sessionId         = "";
    public boolean debugMode        = false;

    public String fontName          = "";
    public String theme             = "";
    public User currentUser         = null;
    /**
     * SettingsFragment sets this back to 0 whenever its view is created.
     */
    public int pendingCount         = 0;
    public int retryCount           = 0;

    public int tabIndex             = 0;
    public int position             = 0;
    public boolean firstRun         = true;
    public String savedEmail        = "";
    public String savedPassword     = "";
    public String fcmToken          = "";
}
