package com.solreria.thirdPlat;

/**
 * Callbacks for reporting login and friend-list results back to the game.
 */
public interface GameCallBack 
{
	/**
	 * 获得用户信息call back
	 * @param loginState
	 * @param userId
	 */
	void loginCb(int loginState,String userId); 
	/**
	 * 获得朋友信息call back
	 * @param getFriendState
	 * @param userIds
	 * @param userNames
	 */
	void getFriendCb(int getFriendState,String userIds,String userNames); 	
}
