/*
 * Lists music tracks scraped from web pages, plays them one at a time with MediaPlayer, keeps a
 * favorites playlist in SnappyDB, and starts downloads, all in one activity. A drawer item or
 * search query sets categoriya and resets page, preLast and listVersion; getJson then fetches HTML
 * on a BackgroundTask, parses each row into a six-slot String[] and appends it to tracks, which
 * AdapterTrack shows. Each row holds artist, title, stream link, image link (empty for scraped
 * rows), duration text and id. A row click sets positiontrack and calls StartPlay, which replaces
 * mediaPlayer and starts it from onPrepared. A custom notification, the theme and the ad network
 * choice hang off shared fields and TempDB statics.
 */
package ru.z2.fm;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The activity is its own listener for drawer item selection, MediaPlayer prepare and completion
 * events, and the per-row favorite and download buttons that AdapterTrack reports through
 * ITracksButtonListner.
 */
public class PlanA extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, ITracksButtonListner {

    ListView listView;
    /**
     * Null until the first StartPlay; each later StartPlay releases the old instance and builds a
     * new one, and onPrepared, onCompletion and the seek listener all act on whichever instance is
     * current.
     */
    MediaPlayer  mediaPlayer;

    Notification notification;
    NotificationManager notificationManager;
    RemoteViews notificationView;

    Toolbar toolbar;
    NavigationView navigationView;

    /**
     * StartPlay and DownloadClick each overwrite this with slot 2 of the current row before
     * reading it.
     */
    String DATA_STREAM = "http://dll.zk.fm/music/9/8b/hiti_2018_-_dan_balan__matteo_-_allegro_ventigo_(zf.fm).mp3";

    AdapterTrack adapternew;
    /**
     * Rows for the list. Each row is a String[6]: artist, title, stream link, image link, duration
     * text and id. After onCreate creates it, the list is only changed in place, never reassigned.
     */
    ArrayList<String[]> tracks;
    /**
     * Favorites, stored as a whole list under the "playlist" key; rows are added as the same
     * String[] objects that tracks holds.
     */
    ArrayList<String[]> playlist;
    List<DrawerMenu> menus;
    ViewFlipper vf;
    /**
     * True while a search result is shown; NextPage reads it to limit paging of short search
     * results.
     */
    Boolean searchflag = false;
    /**
     * Item count at which NextPage last fired, so reaching the bottom of the same list fires only
     * once; it is reset to 0 whenever the list is cleared.
     */
    int preLast;
    /**
     * False while the user drags the seek bar, so UpdateSongTime stops moving the thumb under the
     * finger.
     */
    Boolean TimerEnabled = true;
    SeekBar seekBar;
    TextView fixed_time, music_time;
    ProgressBar pr;


    /**
     * Row offset sent as the start parameter; it is reset to 0 on each category or search change.
     */
    int page = 0;
    // Grows each time the list is cleared for another category or search. A page fetch that was
    // started for an earlier list is then dropped.
    volatile int listVersion = 0;
    /**
     * Set only by onPrepared and cleared by StartPlay before a new stream is set; it gates
     * auto-advance and seeking.
     */
    Boolean prepared = false;
    /**
     * Index into tracks of the row being played or last chosen; StartPlay returns early when it is
     * past the end.
     */
    int positiontrack = 0;


    /**
     * Path and query appended to TempDB.domain, or one of the two special values "playlist" and
     * "radio" that getJson fills without a request.
     */
    String categoriya = "top?sort=0";

    private Handler myHandler = new Handler();

    private InterstitialAd mInterstitialAd;
    public static String useragent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.110 Mobile Safari/537.36";

    /**
     * Last buffering percentage, 0 to 100, written by the listener StartPlay installs.
     */
    int buffering_procent = 0;
    /**
     * Set by the first Back key press and cleared two seconds later; a second press inside that
     * window finishes the activity.
     */
    Boolean exit = false;

    Boolean play_list_flag = false;
    Boolean radio_flag = false;
    /**
     * True between onPause and onResume; ChangeIcon re-posts the notification only while it is
     * true.
     */
    Boolean isPause = false;

    /**
     * Icon resources for the play button; the theme methods swap them before calling ChangeIcon.
     */
    int drawPlay = R.drawable.play;
    int drawPause = R.drawable.pause;


    /**
     * Runs on the main handler every 100 ms, copying the player position to the seek bar and both
     * time labels. Minutes and seconds come from TimeUnit: 125000 ms gives 2 minutes and 125 - 120
     * = 5 seconds, shown as "02:05".
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {

            // Removing pending callbacks and returning without a repost ends the chain;
            // onStopTrackingTouch posts it again after the drag.
            if (!TimerEnabled){
                myHandler.removeCallbacks(UpdateSongTime);
                return;
            }

            try{
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                long current = mediaPlayer.getCurrentPosition();
                String current_time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(current),
                        TimeUnit.MILLISECONDS.toSeconds(current) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current))
                );
                music_time.setText( current_time );

                long dur_mills = mediaPlayer.getDuration();
                String duration_time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(dur_mills),
                        TimeUnit.MILLISECONDS.toSeconds(dur_mills) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur_mills))
                );

                fixed_time.setText(duration_time);
            }catch (Exception e){}
            myHandler.postDelayed(this, 100);
        }
    }; // конец класса Runnable UpdateSongTime




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);

        // TempDB holds the context and database as statics; getMyPlayList, SavePlaylist and
        // onDestroy use the database opened here.
        TempDB.context = this;
        try{
            // If opening fails the exception is ignored and later database calls are wrapped in
            // their own catches.
            TempDB.snappydb = DBFactory.open(this);
        }catch (SnappydbException e){}


        try{
            // Only builds the notification and its RemoteViews; it is posted later by onPause or
            // ChangeIcon while the activity is in the background.
            notificationVisible(getString(R.string.app_name));
        }catch (Exception e){}



        try {
            // A throwaway WebView supplies the device browser user agent, later sent with page
            // fetches and stream requests; if that fails the fixed string stays in place.
            WebView webview = new WebView(this);
            useragent =  webview.getSettings().getUserAgentString();

        }catch (Exception e){}





        vf = findViewById(R.id.vf);
        fixed_time = findViewById(R.id.fixed_time);
        music_time = findViewById(R.id.mus_time);
        toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The saved dark theme is applied before the drawer menus and the adapter exist, which is
        // why the theme methods null-check the adapter.
        if(isDarkTheme()) initDarkTheme();


        // The navigation menu must have at least four top-level items, each with a submenu;
        // getItem with a smaller menu throws and onCreate fails.
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.getItem(0);
        SubMenu subMenu = menuItem.getSubMenu();
        MenuItem menuItem2 = menu.getItem(1);
        SubMenu subMenu2 = menuItem2.getSubMenu();
        MenuItem menuItem3 = menu.getItem(2);
        SubMenu subMenu3 = menuItem3.getSubMenu();
        MenuItem menuItem4 = menu.getItem(3);
        SubMenu subMenu4 = menuItem4.getSubMenu();




        // Each DrawerMenu id becomes the MenuItem id, url is what onNavigationItemSelected copies
        // into categoriya, and group_id picks the submenu it is added to.
        menus = new ArrayList<>();
        menus.add( new DrawerMenu(1, getString(R.string.news), "new.php?sort=0", 1, R.drawable.new_music));
        // "playlist" and "radio" are the special categoria values that getJson handles locally.
        menus.add( new DrawerMenu(2, getString(R.string.play_list), "playlist",1, R.drawable.playlist));
        menus.add( new DrawerMenu(29, getString(R.string.radio), "radio",1, R.drawable.radio_menu));


        // The three top lists share one path and differ only in the sort parameter.
        menus.add( new DrawerMenu(3, getString(R.string.day), "top?sort=0",2, R.drawable.popular));
        menus.add( new DrawerMenu(4, getString(R.string.week), "top?sort=1",2, R.drawable.popular));
        menus.add( new DrawerMenu(5, getString(R.string.mon), "top?sort=3",2, R.drawable.popular));

        menus.add( new DrawerMenu(6, "Pop", "genre?genre_id=2",3, R.drawable.menunav));
        menus.add( new DrawerMenu(7, "Rok", "genre?genre_id=6",3, R.drawable.menunav));
        menus.add( new DrawerMenu(8, "Rap", "genre?genre_id=3",3, R.drawable.menunav));
        menus.add( new DrawerMenu(9, "Alternative", "genre?genre_id=7",3, R.drawable.menunav));
        menus.add( new DrawerMenu(10, "Electronics", "genre?genre_id=8",3, R.drawable.menunav));
        menus.add( new DrawerMenu(11, "Chanson", "genre?genre_id=14",3, R.drawable.menunav));
        menus.add( new DrawerMenu(12, "Soundtrack", "genre?genre_id=4",3, R.drawable.menunav));
        menus.add( new DrawerMenu(13, "Metal", "genre?genre_id=10",3, R.drawable.menunav));
        menus.add( new DrawerMenu(14, "Classic", "genre?genre_id=28",3, R.drawable.menunav));
        menus.add( new DrawerMenu(15, "Dance", "genre?genre_id=11",3, R.drawable.menunav));
        menus.add( new DrawerMenu(16, "Easy", "genre?genre_id=16",3, R.drawable.menunav));
        menus.add( new DrawerMenu(17, "R’n’B", "genre?genre_id=19",3, R.drawable.menunav));
        menus.add( new DrawerMenu(18, "Jazz", "genre?genre_id=39",3, R.drawable.menunav));
        menus.add( new DrawerMenu(19, "Reggae", "genre?genre_id=30",3, R.drawable.menunav));
        menus.add( new DrawerMenu(20, "Other", "genre?genre_id=13",3, R.drawable.menunav));




        menus.add( new DrawerMenu(21, "HotCharts TOP-20", "charts/chart?idc=1" ,4, R.drawable.top));
        menus.add( new DrawerMenu(22, "Eurohit TOP-40","charts/chart?idc=2" ,4, R.drawable.top));
        menus.add( new DrawerMenu(23, "Radio DFM: D-Chart", "charts/chart?idc=3" ,4, R.drawable.top));
        menus.add( new DrawerMenu(24, "Big Love 20", "charts/chart?idc=5" ,4, R.drawable.top));
        menus.add( new DrawerMenu(25, "Shazam: Top 100", "charts/chart?idc=24" ,4, R.drawable.top));

        menus.add( new DrawerMenu(26, "SKY Парад", "charts/chart?idc=10" ,4, R.drawable.top));
        menus.add( new DrawerMenu(27, "Energy NRJ Hot 30", "charts/chart?idc=11" ,4, R.drawable.top));
        menus.add( new DrawerMenu(28, "SuperChart", "charts/chart?idc=22" ,4, R.drawable.top));



       // make menu for navigation
        for(int i = 0 ; i <  menus.size(); i++){
            if (menus.get(i).group_id == 1) {
                subMenu.add(
                        0,
                        menus.get(i).id,
                        0,
                        menus.get(i).title).setIcon(menus.get(i).image)
                        .setCheckable(true);
            }else if (menus.get(i).group_id == 2) {
                subMenu2.add(
                        0,
                        menus.get(i).id,
                        0,
                        menus.get(i).title).setIcon(menus.get(i).image)
                        .setCheckable(true);
            }else if (menus.get(i).group_id == 3) {
                subMenu3.add(
                        0,
                        menus.get(i).id,
                        0,
                        menus.get(i).title).setIcon(menus.get(i).image)
                        .setCheckable(true);
            }else if (menus.get(i).group_id == 4) {
                subMenu4.add(
                        0,
                        menus.get(i).id,
                        0,
                        menus.get(i).title).setIcon(menus.get(i).image)
                        .setCheckable(true);
            }
        }


        getSupportActionBar().setElevation(0);
        searchflag = false;



        // An empty extras bundle is passed to the AdMob request as network extras.
        Bundle extras = new Bundle();
        // TempDB.adsPlanB selects the banner network: an AdMob view is created and added to the
        // forad frame, or the Yandex view already in the layout is configured.
        if(!TempDB.adsPlanB){
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(TempDB.s_banner);

            RelativeLayout frame = findViewById(R.id.forad);
            frame.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

            mAdView.loadAd(adRequest);
        }else{
            com.yandex.mobile.ads.AdView mAdView = findViewById(R.id.banner_view);
            mAdView.setBlockId(TempDB.s_banner);
            mAdView.setAdSize(com.yandex.mobile.ads.AdSize.BANNER_320x100);
            com.yandex.mobile.ads.AdRequest adRequest = com.yandex.mobile.ads.AdRequest.builder().build();
            mAdView.loadAd(adRequest);
        }



        // Request code 1 is also used by the download paths, and onRequestPermissionsResult only
        // reacts to it with a toast.
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1 );
        }



        // The playlist is loaded before the list is filled so onFavClick and the playlist category
        // find a list rather than null.
        getMyPlayList();

        tracks = new ArrayList<String[]>();

        listView = findViewById(R.id.list);
        // The footer spinner is inflated without a parent and added as a non-selectable footer, so
        // it counts in totalItemCount but never reaches the item click listener.
        pr = (ProgressBar) getLayoutInflater().inflate(R.layout.progressfooter, null);
        pr.setVisibility(View.GONE);
        listView.addFooterView(pr, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is part of totalItemCount, so lastItem equals it once the footer is
                // on screen. With 20 rows plus the footer, first visible 12 and 9 visible give 21
                // == 21, preLast becomes 21 and NextPage runs once.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { preLast = lastItem; NextPage();  }
                }
            }
        });

        adapternew = new AdapterTrack(this,tracks);
        listView.setAdapter(adapternew);


        seekBar =  findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new yourListener());


        // position is the row index in tracks, because the footer cannot be clicked.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                positiontrack = position;
                StartPlay();
            }
        });



        // Loads the first page of the default category.
        getJson();
        otherPlayerListner();


        Switch themeSwitch = navigationView.getHeaderView(0).findViewById(R.id.change_theme);
        // The switch is set before its listener is attached, so restoring the saved state does not
        // re-apply the theme, save it again or load an ad.
        if(isDarkTheme()) themeSwitch.setChecked(true);
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    initDarkTheme();
                }else{
                    initLightTheme();
                }

                // Each toggle also loads and shows an interstitial.
                loadInterstitial();
                setDarkTheme(isChecked);
            }
        });



    }



    /**
     * Builds a notification whose layout is a RemoteViews with the song name and play and next
     * buttons; tapping it brings this activity back through a single-top intent.
     */
    private void notificationVisible(String title){
        notification = new Notification(R.mipmap.ic_launcher, null, System.currentTimeMillis());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationView = new RemoteViews(getPackageName(), R.layout.notifaction_controll);

        notificationView.setTextViewText(R.id.songname, title);

        Intent intentMain = new Intent(this, PlanA.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendInt = PendingIntent.getActivity(this, 0, intentMain, 0);

        notification.contentView = notificationView;
        notification.contentIntent = pendInt;
        // Auto-cancel removes the notification when its body is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;



        Intent play = new Intent("ru.z2.fm.ACTION_PLAY");
        // Both PendingIntents share request code 100 but carry different actions, so the system
        // keeps them as separate intents.
        PendingIntent p_btnPendingIntent_play = PendingIntent.getBroadcast(this, 100, play, 0);
        notificationView.setOnClickPendingIntent( R.id.play_notify,p_btnPendingIntent_play);

        Intent next = new Intent("ru.z2.fm.ACTION_NEXT");
        PendingIntent p_btnPendingIntent_next = PendingIntent.getBroadcast(this, 100, next, 0);
        notificationView.setOnClickPendingIntent( R.id.next_notify,p_btnPendingIntent_next);
    }



    /**
     * Audio focus is requested once, at creation. Only a transient loss pauses playback and
     * switches the icon; other focus changes are ignored.
     */
    private void otherPlayerListner(){
        // start other player listener
        AudioManager.OnAudioFocusChangeListener afChangeListener =
                new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        try{
                            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                if(mediaPlayer != null) {
                                    ChangeIcon(false);
                                    mediaPlayer.pause();
                                }
                            }
                        }catch (Exception e){}
                    }
                };
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // end other player listener
    }


    /**
     * Playlist and radio lists are complete, so reaching the end of them fetches nothing.
     */
    private void NextPage(){
        if(!categoriya.equals("playlist") && !categoriya.equals("radio")){
            Log.e("nextpage", "true");
            // A search keeps paging only once more than 13 rows are loaded: a query that returned
            // 10 rows stops there, while the other categories always request the next offset.
            if(!searchflag || tracks.size() > 13){
                getJson();
            }
        }
    }



    /**
     * Called for the first page, for each further page and for retries. The special categories
     * fill tracks synchronously; any other value starts a background fetch that appends rows in
     * onPostExecute.
     */
    public void getJson(){

        if(categoriya.equals("radio")){
            radio_flag = true;
            FillListRadio();
            return;
        }else if(categoriya.equals("playlist")){
            play_list_flag = true;
            this.addTracksFromPlayList();
            return;
        }

        radio_flag = false;
        play_list_flag = false;
        try{
            pr.setVisibility(View.VISIBLE);
        }catch (Exception e){}





        // tmp, error, wait and version are per-request state shared by the two callbacks; version
        // is captured when the task is created, so the listVersion checks compare against the list
        // this request was made for.
        new BackgroundTask(PlanA.this){
            ArrayList<String[]> tmp;
            Boolean error = false;
            Boolean wait = false;
            int version = listVersion;
            @Override
            public void doInBackground() {
                try {
                    tmp = new ArrayList<>();
                    // For categoriya "top?sort=0" and page 40 this requests domain +
                    // "/top?sort=0&start=40"; search categories carry their query the same way.
                    String url = TempDB.domain+"/"+categoriya+"&start="+page;

                    Log.e("url", url);
                    // The fetch gives up after 10 seconds and sends the user agent taken from the
                    // WebView.
                    Document document = Jsoup.connect(url).timeout(10 * 1000).header("User-Agent", useragent).get();

                    String html = document.html();
                    // When the page contains the R.string.rezultat text, the task sleeps two
                    // seconds and marks wait, and onPostExecute then calls getJson again after
                    // adding whatever rows were parsed.
                    if(html.contains(getString(R.string.rezultat))) {
                        wait = true;
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {}
                    }

                    // Each td.play cell supplies link, id and title, and the td.song-time cell at
                    // the same index supplies duration and date, so the two lists are paired by
                    // position.
                    Elements playCells = document.select("td.play");

                    Elements timeCells = document.select("td.song-time");

                    int countpage = playCells.size();
                    // page is a row offset, not a page number. It grows by the number of rows
                    // parsed, so after a first response of 20 rows the next request asks for
                    // start=20. An empty response leaves it unchanged, so a retry asks for the
                    // same offset, and so does a response for a list that has since been replaced.
                    if(version == listVersion) page += countpage;

                    for (int i = 0; i < playCells.size(); i++) {

                        String music_link = playCells.get(i).attr("data-file");
                        String id = playCells.get(i).attr("id");
                        // Relative links are made absolute with TempDB.domain.
                        if(!music_link.startsWith("http"))  music_link = TempDB.domain + music_link;

                        // Splits at the first hyphen; later hyphens are dropped, so "Artist - Song
                        // - Live" gives "Artist" and "Song  Live".
                        String[] artistTitle = split(playCells.get(i).attr("data-title"), "-");

                        String duration_string = "--:--";
                        String fixeddate_string = "";
                        // If the duration child parses but the date child throws, the parsed
                        // duration is kept and the date is empty; if the first lookup throws, both
                        // defaults stay.
                        try{
                            duration_string = timeCells.get(i).child(0).child(0).text();
                            fixeddate_string = timeCells.get(i).child(2).child(0).text();
                        }catch (Exception e){
                            fixeddate_string = "";
                            Log.e("parse", "i-cant-parse-date");
                        }

                        // Scraped rows leave the image slot empty; slot 4 packs duration, a blank
                        // line and the date into one display string.
                        String[] row = new String[]{
                                artistTitle[0], artistTitle[1], music_link, "",
                                duration_string+"\n\n" + fixeddate_string, id};
                        tmp.add(row);
                    }

                    // An empty page is treated as a failure, which makes onPostExecute offer a
                    // retry.
                    if(countpage == 0) error = true;

                } catch (IOException e) {  error = true; }
            }

            @Override
            public void onPostExecute() {
                try {
                    // onPostExecute can arrive after the activity is closing, or after the list
                    // was cleared for another category or search. The views are then left alone
                    // and the fetched rows are discarded.
                    if (!isFinishing() && version == listVersion) {
                        pr.setVisibility(View.GONE);

                        tracks.addAll(tmp);
                        adapternew.notifyDataSetChanged();

                        // wait takes precedence over error. Since page has already grown by the
                        // rows parsed, the refetch asks for the next offset, or the same one when
                        // the page was empty.
                        if(wait) getJson();
                        else if(error) youNeedRefresh();
                    }
                } catch (Exception e) {
                    Log.e("onPostExecute", "UI failed");
                }
            }
        }.execute();


    }

    /**
     * The seek bar maximum is the duration in milliseconds, so progress and seekTo use the same
     * unit as getCurrentPosition.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(mediaPlayer.getDuration());
        mp.start();
        myHandler.postDelayed(UpdateSongTime, 100);
    }

    /**
     * With a player it toggles play and pause; without one it starts the row at positiontrack,
     * which is 0 until a row is picked.
     */
    public void PlayClick(View view) {

        if(mediaPlayer != null) {
            if(!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                ChangeIcon(true);
            }else{
                mediaPlayer.pause();
                ChangeIcon(false);
            }

        }else{
            if(tracks != null) {
                if(tracks.size() == 0) return;
                StartPlay();
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // onCompletion also fires when a stream fails before it is ever prepared, because no
        // OnErrorListener is set. prepared is true only after onPrepared, so a broken link does not
        // auto-advance to the next track.
        if(prepared) onTrackEnd();
    }

    /**
     * Advances one row and stops at the last loaded row: with 20 rows and positiontrack 19, 20 >
     * 20 fails and nothing plays. No further page is requested here.
     */
    public void onTrackEnd(){
        if(tracks.size() > positiontrack + 1){
            positiontrack += 1;
            StartPlay();
        }
    }

    public void NextClick(View view) {
        onTrackEnd();
    }

    /**
     * Downloads the current row through the system DownloadManager, named artist, a space, the
     * title and ".mp3".
     */
    public void DownloadClick(View view) {
        if(tracks != null) {
            if(tracks.size() < 1) return;
            if(positiontrack >= tracks.size()) return;
            DATA_STREAM = tracks.get(positiontrack)[2];
            Download(DATA_STREAM, tracks.get(positiontrack)[0]+" "+tracks.get(positiontrack)[1]+".mp3");
        }

    }


    /**
     * Adds the row when its id is not in playlist. Inside the playlist category a second tap
     * removes it from both lists instead, and elsewhere it only shows a toast. The playlist is
     * saved after every tap.
     */
    @Override
    public void onFavClick(final int position) {
        try{
            if(!isFavorite(tracks.get(position)[5])){
                playlist.add(tracks.get(position));
                Toast.makeText(PlanA.this, getString(R.string.trek_add1), Toast.LENGTH_SHORT).show();
            }else{

                if(categoriya.equals("playlist")){
                    deleteFromFav(tracks.get(position)[5]);
                    // Removing a row shifts the indexes after it, so the playing position and the
                    // highlight fall back to the first row.
                    positiontrack = 0;
                    tracks.remove(position);
                    adapternew.SetTrack(0);
                    adapternew.notifyDataSetChanged();
                    Toast.makeText(PlanA.this, getString(R.string.trek_delete), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PlanA.this, getString(R.string.uj_add), Toast.LENGTH_SHORT).show();
                }
            }
            SavePlaylist();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * onDownloadClick uses the system DownloadManager, while onDownloadClick2 uses PRDownloader
     * with an in-app progress row.
     */
    @Override
    public void onDownloadClick(final int position) {
        Download(tracks.get(position)[2], tracks.get(position)[0]+" "+tracks.get(position)[1]+".mp3");
    }
    @Override
    public void onDownloadClick2(final int position) {
        Download2(tracks.get(position)[2], tracks.get(position)[0]+" "+tracks.get(position)[1]+".mp3");
    }


    /**
     * Linear scan over playlist comparing slot 5; radio rows carry ids "-1" to "-15" and are
     * matched the same way.
     */
    public Boolean isFavorite(String id){
        Boolean in_fav = false;
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i)[5].equals(id)) {
                in_fav = true;
                break;
            }
        }
        return in_fav;
    }

    /**
     * Removes playlist rows whose id matches. onFavClick adds a row only when isFavorite finds no
     * match, so through that path each id appears once.
     */
    public void deleteFromFav(String id){
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i)[5].equals(id)) {
                playlist.remove(i);
            }
        }
    }

    /**
     * Flipper child 0 is the track list and child 1 the download progress panel.
     */
    public void Back(View view){ vf.setDisplayedChild(0); }


    @Override
    public void onStop() { super.onStop(); }

    /**
     * A playing player is stopped, reset and released first. The second block runs in every case,
     * so a paused or unprepared player is released too, and the field becomes null unless release
     * throws.
     */
    public void releaseMP() {
        if (mediaPlayer != null) {
            try {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();

                }
            }catch (Exception e){}
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Steps run in a fixed order. prepared is cleared before the old player is released, so
     * completion or seek events from the new player are ignored until onPrepared. The notification
     * text and title are updated, then a new player gets the stream with the same user agent as
     * page fetches and prepares asynchronously.
     */
    public void StartPlay(){
        if(positiontrack >= tracks.size()) return;

        adapternew.SetTrack(positiontrack);
        adapternew.notifyDataSetChanged();

        prepared = false;
        try {

            DATA_STREAM = tracks.get(positiontrack)[2];

            releaseMP();


            try {
                notificationView.setTextViewText(R.id.songname, tracks.get(positiontrack)[0]+" - "+tracks.get(positiontrack)[1]);
            }catch (Exception e){}
            setTitle(tracks.get(positiontrack)[0]);

            mediaPlayer = new MediaPlayer();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", useragent);
            // The header map sends the WebView user agent with the stream request, matching the
            // page fetches.
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(DATA_STREAM), headers);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int current) {
                    buffering_procent = current;
                }
            });



            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // prepareAsync returns at once; playback and the time updater start in onPrepared.
            mediaPlayer.prepareAsync();

            // The pause icon is shown as soon as preparation starts, before any audio plays.
            ChangeIcon(true);
        } catch (IOException e) { e.printStackTrace(); }
    }


    /**
     * Updates both the notification button and the on-screen button. The notification is
     * re-posted, under id 1 like in onPause, only while isPause is set, so it stays hidden while
     * the activity is visible.
     */
    public void ChangeIcon(Boolean playing){
        ImageView img = findViewById(R.id.butplay);
        if(playing){
            try{
                notificationView.setImageViewResource (R.id.play_notify, R.drawable.pause);
                if(isPause) notificationManager.notify(1, notification);
            }catch (Exception e){}
            img.setImageResource(drawPause);

        }else{
            try {
                notificationView.setImageViewResource(R.id.play_notify, R.drawable.play);
                if(isPause) notificationManager.notify(1, notification);
            }catch (Exception e){}
            img.setImageResource(drawPlay);
        }
    }

    /**
     * Returns true for an empty permission list and false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Only request code 1 is handled. A download that triggered the request is not retried after a
     * grant; the user taps again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.download_r), Toast.LENGTH_LONG).show();} else {
                    Toast.makeText(this, getString(R.string.you_download_z), Toast.LENGTH_LONG).show();}
                return;
            }
        }
    }





    /**
     * Submitting a query resets the list the same way a drawer item does, then fetches the search
     * page. Uri.encode escapes the query, so "dan balan" becomes "dan%20balan".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);


        final SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                searchflag = true;
                // listVersion is raised before the list is cleared, so a page fetch still in
                // flight for the previous list is discarded.
                listVersion++;
                page = 0;
                preLast = 0;
                tracks.clear();
                adapternew.SetTrack(-1);
                adapternew.notifyDataSetChanged();
                categoriya = "search?_pjax=%23mcont&q="+Uri.encode(query);
                vf.setDisplayedChild(0);
                getJson();
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The download menu item toggles the flipper between the list and the download panel.
        if(item.getItemId() == R.id.download){
            if(vf.getDisplayedChild() == 0) vf.setDisplayedChild(1);
            else vf.setDisplayedChild(0);
        }

        return super.onOptionsItemSelected(item);
    }







    @Override
    protected void onResume() {
        // While the activity is visible, any posted player notification is removed.
        isPause = false;
        try {
            notificationManager.cancelAll();
        }catch (Exception e){}
        super.onResume();
    }

    @Override
    protected void onPause() {
        isPause = true;
        try {
            // The notification is posted only if audio is playing; when no player exists the null
            // access is caught.
            if(mediaPlayer.isPlaying()) notificationManager.notify(1, notification);
        }catch (Exception e){}
        super.onPause();
    }


    /**
     * Teardown order: clear notifications, close the database, stop the time updater, then release
     * the player.
     */
    @Override
    public void onDestroy() {
        try {
            notificationManager.cancelAll();
        }catch (Exception e){}

        try {
            TempDB.snappydb.close();
        }catch (SnappydbException e){}
        myHandler.removeCallbacks(UpdateSongTime);
        releaseMP();
        super.onDestroy();
    }

    /**
     * Stores the last progress value and seeks only when the finger lifts, and only after
     * onPrepared. If the bar never moved, progress is null and the seek throws inside the catch.
     */
    private class yourListener implements SeekBar.OnSeekBarChangeListener {
        Integer progress;
        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) { this.progress = progress;}
        @Override
        public void onStartTrackingTouch(SeekBar seek) { TimerEnabled = false;}
        @Override
        public void onStopTrackingTouch(SeekBar seek) {
            try {
                if(prepared) mediaPlayer.seekTo(progress);
            }catch (Exception e){}
            // The updater is posted before TimerEnabled is set, which works because the post runs
            // 100 ms later on the same thread.
            myHandler.postDelayed(UpdateSongTime, 100);
            TimerEnabled = true;
        }
    }


    /**
     * Splits at the first separator character. Text before it goes to the first slot and
     * everything after, minus further separators, to the second, both trimmed. Input without the
     * separator leaves the second slot empty, and null input yields two empty strings through the
     * catch.
     */
    public String[] split(String input, String separator){
        Boolean first = true;
        String one = "";
        String two = "";
        try{
            for (int i = 0; i < input.length(); i++) {
                if ( !(input.substring(i, i + 1).equals(separator))) {
                    if(first) one = one+input.substring(i, i + 1);
                    else two = two+input.substring(i, i + 1);
                }else first = false;
            }
        }catch (Exception e){}

        return new String[]{one.trim(), two.trim()} ;
    }



    /**
     * Back needs two presses within two seconds to finish; the first only sets exit and shows a
     * toast. Returning true keeps the key from the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(exit){
                if(mediaPlayer != null) mediaPlayer.release();
                finish();
                return true;
            }

            exit = true;
            Toast.makeText(this, getString(R.string.to_click), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 2000);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * A non-cancelable dialog after a failed or empty fetch. Retry calls getJson again with the
     * same page offset; Cancel leaves the list as it is.
     */
    public void youNeedRefresh() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.zaprost))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.reboot), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        getJson();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }





    ////////////////////
    ////// start menu
    ////////////////////

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the default back handling runs.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else super.onBackPressed();

    }

    /**
     * Share, rate and policy items are handled directly. Every other id is looked up in menus to
     * set categoriya, then the list is reset and reloaded; an id with no match keeps the previous
     * categoriya and reloads it.
     */
    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // CLEAR_TASK is added to the share intent before the chooser wraps it.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ya_is) + getString(R.string.app_name) + getString(R.string.recomen));
            shareIntent.putExtra(Intent.EXTRA_TEXT, TempDB.appPackageName);  startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }

        else if (id == R.id.nav_send) {
            // TempDB.appPackageName is parsed as a URI to view; if no activity handles it, a
            // chooser is tried.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(TempDB.appPackageName));
                startActivity(i);
            } catch(ActivityNotFoundException e) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(TempDB.appPackageName));
                startActivity(Intent.createChooser(i, null));
            }
        }else if (id == R.id.politic) politicShow();
        else{
            for(int i = 0; i < menus.size() ; i++){
                if(menus.get(i).id == id) categoriya = menus.get(i).url;
            }
            vf.setDisplayedChild(0);
            // Same reset as a search: a raised listVersion, offset 0 and preLast 0, so the new
            // list pages from its start and old responses are dropped.
            listVersion++;
            page = 0;
            preLast = 0;
            tracks.clear();
            adapternew.SetTrack(-1);
            adapternew.notifyDataSetChanged();
            getJson();
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        }
        return true;
    }



    /**
     * Copies the playlist rows by reference into tracks, so both lists share the same arrays.
     */
    public void addTracksFromPlayList() {
        tracks.clear();
        adapternew.notifyDataSetChanged();
        for (int i = 0; i < playlist.size(); i++) tracks.add(playlist.get(i));
        adapternew.notifyDataSetChanged();
    }


    /**
     * Any failure, such as a missing key or an unopened database, leaves playlist as a new empty
     * list.
     */
    public void getMyPlayList(){
        ArrayList<String[]> tmp = new ArrayList<>();
        try{
            tmp = TempDB.snappydb.getObject("playlist", ArrayList.class);
        }catch (Exception e){}
        playlist = tmp;
    }


    /**
     * Writes the whole playlist under one key each time; errors are ignored.
     */
    public void SavePlaylist(){
        try{
            TempDB.snappydb.put("playlist", playlist);
        }catch (Exception e){}
    }


    /**
     * The chosen entry index, 0 or 1, is passed to Policy as the string extra "position".
     */
    public void politicShow(){
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setTitle(getString(R.string.user_ac));
        alert_box.setItems(new String[]{ getString(R.string.confide),getString(R.string.prova)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try{
                    notificationManager.cancelAll();
                }catch (Exception e){}

                Intent intent = new Intent(PlanA.this, Policy.class);
                intent.putExtra("position", String.valueOf(which));
                startActivity(intent);
            }
        });
        alert_box.create().show();
    }


    ////////////////////
    //////END menu
    ////////////////////




    /////////////////////////////
    //////// RADIO
    ////////////////////////////

    public void FillListRadio(){
        // Replaces tracks with a fixed list of 15 stations. Slot 3 holds each station's image
        // link, slot 4 is empty and ids run from "-1" to "-15", so isFavorite and onFavClick treat
        // stations like tracks.
        tracks.clear();
        adapternew.notifyDataSetChanged();
        tracks.add(new String[]{"XIT FM","Киев", "http://195.95.206.17/HitFM", "http://z1.fm/userdata/radio/20c36a401d69c001e5c39dccddc6a0d4.jpg", "", "-1"});
        tracks.add(new String[]{"Europa Plus","Москва", "http://ep256.hostingradio.ru:8052/europaplus256.mp3", "http://z1.fm/userdata/radio/9dafb8fae7d990a8a8236660205c6b92.jpg", "", "-2"});
        tracks.add(new String[]{"Russian Mix","Санкт-Петербург", "http://air.radiorecord.ru:8102/rus_320", "http://z1.fm/userdata/radio/9dd6987a6cb17cfa8bf92d0940515cfc.jpg", "", "-3"});
        tracks.add(new String[]{"Супердискотэка 90-х", "Санкт-Петербург", "http://online.radiorecord.ru:8102/sd90_128", "http://z1.fm/userdata/radio/745bbd94f784798b5c87c92c271b94a2.jpg", "", "-4"});
        tracks.add(new String[]{"Русское Радио", "Киев", "http://online-rusradio.tavrmedia.ua:8000/RusRadio", "http://z1.fm/userdata/radio/9b68b61093b18828eeb56f3e37f5cf83.jpg", "", "-5"});
        tracks.add(new String[]{"Kiss Fm", "Киев", "http://online-kissfm.tavrmedia.ua/KissFM", "http://z1.fm/userdata/radio/694e7fbc2a803dc542fc3796eae33983.jpg", "", "-6"});
        tracks.add(new String[]{"Nrj", "Москва", "http://ic2.101.ru:8000/v1_1", "http://z1.fm/userdata/radio/1e26fb4a082d0c8118756e6a1a732abe.jpg", "", "-7"});
        tracks.add(new String[]{"Русское Радио", "Москва", "http://rmgradio.gcdn.co/rr_m.mp3", "http://z1.fm/userdata/radio/d72b5868112abd62fffd886b11d4e0ea.jpg", "", "-8"});
        tracks.add(new String[]{"Record", "Санкт-Петербург", "http://online.radiorecord.ru:8101/rr_128", "http://z1.fm/userdata/radio/65f86ce09276af769efbb69aca52c41e.jpg", "", "-9"});
        tracks.add(new String[]{"Золотой Граммофон", "Москва", "http://icecast.russkoeradio.cdnvideo.ru/st31.mp3", "http://z1.fm/userdata/radio/0c380df825f691c7af83afadc027efd6.jpg", "", "-10"});
        tracks.add(new String[]{"Nrj", "Киев", "http://myradio.ua:8000/europaplusfm128.mp3", "http://z1.fm/userdata/radio/76d5481fadb964f0e259436204185300.jpg", "", "-11"});
        tracks.add(new String[]{"Люкс Фм","Киев", "http://icecastdc.luxnet.ua/lux", "http://z1.fm/userdata/radio/89a595c0e3a45971e7cdf51ef223a42d.jpg", "", "-12"});
        tracks.add(new String[]{"Dfm Russian Dance", "Москва", "http://icecast.radiodfm.cdnvideo.ru/st03.mp3", "http://z1.fm/userdata/radio/7b0ca56823082e2edbd51632a5691914.jpg", "", "-13"});
        tracks.add(new String[]{"Record Rock", "Санкт-Петербург", "http://air.radiorecord.ru:8102/rock_320", "http://z1.fm/userdata/radio/5b6dd0bc2a1dbe0a0c78935532d2674f.jpg", "", "-14"});
        tracks.add(new String[]{"Авторадио", "Киев", "http://cast.radiogroup.com.ua:8000/avtoradio", "http://z1.fm/userdata/radio/8aef40b5d92529cc5af6128629ada190.jpg", "", "-15"});

        adapternew.notifyDataSetChanged();
    }


    //////////////////////
    ///// END RADIO
    //////////////////////





    //////////////////////////////
    ////// DARK THEME
    //////////////////////////////

    public void setDarkTheme(boolean isDarkTheme) {
        // The theme choice is a single boolean "dark" in the "zk" preferences file, read back by
        // isDarkTheme with false as default.
        SharedPreferences prefs = getSharedPreferences("zk", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dark", isDarkTheme);
        editor.apply();
    }

    public Boolean isDarkTheme() {
        SharedPreferences prefs = getSharedPreferences("zk", Context.MODE_PRIVATE);
        return prefs.getBoolean("dark", false);
    }





    /**
     * Recolors the status bar (API 21 and up), toolbar, drawer and bottom bar, and stores row
     * colors in TempDB before notifying the adapter so the rows are rebound with them.
     */
    private void initDarkTheme(){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.darkColorPrimary));
        navigationView.setBackgroundResource(R.color.darkColorPrimary);

        int color_mainText = Color.WHITE;

        navigationView.setItemTextColor(ColorStateList.valueOf(color_mainText));
        navigationView.setItemIconTintList(ColorStateList.valueOf(Color.parseColor("#949494")));

        TempDB.adapter_text_color = color_mainText;
        TempDB.adapter_selected_color = Color.parseColor("#5A5A5A");

        ImageView img_next = findViewById(R.id.butnext);
        img_next.setImageResource(R.drawable.blnext);

        ((ImageView) findViewById(R.id.butdownload)).setImageResource(R.drawable.bldownload);

        // The play and pause resources are swapped before ChangeIcon so the button picks up the
        // themed icon for the current state; with no player it shows play.
        drawPause = R.drawable.blpause;
        drawPlay = R.drawable.blplay;
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()) ChangeIcon(true);
            else ChangeIcon(false);
        }else ChangeIcon(false);



        // A local lookup is used because onCreate applies the theme before the listView field is
        // assigned.
        ListView listView = findViewById(R.id.list);
        LinearLayout bottom = findViewById(R.id.bottom);
        listView.setBackgroundColor(getResources().getColor(R.color.darkColorPrimary));
        bottom.setBackgroundColor(getResources().getColor(R.color.darkColorPrimaryDark));

        // The adapter is null when the theme is applied during onCreate, before it is created.
        if(adapternew != null) adapternew.notifyDataSetChanged();
    }




    /**
     * Mirrors initDarkTheme with the light colors and icons, including the TempDB row colors and
     * the icon swap before ChangeIcon.
     */
    private void initLightTheme(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        navigationView.setBackgroundColor(Color.WHITE);
        int color_mainText = Color.parseColor("#000000");

        navigationView.setItemTextColor(ColorStateList.valueOf(color_mainText));
        navigationView.setItemIconTintList(ColorStateList.valueOf(Color.parseColor("#6D6D6D")));

        TempDB.adapter_text_color = Color.parseColor("#6D6D6D");
        TempDB.adapter_selected_color = Color.parseColor("#3466D5");

        ImageView img_next = findViewById(R.id.butnext);
        img_next.setImageResource(R.drawable.next);

        ((ImageView) findViewById(R.id.butdownload)).setImageResource(R.drawable.download);

        drawPause = R.drawable.pause;
        drawPlay = R.drawable.play;
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()) ChangeIcon(true);
            else ChangeIcon(false);
        }else ChangeIcon(false);

        ListView listView =  findViewById(R.id.list);
        LinearLayout bottom = findViewById(R.id.bottom);
        listView.setBackgroundColor(Color.WHITE);
        bottom.setBackgroundColor( getResources().getColor(R.color.colorPrimary) );


        if(adapternew != null) adapternew.notifyDataSetChanged();


    }

    //////////////////////////////
    ////// end THEME
    //////////////////////////////





    public void openDirectoryIntent(String path) {
        // Opens a content picker aimed at the public Download folder with any MIME type.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/");

        Log.d("path", file.toString());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "*/*");

        startActivity(intent);
    }


    /**
     * Strips characters not allowed in file names, for example "AC/DC Back In Black.mp3" becomes
     * "ACDC Back In Black.mp3". Names over 50 characters become the current epoch milliseconds
     * plus ".mp3". Without storage permission it only requests it and returns; otherwise the
     * system download goes into the public Download folder.
     */
    public void Download(String link, String name){

        name = name.replace("/", "");
        name = name.replace("\"", "");
        name = name.replace("*", "");
        name = name.replace("<", "");
        name = name.replace(">", "");
        name = name.replace(":", "");
        name = name.replace("?", "");
        if(name.length() > 50) name = System.currentTimeMillis() +".mp3";

        String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1); return;
        }else{

            File folder = new File(Environment.getExternalStorageDirectory() + "/Download");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            Uri downloadUri = Uri.parse(link);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setMimeType("audio/MP3");
            request.setDescription(getString(R.string.download_2));
            request.setTitle(name);
            request.setDestinationUri(Uri.fromFile(new File(folder, name)));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            mgr.enqueue(request);

            // An interstitial is loaded, and shown once loaded, after each queued download.
            loadInterstitial();
            Toast.makeText(getApplicationContext(), getString(R.string.download_0), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Checks permission before anything else, then sanitizes the name like Download. It adds a
     * progress row to the fordowns container and switches the flipper to that panel. PRDownloader
     * writes the file into the public Download folder.
     */
    public void Download2(final String link, String name){

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1); return;
        }

        name = name.replace("/", "");
        name = name.replace("\"", "");
        name = name.replace("*", "");
        name = name.replace("<", "");
        name = name.replace(">", "");
        name = name.replace(":", "");
        name = name.replace("?", "");

        if(name.length() > 50) name = System.currentTimeMillis() +".mp3";
        final String filename = name;

        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.download_progress, null);
        final TextView title = rl.findViewById(R.id.title);
        ImageView hide = rl.findViewById(R.id.hide);
        title.setText(getString(R.string.load));

        LinearLayout mLinear = findViewById(R.id.fordowns);
        final ProgressBar pr_down = rl.findViewById(R.id.progress_down);
        mLinear.addView(rl);


        String dirPath = Environment.getExternalStorageDirectory() + "/Download";
        Log.e("dirPath", dirPath);
        File folder = new File(dirPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }


        // PRDownloader is initialized on every call, before the request is built.
        PRDownloader.initialize(getApplicationContext());
        final int downloadId = PRDownloader.download(link, dirPath, name)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // For 2,500,000 of 10,000,000 bytes this yields 25, shown as "25 % -
                        // name".
                        int currprocent = currprocent(progress.totalBytes, progress.currentBytes);
                        title.setText(currprocent+" % - "+filename);
                        pr_down.setProgress(currprocent);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() { title.setText(R.string.save_file); }
                    @Override
                    public void onError(com.downloader.Error error) { title.setText(R.string.errore); }

                });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide button cancels this download by its id and clears the row's child
                // views.
                PRDownloader.cancel(downloadId);
                rl.removeAllViews();
            }
        });
        vf.setDisplayedChild(1);



        loadInterstitial();

    }


    /**
     * Multiplies before dividing in long arithmetic so the percentage is not truncated to 0:
     * 2,500,000 * 100 / 10,000,000 = 25. A zero total throws ArithmeticException and returns 100.
     */
    public int currprocent(long total, long curr){
        int p;
        try {
            p = (int) ((curr * 100) / total);
        }catch (Exception e){ e.printStackTrace(); p = 100;}
        return p;
    }



    /**
     * Builds a new interstitial on each call and shows it as soon as it loads. TempDB.adsPlanB
     * picks AdMob, stored in the field, or Yandex, held in a local final that the load listener
     * shows.
     */
    public void loadInterstitial(){
        Bundle extras = new Bundle();
        if(!TempDB.adsPlanB){
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(TempDB.b_banner);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() { mInterstitialAd.show(); }
            });
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            mInterstitialAd.loadAd(adRequest);
        }else{
            final com.yandex.mobile.ads.InterstitialAd mInterstitialAd = new com.yandex.mobile.ads.InterstitialAd(this);
            mInterstitialAd.setBlockId(TempDB.b_banner);

            final com.yandex.mobile.ads.AdRequest adRequestYa = com.yandex.mobile.ads.AdRequest.builder().build();
            mInterstitialAd.setInterstitialEventListener(
                    new InterstitialEventListener.SimpleInterstitialEventListener(){
                @Override
                public void onInterstitialLoaded() { mInterstitialAd.show(); }
            });
            mInterstitialAd.loadAd(adRequestYa);
        }



    }
}
