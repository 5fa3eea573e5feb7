package brasaria.android.statistics.callback;

/**
 * The role that the game reports with SetGameRoleInfo.
 */
public interface Brasaria_GameInfoCallBack {
	String getGameServerId();

	String getGameRoleVipLevel();

	String getGameRoleName();

	String getGameRoleLevel();

	String getGameRoleId();
}
