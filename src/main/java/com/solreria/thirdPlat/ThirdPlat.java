/*
 * Base third-party platform that holds the shared login fields and no-op defaults. init, login and
 * deleteAuth return false, the getters return "", share does nothing, and getLoginState reports
 * NOTLOGIN. Subclasses override what they support.
 */
package com.solreria.thirdPlat;

import android.app.Activity;
import android.os.Bundle;

public class ThirdPlat 
{
	protected Activity mainActivity = null;
   protected Bundle saveInstance = null;
   
	protected String userId = "";
	protected String userName = "";
	protected String friendIds = "";
	/**
	 * Subclasses move this through ThirdLoginState. The base getter ignores it.
	 */
	protected ThirdLoginState loginState = ThirdLoginState.NOTLOGIN;
	
	public boolean init(Activity activity,Bundle saveInstance)
	{
		return false;
	}
	public boolean login() 
	{
		return false;
	}
	public String getUserName() 
	{
		return "";
	}
	public String getUserId()
	{
		return "";
	}
	public String getUserFriends()
	{
		return "";
	}
	public void share(final String text,final String name,final String caption,final String pic,final String link)
	{}
	public int getLoginState() 
	{
		return ThirdLoginState.NOTLOGIN.ordinal();
	}
	public boolean deleteAuth() 
	{
		return false;
	}
}
