/*
 * Holds process-wide static state: the row colors used by AdapterTrack, the ad unit ids, link, ad
 * flag and domain that Splash overwrites from the config, an activity reference that the broadcast
 * receiver casts to PlanA, and a SnappyDB handle.
 */
package ru.z2.fm;

import android.app.Activity;
import android.graphics.Color;

import com.snappydb.DB;

public class TempDB
{

    static int adapter_text_color = Color.parseColor("#6D6D6D");
    static int adapter_selected_color = Color.parseColor("#3466D5");

    static String s_banner = "YOUR_SMALL_BANNER_AD_UNIT_ID";
    static String b_banner = "YOUR_BIG_BANNER_AD_UNIT_ID";

    static String appPackageName = "https://t.me/SampleChannel";
    static Boolean adsPlanB = false;
    static String domain = "https://music.example";

    static Activity context;
    static DB snappydb;

}
