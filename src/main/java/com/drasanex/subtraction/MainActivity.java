/*
 * Hosts one content container and swaps screen fragments into it, choosing each screen from a
 * numeric section code in PlaceholderFragment.newInstance. onCreate restores or picks the UI
 * language from default shared preferences, starts the notification service, wires the drawer and
 * a back-stack listener, sets up Play Games sign-in when Globales.GPS_activada is set, and
 * preloads two interstitial ads. Navigation state lives in static Globales fields (seccion_id,
 * n_id, s_id, donde_app, MODO_JUEGO): screens write them, newInstance and change_locale read them,
 * and doBackGame maps donde_app to the screen that back leads to. Language changes go through
 * change_locale, which updates resources, saves the choice, swaps the flag icon at menu index 2
 * and rebuilds the current section.
 */
package com.drasanex.subtraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, GameHelper.GameHelperListener,ActionResolver {
    /**
     * Base context saved in onCreate; ChangeBackground uses it to look up background drawables by
     * name, so it must be set before any background swap.
     */
    public static Context context;


    /**
     * The FrameLayout that every fragment transaction replaces; ChangeBackground does nothing
     * while it is null.
     */
    public static FrameLayout containerBase;


    /**
     * Facebook app-events logger, created in onCreate right after the SDK is initialized; used to
     * record launches that came from the notification service.
     */
    public static AppEventsLogger logger;

    /**
     * Play Games helper, created in onCreate only while Globales.GPS_activada is true, otherwise
     * it stays null; the sign-in, leaderboard and achievement methods below all go through it.
     */
    public GameHelper gameHelper;


    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /* Used to store the last screen title. For use in {@link #restoreActionBar()}. */
    private CharSequence mTitle;

    /**
     * Menu stored by onCreateOptionsMenu; newInstance toggles visibility of items 0 and 1 and
     * change_locale sets the flag icon on item 2, so these positions depend on the item order in
     * R.menu.main.
     */
    public static Menu menuApp;

    /**
     * Second interstitial with its own ad unit; its listener reloads it on close, independent of
     * mInterstitialAd.
     */
    public static InterstitialAd mInterstitialAdPerdio;
    /**
     * Main interstitial; closing it triggers a reload and sets Globales.interstitialCerrado.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Two-letter language code ("es", "en", "de" or "pt" as set here), filled from preferences in
     * onCreate and onResume and compared in onCreateOptionsMenu.
     */
    private String locale_lang="";
    /**
     * Time in milliseconds of the last background swap; newInstance swaps again only after 30000
     * ms have passed since this value.
     */
    public static long lastChangeBG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are loaded first because everything below, and newInstance, reads and writes
        // Globales.sharedPref.
        Globales.sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // A null result means no language has been stored yet, i.e. the first launch.
        locale_lang = Globales.sharedPref.getString("locale_lang", null);
        String thislang = Locale.getDefault().getISO3Language();
        System.out.println("LENGUAJE: "+thislang);
        // First launch: a device whose ISO 639-2 language is "spa" gets "es", any other gets "en"
        // (a device set to French, "fra", gets "en"); the choice is stored so later launches take
        // the else branch.
        if(locale_lang==null) {

            if(thislang.equals("spa"))
                locale_lang="es";
            else
                locale_lang="en";

            SharedPreferences.Editor editor = Globales.sharedPref.edit();
            editor.putString("locale_lang",locale_lang);
            editor.commit();
            editor.apply();
        }
        else
        {

            System.out.println("LANGUAGE CHANGED: "+locale_lang);
            // Passing true updates resources, the stored code and the flag icon only, skipping the
            // level reload and fragment replacement because no screen is shown yet.
            change_locale(locale_lang,true);
        }

        // The notification service is started on every creation of this activity.
        Intent serviceIntent = new Intent(MainActivity.this,NotificactionsService.class);
        this.startService(serviceIntent);

        // Stores the current time in milliseconds under "hora"; newInstance refreshes the same key
        // on every screen change.
        SharedPreferences.Editor editor = Globales.sharedPref.edit();
        editor.putLong("hora", (new Date().getTime()));
        editor.commit();
        editor.apply();


        setContentView(R.layout.activity_main);


       containerBase = (FrameLayout) findViewById(R.id.container);


                // Setting lastChangeBG to now means the first background swap in newInstance waits
                // at least 30 seconds after startup.
                context = this.getBaseContext();
                lastChangeBG = System.currentTimeMillis();



        // Sound is stored as an int; the default 1 keeps sound on unless the preference holds
        // another value.
        Globales.soundOn = (Globales.sharedPref.getInt("sound", 1) == 1)?true:false;
        // Each of these flags is only raised to true from preferences here, never lowered.
        if (Globales.sharedPref.getInt("MODO_NORMAL_HACK", 0) == 1)
            Globales.MODO_NORMAL_HACK = true;
        if (Globales.sharedPref.getInt("MODO_RELAJADO_HACK", 0) == 1)
            Globales.MODO_RELAJADO_HACK = true;
        if (Globales.sharedPref.getInt("MODO_APRENDIZAJE_HACK", 0) == 1)
            Globales.MODO_APRENDIZAJE_HACK = true;


       ParseAnalytics.trackAppOpenedInBackground(getIntent());

        ParseInstallation.getCurrentInstallation().saveInBackground();

        FacebookSdk.sdkInitialize(getApplicationContext());
        logger= AppEventsLogger.newLogger(this);

        // From API level 10 up the thread policy is replaced by one that permits all operations,
        // so disk or network work on the main thread is not reported or penalised by StrictMode.
        if(Build.VERSION.SDK_INT>9)
        {
            StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }



        // The drawer fragment is declared in the layout, so this lookup must come after
        // setContentView.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));



        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // With entries on the back stack the up arrow replaces the logo; with an empty stack the
        // logo returns. Most transitions in this class add to the back stack, so after the first
        // of them the up arrow stays, and pressing it goes through onSupportNavigateUp to
        // doBackGame.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
                        if (stackHeight > 0) {
                            getSupportActionBar().setHomeButtonEnabled(true);
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            getSupportActionBar().setDisplayUseLogoEnabled(false);


                        }
                        else {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getSupportActionBar().setHomeButtonEnabled(false);
                            getSupportActionBar().setDisplayUseLogoEnabled(true);
                        }
                    }
                });


      if(Globales.GPS_activada)
      {
          // An existing helper is reused; setup(this) registers this activity as the sign-in
          // listener.
          if(gameHelper==null)
          {
              gameHelper= new GameHelper(this,
                      GameHelper.CLIENT_GAMES);
          }

          gameHelper .setup(this);





          // Publishing this activity as the ActionResolver lets other code, and the leaderboard
          // menu item, reach the Play Games calls.
          Globales.GooglePlayServicesGSM = this;
      }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        // On close the next ad is requested at once so one is ready for the next showing, and
        // Globales.interstitialCerrado signals that the ad was dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Globales.interstitialCerrado=true;
                System.out.println("INTER CERRADO!");
            }
        });
        // The first load starts during onCreate so an ad can be ready by the time one is first
        // shown.
        requestNewInterstitial();

        mInterstitialAdPerdio =  new InterstitialAd(this);
        mInterstitialAdPerdio.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        mInterstitialAdPerdio.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitialPerdio();
            }
        });
        requestNewInterstitialPerdio();



        // Extras are null for a normal launcher start; a "from" value of "service" marks a launch
        // from the notification and is logged as an event.
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            if(extras.getString("from")!=null)
            {
                if(extras.getString("from").equals("service"))
                {
                    logger.logEvent("ACTIVITY EJECUTADA DESDE NOTIFICACION");
                }
            }
        }



        if(Globales.GPS_activada)
        {



        }



    }
    /**
     * Picks one of four backgrounds named fondonew1 to fondonew4: nextInt(4) yields 0 to 3 and
     * adding 1 gives 1 to 4, so a draw of 2 selects "fondonew3". Only containerBase is checked for
     * null; context is set in the same onCreate.
     */
    public static void ChangeBackground()
    {
        if(containerBase!=null)
        {
        Random rn2 = new Random();
        int n2 = rn2.nextInt(4) + 1;
        int imag_id = context.getResources().getIdentifier("fondonew" + n2, "drawable", context.getPackageName());
        containerBase.setBackgroundResource(imag_id);
        }

    }

    /**
     * Static so fragments and the ad listener can call it; it uses mInterstitialAd, which exists
     * only after onCreate has run.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Same as requestNewInterstitial but for mInterstitialAdPerdio, which also exists only after
     * onCreate.
     */
    public static void requestNewInterstitialPerdio() {
            AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdPerdio.loadAd(adRequest);
    }


    /**
     * Applies a language by setting the JVM default locale and updating the base context's
     * resource configuration, so later getString calls return text in that language, then persists
     * the code. With dont_change_fragment false it also reloads data and rebuilds the visible
     * screen; the menu items call it that way.
     */
    private void change_locale(String language,boolean dont_change_fragment)
    {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the new locale into updateConfiguration, along with
        // the current display metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = Globales.sharedPref.edit();
        editor.putString("locale_lang", language);
        editor.commit();
        editor.apply();

        // Item 2 shows the flag of the chosen language; "es", "de" and "pt" have their own flag
        // and any other code, including "en", gets the us flag. When the menu has not been
        // inflated only a log line is printed.
        if(menuApp!=null)
        {
            if(language.equals("es"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.es));
            }
            else if(language.equals("de"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.de));
            }
            else if(language.equals("pt"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.pt));
            }
            else
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.us));
            }
        }
        else
        {
            System.out.println("MENU APP CHANGED");
        }

        if(!dont_change_fragment)
        {
            // Achievements are reloaded after the locale change only while a game mode is set
            // (MODO_JUEGO > 0). Levels always are: the duel and exam lists load them with no mode.
            if(Globales.MODO_JUEGO>0)
            {

                LogrosHelper.cargar_logros(this.getBaseContext());

            }
            // Level data is reloaded so level names and texts come from the newly applied
            // resources.
            NivelesHelper myDb = new NivelesHelper(this.getBaseContext());
            myDb.load_niveles();

            // The title follows the language: "es" uses app_name, the others their own app_name_
            // variants.
            if(language.equals("es"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.es));
                getSupportActionBar().setTitle(getString(R.string.app_name));
            }
            else if(language.equals("de"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.de));
                getSupportActionBar().setTitle(getString(R.string.app_name_de));
            }
            else if(language.equals("pt"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.pt));
                getSupportActionBar().setTitle(getString(R.string.app_name_pt));
            }
            else
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.us));
                getSupportActionBar().setTitle(getString(R.string.app_name_en));
            }


        // Rebuilds the screen recorded in Globales.seccion_id with the stored level and sublevel
        // ids, so the user stays where they were but sees the new language; the transaction is
        // added to the back stack.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(Globales.seccion_id,Globales.n_id,Globales.s_id));
        fragmentTransaction.commit();

        }
    }


    /**
     * The up arrow runs the same custom back logic as the back key instead of popping the fragment
     * stack; returning true marks it handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
       doBackGame();
        return true;
    }

    /**
     * Drawer positions start at 0 while section numbers start at 1, so position 0 opens section 1,
     * the mode selection; this replacement is not added to the back stack.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1,0,0))
                .commit();
    }



    public void onSectionAttached(int number) {
        switch (number) {

        }
    }

    /**
     * Resets the action bar to standard navigation with the saved title, prefixed by a space.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(" "+mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated and stored only while the drawer is closed; when it is open the
        // superclass result is returned and menuApp keeps its previous value.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            System.out.println("MOSTRANDO MENU");
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            menuApp = menu;




            // Applies the same flag icon and title rules as change_locale, from the language read
            // during onCreate or onResume.
            if(locale_lang.equals("es"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.es));
                getSupportActionBar().setTitle(getString(R.string.app_name));
            }
            else if(locale_lang.equals("de"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.de));
                getSupportActionBar().setTitle(getString(R.string.app_name_de));
            }
            else if(locale_lang.equals("pt"))
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.pt));
                getSupportActionBar().setTitle(getString(R.string.app_name_pt));
            }
            else
            {
                menuApp.getItem(2).setIcon(getResources().getDrawable(R.drawable.us));
                getSupportActionBar().setTitle(getString(R.string.app_name_en));
            }

            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("MENU SELECTED");

        // The achievements item opens section 5 and stops further handling.
        if (item.getItemId() == R.id.menu_logros) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(5,0,0));
            fragmentTransaction.commit();
            return true;
        }

        // The four language items fall through after change_locale and reach the superclass call
        // at the end, since they do not return.
        if (item.getItemId() == R.id.changelanges) {

                 change_locale("es",false);
        }

        if (item.getItemId() == R.id.changelangus) {
            change_locale("en",false);
        }

        if (item.getItemId() == R.id.changelangde) {
            change_locale("de",false);
        }

        if (item.getItemId() == R.id.changelangpt) {
            change_locale("pt",false);
        }


        // Goes through Globales.GooglePlayServicesGSM, which onCreate sets only while
        // Globales.GPS_activada is true.
        if (item.getItemId() == R.id.menu_leaderboard) {

           Globales.GooglePlayServicesGSM.getLeaderboardGPGS();
            return true;
        }




        return super.onOptionsItemSelected(item);
    }


    /**
     * Connects the Play Games helper with the activity's visible lifetime; onStop disconnects it,
     * both only while the flag is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(Globales.GPS_activada)
        {
            gameHelper.onStart(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();



        if(Globales.GPS_activada)
        {
            gameHelper.onStop();
        }
    }

    /**
     * Forwards every result so the helper can finish sign-in flows; results for request codes 100
     * and 101 from the leaderboard and achievement screens arrive here too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameHelper.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean getSignedInGPGS() {
        return gameHelper.isSignedIn();
    }

    /**
     * Sign-in is posted to the UI thread so callers on other threads can use it; exceptions raised
     * while posting are swallowed.
     */
    @Override
    public void loginGPGS() {
        try{

            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    gameHelper.beginUserInitiatedSignIn();
                }
            });


        } catch (final Exception ex) {

        }
    }

    /**
     * Chooses the leaderboard from the current game mode: normal, relaxed and learning map to
     * ranking_modo_1, 2 and 3; a MODO_JUEGO matching none of them submits nothing.
     */
    @Override
    public void submitScoreGPGS(int score) {

        if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL)
        {
            Games.Leaderboards.submitScore(gameHelper.getApiClient(), getString(R.string.ranking_modo_1), score);
        }
        if(Globales.MODO_JUEGO==TypeModoJuego.MODO_RELAJADO)
        {
            Games.Leaderboards.submitScore(gameHelper.getApiClient(), getString(R.string.ranking_modo_2), score);
        }
        if(Globales.MODO_JUEGO==TypeModoJuego.MODO_APRENDIZAJE)
        {
            Games.Leaderboards.submitScore(gameHelper.getApiClient(), getString(R.string.ranking_modo_3), score);
        }
    }

    @Override
    public void unlockAchievementGPGS(String achievementId) {
        Games.Achievements.unlock(gameHelper.getApiClient(), achievementId);
    }

    /**
     * Signed in: opens the leaderboard for the current mode with request code 100. Not signed in
     * and not connecting: starts sign-in instead. While a connection is in progress nothing
     * happens and the user has to tap again.
     */
    @Override
    public void getLeaderboardGPGS() {
        if (gameHelper.isSignedIn()) {

            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL)
            {
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(),getString(R.string.ranking_modo_1)), 100);
            }
            if(Globales.MODO_JUEGO==TypeModoJuego.MODO_RELAJADO)
            {
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(),getString(R.string.ranking_modo_2)), 100);
            }
            if(Globales.MODO_JUEGO==TypeModoJuego.MODO_APRENDIZAJE)
            {
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(),getString(R.string.ranking_modo_3)), 100);
            }
        }
        else if (!gameHelper.isConnecting()) {
            loginGPGS();
        }
    }

    /**
     * Same pattern as getLeaderboardGPGS for the achievements screen, using request code 101.
     */
    @Override
    public void getAchievementsGPGS() {
        if (gameHelper.isSignedIn()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()),
                    101);
        }
        else if (!gameHelper.isConnecting()) {
            loginGPGS();
        }
    }

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns the fragment to show for the given section
         * number.
         */
        public static Fragment newInstance(int sectionNumber,int id,int subnivel) {
            // Maps a section number to a fragment: 1 mode selection, 2 sublevels, 3 level game, 4
            // levels, 5 achievements, 6 post-game achievements, 7 duel levels, 10 exam game, 12
            // duel sublevels, 13 duels, 14 exam levels, 15 exam sublevels; any other number leaves
            // it null. It also rotates the background, refreshes "hora" and adjusts menu items.
            Fragment fragment = null;


            Random rnd = new Random();
            if((rnd.nextInt(1) + 1)==1)
            {
                // Throttles background swaps to once per 30000 ms; with the last swap at 10000, a
                // call at 35000 (gap 25000) keeps the background and a call at 41000 swaps it and
                // stores 41000.
                if((System.currentTimeMillis() - MainActivity.lastChangeBG) > (30000))
                {
                    MainActivity.lastChangeBG =  System.currentTimeMillis();
                    ChangeBackground();
                }

            }

            // The bundle carries the level id and sublevel; sections 4, 5 and 6 are created
            // without it.
            Bundle args = new Bundle();


            args.putInt("id",id);
            args.putInt("subnivel",subnivel);



            System.out.println("MAINAC: "+id+" => "+subnivel);



                SharedPreferences.Editor editor = Globales.sharedPref.edit();
                editor.putLong("hora", (new Date().getTime()));
                editor.commit();
                editor.apply();


            // Runs only once the menu exists. Section 1 hides items 0 and 1; other sections show
            // item 1 and show item 0 only while Play Games is enabled.
            if(menuApp!=null && menuApp.size()>0)
            {
                if(sectionNumber!=1)
                {
                    if(Globales.GPS_activada){
                    menuApp.getItem(0).setVisible(true);}
                    menuApp.getItem(1).setVisible(true);
                }
                else
                {
                    menuApp.getItem(0).setVisible(false);
                    menuApp.getItem(1).setVisible(false);
                }

            }
            // Stored before the fragment is chosen so change_locale can rebuild the same section;
            // unlisted numbers are stored too while null is returned.
            Globales.seccion_id = sectionNumber;
            if(sectionNumber==1)
            {
                fragment = new SeleccionModoFragment();
                fragment.setArguments(args);
                fragment.setHasOptionsMenu(false);
            }
            else if(sectionNumber==2)
            {
                fragment = new SubLevelSelectorFragment();
                fragment.setArguments(args);

            }
            else if(sectionNumber==3)
            {
                fragment = new LevelPlayGameFragment();
                fragment.setArguments(args);
            }
            else if(sectionNumber==4)
            {
                fragment = new LevelSelectorFragment();

            }
            else if(sectionNumber==5)
            {
                fragment = new LogrosFragment();
            }
            else if(sectionNumber==6)
            {
                fragment = new LogrosPostJuegoFragment();
            }
           else if(sectionNumber==7)
            {
                fragment = new LevelSelectorDueloFragment();
                fragment.setArguments(args);
            }
            else if(sectionNumber==12)
            {
                fragment = new SubLevelSelectorDueloFragment();
                fragment.setArguments(args);

            }

            else if(sectionNumber==13)
            {
                fragment = new DuelosFragment();
                fragment.setArguments(args);
            }
           else if(sectionNumber==14)
            {
            fragment = new LevelSelectorExamenFragment();
            fragment.setArguments(args);
             }
           else if(sectionNumber==15)
            {
                fragment = new SubLevelSelectorExamenFragment();
                fragment.setArguments(args);

            }

            else if(sectionNumber==10)
            {
                fragment = new ExamenPlayGameFragment();
                fragment.setArguments(args);
            }



            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }
    /**
     * Back never pops the fragment stack directly; doBackGame chooses the previous screen, or
     * offers to exit from the home screen.
     */
    @Override

    public void onBackPressed() {
      doBackGame();



    }

    public void setActionBarTitle (String title)
    {

        getSupportActionBar().setTitle(title);
    }


    /**
     * The game timer in LevelPlayGameFragment is cancelled first so it stops when leaving a game
     * screen. The target then comes from Globales.donde_app: level and menu screens return to
     * section 1, sublevel lists to their level lists (4, 7, 14), "juego" to sublevels (2),
     * "juego_examen" to section 15 and "duelos" to section 12.
     */
    public void doBackGame()
    {

        if(LevelPlayGameFragment.cronometro!=null)
        {
            LevelPlayGameFragment.cronometro.cancel();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        final  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Switching on a String throws NullPointerException when donde_app is null, so it must be
        // set before back is pressed; a value matching no case does nothing.
        switch (Globales.donde_app) {



            case "duelos":



                        // The action bar is shown again before leaving the duel screen; any
                        // exception is only printed.
                        try {
                            getSupportActionBar().show();
                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }

                        // Each back step adds a new entry rather than popping one, so the back
                        // stack keeps growing and the up arrow stays visible.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(12,Globales.n_id,0));
                        fragmentTransaction.commit();


                    break;

            case "niveles":
            case "tablas":

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(1,0,0));
                fragmentTransaction.commit();
                break;

            case "niveles_examen":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(1,0,0));
                fragmentTransaction.commit();
                break;

            case "niveles_duelo":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(1,0,0));
                fragmentTransaction.commit();
                break;

            case "subniveles":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(4,Globales.n_id,0));
                fragmentTransaction.commit();
                break;

            case "subniveles_duelo":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(7,Globales.n_id,0));
                fragmentTransaction.commit();
                break;

            case "subniveles_examen":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(14,Globales.n_id,0));
                fragmentTransaction.commit();
                break;



            case "juego":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(2,Globales.n_id,Globales.s_id));
                fragmentTransaction.commit();
                break;

            case "juego_examen":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(15,Globales.n_id,0));
                // The exam cases commit even after the activity state has been saved, accepting
                // that the transaction can be lost if the activity is recreated.
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case "select_tabla_examen":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(14,0,0));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case "menu_examen":
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, PlaceholderFragment.newInstance(1,0,0));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            // On the home screen back opens the exit dialog instead of navigating.
            case "home":
                doExit();
                break;


        }
    }

    /**
     * Exit dialog with three choices: rate opens this package's store page, share calls
     * show_share, and the neutral button finishes the activity; dismissing the dialog leaves the
     * app open.
     */
    private void doExit()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(getString(R.string.calificar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The market scheme is tried first; if no installed activity handles it, the same
                // package page is opened as a web address.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getApplicationContext().getPackageName())));
                }

            }
        });

        alertDialog.setNegativeButton(getString(R.string.share), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                show_share();
            }
        });

        alertDialog.setNeutralButton(getString(R.string.si_salir),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        alertDialog.setMessage(getString(R.string.seguro_salir));
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.show();

    }

    /**
     * Passes the general share text and title strings, plus this activity, to
     * ShareAchievement.share_logro.
     */
    public void show_share()
    {
        ShareAchievement.share_logro(this.getString(R.string.share_general),this.getString(R.string.share_titulo),this);
    }





    /**
     * Reapplies the saved language on every resume, so text loaded afterwards uses it even if the
     * resource configuration was reset while paused; activateApp pairs with deactivateApp in
     * onPause for app-event session tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();


        AppEventsLogger.activateApp(this);

        locale_lang = Globales.sharedPref.getString("locale_lang", null);

        if (locale_lang != null)
        {
            Locale locale = new Locale(locale_lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("PAUSA GO: "+Globales.sharedPref.getString("locale_lang",null) );
        AppEventsLogger.deactivateApp(this);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();



    }



}
