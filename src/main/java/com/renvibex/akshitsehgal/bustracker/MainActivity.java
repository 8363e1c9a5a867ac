/*
 * Main screen with a navigation drawer whose menu and first fragment depend on the account type.
 * Once location permission is held or granted, setup() splits the signed-in user's display name at
 * "#" into a name and a type (School, Driver or Parent). It inflates that type's drawer menu and
 * shows its starting fragment, and for a parent with a stored subscription it also starts two
 * background services. Drawer and toolbar choices then swap fragments in one container or launch
 * other screens and apps. An interstitial ad is shown on each choice when loaded and reloaded
 * after it closes.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.Fragments.ActiveSubscription;
import com.renvibex.akshitsehgal.bustracker.Fragments.DriversList;
import com.renvibex.akshitsehgal.bustracker.Fragments.ProfileFragment;
import com.renvibex.akshitsehgal.bustracker.Fragments.RegisterWithUs;
import com.renvibex.akshitsehgal.bustracker.Fragments.RouteTrackingDriver;
import com.renvibex.akshitsehgal.bustracker.Fragments.RoutesList;
import com.renvibex.akshitsehgal.bustracker.Models.Preferences;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Each fragment swap begins a fresh transaction, so this only holds the most recent one.
     */
    private FragmentTransaction fragmentTransaction;

    //Ads Base Class
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationView = findViewById(R.id.navigationView);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle(R.string.app_name);
        // The toggle ties the toolbar's menu icon to the drawer; as a drawer listener it keeps the
        // icon in step while the drawer slides, and onPostCreate syncs its starting state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Closed first so the drawer does not stay open over the new screen or the ad.
                drawerLayout.closeDrawers();

                //Showing interstitial ad..
                if(mInterstitialAd.isLoaded())
                    mInterstitialAd.show();

                //Functionality Switch
                switch(item.getItemId()) {
                    case R.id.about:
                        RegisterWithUs registerWithUs = new RegisterWithUs();
                        registerWithUs.show(getSupportFragmentManager(), "Register With Us");
                        break;
                    case R.id.new_route:
                        Intent intent = new Intent(MainActivity.this, NewRouteActivity.class);
                        intent.putExtra("Type", 1);
                        startActivity(intent);
                        break;
                    case R.id.routes_list:
                        navigationView.setCheckedItem(item.getItemId());
                        toolbar.setTitle("Routes");
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        // replace() swaps out whatever fragment is in the container; with no back
                        // stack entry, Back leaves the activity rather than returning to the
                        // previous fragment.
                        fragmentTransaction.replace(R.id.fragment_container, new RoutesList());
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                        break;
                    case R.id.map_view_school:
                        startActivity(new Intent(MainActivity.this, MapsTrackingActivity.class));
                        break;
                    case R.id.drivers_list:
                        toolbar.setTitle("Drivers");
                        navigationView.setCheckedItem(item.getItemId());
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, new DriversList());
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                        break;
                    case R.id.privacy_policy:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/st-bus-tracker-policy")));
                        break;
                    case R.id.subscription:
                        toolbar.setTitle("Subscription");
                        navigationView.setCheckedItem(R.id.subscription);
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, new ActiveSubscription());
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                        break;
                    case R.id.tutorial:
                        String id = "aKn6TxAluG8";
                        // Tries the YouTube app's own URI scheme first; if no app handles it,
                        // startActivity throws ActivityNotFoundException and the same video opens
                        // as a web page instead.
                        try{
                            Intent intent2 =  new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }
                        catch(ActivityNotFoundException e){
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }
                        break;
                    case R.id.settings:
                        toolbar.setTitle("Account");
                        navigationView.setCheckedItem(item.getItemId());
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, new ProfileFragment());
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                        break;
                    case R.id.map_view_driver:
                        toolbar.setTitle("Maps Tracking");
                        navigationView.setCheckedItem(R.id.map_view_driver);
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, new RouteTrackingDriver());
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                        break;
                    case R.id.share:
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT,"ST Bus Tracker:\nCreate, monitor and get notified about school bus routes in real time.\n\n(For School Administration, Parents and Bus Drivers)\n\nDownload now at Google Play Store!\nLink:\nhttps://play.google.com/store/apps/details?id=com.renvibex.akshitsehgal.bustracker");
                        shareIntent.setType("text/plain");
                        // createChooser shows the system picker every time instead of a remembered
                        // default app.
                        startActivity(Intent.createChooser(shareIntent, "Share Via"));
                        break;
                    case R.id.rate_review:
                        // The market scheme opens the store app; any exception, such as no app
                        // handling it, falls back to the store's web page.
                        try {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvibex.akshitsehgal.bustracker"));
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }
                        catch (Exception e){
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renvibex.akshitsehgal.bustracker"));
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }
                        break;
                }
                // Returning false stops the view from marking the tapped item selected, so
                // fragment cases check their own item above while items that launch another screen
                // leave the current one highlighted.
                return false;
            }
        });

        //Interstitial ads to be loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_1));
        // A shown interstitial is used up, so the next one is requested on close; without this
        // only the first would ever appear.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Request next ad when previous is closed...
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // setup() runs only once location permission is held, either straight from this check or
        // from onRequestPermissionsResult.
        checkForPermissions();
    }

    /**
     * Asks for both permissions only when neither is granted; holding either one, for example
     * coarse alone, goes straight to setup(). Request code 2 links the answer to
     * onRequestPermissionsResult.
     */
    private void checkForPermissions(){
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        else
            setup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // setup() runs only if the first result, fine location in request order, was granted;
        // granting coarse but denying fine leaves the container empty. Any other request code
        // re-runs the permission check.
        if(requestCode == 2){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setup();
        }
        else
            checkForPermissions();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state is restored so the drawer icon matches whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.school_account_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's settings item does the same as the drawer's settings entry: shows the
        // account fragment, checks its item and shows a loaded ad. Returning true marks the event
        // handled.
        if(item.getItemId() == R.id.settings){
            toolbar.setTitle("Account");
            drawerLayout.closeDrawers();
            navigationView.setCheckedItem(R.id.settings);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, new ProfileFragment());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
            if(mInterstitialAd.isLoaded())
                mInterstitialAd.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A plain request with no targeting; the listener set in onCreate calls this again after each
     * ad closes.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setup(){
        // Expects the display name as name#type, e.g. "Springfield#School" gives name
        // "Springfield" and type "School"; any further "#" parts are ignored.
        String name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#")[0];
        String type = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#")[1];
        // All branches share this transaction; commitAllowingStateLoss does not throw if state was
        // already saved, as can happen when setup() is reached from the permission callback. A
        // type matching none of the three leaves it uncommitted and the drawer without a role
        // menu.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(type.equals("School")) {
            getSupportActionBar().setTitle("Routes");
            navigationView.inflateMenu(R.menu.drawer_menu_school);
            navigationView.setCheckedItem(R.id.routes_list);
            fragmentTransaction.replace(R.id.fragment_container, new RoutesList());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(type.equals("Driver")) {
            getSupportActionBar().setTitle("Map Tracking");
            navigationView.inflateMenu(R.menu.drawer_menu_driver);
            navigationView.setCheckedItem(R.id.map_view_driver);
            fragmentTransaction.replace(R.id.fragment_container, new RouteTrackingDriver());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(type.equals("Parent")) {

            // Reads name/Subscriptions/uid once; if that node exists it saves the service flag and
            // starts both background services. The callback is asynchronous, so the parent menu
            // and fragment below appear before the result, and an error starts nothing.
            FirebaseDatabase.getInstance().getReference().child(name)
                    .child("Subscriptions").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                new Preferences(MainActivity.this).setServiceStatus(true);
                                startService(new Intent(MainActivity.this, NotificationsService.class));
                                startService(new Intent(MainActivity.this, InternetConnectionService.class));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

            // Parents land on the subscription fragment whether or not a subscription was found.
            getSupportActionBar().setTitle("Subscription");
            navigationView.inflateMenu(R.menu.drawer_menu_parent);
            navigationView.setCheckedItem(R.id.subscription);
            fragmentTransaction.replace(R.id.fragment_container, new ActiveSubscription());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
