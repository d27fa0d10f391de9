package com.jalteno.im.contact;

import com.jalteno.auction.utils.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM teams seen in this login, by team id, and the screens that want to hear when one changes.
 * Teams come in through addOrUpdateTeam and updateTeamInfo (a fresh query to the IM service).
 * Member observers are held for the team screen, but the IM service used here reports no member
 * changes, so nothing calls them.
 */
public class TeamDataCache {

    private static final String TAG = "TeamDataCache";

    private static final TeamDataCache instance = new TeamDataCache();

    private final ConcurrentHashMap<String, Team> teams = new ConcurrentHashMap<String, Team>();

    private final List<TeamDataChangedObserver> teamObservers = new ArrayList<TeamDataChangedObserver>();

    private final List<TeamMemberDataChangedObserver> memberObservers = new ArrayList<TeamMemberDataChangedObserver>();

    public interface TeamDataChangedObserver {
        void onUpdateTeams(List<Team> teams);

        void onRemoveTeam(Team team);
    }

    public interface TeamMemberDataChangedObserver {
        void onUpdateTeamMember(List<TeamMember> members);

        void onRemoveTeamMember(TeamMember member);
    }

    public static TeamDataCache getInstance() {
        return instance;
    }

    /**
     * Starts a login with an empty cache; teams are filled in as they are queried.
     */
    public void initTeamCache() {
        teams.clear();
        LogUtil.d(TAG, "team cache initialised");
    }

    public void clearTeamCache() {
        teams.clear();
    }

    public Team getTeamById(String tid) {
        return tid == null ? null : teams.get(tid);
    }

    public void addOrUpdateTeam(Team team) {
        teams.put(team.getId(), team);
        List<Team> changed = Collections.singletonList(team);
        for (TeamDataChangedObserver observer : new ArrayList<TeamDataChangedObserver>(teamObservers)) {
            observer.onUpdateTeams(changed);
        }
    }

    /**
     * Queries the team again and stores the answer, telling the observers.
     */
    public void updateTeamInfo(final String tid) {
        NIMClient.getService(TeamService.class).queryTeam(tid).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                if (team != null) {
                    addOrUpdateTeam(team);
                }
            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG, "query team " + tid + " failed, code " + code);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.e(TAG, "query team " + tid + " failed", exception);
            }
        });
    }

    public void registerTeamDataChangedObserver(TeamDataChangedObserver observer) {
        teamObservers.add(observer);
    }

    public void unregisterTeamDataChangedObserver(TeamDataChangedObserver observer) {
        teamObservers.remove(observer);
    }

    public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer) {
        memberObservers.add(observer);
    }

    public void unregisterTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer) {
        memberObservers.remove(observer);
    }
}
