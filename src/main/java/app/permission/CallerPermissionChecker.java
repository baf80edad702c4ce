/*
 * Answers permission and package questions about the process making the current Binder call, or
 * about this app itself, by forwarding to the Context, its PackageManager and the AppOpsManager.
 * The instance keeps only the Context given at construction, and each method queries the system
 * afresh, caching nothing.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;

/**
 * 对 {@link PackageManager} 及权限相关查询的封装.
 */
public class CallerPermissionChecker {
    protected final Context context;

    public CallerPermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * 返回调用方 (或自身) 的权限授予状态.
     *
     * @param permission 要检查的权限
     * @return 授予状态, 如 {@link PackageManager#PERMISSION_GRANTED}
     */
    public int checkPermission(String permission) {
        // Grants if either the IPC caller or this process holds the permission; outside an
        // incoming Binder call this reduces to checking this app.
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * 返回具有给定包名的应用程序安装信息.
     *
     * @param packageName 目标应用的包名
     * @return ApplicationInfo 安装的应用对象
     * @throws PackageManager.NameNotFoundException 应用未安装
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * 返回给定包名应用的用户可见名称.
     *
     * @param packageName 目标应用的包名
     * @return 应用的显示名称
     * @throws PackageManager.NameNotFoundException 应用未安装
     */
    public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Two lookups: flags 0 fetches the ApplicationInfo, whose label is then resolved; a
        // missing package throws before the label step.
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    /**
     * 获取对应包名的程序信息.
     *
     * @param packageName 目标包名
     * @param flags       附加参数，用于获取不同的信息
     * @return 相关包信息
     * @throws PackageManager.NameNotFoundException 当前包不存在
     * @see PackageManager#getPackageInfo(String, int)
     */
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * 判断调用方是否是免安装应用 (Instant App).
     *
     * @return true 为 Instant App.
     */
    public boolean isCallerInstantApp() {
        // When the calling UID is our own, including when no Binder call is being handled, the
        // answer is this app's own instant-app status.
        if (Binder.getCallingUid() == Process.myUid())
            return InstantApps.isInstantApp(context);
        // PackageManager.isInstantApp(String) exists only from Android O; older releases fall
        // through to false, as does a UID with no known name.
        if (PlatformVersion.isAtLeastO()) {
            String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (packageName != null)
                return context.getPackageManager().isInstantApp(packageName);
        }
        return false;
    }

    /**
     * 判断给定包名是否属于指定 UID.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageOfUid(int uid, String packageName) {
        // AppOpsManager.checkPackage throws SecurityException when the package does not belong to
        // the UID, so returning normally means a match.
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (ops == null) {
                    // The catch handles only SecurityException, so a missing service propagates to
                    // the caller instead of yielding false.
                    throw new NullPointerException(
                            "context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                ops.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            // Before KitKat the UID's package list is scanned; a null name or a UID with no
            // packages gives false.
            String[] packages = pm.getPackagesForUid(uid);
            String caller = packageName;
            if (caller != null && packages != null) {
                for (String pack : packages) {
                    if (caller.equals(pack)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
