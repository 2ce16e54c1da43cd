/*
 * Default runtime hooks: the lifecycle, exit and more-game calls do nothing, hasQuitDeposit
 * answers false, and the sound switch is kept as a boolean in private SharedPreferences.
 */
package com.dorridex.lib.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

public class HQIRuntime {

    public void onPause(Context context) {

    }

    public void onResume(Context context) {

    }

    public void onExit(Context context) {

    }

    public void moreGame(Context context) {

    }

    public boolean hasQuitDeposit() {
        return false;
    }

    public boolean isSoundEnable(Context context) {
        SharedPreferences shp = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE);
        // Defaults to true, so sound stays on until setSoundEnable stores false.
        return shp.getBoolean("__hq_sound_switch_", true);
    }

    public void setSoundEnable(Context context, boolean flag) {
        SharedPreferences shp = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shp.edit();
        edit.putBoolean("__hq_sound_switch_", flag);
        // commit writes synchronously, and its success result is not checked.
        edit.commit();
    }
}
