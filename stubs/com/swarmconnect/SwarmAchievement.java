// Stand-in for the Swarm SDK (com.swarmconnect), which no registry serves; a game's server is not rebuilt here.
// The game's achievements are kept in memory; hold() puts one on this stand-in server.
package com.swarmconnect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwarmAchievement {
    public interface GotAchievementsListCB {
        void gotList(List<SwarmAchievement> list);
    }

    public interface AchievementUnlockedCB {
        void achievementUnlocked(boolean unlocked);
    }

    static final Map<Integer, SwarmAchievement> held = new LinkedHashMap<Integer, SwarmAchievement>();

    public final int id;
    public final String title;
    public boolean unlocked;

    private SwarmAchievement(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public static SwarmAchievement hold(int id, String title) {
        SwarmAchievement achievement = new SwarmAchievement(id, title);
        held.put(id, achievement);
        return achievement;
    }

    public static void getAchievementsList(GotAchievementsListCB callback) {
        callback.gotList(new ArrayList<SwarmAchievement>(held.values()));
    }

    public void unlock(AchievementUnlockedCB callback) {
        unlocked = true;
        callback.achievementUnlocked(true);
    }

    @Override
    public String toString() {
        return title;
    }
}
