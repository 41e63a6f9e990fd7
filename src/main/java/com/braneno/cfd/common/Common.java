/*
 * Holds a static helper that lets any activity open the main menu screen through an explicit
 * intent.
 */
package com.braneno.cfd.common;

import android.app.Activity;
import android.content.Intent;

import com.braneno.cfd.activity.MainMenuActivity;

public class Common {

    /**
     * 返回主菜单
     */
    public static void toMainMenu(Activity activity){
        Intent intent = new Intent(activity, MainMenuActivity.class);
        activity.startActivity(intent);
    }
}
