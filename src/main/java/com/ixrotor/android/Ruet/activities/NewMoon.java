/*
 * Shows moon-sighting data for a chosen station, lunar month and year, loaded from a server into a
 * two-column list. On creation, ContentAtStart asks the server for the current month and year and
 * selects them in the spinners. After that, any spinner selection starts Content, which fetches
 * the sighting record and fills the list through NewMoonListAdapter. The shared spinner_check flag
 * stays false until that first task has finished, so selections made earlier load nothing. After
 * the first Content completes, CheckVersion runs once, guarded by version_check, and may show a
 * blocking update dialog.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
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

import com.ixrotor.android.Ruet.R;

public class NewMoon extends Activity {

	Spinner _station;
	Spinner _months;
	Spinner _years;
	/**
	 * Gates the three selection listeners. It is false during start-up so the spinners' initial
	 * selections do not start a load, and ContentAtStart sets it to true whether its request
	 * succeeds or fails.
	 */
	Boolean spinner_check = false;
	/**
	 * Stays true until the first Content finishes, which then starts CheckVersion and clears it,
	 * so the version check runs once per activity instance.
	 */
	boolean version_check = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_moon);
		Button refreshdatabutton = (Button) findViewById(R.id.RefreshData);

		_station = (Spinner) findViewById(R.id.s_station);
		_months = (Spinner) findViewById(R.id.s_months);
		_years = (Spinner) findViewById(R.id.s_years);

		// After every layout pass the selected item's view is recoloured white. The cast assumes
		// the spinner's item view is a TextView.
		_station.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						((TextView) _station.getSelectedView())
								.setTextColor(Color.WHITE);
					}
				});
		
		_station.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View container,
					int position, long id) {
				// Each listener passes the current values of all three spinners, not just the one
				// that changed, in the order station, month, year that Content reads from params.
				if(spinner_check)
					new Content().execute(String.valueOf(_station
							.getSelectedItem()), String
							.valueOf(_months.getSelectedItem()), String
							.valueOf(_years.getSelectedItem()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		_months.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						((TextView) _months.getSelectedView())
								.setTextColor(Color.WHITE);
					}
				});
		
		_months.setOnItemSelectedListener(new OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View container,
					int position, long id) {
				if(spinner_check)
					new Content().execute(String.valueOf(_station
							.getSelectedItem()), String
							.valueOf(_months.getSelectedItem()), String
							.valueOf(_years.getSelectedItem()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		_years.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						((TextView) _years.getSelectedView())
								.setTextColor(Color.WHITE);
					}
				});
		
		_years.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View container,
					int position, long id) {
				if(spinner_check)
					new Content().execute(String.valueOf(_station
							.getSelectedItem()), String
							.valueOf(_months.getSelectedItem()), String
							.valueOf(_years.getSelectedItem()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// Only the station is passed. The month and year slots are null and are replaced in
		// doInBackground by the server's current month and year.
		new ContentAtStart().execute(String.valueOf(_station.getSelectedItem()),
				null, null);

		ImageButton homebutton = (ImageButton) findViewById(R.id.home);
		ImageButton mapbutton = (ImageButton) findViewById(R.id.map);
		ImageButton phasesbutton = (ImageButton) findViewById(R.id.phases);
		ImageButton refreshbutton = (ImageButton) findViewById(R.id.refresh);
		ImageButton calendarbutton = (ImageButton) findViewById(R.id.Calendar);

		refreshbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes by starting a new instance of this activity and finishing the current
				// one. onCreate therefore runs again with spinner_check and version_check back at
				// their initial values, and both loading tasks repeat.
				Intent i = new Intent(getApplicationContext(),
						NewMoon.class);
				startActivity(i);
				finish();
			}
		});

		calendarbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(), LunarCalendar.class);
				startActivity(i);
			}
		});

		homebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home closes this activity rather than starting another one, returning to
				// whatever is beneath it in the task.
				finish();
			}
		});

		mapbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						DynamicStarMapActivity.class);
				startActivity(i);
			}
		});

		phasesbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MoonPhases.class);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Handled items return true; any other id returns false so the framework can deal with it.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.SettingsMenu:
			startActivity(new Intent(this, EditSettingsActivity.class));
			return true;
		case R.id.TocMenu:
			startActivity(new Intent(this, TermsOfServices.class));
			return true;
		case R.id.AcknwldgmntMenu:
			startActivity(new Intent(this, Acknowldegements.class));
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the device home screen instead of finishing, so this activity
		// stays in its task.
		Intent a = new Intent(Intent.ACTION_MAIN);
		a.addCategory(Intent.CATEGORY_HOME);
		a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(a);
	}
	
	/**
	 * Returns "1" when the server lists a forced update for a version other than the installed
	 * one, otherwise "0". onPostExecute shows the blocking dialog only for "1".
	 */
	private class CheckVersion extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				// These fallbacks are used if the package lookup throws. versionCode is read, but
				// only versionName takes part in the comparison.
				String appVersion = "1.0.0";
				int versionCode = 0;
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					appVersion = pInfo.versionName;
					versionCode = pInfo.versionCode;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				HttpGet httpget = new HttpGet(System.getProperty("ruet.server", "http://203.0.113.10:1010") + "/api/metadata");
				HttpResponse response = httpclient.execute(httpget);		
				if (response.getStatusLine().getStatusCode() == 200) {
					String server_response = EntityUtils.toString(response.getEntity());
					JSONArray metadata = new JSONArray(server_response);
					// One matching entry is enough. For example, with "1.2" installed, the entry
					// {"VersionName":"1.3","IsCurrent":"true","ForceUserUpdate":"true"} returns
					// "1". The flags are compared as strings, so only the exact text "true"
					// counts.
					for (int i = 0; i < metadata.length(); i++) {
						JSONObject object = metadata.getJSONObject(i);
						String version = object.getString("VersionName");
						String iscurrent = object.getString("IsCurrent");
						String forceUserUpdate = object.getString("ForceUserUpdate");
						if(!version.equals(appVersion) && iscurrent.equals("true") && forceUserUpdate.equals("true")){
							return "1";
						}
					}
					return "0";
				}
				else
					return "0";		
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early returns inside the try, so the client's
				// connections are released.
				httpclient.getConnectionManager().shutdown();
			}
			// Reached only after an IOException or JSONException. Any failure therefore means "no
			// update required".
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("1")){
				showForceUpdateDialog();
			}
		}
		
		public void showForceUpdateDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(
	                new ContextThemeWrapper(NewMoon.this, R.style.Theme_AppCompat_Light_Dialog_MinWidth));
	        builder.setTitle("Update Available");
	        builder.setMessage("Please update application from Google Play!");
	        // The dialog cannot be dismissed with back or an outside tap. Only Ok closes it, after
	        // starting a view intent for the app's store page.
	        builder.setCancelable(false);
	        builder.setPositiveButton("Ok",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	startActivity(new Intent(
	    		                    Intent.ACTION_VIEW,
	    		                    Uri.parse("https://play.google.com/store/apps/details?id=com.ixrotor.android.Ruet")));
	                        dialog.cancel();
	                    }
	                });

	        builder.show();
	    }
	}

	private class ContentAtStart extends AsyncTask<String, Void, Void> {
		/**
		 * Created together with the task on the UI thread, shown in onPreExecute, and dismissed in
		 * onPostExecute once the request has ended.
		 */
		ProgressDialog progDailog = new ProgressDialog(NewMoon.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Loading Islamic months...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(false);
			progDailog.show();
		}

		@Override
		protected Void doInBackground(String... params) {	
			// The list is only looked up here. It is changed solely inside runOnUiThread blocks,
			// because views must be modified on the main thread.
			final ListView list = (ListView) findViewById(R.id.listItem);
			String station = null;
			String months = null;
			String years = null;
			final String month;
			final String year;
			
			HttpClient httpclient = new DefaultHttpClient();
			try {
				station = params[0];
				months = params[1];
				years = params[2];
				HttpGet httpget = new HttpGet(
						System.getProperty("ruet.server", "http://203.0.113.10:1010") + "/api/month");
				HttpResponse response = httpclient.execute(httpget);
				if (response.getStatusLine().getStatusCode() == 200) {
					String server_response = EntityUtils.toString(response
							.getEntity());
					final JSONArray monthArray = new JSONArray(server_response);
					// the last entry holds the current month and year
					for (int i = 0; i < monthArray.length(); i++) {
						JSONObject object = monthArray.getJSONObject(i);
						// Each pass overwrites months and years, so after the loop they hold the
						// last entry's values. For an empty array they keep params[1] and
						// params[2], which are null for the start-up call.
						months = object.getString("month");
						years = object.getString("year");
					}
					// Copied into final locals so the Runnable below can read them.
					month = months;
					year = years;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (monthArray.length() < 1) {
								list.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),
										"No data available.",
										Toast.LENGTH_SHORT).show();
								spinner_check = true;
							} else {
								SpinnerAdapter items = _months.getAdapter();
								// ArrayAdapter.getPosition matches with equals, so the server's
								// month and year text must equal a spinner entry exactly to be
								// selected.
								_months.setSelection(((ArrayAdapter) items).getPosition(month));
								items = _years.getAdapter();
								_years.setSelection(((ArrayAdapter) items).getPosition(year));
								// The flag is raised only after both selections are set. Selection
								// callbacks that arrive for these new values therefore start
								// Content with the server's current month and year.
								spinner_check = true;
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									"Network error.", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"Network error.", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			} catch (JSONException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"Network error.", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		/**
		 * Runs on success, error and empty data alike, so later spinner selections can still
		 * trigger loads after a failed start-up request.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDailog.dismiss();
			spinner_check = true;
		}
	}

	/**
	 * Fetches the sighting record for the station, month and year given in params and shows it as
	 * 17 labelled rows.
	 */
	private class Content extends AsyncTask<String, Void, Void> {
		ProgressDialog progDailog = new ProgressDialog(NewMoon.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Loading data ...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(false);
			progDailog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String station = null;
			String months = null;
			String years = null;
			final ListView list = (ListView) findViewById(R.id.listItem);
			HttpClient httpclient = new DefaultHttpClient();
			try {
				station = params[0];
				months = params[1];
				years = params[2];
				// Each value is URL-encoded as UTF-8 so spaces and non-ASCII month or station
				// names survive in the query string.
				HttpGet httpget = new HttpGet(
						System.getProperty("ruet.server", "http://203.0.113.10:1010") + "/api/NewMoon?lunarmonth="+ URLEncoder.encode(months, "UTF-8")
								+ "&&lunaryear="+ URLEncoder.encode(years, "UTF-8")
								+ "&&station="+ URLEncoder.encode(station, "UTF-8"));
				HttpResponse response = httpclient.execute(httpget);
				if (response.getStatusLine().getStatusCode() == 200) {
					String server_response = EntityUtils.toString(response
							.getEntity());
					final JSONArray newMoon = new JSONArray(server_response);
					// Parses timestamps such as "2014-06-27T18:30". Text after the minutes is
					// ignored by parse, and a string that does not match throws ParseException,
					// which is handled below.
					SimpleDateFormat df2 = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm");
					String date = null;

					// There are 17 slots, one per displayed field, and every iteration refills all
					// of them. With several objects only the last one ends up shown. With none,
					// the arrays stay unfilled, but the list is hidden anyway.
					final String[] title = new String[17];
					final String[] value = new String[17];

					for (int i = 0; i < newMoon.length(); i++) {
						JSONObject object = newMoon.getJSONObject(i);

						// City Name
						String city = object.getString("CityName");
						title[0] = "City";
						value[0] = city;

						//month
						String month = object.getString("Month");
						title[1] = "Month";
						// Line breaks are stripped so the month name stays on one row.
						value[1] = month.replace("\n","").replace("\r","");
						
						// Year
						String year = object.getString("Year");
						title[2] = "Year";
						value[2] = year;

						// Expected date of sighting
						date = object.getString("ExpectedSightingSolarDate");
						title[3] = "Expected date of sighting";
						Date sightingDate = df2.parse(date);
						String expected_sighting_date = DateFormat
								.format("dd", sightingDate)
								+ "-"
								+ DateFormat.format("MM", sightingDate)
								+ "-"
								+ DateFormat.format("yyyy",
										sightingDate);
						// The shown form is abbreviated month, day, year: "2014-06-27T18:30"
						// becomes "Jun-27-2014" in an English locale. The new-month and
						// conjunction dates below use the same form.
						expected_sighting_date = DateFormat.format("MMM", sightingDate)  + "-" + DateFormat
						.format("dd", sightingDate)  + "-" + DateFormat.format("yyyy",
								sightingDate);
						value[3] = expected_sighting_date;
						
						// Lunar Date
						String lunar_date = object.getString("ProbabaleLunarDate");
						title[4] = "Lunar date";
						value[4] = lunar_date.replace("\n","").replace("\r","");

						// Expected first date of Islamic Month
						date = object.getString("ExpectedFirstOfIslamicMonthSolarDate");
						title[5] = "New month starts on";
						Date newMonthDate = df2.parse(date);
						String first_date_of_new_month = DateFormat
								.format("dd", newMonthDate)
								+ "-"
								+ DateFormat.format("MM", newMonthDate)
								+ "-"
								+ DateFormat.format("yyyy",
										newMonthDate);
						first_date_of_new_month = DateFormat.format("MMM", newMonthDate) + "-" + DateFormat
								.format("dd", newMonthDate) + "-" + DateFormat.format("yyyy",
										newMonthDate);
						value[5] = first_date_of_new_month;

						// Conjuction Date
						date = object.getString("ConjunctionDate");
						title[6] = "Conjunction date";
						Date conjunctionDate = df2.parse(date);
						String conjunction_date = DateFormat
								.format("dd", conjunctionDate)
								+ "-"
								+ DateFormat.format("MM", conjunctionDate)
								+ "-"
								+ DateFormat.format("yyyy",
										conjunctionDate);
						conjunction_date = DateFormat.format("MMM", conjunctionDate) + "-" +  DateFormat
								.format("dd", conjunctionDate) + "-" +  DateFormat.format("yyyy",
										conjunctionDate);
						value[6] = conjunction_date;

						// Conjunction Time
						String time = object.getString("ConjunctionTime");
						title[7] = "Conjunction time";
						value[7] = time;

						// Age of Moon
						String age_of_moon_in_minutes = object.getString("AgeOfNewMoonAtSunsetInMinutes");
						title[8] = "Age of moon";
						// The age arrives as decimal minutes, is truncated to an int, and is then
						// split into hours and zero-padded minutes. For example, "605.8" gives
						// 605, then 10 hours and 5 minutes, shown as "10:05 HH:mm".
						int age = (int) Double.parseDouble(age_of_moon_in_minutes);
						int hour = age / 60;
						int minute = age % 60;
						String age_of_moon = hour + ":" + (minute < 10 ? "0" : "") + minute + " HH:mm";
						value[8] = age_of_moon;

						// Time of Sunset
						String sunset = object.getString("TimeOfSunset");
						title[9] = "Sunset at";
						sunset = sunset + " HH:mm";
						value[9] = sunset;

						// Time of Moonset
						String moonset = object.getString("TimeOfMoonset");
						title[10] = "Moonset at";
						moonset = moonset + " HH:mm";
						value[10] = moonset;

						// Altitude at Sunset
						String altitude = object.getString("AltitudeAtSunset");
						title[11] = "Altitude at sunset";
						value[11] = altitude + " degree";
						// An empty value or the literal text "null" shows "--" instead of a number
						// with a unit. LAG, DAZ, elongation, illumination and remarks follow the
						// same rule.
						if(altitude.equals("") || altitude.equals("null")|| altitude.equals(null))
							value[11] = "--";

						// LAG
						
						String lag = object.getString("LAG");
						title[12] = "LAG";
						value[12] = lag + " minutes";
						if(lag.equals("") || lag.equals("null")|| lag.equals(null))
							value[12] = "--";
						
						// DAZ
						String daz = object.getString("DAZ");
						title[13] = "DAZ";
						value[13] = daz + " degree";
						if(daz.equals("") || daz.equals("null")|| daz.equals(null))
							value[13] = "--";
						

						// Elongation
						String elongation = object.getString("MoonElongation");
						title[14] = "Elongation";
						value[14] = elongation + " degree";
						if(elongation.equals("") || elongation.equals("null")|| elongation.equals(null))
							value[14] = "--";

						// Illumination
						String illumination = object.getString("MoonIllumination");
						title[15] = "Illumination";
						value[15] = illumination + " %";
						if(illumination.equals("") || illumination.equals("null")|| illumination.equals(null))
							value[15] = "--";
						
						String remarks = object.getString("VisibilityRemarks");
						title[16] = "Remarks";
						value[16] = remarks;
						if(value[16].equals("") || value[16].equals("null")|| value[16].equals(null))
							value[16] = "--";
					}
					// Building the rows happens off the main thread, and only the finished arrays
					// are handed to the list here.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty response hides the list and reports no data. Otherwise the
							// list is made visible again, in case an earlier failure hid it, and
							// the rows are bound.
							if (newMoon.length() < 1) {
								list.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),
										"No data available.",
										Toast.LENGTH_SHORT).show();
							} else {
								list.setVisibility(View.VISIBLE);
								NewMoonListAdapter adapter = new NewMoonListAdapter(
										NewMoon.this, title, value);
								list.setAdapter(adapter);
							}
						}
					});
				} else {
					// Any status other than 200 hides the list, so stale rows from a previous
					// selection are not left on screen.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									"Network error.", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"Network error.", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			} catch (JSONException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"Network error.", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			} catch (ParseException e) {
				// A malformed date is reported with the same "Network error." toast as transport
				// and JSON failures.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"Network error.", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDailog.dismiss();
			// Only the first completed load starts the version check, whatever its outcome. Later
			// loads skip it because the flag is cleared here.
			if(version_check){
				new CheckVersion().execute();
				version_check = false;
			}
		}
	}
}
