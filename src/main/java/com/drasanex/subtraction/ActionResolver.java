/*
 * Declares the game's calls for sign-in state, login, score submission, achievement unlocking,
 * leaderboards and achievements.
 */
package com.drasanex.subtraction;

public interface ActionResolver {
    public boolean getSignedInGPGS();
    public void loginGPGS();
    public void submitScoreGPGS(int score);
    public void unlockAchievementGPGS(String achievementId);
    public void getLeaderboardGPGS();
    public void getAchievementsGPGS();
}
