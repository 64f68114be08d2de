// Stand-in for the fennono agent's missing settings (com.fennono.mobile.AgentConfig): the switches BrAgent sets.
package com.fennono.mobile;

public class AgentConfig {
    private static final AgentConfig INSTANCE = new AgentConfig();

    private boolean debugMode;
    private boolean activityDurationTrack;
    private boolean logEnabled;

    public static AgentConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebugMode() { return debugMode; }

    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }

    public boolean isActivityDurationTrack() { return activityDurationTrack; }

    public void setActivityDurationTrack(boolean activityDurationTrack) { this.activityDurationTrack = activityDurationTrack; }

    public boolean isLogEnabled() { return logEnabled; }

    public void setLogEnabled(boolean logEnabled) { this.logEnabled = logEnabled; }
}
