/*
 * Runs a runtime-permission flow for the items a subclass returns from getPermissionItems, only on
 * Android M and later. onCreate marks a request as pending, and the next onResume asks the helper
 * to check the items. Depending on the result, it either requests the items whose auth is still
 * false or reports results at once. A full grant re-checks the items and notifies each item's
 * callback. Any denial shows a help dialog whose quit button reports results, while its settings
 * button re-arms the pending flag so that the check runs again on return.
 */
package com.module.basis.system.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import unnamed.AppResources;
import unnamed.PermissionHelper;

/**
 * Activity权限申请基类
 * 将获取权限的结果回调出去
 *
 */
public class PermissionsActivity extends AppCompatActivity {

	/**
	 * Created lazily. processPendingRequest reads the field directly and relies on initPermissions
	 * having created it before pendingRequest becomes true.
	 */
	private PermissionHelper permissionHelper;
	/**
	 * Set by initPermissions and openAppSettings and consumed by the next onResume, so each check
	 * runs once per arming.
	 */
	private boolean pendingRequest;
	private PermissionItem[] permissionItems;

	public PermissionHelper getPermissionHelper() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(this);
		}
		return permissionHelper;
	}

	/**
	 * Subclasses override this; null or an empty array means nothing is checked and no callback is
	 * notified.
	 */
	protected PermissionItem[] getPermissionItems() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 23 the items are never fetched, so no item callback is ever called from here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionItems = getPermissionItems();
			initPermissions();
		} 
	}

	private void initPermissions() {
		if (permissionItems == null || permissionItems.length == 0) {
			return;
		}

		getPermissionHelper();
		
		pendingRequest = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		processPendingRequest();
	}

	private void processPendingRequest() {
		if (pendingRequest) {
			// If checkPermissions returns true, only the items with auth false are requested;
			// otherwise the callbacks are told straight away.
			if (permissionHelper.checkPermissions(permissionItems)) {
				requestPermissions(permissionItems);
			} else {
				dispatchPermissionResults(false);
			}
			pendingRequest = false;
		}
	}

	private void requestPermissions(PermissionItem[] permissions) {
		List<String> permissionList = new ArrayList<>(permissions.length);
		for (int i = 0; i < permissions.length; i++) {
			PermissionItem permission = permissions[i];
			if (!permission.auth) {
				permissionList.add(permission.permission);
			}
		}
		ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty grantResults passes allGranted and is treated as all granted; another request
		// code or any denial opens the help dialog.
		if (requestCode == 0 && allGranted(grantResults)) {
			pendingRequest = false;
			dispatchPermissionResults(false);
		} else {
			pendingRequest = false;
			showPermissionHelpDialog();
		}
	}

	/**
	 * For example, {GRANTED, DENIED} gives false and {} gives true.
	 */
	private boolean allGranted(@NonNull int[] grantResults) {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	private void showPermissionHelpDialog() {
		if (permissionItems != null) {
			// For two missing items described as Camera and Storage, this builds
			// "-Camera\n-Storage\n" for the help text.
			String permissionNames = "";
			for (int i = 0; i < permissionItems.length; i++) {
				PermissionItem permission = permissionItems[i];
				// 当desc为空,或者已经获取到权限时不显示提示
				if (!TextUtils.isEmpty(permission.desc) && !permission.auth) {
					permissionNames += "-" + permission.desc +"\n";
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(AppResources.StringRes.help);
			builder.setMessage(getResources().getString(AppResources.StringRes.string_help_text, permissionNames));
			builder.setNegativeButton(AppResources.StringRes.quit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dispatchPermissionResults(true);
				}
			});
			builder.setPositiveButton( AppResources.StringRes.settings,new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                	openAppSettings();
                }
            });
			// Not cancelable, so the user must choose quit, which reports results, or settings,
			// which re-arms the check.
			builder.setCancelable(false);
			builder.show();
			}
	}

	private void dispatchPermissionResults(boolean dialogQuit) {
		// When quitting, the items are not re-checked, so each callback sees the auth value the
		// item already had.
		if (dialogQuit) {
			Toast.makeText(PermissionsActivity.this, "某些功能可能会无法使用", Toast.LENGTH_SHORT).show();
		} else {
			// 重新逐个检查权限的授予结果
			getPermissionHelper().checkPermissions(permissionItems);
		}
		
		if (permissionItems != null) {
			for (PermissionItem permissionItem : permissionItems) {
				permissionItem.notifyResult();
			}
		}
	}

	private void openAppSettings() {
		// Set before leaving so that the onResume after returning from the settings screen re-runs
		// the check.
		pendingRequest = true;
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
