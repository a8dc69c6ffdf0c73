/*
 * Shows a splash screen while a JSON config is fetched in the background, then decides which
 * screen comes next. A response that parses and holds lastversion is saved with today's date in
 * preferences. ActivityDirect then copies the package, banner, ad and domain fields into TempDB.
 * If lastversion is above this build's version code, an update dialog opens and the splash stays.
 * Otherwise, or when parsing fails, PlanA starts and the splash finishes.
 */
package ru.z2.fm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        checkVersion();
    }

    public void checkVersion(){
        new BackgroundTask(Splash.this){
            String res = "";
            @Override
            public void doInBackground() {
                // Connect, write and read each wait at most ten seconds. An IOException leaves res
                // at its initial value.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
                Request request = new Request.Builder().url("https://raw.githubusercontent.com/sample-dev/config-repo/main/zk2.json").get().build();
                try {
                    res = client.newCall(request).execute().body().string();

                }catch (IOException e) {}
            }
            @Override
            public void onPostExecute() {
                try {
                    // only a response carrying "lastversion" is cached
                    new JSONObject(res).getInt("lastversion");
                    setLastResponse(res);
                }catch (Exception ignored){}
                ActivityDirect(res);
            }
        }.execute();
    }

    /**
     * Every key read here is required. If one is missing or has the wrong type, a JSONException
     * sends the flow to PlanA, and the TempDB fields assigned before that point keep their new
     * values.
     */
    public void ActivityDirect(final String res){
        try {
            final JSONObject last = new JSONObject(res);

            int vers = last.getInt("lastversion");
            Boolean planB = last.getBoolean("planB");
            Boolean planC = last.getBoolean("planC");
            TempDB.appPackageName = last.getString("package");
            TempDB.s_banner = last.getString("sbanner");
            TempDB.b_banner = last.getString("bbanner");
            TempDB.adsPlanB = last.getBoolean("adsPlanB");
            TempDB.domain = last.getString("domain");


            if(planB){

            }
            if(planC){

            }

            // For example, with VERSION_CODE 2, lastversion 3 shows the dialog and Splash stays
            // open; 2 or less continues to PlanA.
            if(vers > BuildConfig.VERSION_CODE){
                updateAlertDialog();
            }else {
                startActivity(new Intent(Splash.this,PlanA.class));
                // finish removes the splash, so pressing back from PlanA does not return to it.
                finish();
            }

        } catch (JSONException err){
            startActivity(new Intent(Splash.this,PlanA.class));
            finish();
        }
    }

    public void setLastResponse(String res){
        // apply() writes asynchronously. The date uses the pattern yyyy.MM.dd in the default
        // locale.
        SharedPreferences settings = getSharedPreferences("zk", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Replaces any response cached earlier.
        editor.putString("response", res);
        editor.putString("date", new SimpleDateFormat("yyyy.MM.dd").format(Calendar.getInstance().getTime()));
        editor.apply();
    }

    /**
     * The dialog has only a positive button. It opens TempDB.appPackageName, which the config may
     * have replaced, with a view intent, and falls back to a chooser if no activity handles that
     * intent directly.
     */
    public void updateAlertDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Splash.this,R.style.AlertDialogTheme);

        alertDialog.setMessage(R.string.zapros_update)
                .setPositiveButton(R.string.update1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(TempDB.appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(TempDB.appPackageName)), null));
                        }
                    }
                });
        AlertDialog alrt = alertDialog.create();
        alrt.show();
    }

}
