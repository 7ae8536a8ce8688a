/*
 * Shows the Moon's position and times for the location saved in preferences, either for now or for
 * a date and time the user picks. onCreate reads the stored latitude and longitude and builds a
 * query URL plus an HTML snippet with an image tag, then starts Content. Content downloads the
 * page with Jsoup and turns the header and cell texts of its moon table into title and value
 * arrays. On the UI thread it then fills the list, loads the image snippet into the WebView and
 * sets the heading text. Tapping the heading opens a date dialog and then a time dialog. The
 * chosen time starts a new Details that carries the URL and image snippet as intent extras.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Details 
extends Activity 
{
	/**
	 * Looked up in onCreate and again on the UI thread after a successful parse; it only ever
	 * shows the image HTML passed to Content.
	 */
	WebView webView;
	/**
	 * Stays as laid out until a parse succeeds; the error path never makes it visible.
	 */
	LinearLayout moon_status;

	Context context;

	/**
	 * Holds the "The Moon at ..." heading; a click on it starts the date, then time, selection.
	 */
	TextView tv;
	/**
	 * Four-decimal copies of the stored coordinates, set in onCreate before Content starts and
	 * read by the background thread for the Coordinate row.
	 */
	String display_lat = "";
	String display_lng = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(2131361795);
		// init looks up views, so it must come after setContentView.
		init();
		context = getApplicationContext();

		// Coordinates are stored as text and default to "0" when not set.
		SharedPreferences prefs = getSharedPreferences("MYPREFS", 
				Context.MODE_PRIVATE);
		final String longitude_s = prefs.getString(
				"LONGITUDE", 
				"0");
		final String latitude_s = prefs.getString(
				"LATITUDE", 
				"0");

		this.tv = ((TextView)findViewById(
				2131230874));
		// Captured by both listeners: the date dialog opens on its date and onTimeSet overwrites
		// it with the picked values.
		java.util.Calendar myCalendar = java.util.Calendar.getInstance();
				final DatePickerDialog.OnDateSetListener date = 
						new DatePickerDialog.OnDateSetListener() 
				{
					public void onDateSet(DatePicker dateSetPicker, 
							final int year, 
							final int month, 
							final int day) 
					{
						myCalendar.getTime();
						java.util.Calendar c = java.util.Calendar.getInstance();
						int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
						int min = c.get(java.util.Calendar.MINUTE);	
						// Chained so the time dialog appears only after a date is set; it opens at
						// the current hour and minute in 24-hour mode.
						new TimePickerDialog(Details.this, new TimePickerDialog.OnTimeSetListener() 
						{
							public void onTimeSet(TimePicker timePicker, 
									int hourOfDay, int minute)
							{
								// Calendar.set uses the device time zone; month is zero-based, as
								// DatePicker supplies it.
								myCalendar.set(year, month, day, hourOfDay, minute);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								// Formatting in UTC shifts the picked local time, e.g. 20:30
								// picked in a UTC+2 zone is sent as 18:30.
								sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
								String formattedDate = sdf.format(myCalendar.getTime());
								// Unlike the default URL below, which sends date=0 and no time,
								// this one sends date=1 with the UTC time.
								String getURL = "http://www.fourmilab.ch/cgi-bin/Earth?img=LRO_100m.evif&imgsize=320&gamma=1.32&opt=-m&lat=" + 
										latitude_s + "%B0&ns=North&lon=" + longitude_s + "%B0&ew=East&alt=35785&bird=From+elements+below&tle=LAGEOS+1%0D%0A&date=1&utc=" + 
										formattedDate;
								String imageUrl = "<img style=\"-webkit-user-select: none; margin:0 auto;text-align:center; background-color:#000000; \" src=\"http://fourmilab.ch/cgi-bin/Earth?img=LRO_100m.evif&imgsize=160&dynimg=y&gamma=1.32&opt=-m&lat=&lon=&alt=&tle=&date=1&utc=" + 
										formattedDate + "&jd=\">";

								// The new instance finds both extras in onCreate and fetches this
								// URL instead of the current-time one.
								Intent i = new Intent(Details.this.getBaseContext(), Details.class);
								i.putExtra("url", getURL);
								i.putExtra("imageurl", imageUrl);
								Details.this.startActivity(i);
							}
						},
						hour, min,true).show();
					}
				};
				this.tv.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// The dialog opens on the date last stored in myCalendar.
						DatePickerDialog locDialog = new DatePickerDialog(Details.this, date, myCalendar.get(java.util.Calendar.YEAR), myCalendar.get(java.util.Calendar.MONTH), myCalendar.get(java.util.Calendar.DAY_OF_MONTH));

						locDialog.show();
					}
				});
				// A stored value that is not a number makes parseDouble throw here; "%.4f" turns
				// 23.812345 into "23.8123".
				double lat = Double.parseDouble(latitude_s);
				double lng = Double.parseDouble(longitude_s);
				display_lat = String.format("%.4f", lat);
				display_lng = String.format("%.4f", lng);
				// Compares the stored text, so the toast shows only when both values are exactly
				// "0.0".
				if ((longitude_s.equals("0.0")) && (latitude_s.equals("0.0"))) 
				{
					Toast.makeText(getBaseContext(), "Location not accurate please set in setting preferences manually.", Toast.LENGTH_SHORT).show();
				}
				String getURL = "http://www.fourmilab.ch/cgi-bin/Earth?img=LRO_100m.evif&imgsize=320&gamma=1.32&opt=-m&lat=" + 
						latitude_s + "%B0&ns=North&lon=" + longitude_s + "%B0&ew=East&alt=35785&bird=From+elements+below&tle=LAGEOS+1%0D%0A&date=0";


				this.webView = ((WebView)findViewById(
						2131230754));
				String extras_imageurl = getIntent().getStringExtra("imageurl");
				String extras_url = getIntent().getStringExtra("url");
				// Both extras are required; if either is missing the current-time URL and image
				// are used.
				if ((extras_imageurl != null) && (extras_url != null)) 
				{
					// Content reads its parameters by position: URL, latitude, longitude, image
					// HTML.
					new Content().execute(new String[] { extras_url, latitude_s, longitude_s, extras_imageurl });
				} 
				else 
				{
					String imageUrl = "<img style=\"-webkit-user-select: none; margin:0 auto;text-align:center; background-color:#000000; \" src=\"http://fourmilab.ch/cgi-bin/Earth?img=LRO_100m.evif&imgsize=160&dynimg=y&gamma=1.32&opt=-m&lat=&lon=&alt=&tle=&date=0&utc=&jd=\">";
					new Content().execute(new String[] { getURL, latitude_s, longitude_s, imageUrl });
				}
	}

	/**
	 * The home button restarts Details with no extras and finishes this one, so the page reloads
	 * for the current time.
	 */
	private void init() 
	{
		this.moon_status = ((LinearLayout)findViewById(
				2131230819));
		ImageButton homeBtnImageButton = 
				(ImageButton)findViewById(
						2131230737);
		
		ImageButton mapBtnImageButton = 
				(ImageButton)findViewById(
						2131230736);
		ImageButton phaseBtnImageButton = 
				(ImageButton)findViewById(
						2131230734);
		ImageButton newMoonBtnImageButton = 
				(ImageButton)findViewById(
						2131230738);
		ImageButton calendarBtnImageButton = 
				(ImageButton)findViewById(
						2131230735);
		

		newMoonBtnImageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(context, NewMoon.class);
				startActivity(i);
			}
		});
		calendarBtnImageButton
		.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(context, LunarCalendar.class);
				startActivity(i);
			}
		});
		homeBtnImageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(context, Details.class);
				startActivity(i);
				finish();
			}
		});
		mapBtnImageButton
		.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(context, DynamicStarMapActivity.class);
				startActivity(i);
			}
		});
		phaseBtnImageButton
		.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(context, MoonPhases.class);
				startActivity(i);
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(2131427328, menu);
		return true;
	}

	/**
	 * Two ids open settings and terms, a third leaves the switch and reaches the acknowledgements
	 * start, and any other id returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) 
		{
		default: 
			return false;
		case 2131230814: 
			startActivity(new Intent(this, EditSettingsActivity.class));
			return true;
		case 2131230815: 
			startActivity(new Intent(this, TermsOfServices.class));
			return true;
		// Empty case: control leaves the switch and reaches the startActivity below.
		case 2131230720: 
		}
		startActivity(new Intent(this, Acknowldegements.class));
		return true;
	}

	/**
	 * The progress dialog is shown before the download and dismissed in onPostExecute. Every
	 * exception is caught inside doInBackground, so dismissal also follows failures.
	 */
	private class Content extends AsyncTask<String, Void , Void>
	{
		/**
		 * Built with the activity as context when Content is constructed, which happens on the UI
		 * thread in onCreate.
		 */
		ProgressDialog progDailog = new ProgressDialog(Details.this);
		String finalMoon_at;

		private Content() 
		{}

		protected void onPreExecute() 
		{
			super.onPreExecute();
			this.progDailog.setMessage("Please Wait...");
			this.progDailog.setIndeterminate(false);
			this.progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			this.progDailog.setCancelable(false);
			this.progDailog.show();
		}

		protected Void doInBackground(String... params) 
		{
			try 
			{
				String url = params[0];
				String lat = params[1];
				String lng = params[2];
				final String imageUrl = params[3];
				// A timeout after 25 seconds or an HTTP error lands in the catch below as "Network
				// error.".
				Connection connection = Jsoup.connect(url).timeout(25000);
				Document document = connection.get();
				Elements contentElements = document.select("div.c");
				Elements zoomMapElements = contentElements.select("map#zoommap");
				Elements moonTableElements = contentElements.select("table.moon");
				Elements rowElements = moonTableElements.select("tr");
				Elements cellElements = moonTableElements.select("td");
				Elements tmpHeaderElements = moonTableElements.select("th");
				// Ten slots each; k counts filled slots while i walks the table headers.
				final String [] titles = new String[10];
				final String [] values = new String[10];
				String moon_at = "";
				int k =0;
				// Header 0 gives the heading and the Coordinate row, headers 1 to 4 pair with
				// cells 0 to 3, and header 5 is skipped. Header 6 takes cell 4 and later headers
				// take cell i-1, so cell 5 is never read.
				for(int i = 0; i <= 10; i++)
				{
					if(i==0)
					{
						titles[k] = "Coordinate ";
						values[k] = display_lat + " N / " + display_lng + " E";
						// After the prefix is removed, token 0 must be the time and tokens 2 to 4
						// the day, month abbreviation and year; e.g. "12:00 on 5 Mar 2024" becomes
						// "2024-Mar-5T12:00".
						String[] moon_time_arr = tmpHeaderElements.get(i).text().replace("The Moon at ", "").split(" ", 5);
						String moon_date_arr_str = moon_time_arr[4] + "-" + moon_time_arr[3] + "-" + moon_time_arr[2] + 
								"T" + moon_time_arr[0];
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd'T'HH:mm");
						simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						// Throws ParseException on text in any other layout, and that is caught as
						// a network error; month names are matched in the default locale.
						Date dateTime = simpleDateFormat.parse(moon_date_arr_str);
						// This formatter has no zone set, so it prints device time: 12:00 UTC
						// shows as "Mar-05-2024 02:00 PM" in UTC+2.
						String moon_at_val_str = new SimpleDateFormat("MMM-dd-yyyy hh:mm a").format(dateTime);
						moon_at = "The Moon at " + moon_at_val_str;
						k++;
					} 
					else if(i==5)
					{
						// this header row is not listed
					} 
					else 
					{
						// Colons in header text become spaces to form the row title.
						String key = tmpHeaderElements.get(i).text().replace(":", " ");


						// Rows 1 to 4 keep the raw cell text; only later rows are reparsed as
						// dates.
						if ( i <= 4) {
							titles[k] = key;
							values[k] = cellElements.get(i - 1).text();
						} 
						if(i == 6) {
							String[] date_time_arr = cellElements.get(i - 2).text().split(" ", 5);
							String date_time_str = date_time_arr[4] + "-" + date_time_arr[3] + "-" + date_time_arr[2] + 
									"T" + date_time_arr[0];
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd'T'HH:mm");
							simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
							Date dateTime = simpleDateFormat.parse(date_time_str);
							String new_time_str = new SimpleDateFormat("MMM-dd-yyyy hh:mm a").format(dateTime);

							titles[k] = key;
							values[k] = new_time_str;
						}
						if (i > 6) {
							String[] date_time_arr = cellElements.get(i - 1).text().split(" ", 5);
							String date_time_str = date_time_arr[4] + "-" + date_time_arr[3] + "-" + date_time_arr[2] + 
									"T" + date_time_arr[0];
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd'T'HH:mm");
							simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
							Date dateTime = simpleDateFormat.parse(date_time_str);
							String new_time_str = new SimpleDateFormat("MMM-dd-yyyy hh:mm a").format(dateTime);

							titles[k] = key;
							values[k] = new_time_str;
							// Stops reading headers once this title is stored; k is not advanced
							// and later slots stay null.
							if(key.equals("Next new moon")) {
								break;
							}

						} 
						k++;
					}
				}
				finalMoon_at = moon_at;
				// The arrays and image HTML are final so the Runnable can capture them; views are
				// touched only on the UI thread.
				Details.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						MyListAdapter visit_adapter = new MyListAdapter(Details.this, titles, values);
						ListView visit_list = (ListView)findViewById( 
								2131230801);
						visit_list.setAdapter(
								visit_adapter);


						Details.this.webView = ((WebView)Details.this.findViewById(
								2131230754));

						// Caching is off, so each load fetches the image again for the new time.
						Details.this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						Details.this.webView.getSettings().setAppCacheEnabled(false);
						Details.this.webView.getSettings().setJavaScriptEnabled(true);
						Details.this.webView.setBackgroundColor(Color.parseColor("#000000"));
						Details.this.tv.setText(finalMoon_at); 
						// The snippet is an img tag, so the WebView fetches the image itself.
						Details.this.webView.loadData(imageUrl, "text/html", "utf-8");
						// The block is revealed only after a successful parse.
						Details.this.moon_status.setVisibility(View.VISIBLE);
					}

				});
			} 
			catch(Exception e){
				// Any failure in downloading, selecting or parsing ends here; the list, heading
				// and image are left unchanged.
				Details.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(getBaseContext(), 
								"Network error.", Toast.LENGTH_SHORT)
								.show();

					}

				});
			} 

			return null;
		}
		/**
		 * Runs on the UI thread after doInBackground returns, on success or after a caught error.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.progDailog.dismiss();
		}
	}
}
