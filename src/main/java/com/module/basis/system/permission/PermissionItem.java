/*
 * Serializable record of one permission: its name, description, grant state in auth and a need
 * flag. notifyResult reports auth to the optional callback as success or fail.
 */
package com.module.basis.system.permission;

import java.io.Serializable;

import unnamed.PermissionCallback;

/**
 * 权限项目的model类
 * 
 */
public class PermissionItem implements Serializable{
	public String permission;
	public String desc;
	public boolean auth;
	public boolean need;
	public PermissionCallback callback;
	
	public void notifyResult() {
		if (callback != null) {
			if (auth) {
				callback.success();
			} else {
				callback.fail();
			}
		}
	}
}
