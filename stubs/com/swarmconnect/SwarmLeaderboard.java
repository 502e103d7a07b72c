// Stand-in for the Swarm SDK (com.swarmconnect), which no registry serves; a game's server is not rebuilt here.
// The game's boards and their scores are kept in memory; hold() puts a board on this stand-in server.
package com.swarmconnect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwarmLeaderboard {
    public interface GotLeaderboardsListCB {
        void gotList(List<SwarmLeaderboard> list);
    }

    public interface GotLeaderboardCB {
        void gotLeaderboard(SwarmLeaderboard leaderboard);
    }

    public interface SubmitScoreCB {
        void scoreSubmitted(int rank);
    }

    static final Map<Integer, SwarmLeaderboard> held = new LinkedHashMap<Integer, SwarmLeaderboard>();

    public final int id;
    public final String name;
    private final List<Float> scores = new ArrayList<Float>();

    private SwarmLeaderboard(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static SwarmLeaderboard hold(int id, String name) {
        SwarmLeaderboard board = new SwarmLeaderboard(id, name);
        held.put(id, board);
        return board;
    }

    public static void getLeaderboardsList(GotLeaderboardsListCB callback) {
        callback.gotList(new ArrayList<SwarmLeaderboard>(held.values()));
    }

    public static void getLeaderboardById(int id, GotLeaderboardCB callback) {
        callback.gotLeaderboard(held.get(id));
    }

    /** Keeps the score and answers its rank: 1 + the number of higher scores on this board. */
    public void submitScore(float score, String data, SubmitScoreCB callback) {
        int rank = 1;
        for (float other : scores)
            if (other > score)
                rank++;
        scores.add(score);
        callback.scoreSubmitted(rank);
    }

    @Override
    public String toString() {
        return name;
    }
}
