package com.solreria.shadowWar;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's GL surface, made by shadowWar.onCreateGLSurfaceView.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView 
{
	/**
	 * The view adds nothing of its own; the Cocos2d-x base view gets the context as is.
	 */
	public LuaGLSurfaceView(Context context) 
	{
		super(context);
	}
}
