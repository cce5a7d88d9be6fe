package com.evverex.voting;

import com.evverex.voting.Json.DisplayObject;
import com.evverex.voting.Json.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state: the user's settings, the flags of the running screens and the data loaded
 * for them.
 */
public class AppState {

    private static AppState instance;

    public UserSettings settings = new UserSettings();
    public ApiRequests apiRequests = new ApiRequests();
    public AppData appData = new AppData();

    public boolean active = false;
    public boolean isActive = false;
    public boolean started = false;
    public boolean appStarted = false;
    public boolean fragmentStarted = false;
    public boolean inForeground = false;
    public boolean loginScreenVisible = false;
    public boolean fadeTransition = false;
    public boolean connected = true;

    public DisplayObject homeEntry = null;
    public DisplayObject agendaDetail = null;
    public DisplayObject speakerDetail = null;
    public DisplayObject messageDetail = null;
    public DisplayObject userDetail = null;

    /**
     * References that came with the replies: the items a detail lists as its children, the
     * questionnaire questions and the media.
     */
    public ArrayList<DisplayObject> agendaItems = new ArrayList<>();
    public ArrayList<DisplayObject> speakerItems = new ArrayList<>();
    public Map<String, DisplayObject> questionItems = new HashMap<>();
    public Map<String, Media> mediaItems = new HashMap<>();

    public static class AppData {
        /**
         * User actions since the last resume of a screen.
         */
        public int counter = 0;
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void useSettings(UserSettings userSettings) {
        settings = userSettings;
    }

    /**
     * Forgets the signed-in user and the data loaded for them. The saved e-mail and password stay,
     * so Login can fill them in again.
     */
    public void reset() {
        settings.currentUser = null;
        settings.sessionId = "";
        settings.lastUpdateTime = 0;
        settings.apiKey = "";
        homeEntry = agendaDetail = speakerDetail = messageDetail = userDetail = null;
        agendaItems.clear();
        speakerItems.clear();
        questionItems.clear();
        mediaItems.clear();
    }
}
