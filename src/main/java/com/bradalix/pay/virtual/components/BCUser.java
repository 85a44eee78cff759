/*
 * Forwards account actions (login, logout, exit and setting the game account) to a user component
 * that init() loads from ComponentFactory, kept in one lazily created shared instance. Each action
 * first checks that the component exists, through hasThirdUser(), and skips the call otherwise
 * after logging an error.
 */
package com.bradalix.pay.virtual.components;

import com.bradalix.pay.virtual.ComponentFactory;
import com.bradalix.pay.virtual.IUser;
import com.bradalix.pay.virtual.utils.LOG;

/**
 * @Description 账号SDK接口
 */

public class BCUser {

	private IUser userComponent; //账号模块实例
	
	private static BCUser instance;

	private BCUser() {
	
	}

	public static BCUser getInstance() {
		if (null == instance) {
			instance = new BCUser();
		}
		return instance;
	}

	
	/**
	 * 是否存在第三方账号管理插件
	 */
	public boolean hasThirdUser() {
		
		if(userComponent==null){
			LOG.e("PAY", " userComponent == null  ");
			return false;
		}
		return true;
		
	}
	
	
	
	/**
	 * 初始化账号
	 */
	public void init() { 
		// Must run before any other method; a null result leaves every action doing nothing.
		userComponent=(IUser) ComponentFactory.getInstance().initComponent(1);
		
	}


	/**
	 * 登录
	 */
	public void login() {
		if(hasThirdUser()){
			LOG.i("PAY"," BCUser userComponent.login().....  ");
			userComponent.login();
		}
		
	}

	/**
	 * 注销
	 */
	public void logout() {
		if(hasThirdUser()){
			LOG.i("PAY"," BCUser userComponent.logout().....  ");
			userComponent.logout();
		}
	}

	
	/**
	 * 退出游戏
	 */
	public void exit() {
		if(hasThirdUser()){
			// Exit is optional: it is forwarded only when the component reports that it supports
			// "exit".
			if(isSupportMethod("exit")){
					LOG.i("PAY"," BCUser userComponent.exit().....  ");
					userComponent.exit();
			}
		}
	}
	
	/**
	 * 设置游戏账号
	 * 
	 */
	public void gameAccount(String account){
		if(hasThirdUser()){
			LOG.i("PAY"," BCUser userComponent.gameAccount().....  "+account);
			userComponent.gameAccount(account);
		}
	}

	/**
	 * 是否支持特定方法
	 */
	public boolean isSupportMethod(String methodName){
		if(hasThirdUser()){
			LOG.i("PAY"," BCUser userComponent.isSupportMethod().....  "+methodName);
			return userComponent.isSupportMethod(methodName);
		}
		// Without a component, every method counts as unsupported.
		return false;
	}

}
