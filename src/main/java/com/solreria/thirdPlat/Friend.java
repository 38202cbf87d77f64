/*
 * Holds one friend's name and id. The static helpers turn an array of friends into an array of
 * their ids or of their names.
 */
package com.solreria.thirdPlat;

public class Friend 
{
	private String name = "";
	private String userId = "";
	public Friend(String name,String userId)
	{
		this.name = name;
		this.userId = userId;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public void setName(String name) 
	{
		this.name = name;
	}
	
	public String getUserId() 
	{
		return userId;
	}
	
	public void setUserId(String userId) 
	{
		this.userId = userId;
	}
	
	/**
	 * Returns null, not an empty array, for a null or empty input. Otherwise the result keeps the
	 * input's length and order. getFriendNames works the same way.
	 */
	public static String[] getFriendIds(Friend[] friends)
	{
		String[] userIds = null;
		if(friends != null && friends.length > 0)
		{
			userIds = new String[friends.length];
			for(int i = 0; i < userIds.length; i++)
			{
				userIds[i] = friends[i].getUserId();
			}
		}
		return userIds;
	}
	
	public static String[] getFriendNames(Friend[] friends)
	{
		String[] userNames = null;
		if(friends != null && friends.length > 0)
		{
			userNames = new String[friends.length];
			for(int i = 0; i < userNames.length; i++)
			{
				userNames[i] = friends[i].getName();
			}
		}
		return userNames;
	}
}
