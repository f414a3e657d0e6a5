// Stand-in for Huawei HMS: the signed-in player.
package com.huawei.hms.support.api.entity.game;

/**
 * Immutable holder of a player's display name, id, isAuth and level, all set by the constructor.
 */
public class GameUserData {
    private final String displayName;
    private final String playerId;
    private final Integer isAuth;
    private final Integer playerLevel;

    public GameUserData(String displayName, String playerId, Integer isAuth, Integer playerLevel) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.isAuth = isAuth;
        this.playerLevel = playerLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public Integer getIsAuth() {
        return isAuth;
    }

    public Integer getPlayerLevel() {
        return playerLevel;
    }
}
