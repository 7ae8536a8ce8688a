/*
 * Shows the moon phase for one calendar day, fetched as JSON from a server, and lets the user step
 * a day back or forward, jump to today, or pick a date. The shared calendar field holds the chosen
 * day, and every change to it goes through reinitialize. reinitialize formats the day into a
 * request URL and runs a Content task, which fills the text views and the moon image on the UI
 * thread. The Today button shows only after a step or pick leaves the current day. The rest wires
 * the bottom navigation, a side drawer, the options menu and an exit prompt.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotor.android.Ruet.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoonPhases extends Activity {

    ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mNavigationDrawerItemTitles;
    LinearLayout bottom_navigation_icon_text;
    /**
     * Set while the drawer slides open and cleared once it slides back below half. This hides or
     * shows the action bar once per direction rather than on every slide event.
     */
    boolean shouldGoInvisible = false;
    ImageButton btn_new_moon, btn_moon_phases, btn_lunar_calendar, btn_sky_simulation, img_btn_home;
    TextView txt_moon_phase, txt_solar_date, txt_moon_age;
    ImageView img_moon_phase;
    LinearLayout ln_home;
    ImageView btn_previous_date, btn_next_date;
    Button btn_today;
    Calendar calendar;
    /**
     * Display pattern for the date label: full day name, short month name, day and year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM, dd yyyy");
    /**
     * Request pattern with the month first; it includes the time of day, which the calendar
     * carries from the moment it was created.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy HH:mm");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moon_phases);

        txt_moon_phase = (TextView) findViewById(R.id.txt_moon_phase_MoonPhases);
        txt_solar_date = (TextView) findViewById(R.id.txt_solar_date_MoonPhases);
        txt_moon_age = (TextView) findViewById(R.id.txt_moon_age_MoonPhases);
        img_moon_phase = (ImageView) findViewById(R.id.img_moon_MoonPhases);
        ln_home = (LinearLayout) findViewById(R.id.ln_home_MoonPhases);
        btn_today = (Button) findViewById(R.id.btn_today_MoonPhases);
        btn_previous_date = (ImageView) findViewById(R.id.btn_previous_MoonPhases);
        btn_next_date = (ImageView) findViewById(R.id.btn_next_MoonPhases);

        txt_solar_date = (TextView) findViewById(R.id.txt_solar_date_MoonPhases);
        // Starts at the current moment; later steps and picks change only the date fields, so the
        // clock time sent in requests stays this one.
        calendar = Calendar.getInstance();
        reinitialize();
        // The first load is for today, so there is nothing to jump back to yet.
        btn_today.setVisibility(View.INVISIBLE);

        btn_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh instance rather than a reset, so both the date and the clock time become
                // current.
                calendar = Calendar.getInstance();
                reinitialize();
                btn_today.setVisibility(View.INVISIBLE);
            }
        });

        btn_previous_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls across month and year ends, e.g. stepping back from the first
                // of a month lands on the last day of the month before.
                calendar.add(Calendar.DATE, -1);
                reinitialize();
                // Stepping can land back on today, in which case the button hides again.
                if (datesMatch(calendar)) {
                    btn_today.setVisibility(View.INVISIBLE);
                } else {
                    btn_today.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_next_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.DATE, 1);
                reinitialize();
                if (datesMatch(calendar)) {
                    btn_today.setVisibility(View.INVISIBLE);
                } else {
                    btn_today.setVisibility(View.VISIBLE);
                }
            }
        });

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so the values go in
                // unchanged; the time of day is left as it was.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                reinitialize();
                if (datesMatch(calendar)) {
                    btn_today.setVisibility(View.INVISIBLE);
                } else {
                    btn_today.setVisibility(View.VISIBLE);
                }

            }

        };

        // Tapping the date label opens the picker preset to the day currently held by the
        // calendar.
        txt_solar_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MoonPhases.this, date,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }


        });
        initializeNavigation();
    }
    /**
     * The request pattern has one space, which becomes %20 so the date and time stay a single
     * query value. The server base comes from the ruet.server system property when set, else a
     * built-in default. The display string is formatted now and passed along, so the label names
     * the day that was requested even if the calendar moves before the task ends.
     */
    private void reinitialize() {
        final String date = sdf2.format(calendar.getTime()).replace(" ", "%20");
        new Content().execute(System.getProperty("ruet.server", "http://203.0.113.10:1010") + "/api/MoonDetail?date=" + date, sdf.format(calendar.getTime()));
    }
    /**
     * True when cal1 falls on the same calendar day as now, ignoring the time of day; e.g.
     * yesterday at the same hour gives false, today at any hour gives true.
     */
    private boolean datesMatch(Calendar cal1) {
        Calendar cal2 = Calendar.getInstance();

        int curr_year = cal2.get(Calendar.YEAR);
        int curr_month = cal2.get(Calendar.MONTH);
        int curr_day = cal2.get(Calendar.DAY_OF_MONTH);

        int other_year = cal1.get(Calendar.YEAR);
        int other_month = cal1.get(Calendar.MONTH);
        int other_day = cal1.get(Calendar.DAY_OF_MONTH);
        if (curr_year == other_year && curr_month == other_month && curr_day == other_day)
            return true;
        else
            return false;
    }

    private void initializeNavigation() {

        // Lets the layout draw under a translucent system navigation bar, with the action bar made
        // transparent over the content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        img_btn_home = (ImageButton) findViewById(R.id.img_btn_Home);
        btn_new_moon = (ImageButton) findViewById(R.id.btn_New_Moon_HomeScreen);
        btn_lunar_calendar = (ImageButton) findViewById(R.id.btn_Lunar_Calendar_HomeScreen);
        btn_sky_simulation = (ImageButton) findViewById(R.id.btn_sky_simulation_HomeScreen);
        btn_moon_phases = (ImageButton) findViewById(R.id.img_btn_MoonPhases);
        bottom_navigation_icon_text = (LinearLayout) findViewById(R.id.ln_bottom_navigation_icon_text_Home);
        bottom_navigation_icon_text.setVisibility(View.VISIBLE);


        // Marks this screen's own tab as selected; it gets no click listener here, so tapping it
        // does nothing.
        btn_moon_phases.setImageResource(R.drawable.moon_phases_pressed);


        // Each tab starts its screen and finishes this one, so this screen is not left beneath the
        // new one.
        img_btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getApplicationContext(), Details.class);
                startActivity(homeIntent);
                finish();
            }
        });
        btn_new_moon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getApplicationContext(), NewMoonDetails.class);
                startActivity(homeIntent);
                finish();
            }
        });
        btn_lunar_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getApplicationContext(), LunarCalendar.class);
                startActivity(homeIntent);
                finish();
            }
        });
        btn_sky_simulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getApplicationContext(), DynamicStarMapActivity.class);
                startActivity(homeIntent);
                finish();
            }
        });


        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Set the adapter for the list view
        ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[4];

        drawerItem[0] = new ObjectDrawerItem(R.drawable.ic_action_about, "About");
        drawerItem[1] = new ObjectDrawerItem(R.drawable.ic_action_paste, "Terms & Condition");
        drawerItem[2] = new ObjectDrawerItem(R.drawable.ic_action_rating_good, "Rate Us");
        drawerItem[3] = new ObjectDrawerItem(R.drawable.ic_action_social_share, "Share");

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this,
                R.layout.listview_item_row, drawerItem);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Couples the drawer to the action bar's home icon; the overrides below hide the action
        // bar while the drawer opens and bring it back as it closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
                R.string.drawer_close
        ) {

            // Last slide offset seen, from 0 closed to 1 open, kept so the next event can tell
            // which way the drawer is moving.
            float mPreviousOffset = 0f;

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().show();

            }

            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                getActionBar().hide();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // A growing offset hides the bar once; a shrinking offset below 0.5 shows it once.
                // E.g. offsets 0.2, 0.6, 0.4 hide at 0.2 and show at 0.4, while a move from 0.9 to
                // 0.7 does nothing because 0.7 is not below half.
                if (slideOffset > mPreviousOffset && !shouldGoInvisible) {
                    shouldGoInvisible = true;
                    getActionBar().hide();
                } else if (mPreviousOffset > slideOffset && slideOffset < .5f && shouldGoInvisible) {
                    shouldGoInvisible = false;
                    getActionBar().show();
                }
                mPreviousOffset = slideOffset;
            }
        };
        // setDrawerListener replaces any earlier listener, so the toggle alone receives drawer
        // events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        super.onOptionsItemSelected(item);
        // Only the edit-station item is handled here; any other id returns false so the menu event
        // is not marked as consumed.
        switch (item.getItemId()) {
            case R.id.menu_item_edit_station:
                startActivity(new Intent(MoonPhases.this, EditSettingsActivity.class));
                break;
            default:
                return false;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after saved state is restored, so syncState can match the drawer icon to whether the
     * drawer is open.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Back asks before leaving. The dialog can't be cancelled by back or an outside touch, so only
     * its two buttons close it.
     */
    public void onBackPressed() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.exit);
        ad.setMessage("Do you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and those below it in the task that share its
                        // affinity, not just this screen.
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = ad.create();
        alert.show();
    }


    /**
     * Content Loader AsyncTask
     */
    private class Content extends AsyncTask<String, Void, Void> {
        /**
         * One dialog per task, and every reinitialize call makes a new task, so each load shows
         * its own spinner.
         */
        ProgressDialog progDailog = new ProgressDialog(MoonPhases.this);
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Loading moon phase ...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            progDailog.setCancelable(false);
            progDailog.show();
        }

        /**
         * Runs off the UI thread, so every view change and toast inside is posted with
         * runOnUiThread. params[0] is the request URL and params[1] the label text for the shown
         * day. The body must be a JSON array of objects holding LunarDate, AgeOfMoon, MoonPhase
         * and Station strings.
         */
        protected Void doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                final String url = params[0];
                final String displaydate = params[1];
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                // Only a 200 is parsed; any other status shows the same toast as a failed
                // connection.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String server_response = EntityUtils.toString(response.getEntity());
                    final JSONArray jsonarray = new JSONArray(server_response);

                    // Each valid element posts its own UI update, so with several elements the
                    // last one's values end up on screen.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObject = jsonarray.getJSONObject(i);

                        String lunarDate = jsonObject.getString("LunarDate");
                        lunarDate=lunarDate.replace("-"," ");

                        final String moon_age = jsonObject.getString("AgeOfMoon");
                        final String moon_phase = jsonObject.getString("MoonPhase");
                        final String station = jsonObject.getString("Station");

                        // An empty or literal "null" value in any of the four fields shows a toast
                        // and ends the loop. Updates already posted for earlier elements stay, and
                        // the rest of the elements are skipped.
                        if (lunarDate.equals("") || lunarDate.equals("null") || lunarDate.equals(null) ||
                                moon_age.equals("") || moon_age.equals("null") || moon_age.equals(null) ||
                                moon_phase.equals("") || moon_phase.equals("null") || moon_phase.equals(null) ||
                                station.equals("") || station.equals("null") || station.equals(null)) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "No data available.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        }
                        Log.d("Real Age",moon_age);
                        // The age text must split on single spaces into at least six words; the
                        // label shows only the first six, joined back with spaces.
                        String[] age_array = moon_age.split(" ");
                        final String moon_age1 = age_array[0] + " " + age_array[1] + " " + age_array[2] + " " + age_array[3] + " " + age_array[4] + " " + age_array[5];
                        // The first word picks the image, and 28 through 31 all use moon_phase_30.
                        // A first word of 0 uses moon_phase_30 when the third word is below 1 and
                        // moon_phase_1 otherwise. If the third word isn't a number, the exception
                        // is swallowed and moon_phase_0 is looked up. Any other first word is used
                        // as is, e.g. 14 gives moon_phase_14.
                        if (age_array[0].equals("28") || age_array[0].equals("29") || age_array[0].equals("30") || age_array[0].equals("31"))
                            age_array[0] = "30";
                        else {
                            try {
                                if (age_array[0].equals("0") && Integer.parseInt(age_array[2])<1)
                                    age_array[0]="30";
                                else if (age_array[0].equals("0") && Integer.parseInt(age_array[2])>=1)
                                    age_array[0]="1";
                            }catch (Exception ex){

                            }

                        }
                        final String photo_resource = "moon_phase_" + age_array[0];

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonarray.length() < 1) {
                                    Toast.makeText(getApplicationContext(), "No data available.", Toast.LENGTH_SHORT).show();
                                } else {
                                    txt_moon_phase.setText(moon_phase);
                                    txt_solar_date.setText(displaydate);
                                    txt_moon_age.setText(moon_age1);
                                    try {
                                        Resources res = getResources();

                                        // getIdentifier looks the name up at run time and returns
                                        // 0 when no such drawable exists. getDrawable then throws,
                                        // the catch swallows it, and the previous image stays.
                                        Drawable drawable = res.getDrawable(res.getIdentifier(photo_resource,
                                                "drawable", getPackageName()));
                                        img_moon_phase.setImageDrawable(drawable);
                                    }catch (Exception ex){}
                                    // The content block becomes visible only once fetched values
                                    // have been written into it.
                                    ln_home.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                    // An empty array never enters the loop, so this is where it gets reported.
                    if (jsonarray.length() < 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No data available.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } catch (JSONException e) {
                // Malformed JSON, or a key missing from an element, shows the same toast as a
                // network failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } finally {
                // Releases the client's connections whether the request succeeded, failed or
                // threw.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns, and removes the spinner.
         */
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            progDailog.dismiss();
        }
    }
}
