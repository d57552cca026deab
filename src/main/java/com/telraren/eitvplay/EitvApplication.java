package com.telraren.eitvplay;

import android.app.Application;
import android.content.Context;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.powernet.R;

/**
 * The app: gives the app context to classes without one, points the API client at the server
 * named in the settings, and keeps the instance and the user that the screens show.
 */
public class EitvApplication extends Application {
    /**
     * Holds the Application, never an activity, so keeping it static doesn't hold a screen alive.
     */
    private static Context context;
    /**
     * Null until set; readers must handle no instance or no signed-in user.
     */
    private static Instance currentInstance;
    private static User currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Runs before any activity starts, so the first requests go to the configured server.
        HttpRequester.setServer(getString(R.string.server_name), getString(R.string.server_address));
    }

    public static Context getContext() {
        return context;
    }

    public static Instance getCurrentInstance() {
        return currentInstance;
    }

    public static void setCurrentInstance(Instance instance) {
        currentInstance = instance;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }
}
