/*
 * Holds one player's session data as strings: server name and id, role name, id, level and VIP
 * level, total spending, and game and resource versions. Plain getters and setters store and
 * return the values without any checks. clean() sets the server, role and cost fields to empty
 * strings but leaves the two version fields as they are. The static GameType picks one of the two
 * type codes and starts as online; being static, it is shared by all instances and by any code
 * that changes it.
 */
package brasaria.android.opservice.info;

public class Brasaria_OpService_GameInfo {
	public static final String GameType_Online = "1";
	public static final String GameType_Console = "2";
	
	public static String GameType = GameType_Online;
	
	
	
	private   String gameServerName;	//区服名
	/**
	 * Stored exactly as passed; nothing in this class checks that the value holds only digits.
	 */
	private   String gameServerId;		//区服Id    ：只传数字
	private   String roleName;			//角色名
	private   String roleId;			//角色ID      ：只传数字
	private   String roleLv;			//角色等级
	private   String roleVipLv;		//角色VIP等级
	private   String totalCost;			//游戏币总消费
	
	private   String gameVersion;       //游戏版本号
	private   String gameResVersion;	//游戏资源版本号

	
		
	public String getGameServerName() {
		return gameServerName;
	}
	public void setGameServerName(String Name) {
		this.gameServerName = Name;
	}
	
	public String getGameServerId() {
		return gameServerId;
	}
	public void setGameServerId(String Id) {
		this.gameServerId = Id;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String Name) {
		this.roleName = Name;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String Id) {
		this.roleId = Id;
	}
	public String getRoleLv() {
		return roleLv;
	}
	public void setRoleLv(String Lv) {
		this.roleLv = Lv;
	}
	public String getRoleVipLv() {
		return roleVipLv;
	}
	public void setRoleVipLv(String Lv) {
		this.roleVipLv = Lv;
	}
	public String getTotalCost() {
		return totalCost;
	}
	public void setTotalCost(String Cost) {
		this.totalCost = Cost;
	}
	public String getGameVersion() {
		return gameVersion;
	}
	public String getGameResVersion() {
		return gameResVersion;
	}
	
	
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}
	public void setGameResVersion(String gameResVersion) {
		this.gameResVersion = gameResVersion;
	}
	/**
	 * Sets fields to "" rather than null, so getters called afterwards return empty strings, while
	 * gameVersion and gameResVersion keep their last values.
	 */
	public void clean()
	{
		gameServerId="";
		gameServerName="";
		roleId="";
		roleName="";
		roleLv="";
		roleVipLv="";
		totalCost="";
	}
	
}
