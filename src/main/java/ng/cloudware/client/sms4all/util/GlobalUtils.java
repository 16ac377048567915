/*
 * Stores and reads objects as JSON strings in the app's private shared preferences, named after
 * the package. persist, retrieve and wipe all use that file and the caller's key.
 * badgeLoginRequest starts AuthActivity in a fresh task, then wipes the stored login under
 * Constants.KEY.AuthInfo.
 */
package ng.cloudware.client.sms4all.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ng.cloudware.client.sms4all.AuthActivity;

public class GlobalUtils {
    /**
     * Persists an object in private shared preferences
     */
    public static <T> void persist(Context context, String key, T object, Class<T> clas){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        // Serialising with the given class means Gson uses that declared type rather than the
        // runtime type.
        String json = gson.toJson(object, clas);
        editor.putString(key, json);

        // apply commits to memory at once and writes to disk in the background, so a retrieve
        // right after sees the new value.
        editor.apply();
    }

    public static <T> T retrieve(Context context, String key, Class<T> clas){
        SharedPreferences prefs  = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String object = prefs.getString(key, null);
        Gson gson = new Gson();

        // When the key is missing, object is null and Gson.fromJson returns null, so callers must
        // handle a null result.
        return gson.fromJson(object, clas);
    }

    public static <T> void wipe(Context context, String key){
        SharedPreferences prefs  = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(key);
        editor.apply();
    }

    /**
     * Force login from any context
     */
    @SuppressLint("InlinedApi")
    public static void badgeLoginRequest(Context context){
        Intent intent = new Intent(context, AuthActivity.class);
        // CLEAR_TASK with NEW_TASK clears the existing task so Back cannot return to earlier
        // screens. NEW_TASK is also needed to start from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);

        wipe(context, Constants.KEY.AuthInfo);
    }
}
