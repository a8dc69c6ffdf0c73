/*
 * Routes two broadcast actions to the activity stored in TempDB.context: the play action runs its
 * play-button handler with the butplay view, and the next action runs its track-end step.
 */
package ru.z2.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception here, such as a missing action or no stored activity, is caught and
        // ignored.
        try{
            String action = intent.getAction();
            if (action.equalsIgnoreCase("ru.z2.fm.ACTION_PLAY")) {
                ((PlanA)TempDB.context).PlayClick(((PlanA)TempDB.context).findViewById(R.id.butplay));
            }else if (action.equalsIgnoreCase("ru.z2.fm.ACTION_NEXT")) {
                ((PlanA)TempDB.context).onTrackEnd();
            }
        }catch (Exception e){}
    }
}
