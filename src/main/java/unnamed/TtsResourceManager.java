/*
 * Singleton that looks up voice roles in packages sharing this process's uid. Each package is
 * opened as a package context, and its role-entry and role-value string arrays are read.
 * findRolePackage finds the package that defines a role, and fillRoleLists gathers every entry and
 * value. getEngineConfig turns a role into a config string holding the role, the raw resource's
 * offset inside the package file and that file's path. Packages whose resources cannot be read are
 * skipped.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.speechcloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 语音合成资源管理类，用于获取与本应用共享 uid 的资源包中的合成人信息
 */
public class TtsResourceManager {
    private static final String TAG = "TtsResourceManager";
    /**
     * Created on the first getInstance call; later calls reuse it and ignore their context.
     */
    private static TtsResourceManager instance = null;
    private Context context;

    private TtsResourceManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static TtsResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new TtsResourceManager(context);
        }
        return instance;
    }

    // 根据发音人的名字查找包名
    public String findRolePackage(String roleName) {
        // 遍历所有可用资源包列表，取出所有Role值
        List<String> resourceList = getResourcePackageNames();
        for (String packageName : resourceList) {
            try {
                // Ids from this app's R class are looked up in the other package, so they resolve
                // only where that package uses the same ids; a failure is printed and the search
                // goes on.
                Context packageContext = this.context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                Resources resources = packageContext.getResources();
                String[] roleValues = resources.getStringArray(R.array.array_role_values);
                for (String value : roleValues) {
                    // The first package with a matching value wins; null is returned if none
                    // matches.
                    if (value.equals(roleName)) {
                        return packageName;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    // 获取所有可用的语音合成资源包
    public List getResourcePackageNames() {
        // 列出与当前进程共享 uid 的所有包名
        String[] packageNames = this.context.getPackageManager().getPackagesForUid(Process.myUid());
        // Copied into an ArrayList so callers get a list they can modify.
        List<String> allPackageNameList = new ArrayList<String>(Arrays.asList(packageNames));
        Log.d(TAG, "[getResourcePackageNames]allPackageNameList.size:" + allPackageNameList.size());
        Log.d(TAG, "[getResourcePackageNames]allPackageNameList.size(removed self):" + allPackageNameList.size());
        return allPackageNameList;
    }

    // 获取所有资源包中合成人的名称和取值
    public void fillRoleLists(ArrayList entries, ArrayList values) {
        // 遍历所有可用资源包
        List resourceList = getResourcePackageNames();
        for (Object obj : resourceList) {
            String packageName = (String) obj;
            Log.d(TAG, "[fillRoleLists]resourcePackageName:" + packageName);
            try {
                Context packageContext = this.context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                Resources resources = packageContext.getResources();
                Log.d(TAG, "[fillRoleLists]");
                // A null list skips reading that array, so callers may ask for entries, values or
                // both. Both lists are appended in package order, so index i matches across them
                // when every package has arrays of equal length.
                if (entries != null) {
                    String[] roleEntries = resources.getStringArray(R.array.array_role_entries);
                    Log.d(TAG, "[fillRoleLists]entries.length:" + roleEntries.length);
                    // 将取出的 entries 加入列表
                    for (String entry : roleEntries) {
                        Log.d(TAG, "[fillRoleLists]entry:" + entry);
                        entries.add(entry);
                    }
                }
                if (values != null) {
                    String[] roleValues = resources.getStringArray(R.array.array_role_values);
                    Log.d(TAG, "[fillRoleLists]values.length:" + roleValues.length);
                    // 将取出的 values 加入列表
                    for (String value : roleValues) {
                        Log.d(TAG, "[fillRoleLists]value:" + value);
                        values.add(value);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 取出引擎对应的配置信息
    public String getEngineConfig(String role) {
        // Stays empty when the role has no package or any step fails.
        String res = "";
        Log.d(TAG, "[getEngineConfig]role:" + role);
        try {
            String friendPackageName = findRolePackage(role);
            Log.d(TAG, "[getEngineConfig]friendPackageName:" + friendPackageName);
            if (!TextUtils.isEmpty(friendPackageName)) {
                Context packageContext = this.context.createPackageContext(friendPackageName,
                        Context.CONTEXT_IGNORE_SECURITY);
                String resourcePath = packageContext.getPackageResourcePath();
                Log.d(TAG, "[getEngineConfig]PackageResourcePath:" + resourcePath);
                AssetFileDescriptor afd = packageContext.getResources().openRawResourceFd(R.raw.resource);
                // Start offset of the raw resource inside the package file, so a reader can open
                // the path and seek to it.
                long offset = afd.getStartOffset();
                afd.close();
                Log.d(TAG, "[getEngineConfig]StartOffset:" + offset);

                // role=...;offset=...;path=...;
                res = String.format("role=%s;offset=%d;path=%s;", role, offset, resourcePath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG, "[getEngineConfig]" + res);
        return res;
    }

}
