/*
 * Login states, reported as ordinals by getLoginState, so their order matters.
 */
package com.solreria.thirdPlat;

public enum ThirdLoginState 
{
	NOTLOGIN,
	LOGINING,
	LOGINSUC,
	LOGINFAIL,
	LOGSUC_FRIENDFAIL,
	DELETEAUTHING,
	DELETEAUTHSUC,
	DELETEAUTHFAIL
}
