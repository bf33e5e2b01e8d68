package cn.com.zennerio.cache;

import java.util.Stack;

import android.app.Activity;

/**
 * The stack of open activities, so that leaving the app can close them all. Screens add themselves
 * when they start and are taken off again from onDestroy; an activity is held once only.
 */
public class AppManager {
	
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();
	
	private AppManager() {
	}
	
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}
	
	public synchronized void addActivity(Activity activity) {
		// The contains check keeps each activity on the stack once, so the single remove in
		// finishActivity takes it off completely.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}
	
	/**
	 * Takes the activity off the stack and finishes it if it is not finishing already. An activity
	 * that was never added is only finished.
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
	
	public synchronized void finishAllActivity() {
		// Pops newest first until the stack is empty; an activity that is already finishing is
		// taken off without a second finish().
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
