/*
 * Shows the about screen with the installed version name, a row that opens the user agreement in a
 * browser, a row that dials the contact number, and a row that checks for updates. The update
 * check fetches a version descriptor through GsonRequest and compares its version code with the
 * installed one. When the remote code is newer, the user is asked, the package is downloaded
 * behind a progress dialog, and its package name and signatures are checked against this app
 * before it is passed to the system installer.
 */
package com.evnofen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.BaseUtils;
import com.velrerio.utils.DownloadUtil;
import com.velrerio.utils.FileUtils;
import com.velrerio.volley.GsonRequest;
import com.evnofen.R;
import com.evnofen.bean.VersionBean;
import com.evnofen.utils.JumpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

//关于我们
public class AboutUsActivity extends BaseActivity {
	/**
	 * Clickable rows wired in initUI; they can only be found after setContentView has run.
	 */
	private LinearLayout ll_link, ll_version, ll_auth;
	private TextView tv_version;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// initUI must run before initData, because initData writes into tv_version, which initUI
		// looks up.
		initUI();
		initData();
	}

	@Override
	protected void initUI() {
		ll_link = (LinearLayout) findViewById(R.id.ll_link);
		tv_version = (TextView) findViewById(R.id.tv_version);
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		ll_auth = (LinearLayout) findViewById(R.id.ll_auth);

		ll_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVersion();
			}
		});

		ll_auth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpUtils.jumpToBrowser(context, "http://203.0.113.10/auth_ssyg.html", "用户协议");
			}
		});

		ll_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseUtils.callPhone(context, "4000000000");
			}
		});

	}

	@Override
	protected void initData() {
		// For example, version name 1.2.0 is shown as "V 1.2.0".
		tv_version.setText("V " + BaseUtils.getAppVersionName(context));
	}

	private void getVersion() {
		// Left empty here; GsonRequest fills this same map with device and app fields.
		Map<String, String> params = new HashMap<>();
		GsonRequest<VersionBean> versionRequest = new GsonRequest<VersionBean>(
				Request.Method.GET,
				"http://203.0.113.10/dtsc/static/web/version.txt",
				VersionBean.class, params,
				new Response.Listener<VersionBean>() {
					@Override
					public void onResponse(final VersionBean versionBean) {
						// Only a non-null bean with code 0 is examined; any other reply ends
						// silently.
						if (versionBean != null && versionBean.getCode() == 0) {
							try {
								// An update is offered only when the remote code is strictly
								// greater: remote 13 against installed 12 opens the dialog, remote
								// 12 against installed 12 shows the up-to-date toast. A null data
								// object throws here and is caught below.
								if (versionBean.getData().getVerison_code() > BaseUtils
										.getAppVersionCode(context)) {
									showUpdateDialog(versionBean);
								} else {
									showToast("已是最新版本！");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					// The GsonRequest still closes its loading dialog on errors through
					// parseNetworkError.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}, context, true);
		// The loading dialog is already on screen at this point, because the last constructor
		// argument is true.
		queue.add(versionRequest);

	}

	/**
	 * 更新提示dialog
	 *
	 * @param versionBean
	 */
	private void showUpdateDialog(final VersionBean versionBean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本升级").setIcon(R.drawable.icon)
				.setMessage("新版本是否下载更新？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startDownload(versionBean.getData().getUrl());
						} catch (IOException e) {
							e.printStackTrace();
							showToast("下载失败，稍后再试！");
						}
					}
				}).setNegativeButton("取消", null);
		// The negative button has no listener, so cancelling only dismisses the dialog.
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * 下载新app
	 *
	 * @param url
	 * @throws IOException
	 */
	private void startDownload(String url) throws IOException {
		// Built here but first shown from the first progress callback. It cannot be cancelled with
		// back, so only the success or failure callback closes it.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本");
		// 设置ProgressDialog 是否可以按退回按键取消
		progressDialog.setCancelable(false);
		// The same File is later verified, then deleted or installed, in the success callback.
		final File file = FileUtils.createTmpFile(context, url);
		DownloadUtil.getInstance().download(url, file,
				new DownloadUtil.OnDownloadListener() {
					@Override
					public void onDownloadSuccess(String url) {
						progressDialog.dismiss();
						// A package whose name or signatures differ from this app is deleted and
						// never reaches the installer.
						if (!isSignedLikeThisApp(file)) {
							file.delete();
							showToast("安装包签名不一致，已取消安装！");
							return;
						}
						showToast("下载完成！");
						installApk(file, context);
					}

					@Override
					public void onDownloading(int progress) {
						// show runs on every update. For example, progress 45 sets the text to
						// "已下载45%" and moves the bar to 45 of its default maximum of 100.
						progressDialog.show();
						progressDialog.setMessage("已下载" + progress + "%");
						progressDialog.setProgress(progress);
					}

					@Override
					public void onDownloadFailed() {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 判断安装包与当前应用的包名和签名是否一致
	 *
	 * @param file
	 * @return
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse as a package; a
			// different package name also fails the check.
			if (archive == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archive.signatures;
			Signature[] installedSigs = installed.signatures;
			// Arrays.equals compares the arrays element by element in order, so both must hold
			// equal signatures in the same order. An empty archive signature list is rejected even
			// if the installed list is also empty.
			return archiveSigs != null && installedSigs != null && archiveSigs.length > 0
					&& Arrays.equals(archiveSigs, installedSigs);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as the own package lookup throwing, counts as a mismatch.
			return false;
		}
	}

	/**
	 * 安装apk
	 *
	 * @param file
	 * @param context
	 */
	public static void installApk(File file, Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// 判断Android版本是否为7.0及以上
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			Uri contentUri = FileProvider.getUriForFile(context,
					"com.evnofen.fileprovider", file);
			// 对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		// Needed because the method is static and public, so the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
