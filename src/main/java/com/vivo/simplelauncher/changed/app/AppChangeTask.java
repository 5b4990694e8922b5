/*
 * Carries one app change, typed by the TYPE_ constants, together with the user, the package name
 * or names, and the launcher activities it concerns. The priority is always 0, so the dispatcher
 * hands it only to listeners that report priority 0. tryMerge always declines, so each task is
 * delivered on its own.
 */
package com.vivo.simplelauncher.changed.app;

import android.content.pm.LauncherActivityInfo;

import com.vivo.simplelauncher.changed.ChangedDispatcher.ChangeTask;
import com.vivo.simplelauncher.user.UserHandleCompat;

import java.util.ArrayList;

public class AppChangeTask implements ChangeTask {
    public static final int TYPE_APP_ADDED = 1;
    public static final int TYPE_APP_MODIFY = 2;
    public static final int TYPE_APP_REMOVED = 3;
    public static final int TYPE_APPS_AVAILABLE = 4;
    public static final int TYPE_APP_UNS_AVAILABLE = 5;

    private int type = 0;
    private int priority;
    private UserHandleCompat user;
    private ArrayList<LauncherActivityInfo> activities;
    private String packageName;
    private String[] packageNames;

    protected AppChangeTask(int type){
        this.type = type;
        priority = 0;
        // Defaults to the current user, so a task whose setUser is never called still carries
        // myUser.
        user = UserHandleCompat.myUser();
    }

    @Override
    public boolean tryMerge(ArrayList<ChangeTask> tasks) {
        return false;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void addActivity(LauncherActivityInfo activityInfo){
        if(activityInfo == null){
            return;
        }
        if(activities == null){
            activities = new ArrayList<LauncherActivityInfo>();
        }
        // Duplicates are judged by equals, so an activity added twice is stored once.
        if(!activities.contains(activityInfo)){
            activities.add(activityInfo);
        }
    }

    public void setUser(UserHandleCompat user){
        this.user = user;
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }

    public void setPackageNames(String[] packageNames){
        this.packageNames = packageNames;
    }

    public ArrayList<LauncherActivityInfo> getActivities(){
        // Creates an empty list on first use so readers never receive null, even for tasks built
        // with no activities.
        if(activities == null){
            activities = new ArrayList<LauncherActivityInfo>();
        }
        return activities;
    }

    public int getType(){
        return type;
    }

    public String getPackageName(){
        return packageName;
    }

    public String[] getPackageNames(){
        return packageNames;
    }

    public UserHandleCompat getUser(){
        return user;
    }
}
