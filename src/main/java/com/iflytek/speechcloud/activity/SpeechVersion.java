/*
 * Version screen with three rows: the installed version, a feature description dialog, and an
 * update check. Clicking the check row starts the checker with a callback bound to this activity.
 * It then shows a progress dialog whose dismiss listener holds the checker.
 */
package com.iflytek.speechcloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.iflytek.speechcloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.VersionCheckCallback;
import unnamed.VersionDismissListener;
import unnamed.DownloadResultCallback;
import unnamed.VersionChecker;

/**
 * 版本升级类
 *
 */
public class SpeechVersion extends Activity
implements AdapterView.OnItemClickListener
{
	private ListView listView;
	/**
	 * Created with this activity at field setup and reused for every check.
	 */
	DownloadResultCallback updateCallback = new VersionCheckCallback(this); 
	/**
	 * Public; created on the first check and reused on later ones.
	 */
	public ProgressDialog progressDialog = null;

	//获取软件版本名称
	private String getVersionName()
	{
		// Returns an empty string when the package lookup fails.
		StringBuffer versionInfo = new StringBuffer();

		try
		{
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			versionInfo.append(version);
		} 
		catch (PackageManager.NameNotFoundException e)
		{  
			e.printStackTrace();
		}

		return versionInfo.toString();
	}
    
	//填充内容
	private List buildVersionItems()
	{
		// The row order fixes the positions 0 to 2 that onItemClick switches on.
		final List items = new ArrayList();

		Map map = new HashMap();
		map.put("title", getString(R.string.version_info));
		map.put("info", getVersionName());
		items.add(map);

		map = new HashMap();
		map.put("title", getString(R.string.version_function));
		map.put("info", getString(R.string.version_function_detail));
		items.add(map);
		
		map = new HashMap();
		map.put("title", getString(R.string.version_check));
		map.put("info", getString(R.string.version_check_detail));
		items.add(map);

		return items;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_explain);

		listView = (ListView) findViewById(R.id.listview_version);

		SimpleAdapter simpleAdapt = new SimpleAdapter(this, buildVersionItems(),
				R.layout.list_explain,
				new String[] { "title", "info" }, new int[] { R.id.title,
				R.id.info });

		listView.setAdapter(simpleAdapt);
		listView.setOnItemClickListener(this);
	}
  
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		switch (position)
		{
		// The version row only displays the version; clicking it does nothing.
		case 0: 
			break;
		case 1:
			LayoutInflater factory = LayoutInflater.from(this);
			// The dialog body is a layout inflated without a parent and set as the builder's view.
			final View dialogParent = factory.inflate(R.layout.dialog_explain,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.version_function));
			builder.setView(dialogParent);
			builder.show();
			break;
		case 2:
			//检查新版本
			VersionChecker updateChecker = VersionChecker.getInstance(this); 

			// The check starts before the dialog is shown; each click sets a new dismiss listener
			// on the reused dialog.
			updateChecker.checkUpdate(false, updateCallback);

			if(progressDialog==null)
				progressDialog = new ProgressDialog(this);
			progressDialog.setOnDismissListener(new VersionDismissListener(this,updateChecker));	 
			progressDialog.setMessage(getString(R.string.progress_dialog_message));

			progressDialog.show();

			break;
		}
	}
	
}
