/*
 * Shows new-moon sighting details for a chosen station, lunar month and year, fetched as JSON over
 * HTTP and formatted into text views. onCreate finds the views, sets up navigation and the three
 * spinners, then starts ContentAtStart, which asks the server for the current month and year and
 * preselects them along with the station saved in preferences. Only after that task ends are the
 * spinner listeners attached. From then on each selection runs onItemSelected, then
 * LoadMoonDetails, then a Content task that downloads off the UI thread and posts view updates
 * with runOnUiThread. The spinner_check flag holds back loads until the defaults are applied, and
 * the static isFirstLoad flag, when false, keeps Content from updating the views.
 */
package com.ixrotor.android.Ruet.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotor.android.Ruet.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item-selected listener for all three spinners, but ContentAtStart registers it
 * only when that task completes.
 */
public class NewMoonDetails extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Output views for one result. Each is filled from the same JSON object, shows "--" when the
     * value is empty or null, and is blanked on errors or an empty result.
     */
    TextView txt_sighting_date;
    TextView txt_new_month_start_on;
    TextView txt_lunar_date;
    TextView txt_moon_age;
    TextView txt_conjunction_date;
    TextView txt_conjunction_time;
    TextView txt_sunset;
    TextView txt_moonset;
    TextView txt_sunset_altitude;
    TextView txt_elongation;
    TextView txt_LAG;
    TextView txt_DAZ;
    TextView txt_illumination;
    TextView txt_remarks;

    Spinner sp_station;
    Spinner sp_month;
    Spinner sp_year;
    /**
     * Gate read by LoadMoonDetails. It is a boxed Boolean that is auto-unboxed in the test and
     * stays false until ContentAtStart finishes.
     */
    Boolean spinner_check = false;

    /**
     * Index 0 of each array is a heading, not a value; if it stays selected, that text is sent to
     * the server unchanged. Entries must match the server's spelling exactly, because
     * ContentAtStart looks up its month and year strings here with getPosition.
     */
    String[] stations = new String[] {"Station", "Karachi", "Quetta", "Lahore", "Islamabad", "Peshawar", "Jiwani", "Gilgit", "Muzaffarabad"};
    String[] months = new String[] {"Month", "Muharram", "Safar", "Rabi-ul-Awal", "Rabi-us-Sani", "Jamadi-ul-Awwal", "Jamadi-us-Sani", "Rajjab", "Shaban", "Ramzan", "Shawwal", "Ziquad", "Zilhij"};
    /**
     * The list of years is fixed. A year sent by the server that is not in this list is not found
     * by getPosition, which then returns -1.
     */
    String[] years = new String[] {"Year", "1440", "1441", "1442", "1443", "1444"};


    /**
     * Bottom navigation buttons. Every button except btn_new_moon opens another screen and
     * finishes this one.
     */
    ImageButton img_btn_home, btn_new_moon, btn_lunar_calendar, btn_sky_simulation, btn_moon_phases;
    LinearLayout bottom_navigation_icon_text;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mNavigationDrawerItemTitles;
    private CharSequence mDrawerTitle, mTitle;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Records whether onDrawerSlide has already hidden the action bar, so hide and show are each
     * called once per gesture rather than on every slide frame.
     */
    boolean shouldGoInvisible = false;
    /**
     * Static, so it is shared across instances. Content reads it after each response and, when it
     * is false, returns without touching the views.
     */
    public static boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. The views and spinner
        // adapters must also exist before ContentAtStart runs, because its UI callback reads the
        // spinner adapters.
        setContentView(R.layout.new_moon_details);

        // Text
        txt_sighting_date = findViewById(R.id.txt_sighting_date);
        txt_new_month_start_on = findViewById(R.id.txt_new_month_start_on);
        txt_lunar_date = findViewById(R.id.txt_lunar_date);
        txt_moon_age = findViewById(R.id.txt_moon_age);
        txt_conjunction_date = findViewById(R.id.txt_conjunction_date);
        txt_conjunction_time = findViewById(R.id.txt_conjunction_time);
        txt_sunset = findViewById(R.id.txt_sunset);
        txt_moonset = findViewById(R.id.txt_moonset);
        txt_sunset_altitude = findViewById(R.id.txt_sunset_altitude);
        txt_elongation = findViewById(R.id.txt_elongation);
        txt_LAG = findViewById(R.id.txt_LAG);
        txt_DAZ = findViewById(R.id.txt_DAZ);
        txt_illumination = findViewById(R.id.txt_illumination);
        txt_remarks = findViewById(R.id.txt_remarks);

        // Navigation
        initializeNavigation();
        // Spinners
        initializeSpinners();

        // Starts the startup fetch with the saved station, or Islamabad if none is stored; the
        // spinner listeners are attached only when this task completes.
        new ContentAtStart().execute(getPreference(this, "Station"));
    }

    /**
     * Binds each spinner to its fixed array, using the same row layout for the closed view and the
     * dropdown. No listener is set here, so the initial selection of position 0 starts no
     * download.
     */
    void initializeSpinners() {
        sp_station = (Spinner) findViewById(R.id.sp_station);
        sp_month = (Spinner) findViewById(R.id.sp_month);
        sp_year = (Spinner) findViewById(R.id.sp_year);
        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, stations);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        sp_station.setAdapter(spinnerArrayAdapter);
        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerMonthsArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, months);
        spinnerMonthsArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        sp_month.setAdapter(spinnerMonthsArrayAdapter);
        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerYearsArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, years);
        spinnerYearsArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        sp_year.setAdapter(spinnerYearsArrayAdapter);
    }

    /**
     * Reads the current text of all three spinners and passes it to a new Content task as station,
     * month and year, which is the order doInBackground reads its params in.
     */
    void LoadMoonDetails() {
        // spinner_check is set to true only on the UI thread, once ContentAtStart has applied the
        // default selections or failed, so the selections made meanwhile trigger no load.
        if (spinner_check) {
            // String.valueOf turns an absent selection into the text "null" instead of throwing.
            String station = String.valueOf(sp_station.getSelectedItem());
            String month = String.valueOf(sp_month.getSelectedItem());
            String year = String.valueOf(sp_year.getSelectedItem());
            String[] params = new String[3];
            params[0] = station;
            params[1] = month;
            params[2] = year;
            new Content().execute(params);
        }
    }

    /**
     * Downloads and shows the details for one station, month and year. The progress dialog is
     * shown in onPreExecute and cannot be dismissed by the user, so it stays until onPostExecute
     * runs. That also happens after the three caught exception types, because doInBackground
     * handles them and still returns normally.
     */
    private class Content extends AsyncTask<String, Void, Void> {
        /**
         * Created when the task object is built, which LoadMoonDetails does from the spinner
         * callback on the UI thread.
         */
        ProgressDialog progDailog = new ProgressDialog(NewMoonDetails.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Loading new moon data ...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected Void doInBackground(String... params) {
            String station = params[0];
            String month = params[1];
            String year = params[2];

            HttpClient httpclient = new DefaultHttpClient();
            try {
                // The base address comes from the ruet.server system property, with a built-in
                // fallback. Spinner text goes into the query as it stands, for example
                // lunarmonth=Ramzan&&lunaryear=1440&&station=Karachi.
                HttpGet httpget = new HttpGet(System.getProperty("ruet.server", "http://203.0.113.1:1010") + "/api/NewMoon?lunarmonth=" + month + "&&lunaryear=" + year + "&&station=" + station);

                // Getting response
                HttpResponse response = httpclient.execute(httpget);

                int code = response.getStatusLine().getStatusCode();
                // Checked only after the request has completed, so the request is sent regardless.
                // When isFirstLoad is false the body is not read and no view changes, but
                // onPostExecute still dismisses the dialog.
                if (isFirstLoad == false) return null;
                // Any status other than 200 goes to the else branch, which blanks the views and
                // shows a network error toast.
                if (code == 200) {
                    String responseString = EntityUtils.toString(response.getEntity());
                    JSONArray jsonArray = new JSONArray(responseString);

                    // Each object posts its own UI update, and the runnables run in posting order,
                    // so with several objects the views end up showing the last object's values.
                    // An empty array skips the loop and is handled after it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oneObject = jsonArray.getJSONObject(i);
                        // Pulling items from the array
                        String cityName = oneObject.getString("CityName");
                        String moonMonth = oneObject.getString("Month");
                        String moonYear = oneObject.getString("Year");

                        String sighting_Date = oneObject.getString("ExpectedSightingSolarDate");
                        // An empty string and the text "null" both become "--"; the same test
                        // guards every field below.
                        if (sighting_Date.equals("") || sighting_Date.equals("null") || sighting_Date.equals(null)) {
                            sighting_Date = "--";
                        } else {
                            // For date format
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            Date sightingNewDate = format2.parse(sighting_Date);
                            CharSequence day = DateFormat.format("dd", sightingNewDate);
                            CharSequence yearOfDate = DateFormat.format("yyyy", sightingNewDate);
                            sighting_Date = DateFormat.format("MMM", sightingNewDate) + ", " + day + " " + yearOfDate;
                        }

                        String lunar_Date = oneObject.getString("ProbabaleLunarDate");
                        if (lunar_Date.equals("") || lunar_Date.equals("null") || lunar_Date.equals(null)) {
                            lunar_Date = "--";
                        } else {
                            // Removes line breaks and the "AH" marker, then every "th" anywhere in
                            // the text, not only ordinal suffixes. For example, "15th Ramzan 1440
                            // AH" becomes "15 Ramzan 1440 ", because the spaces around removed
                            // parts remain.
                            lunar_Date = lunar_Date.replace("\n", "").replace("\r", "").replace("AH", "");
                            lunar_Date = lunar_Date.replace("th", "");
                        }

                        String firstOfIslamicMonth = oneObject.getString("ExpectedFirstOfIslamicMonthSolarDate");
                        if (firstOfIslamicMonth.equals("") || firstOfIslamicMonth.equals("null") || firstOfIslamicMonth.equals(null)) {
                            firstOfIslamicMonth = "--";
                        } else {
                            // Same parsing and output format as the sighting date.
                            SimpleDateFormat expectedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            Date islamicDate = expectedFormat.parse(firstOfIslamicMonth);
                            CharSequence day = DateFormat.format("dd", islamicDate);
                            CharSequence yearOfDate = DateFormat.format("yyyy", islamicDate);
                            firstOfIslamicMonth = DateFormat.format("MMM", islamicDate) + ", " + day + " " + yearOfDate;
                        }

                        // The conjunction date uses the same conversion as the sighting date.
                        String conjunction_Date = oneObject.getString("ConjunctionDate");
                        if (conjunction_Date.equals("") || conjunction_Date.equals("null") || conjunction_Date.equals(null)) {
                            conjunction_Date = "--";
                        } else {
                            // For date format
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            Date conjunctionNewDate = format2.parse(conjunction_Date);
                            CharSequence day = DateFormat.format("dd", conjunctionNewDate);
                            CharSequence yearOfDate = DateFormat.format("yyyy", conjunctionNewDate);
                            conjunction_Date = DateFormat.format("MMM", conjunctionNewDate) + ", " + day + " " + yearOfDate;
                        }

                        String conjunction_Time = oneObject.getString("ConjunctionTime");
                        if (conjunction_Time.equals("") || conjunction_Time.equals("null") || conjunction_Time.equals(null)) {
                            conjunction_Time = "--";
                        } else {
                            // For date format
                            String[] sep = conjunction_Time.split(":");
                            int v = Integer.parseInt(sep[0]);
                            String am_pm;
                            if (v < 12) {
                                am_pm = "AM";
                            } else {
                                v = v - 12;
                                am_pm = "PM";
                            }
                            // An hour of 0 arises only at midnight, or at noon after the
                            // subtraction; both read as 12 on a 12-hour clock.
                            if (v == 0) v = 12;
                            conjunction_Time = v + ":" + sep[1] + " " + am_pm;
                        }

                        String age_of_Moon = oneObject.getString("AgeOfNewMoonAtSunsetInMinutes");
                        if (age_of_Moon.equals("") || age_of_Moon.equals("null") || age_of_Moon.equals(null)) {
                            age_of_Moon = "--";
                        } else {
                            // The minutes may be fractional, and the cast truncates them before
                            // the split into hours and minutes. For example, "1000.7" becomes
                            // 1000, which is 16 h and 40 min, shown as "16 Hour 40 Minute".
                            Double d = Double.parseDouble(age_of_Moon);
                            int dd = (int) (double) d;
                            int h = dd / 60;
                            int m = dd % 60;
                            age_of_Moon = h + " Hour " + m + " Minute";
                        }

                        // Same 24-hour to 12-hour conversion as the conjunction time.
                        String timeOfSunset = oneObject.getString("TimeOfSunset");
                        if (timeOfSunset.equals("") || timeOfSunset.equals("null") || timeOfSunset.equals(null)) {
                            timeOfSunset = "--";
                        } else {
                            // For date format
                            String[] sep = timeOfSunset.split(":");
                            int v = Integer.parseInt(sep[0]);
                            String am_pm;
                            if (v < 12) {
                                am_pm = "AM";
                            } else {
                                v = v - 12;
                                am_pm = "PM";
                            }
                            if (v == 0) v = 12;
                            timeOfSunset = v + ":" + sep[1] + " " + am_pm;
                        }

                        // Same 24-hour to 12-hour conversion as the conjunction time.
                        String timeOfMoonset = oneObject.getString("TimeOfMoonset");
                        if (timeOfMoonset.equals("") || timeOfMoonset.equals("null") || timeOfMoonset.equals(null)) {
                            timeOfMoonset = "--";
                        } else {
                            // For date format
                            String[] sep = timeOfMoonset.split(":");
                            int v = Integer.parseInt(sep[0]);
                            String am_pm;
                            if (v < 12) {
                                am_pm = "AM";
                            } else {
                                v = v - 12;
                                am_pm = "PM";
                            }
                            if (v == 0) v = 12;
                            timeOfMoonset = v + ":" + sep[1] + " " + am_pm;
                        }

                        // Altitude, LAG, DAZ and elongation are shown exactly as the server sends
                        // them, with only a unit appended.
                        String altitudeAtSunset = oneObject.getString("AltitudeAtSunset");
                        if (altitudeAtSunset.equals("") || altitudeAtSunset.equals("null") || altitudeAtSunset.equals(null)) {
                            altitudeAtSunset = "--";
                        } else altitudeAtSunset = altitudeAtSunset + " Degree";

                        String lag = oneObject.getString("LAG");
                        if (lag.equals("") || lag.equals("null") || lag.equals(null)) {
                            lag = "--";
                        } else lag = lag + " Minutes";

                        String daz = oneObject.getString("DAZ");
                        if (daz.equals("") || daz.equals("null") || daz.equals(null)) {
                            daz = "--";
                        } else daz = daz + " Degree";

                        String moonElongation = oneObject.getString("MoonElongation");
                        if (moonElongation.equals("") || moonElongation.equals("null") || moonElongation.equals(null)) {
                            moonElongation = "--";
                        } else moonElongation = moonElongation + " Degree";

                        String moonIllumination = oneObject.getString("MoonIllumination");
                        if (moonIllumination.equals("") || moonIllumination.equals("null") || moonIllumination.equals(null)) {
                            moonIllumination = "--";
                        } else {
                            // Rounds to two decimals: 3.14159 becomes 314.159, Math.round gives
                            // 314, and dividing gives 3.14, shown as "3.14 %". Double's text form
                            // keeps one decimal for whole numbers, so 5 shows as "5.0 %".
                            Double d = Double.parseDouble(moonIllumination);
                            d = Math.round(d * 100.0) / 100.0;
                            moonIllumination = d + " %";
                        }

                        // The remarks are shown as sent; only an empty or "null" value is
                        // replaced.
                        String visibility_Remarks = oneObject.getString("VisibilityRemarks");
                        if (visibility_Remarks.equals("") || visibility_Remarks.equals("null") || visibility_Remarks.equals(null)) {
                            visibility_Remarks = "--";
                        }

                        // Copied into new locals because the anonymous Runnable can capture only
                        // effectively final variables, and the originals are reassigned above.
                        String finalSighting_Date = sighting_Date;
                        String finalLunar_Date = lunar_Date;
                        String finalFirstOfIslamicMonth = firstOfIslamicMonth;
                        String finalConjunction_Date = conjunction_Date;
                        String finalConjunction_Time = conjunction_Time;
                        String finalAge_of_Moon = age_of_Moon;
                        String finalTimeOfSunset = timeOfSunset;
                        String finalTimeOfMoonset = timeOfMoonset;
                        String finalAltitudeAtSunset = altitudeAtSunset;
                        String finalLag = lag;
                        String finalDaz = daz;
                        String finalMoonElongation = moonElongation;
                        String finalMoonIllumination = moonIllumination;
                        String finalVisibility_Remarks = visibility_Remarks;
                        // Views may be changed only on the UI thread, so the update is posted
                        // rather than applied here.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (jsonArray.length() < 1) {
                                    Toast.makeText(getApplicationContext(), "No data available.", Toast.LENGTH_SHORT).show();
                                } else {
                                    txt_sighting_date.setText(finalSighting_Date);
                                    txt_lunar_date.setText(finalLunar_Date);
                                    txt_new_month_start_on.setText(finalFirstOfIslamicMonth);
                                    txt_conjunction_date.setText(finalConjunction_Date);
                                    txt_conjunction_time.setText(finalConjunction_Time);
                                    txt_moon_age.setText(finalAge_of_Moon);
                                    txt_sunset.setText(finalTimeOfSunset);
                                    txt_moonset.setText(finalTimeOfMoonset);
                                    txt_sunset_altitude.setText(finalAltitudeAtSunset);
                                    txt_LAG.setText(finalLag);
                                    txt_DAZ.setText(finalDaz);
                                    txt_elongation.setText(finalMoonElongation);
                                    txt_illumination.setText(finalMoonIllumination);
                                    txt_remarks.setText(finalVisibility_Remarks);
                                }
                            }
                        });
                    }

                    // Empty result: clear the fields
                    if (jsonArray.length() < 1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txt_sighting_date.setText("");
                                txt_lunar_date.setText("");
                                txt_new_month_start_on.setText("");
                                txt_conjunction_date.setText("");
                                txt_conjunction_time.setText("");
                                txt_moon_age.setText("");
                                txt_sunset.setText("");
                                txt_moonset.setText("");
                                txt_sunset_altitude.setText("");
                                txt_LAG.setText("");
                                txt_DAZ.setText("");
                                txt_elongation.setText("");
                                txt_illumination.setText("");
                                txt_remarks.setText("");
                                Toast.makeText(getApplicationContext(), "No data available.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // A non-200 status gets the same blanking as an empty result, but with a
                    // network error toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            txt_sighting_date.setText("");
                            txt_lunar_date.setText("");
                            txt_new_month_start_on.setText("");
                            txt_conjunction_date.setText("");
                            txt_conjunction_time.setText("");
                            txt_moon_age.setText("");
                            txt_sunset.setText("");
                            txt_moonset.setText("");
                            txt_sunset_altitude.setText("");
                            txt_LAG.setText("");
                            txt_DAZ.setText("");
                            txt_elongation.setText("");
                            txt_illumination.setText("");
                            txt_remarks.setText("");
                            Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                // Connection and read failures, bad JSON and unparseable dates are all reported to
                // the user as a network error and leave the views blank; the stack trace goes to
                // standard error.
                runOnUiThread(new Runnable() {
                    public void run() {
                        txt_sighting_date.setText("");
                        txt_lunar_date.setText("");
                        txt_new_month_start_on.setText("");
                        txt_conjunction_date.setText("");
                        txt_conjunction_time.setText("");
                        txt_moon_age.setText("");
                        txt_sunset.setText("");
                        txt_moonset.setText("");
                        txt_sunset_altitude.setText("");
                        txt_LAG.setText("");
                        txt_DAZ.setText("");
                        txt_elongation.setText("");
                        txt_illumination.setText("");
                        txt_remarks.setText("");
                        Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } catch (JSONException e) {
                // Reached when the body is not a JSON array of objects, or when an object lacks
                // one of the keys read above.
                runOnUiThread(new Runnable() {
                    public void run() {
                        txt_sighting_date.setText("");
                        txt_lunar_date.setText("");
                        txt_new_month_start_on.setText("");
                        txt_conjunction_date.setText("");
                        txt_conjunction_time.setText("");
                        txt_moon_age.setText("");
                        txt_sunset.setText("");
                        txt_moonset.setText("");
                        txt_sunset_altitude.setText("");
                        txt_LAG.setText("");
                        txt_DAZ.setText("");
                        txt_elongation.setText("");
                        txt_illumination.setText("");
                        txt_remarks.setText("");
                        Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } catch (ParseException e) {
                // Raised only by the parsing of the three date fields.
                runOnUiThread(new Runnable() {
                    public void run() {
                        txt_sighting_date.setText("");
                        txt_lunar_date.setText("");
                        txt_new_month_start_on.setText("");
                        txt_conjunction_date.setText("");
                        txt_conjunction_time.setText("");
                        txt_moon_age.setText("");
                        txt_sunset.setText("");
                        txt_moonset.setText("");
                        txt_sunset_altitude.setText("");
                        txt_LAG.setText("");
                        txt_DAZ.setText("");
                        txt_elongation.setText("");
                        txt_illumination.setText("");
                        txt_remarks.setText("");
                        Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } finally {
                // Runs on success, on the early isFirstLoad return and after a caught failure
                // alike, shutting down this task's own connection manager.
                httpclient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hide the progress dialog
            progDailog.dismiss();
        }
    }

    /**
     * Fetches the server's current lunar month and year, preselects them together with the saved
     * station, and then turns on loading. Unlike Content, it never changes the detail text views.
     */
    private class ContentAtStart extends AsyncTask<String, Void, Void> {
        ProgressDialog progDailog = new ProgressDialog(NewMoonDetails.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Loading months & years ...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected Void doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                int i;
                // The saved station is used only to find its spinner position; it is not sent to
                // this endpoint.
                String defaultStation = params[0];

                // Same base address source as Content; this endpoint takes no query.
                HttpGet httpget = new HttpGet(System.getProperty("ruet.server", "http://203.0.113.1:1010") + "/api/month");

                // Getting response
                HttpResponse response = httpclient.execute(httpget);

                int code = response.getStatusLine().getStatusCode();
                if (code == 200) {

                    String responseString = EntityUtils.toString(response.getEntity());
                    JSONArray jsonArray = new JSONArray(responseString);

                    String defaultMonth = "", defaultYear = "";
                    // The loop overwrites on each pass, so the last object's month and year win.
                    // An empty array leaves both as empty strings, which the length check on the
                    // UI thread handles.
                    for (i = 0; i < jsonArray.length(); i++) {
                        JSONObject oneObject = jsonArray.getJSONObject(i);
                        // Pulling items from the array
                        defaultMonth = oneObject.getString("month");
                        defaultYear = oneObject.getString("year");
                    }

                    String finalDefaultMonth = defaultMonth;
                    String finalDefaultYear = defaultYear;
                    // Posted before doInBackground returns, so it runs on the main thread ahead of
                    // onPostExecute, and the selections are applied before the listeners are
                    // attached.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (jsonArray.length() < 1) {
                                Toast.makeText(getApplicationContext(), "No data available.", Toast.LENGTH_SHORT).show();
                                spinner_check = true;
                            } else {
                                ArrayAdapter<String> myAdap = (ArrayAdapter<String>) sp_station.getAdapter();
                                // getPosition compares with equals and returns -1 when the text is
                                // not an entry. Positions count the heading at index 0, so Karachi
                                // is position 1.
                                int spinnerPosition = myAdap.getPosition(defaultStation);
                                sp_station.setSelection(spinnerPosition);

                                ArrayAdapter<String> myMonthAdap = (ArrayAdapter<String>) sp_month.getAdapter();
                                int spinnerMonthPosition = myMonthAdap.getPosition(finalDefaultMonth);
                                sp_month.setSelection(spinnerMonthPosition);

                                ArrayAdapter<String> myYearAdap = (ArrayAdapter<String>) sp_year.getAdapter();
                                int spinnerYearPosition = myYearAdap.getPosition(finalDefaultYear);
                                sp_year.setSelection(spinnerYearPosition);

                                spinner_check = true;
                            }
                        }
                    });
                } else {
                    // A non-200 status here only shows a toast. onPostExecute still opens the
                    // gate, so the spinners keep their initial position 0 and later selections
                    // load normally.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network error.", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Set again here so that loading is enabled even on error paths that skipped the
            // runnable's assignment. The listeners are attached last, so any onItemSelected
            // callback delivered from now on reaches LoadMoonDetails with the gate already open.
            spinner_check = true;
            sp_month.setOnItemSelectedListener(NewMoonDetails.this);
            sp_station.setOnItemSelectedListener(NewMoonDetails.this);
            sp_year.setOnItemSelectedListener(NewMoonDetails.this);
            // Hide the progress dialog
            progDailog.dismiss();
        }
    }

    /**
     *
     * Methods for navigation
     *
     * */
    @SuppressLint("WrongConstant")
    private void initializeNavigation() {
        // Lets the layout draw behind the system navigation bar and makes the action bar
        // background transparent, then wires up the bottom buttons and the side drawer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Navigation
        img_btn_home = (ImageButton) findViewById(R.id.img_btn_home);
        btn_new_moon = (ImageButton) findViewById(R.id.btn_new_moon);
        btn_lunar_calendar = (ImageButton) findViewById(R.id.btn_lunar_calendar);
        btn_sky_simulation = (ImageButton) findViewById(R.id.btn_sky_simulation);
        btn_moon_phases = (ImageButton) findViewById(R.id.btn_moon_phases);

        bottom_navigation_icon_text = (LinearLayout) findViewById(R.id.bottom_nagvigation_icon);
        // The field ends up holding the view from this second lookup, and only that layout is made
        // visible.
        bottom_navigation_icon_text = (LinearLayout) findViewById(R.id.bottom_nagvigation_icon_text);
        bottom_navigation_icon_text.setVisibility(View.VISIBLE);

        // Highlight the new moon icon
        btn_new_moon.setImageResource(R.drawable.new_moon_icon_nav);

        // Each bottom button starts its screen and calls finish(), so this activity is not kept
        // underneath the new one.
        img_btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Details.class);
                startActivity(i);
                finish();
            }
        });

        btn_lunar_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LunarCalendar.class);
                startActivity(i);
                finish();
            }
        });

        btn_sky_simulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DynamicStarMapActivity.class);
                startActivity(i);
                finish();
            }
        });

        btn_moon_phases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MoonPhases.class);
                startActivity(i);
                finish();
            }
        });


        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);

        // DrawerLayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Populate the Navigtion Drawer with options
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        DrawerItemClickListener drawerItemClickListener = new DrawerItemClickListener(this);

        // Four fixed entries; the order here fixes the list position each entry has.
        ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[4];

        drawerItem[0] = new ObjectDrawerItem(R.drawable.drawer_about, "About");
        drawerItem[1] = new ObjectDrawerItem(R.drawable.terms_and_condition, "Terms & Condition");
        drawerItem[2] = new ObjectDrawerItem(R.drawable.rate_us, "Rate Us");
        drawerItem[3] = new ObjectDrawerItem(R.drawable.drawer_share, "Share");
        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.listview_item_row, drawerItem);
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(drawerItemClickListener);

        // Both titles start as the activity title.
        mTitle = mDrawerTitle = getTitle();

        // DrawerLayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                /* host Activity */
                mDrawerLayout,
                /* DrawerLayout object */
                R.drawable.ic_drawer,
                /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,
                /* "open drawer" description for accessibility */
                R.string.drawer_close
                /* "close drawer" description for accessibility */
        ) {
            // The offset from the previous onDrawerSlide call, used to tell whether the drawer is
            // moving open or closed.
            float mPreviousOffset = 0f;

            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                // Restores the action bar once the drawer is fully closed, whatever state the
                // slide logic left it in.
                super.onDrawerClosed(view);
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().show();
            }

            @SuppressLint("NewApi")
            public void onDrawerOpened(View view) {
                // The action bar stays hidden while the drawer is fully open.
                super.onDrawerOpened(view);
                getActionBar().hide();
            }

            @SuppressLint("NewApi")
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Hides the bar once when the offset starts rising and shows it once when the
                // offset falls below half. For example, a move from 0.1 to 0.3 hides it; 0.9 to
                // 0.6 keeps it hidden because 0.6 is not below 0.5; 0.6 to 0.4 shows it.
                if (slideOffset > mPreviousOffset && !shouldGoInvisible) {
                    shouldGoInvisible = true;
                    getActionBar().hide();
                } else if (mPreviousOffset > slideOffset && slideOffset < .5 && shouldGoInvisible) {
                    shouldGoInvisible = false;
                    getActionBar().show();
                }
                mPreviousOffset = slideOffset;
            }

            // Overridden with an empty body, so the toggle's own handling of state changes is not
            // called.
            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };

        // Registers the toggle so it receives the open, close and slide callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Turns the home icon into the drawer indicator; taps on it reach onOptionsItemSelected,
        // where the toggle handles them.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at each item, so a tap on the home icon opens or closes
        // the drawer and the method returns here.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        super.onOptionsItemSelected(item);
        // Handle action bar actions click
        switch (item.getItemId()) {
            case R.id.action_edit_settings:
                // Opens settings on top without finishing this screen. The saved station is read
                // only in onCreate, so a changed station takes effect only when this activity is
                // next created.
                Intent i = new Intent(this, EditSettingsActivity.class);
                startActivity(i);
                return super.onOptionsItemSelected(item);
            default:
                // Unhandled items return false so that other handlers can process them.
                return false;
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and any state restore, so the drawer indicator matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    // static method to get value
    public static String getPreference(Context context, String key) {
        // Static and needs only a Context. It reads the private "preferenceStation" file, and the
        // returned name must match an entry in stations to be preselected.
        SharedPreferences sharedPrefs = context.getSharedPreferences("preferenceStation", Context.MODE_PRIVATE);
        // "Islamabad" is returned when nothing is stored for the key.
        String value = sharedPrefs.getString(key, "Islamabad");
        return value;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first child is the spinner's closed view, inflated from spinner_item, and the cast
        // requires that layout's root to be a TextView. The method colours the shown selection
        // white, then requests a load, which does nothing until spinner_check is true.
        TextView myText = (TextView) parent.getChildAt(0);
        myText.setTextColor(Color.WHITE);
        LoadMoonDetails();
    }

    /**
     * Does nothing when the selection disappears, so the views keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // alert dialog for exit
    @Override
    public void onBackPressed() {
        // Showing Alert Message
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewMoonDetails.this);
        // The dialog is not cancelable, so only Yes or No closes it.
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Do you want to exit?").setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finishAffinity closes this activity and the activities below it in the
                        // task that share its affinity.
                        NewMoonDetails.this.finishAffinity();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
