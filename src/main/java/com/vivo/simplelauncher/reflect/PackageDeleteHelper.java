/*
 * Requests the uninstall of a package through PackageManager's deletePackage, which is found by
 * reflection. Nothing is returned, so the caller learns the outcome only through the observer. A
 * reflection failure is printed and otherwise ignored.
 */
package com.vivo.simplelauncher.reflect;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class PackageDeleteHelper {
    public static void uninstallPackage(PackageManager packageManager,
                                 String packageName, IPackageDeleteObserver observer, int flags) {
        try {
            Class<?> packageManagerName = Class.forName("android.content.pm.PackageManager");
            Method method = packageManagerName.getMethod("deletePackage",
                    String.class, IPackageDeleteObserver.class, int.class);
            method.invoke(packageManager, packageName, observer, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
