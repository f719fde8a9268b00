/*
 * Receives survey status callbacks from JavaScript in a web view and maps them onto the plugin
 * player interface and the play controller. The controller and interface references are static and
 * are copied from YuMePlayerInterfaceImpl each time an instance is constructed. Completion and
 * error both refresh the player view, drop the shown callback and stop the start-event timer
 * before the status is reported.
 */
package com.calrefen.android.plugin.player;

import android.webkit.JavascriptInterface;

import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMePluginPlayerInterface;
import com.calrefen.android.plugin.sdk.YuMeSurveyStatus;

public class SurveyHandler {
    
    private Logger logger = Logger.getInstance();
    
    /**
     * Shared by all instances; each new construction overwrites both references with the current
     * values.
     */
    private static YuMePluginPlayerInterface playerInterface = null;
    private static PlayController playController = null;
    
    public SurveyHandler() {
        playerInterface = YuMePlayerInterfaceImpl.pluginPlayerInterface;
        playController = YuMePlayerInterfaceImpl.playController;
    }
    
    /**
     * @param surveyStatusString
     */
    @JavascriptInterface
    public void setSurveyStatus(String surveyStatusString) {
        logger.info("Survey Event Received from JS Interface: " + surveyStatusString);
        // Matching is exact and case-sensitive, and any other string is logged but otherwise
        // ignored.
        if (surveyStatusString.equals("SURVEY_SHOWN")) {
            notifyStatus(YuMeSurveyStatus.SURVEY_SHOWN);
        } 
        else if (surveyStatusString.equals("SURVEY_COMPLETE")) {
            
            PlayController.playerActivity.refreshView();            

            playController.removeShownCallback();
            
            playController.stopStartEventTimer();
            
            // surveyShowing is cleared before handleReturnUrl runs and before completion is
            // reported.
            playController.surveyShowing = false;
            
            playController.handleReturnUrl();

            // Notify YuMe that survey has completed
            notifyStatus(YuMeSurveyStatus.SURVEY_COMPLETE);
        }
        else if (surveyStatusString.equals("SURVEY_USER_EVENT")) {
            notifyStatus(YuMeSurveyStatus.SURVEY_USER_EVENT);
        }
    }
    
    @JavascriptInterface
    public void handleSurveyError() {
        PlayController.playerActivity.refreshView();

        playController.removeShownCallback();
        
        playController.stopStartEventTimer();
        // Notify YuMe that an error has been received
        notifyStatus(YuMeSurveyStatus.SURVEY_ERROR);
    }
    
    @JavascriptInterface
    public void performCleanup() {
        logger.debug("SurveyHandler: performCleanup()");
    }
    
    
    public void closeSurvey() {
        PlayController.playerActivity.refreshView();
    }
    
    
    /**
     * Drops the status silently when no interface has been captured; a plugin exception is printed
     * and not rethrown.
     */
    private static void notifyStatus(YuMeSurveyStatus status) {
        try {
            if (playerInterface != null) {
                playerInterface.YuMePluginPlayer_SetSurveyStatus(status);
            }
        } catch (YuMePluginException e) {
            e.printStackTrace();
        }
    }
    
    
}
