/*
 * Gives the Moon's phase in two independent ways. getPhase converts the calendar to a Julian date
 * and then runs a sun and moon longitude model. It returns the lit percentage, negative after full
 * moon. getPhaseIndex uses an integer epact formula on the date to choose one of eight names. Each
 * phase() call also writes the moon's age into a field that all instances share.
 */
package com.ixrotor.android.Ruet.activities;

public class MoonPhase
{
	private double _JD;
	private java.util.Calendar _curCal;
	private double _phase;
	/**
	 * Static, so every call to phase() from any instance overwrites it.
	 */
	static private double _moonAgeAsDays;
	private String [] moon_phase_name ={ "New moon","Waxing crescent","First quarter","Waxing gibbous",
		"Full moon","Waning gibbous","Last quarter","Waning crescent"};
	
	final public static int mvec[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
	/**
	 * Year, one-based month and day from which calendarToJD applies the Gregorian correction.
	 */
	final public static int greg[] = {1582, 10, 5, 14};
	
	public MoonPhase(java.util.Calendar c){
		_curCal = c;
	}
	
	/**
	 * Reduces any angle to [0, 360): -30 gives 330 and 725 gives 5.
	 */
	static public double FIXANGLE(double a){
		return (a - 360.0 * (Math.floor (a / 360.0)));
	}
	
	/**
	 * Solves E - e sin E = M for E by Newton steps with e = 0.016718. M is taken in degrees and E
	 * returned in radians, after a step whose residual is within 1e-6.
	 */
	static public double kepler(double m){
		final double epsilon = 1e-6;
		
		m = TORAD(m);
		double e = m;
		double delta;
		do{
			delta = e - 0.016718 * Math.sin(e) - m;
			e -= delta / (1 - 0.016718 * Math.cos(e));
		}while (Math.abs(delta) - epsilon> 0.0);
		return (e);
	}
	
	static public double phase(double d){
		double Day, N, M, Ec, Lambdasun, ml, MM, Ev, Ae, A3, MmP;
		double mEc, A4, lP, V, lPP, y, F, ADiff;
		double ph;
		// Days counted from Julian date 2444238.5.
		Day = d - 2444238.5;
		
		// 360 / 365.242191 degrees per day
		N = 0.9856473320990837 * Day;
		N = FIXANGLE(N);
		
		// The sun's mean anomaly is its mean longitude minus the longitude of perigee.
		M = N + 278.833540 - 282.596403;
		M = FIXANGLE(M);
		
		Ec = kepler(M);
		// sqrt((1 + e) / (1 - e)) with e = 0.016718
		y = Math.sqrt(1.0340044870138985) * (Math.tan(Ec / 2));
		// Ae holds the sun's true anomaly in degrees here. It is reused for another term below.
		Ae = 2 * TODEG(atan(y));
		Lambdasun = FIXANGLE (Ae + 282.596403);
		
		// Moon's mean longitude, then its mean anomaly, both reduced to [0, 360).
		ml = 13.1763966 * Day + 64.975464;
		ml = FIXANGLE(ml);
		
		MM = ml - 0.1114041 * Day - 349.383063;
		MmP = FIXANGLE(MM);
		
		// Periodic corrections to the Moon's anomaly and longitude, each a sine of a combined
		// angle.
		Ev = 1.2739 * Math.sin(TORAD(2 * (ml - Lambdasun) - MmP));
		Ae = 0.1858 * Math.sin(TORAD(M));
		A3 = 0.37 * Math.sin(TORAD(M));
		MM = MmP + Ev - Ae - A3;
		
		mEc = 6.2886 * Math.sin(TORAD(MM));
		
		A4 = 0.214 * Math.sin(TORAD(2 * MM));
		lP = ml + Ev + mEc - Ae + A4;
		V = 0.6583 * Math.sin(TORAD(2 * (lP - Lambdasun)));
		lPP = lP + V;
		
		// Lit fraction from the sun-moon angle: 180 degrees gives 1 and 90 gives 0.5.
		F = (1 - Math.cos(TORAD(lPP - Lambdasun))) / 2;
		
		ADiff = FIXANGLE(lPP - Lambdasun);
		ph = F * 100.0;
		// Past 180 degrees the sign flips, e.g. 270 degrees gives -50.
		ph = (0 < ADiff - 180.0) ? -ph : ph;
		_moonAgeAsDays = (FIXANGLE(lPP - Lambdasun) / 360.0) * SYNODIC_MONTH;
		
		return ph;
		}
	
	/**
	 * Converts a calendar to a Julian date. For 2000-01-01 12:00:00: yr 1999, mo 13, t1 2452653,
	 * t2 428, giving 2451557.5, then minus 13 and plus 0.5, which is 2451545.0.
	 */
	static public double calendarToJD(java.util.Calendar cal){
		long yr, mo, day, hr, min, sec, t1, t2;
		double jd;
		boolean b;
		
		yr = cal.get(java.util.Calendar.YEAR);
		mo = cal.get(java.util.Calendar.MONTH);
		day = cal.get(java.util.Calendar.DAY_OF_MONTH);
		hr = cal.get(java.util.Calendar.HOUR_OF_DAY);
		min = cal.get(java.util.Calendar.MINUTE);
		sec = cal.get(java.util.Calendar.SECOND);
		
		// mo is zero-based here, greg[1] is one-based
		b = ((yr > greg[0] ) || (yr == greg[0] && mo > greg[1] - 1 ) ||
			    (yr == greg[0] && mo == greg[1] - 1 && day >= greg[2]));
		// Counted as months 13 and 14 of the previous year, so February's end falls at the end of
		// the adjusted year.
		mo++;
		if (mo <= 2) {
		yr = yr -1;
		mo = mo + 12;
		}
		t1 = (yr + 4716);
		t1 = (long)(t1 * 365.25);
		t2 = (int)(30.6001 * (mo + 1));
		jd = t1 + t2 + day - 1524.5;
		// The century correction uses the adjusted year.
		jd += b?(2 - (int)(yr / 100) + (int)(yr / 100 / 4)):0;
		jd += (sec + (min + (hr * 60)) * 60) / 86400.0;
			
		return jd;
	}
	
	public double getPhase(){
		_JD = calendarToJD(_curCal);
		_phase = phase(_JD);
		return _phase;
	}
	
	public int getPhaseIndex(){	
		return computePhaseIndex(_curCal);
	}
	public String getPhaseIndexString(int index){	
		return moon_phase_name[index];
	}
	/**
	 * Adds the day of year to the epact and folds the sum into an index from 0 to 7.
	 */
	static private int computePhaseIndex(java.util.Calendar c){
		// days before each one-based month, less one
		int[] daysBeforeMonth = {-1, -1, 30, 58, 89, 119, 150, 180, 211, 241, 272, 303, 333};
		int date;
		int month;
		int year;
		int hour;
		int minutes;
		int seconds;
		int centuries;
		int unreducedEpact;
		int phaseIndex;
		int diy;
		int epact;

		year = c.get(java.util.Calendar.YEAR);
		month = c.get(java.util.Calendar.MONTH) +1;
		date = c.get(java.util.Calendar.DATE);
		hour = c.get(java.util.Calendar.HOUR);
		minutes = c.get(java.util.Calendar.MINUTE);
		seconds = c.get(java.util.Calendar.SECOND);
		diy = (date + hour/24 + minutes/1440 + seconds /86400);
		diy += daysBeforeMonth[month<0 || month>12 ? 0 : month];
		diy += (month > 2 && isLeapYearP(year))? 1 : 0;
		centuries = year/100 + 1;
		unreducedEpact = (year % 19 + 1) * 11 + 20 + ((centuries*8+5)/25) - 5 - ((centuries *3/4) -12);
		// Kept in 1..30, then 24, or 25 with a cycle year above 11, moves up by one.
		epact = unreducedEpact % 30;
		if(epact<=0)
			epact+=30;
		if((epact ==25 && (year % 19 +1) > 11) || epact ==24)
			epact++;
		// A sum of 15 gives (90 + 11) % 177 / 22 = 4, full moon; a sum of 0 gives 0, new moon.
		phaseIndex = ((diy + epact)*6 + 11) % 177 / 22 & 7;
		return phaseIndex;
	}

	/**
	 * Gregorian rule: 1900 is not a leap year, 2000 is.
	 */
	static private boolean isLeapYearP(int year){
		if(year % 4 == 0 && 
				(year % 400 == 0 || year % 100 != 0))
			return true;
		else
			return false;
	}
	
	static public double TODEG(double x){
		return x * RAD2DEG;
	}
	
	static public double TORAD(double x){
		return x * DEG2RAD;
	}
	
	
	/**
	 * Uses odd symmetry and atan(z) = π/2 - atan(1/z) to bring z into [0, 1], then subtracts 30
	 * degrees per step with the tangent difference formula. A rational fit follows, and π/6 is
	 * added back per step. For z = 1, two steps give about -0.268, and the result is about π/4.
	 */
	static public double atan(double z)
	{
	int recips; 
	int add;
	int steps = 0;
	double n, result;

	if (z<0.0) {z= -z; add = 1;} else add = 0;	
	if (z>1.0) {z = 1.0/z; recips = 1;} else recips = 0;
	
	// shift the argument down by 30 degrees per step until it is small
	for (; z>0.2617993877991494; z = (z * 1.7320508075688772 - 1) * (1.0 / (z + 1.7320508075688772)))
	  {steps++;}
	
	n = 0.55913709 / (1.4087812 + (z *z));
	n += 0.60310579;
	result = z * (n-0.05160454 * (z*z));
	for (; steps > 0; steps--)
	  result += 0.5235987755982988;
	if (recips != 0) result= 1.5707963267948966 - result;
	
	if ( add != 0) result = - result;
	return (result);
	}
	
	
	// Constants
	final static double PI = 3.14159265358979323846;
	/**
	 * Factors used by TODEG and TORAD.
	 */
	final static double RAD2DEG = 180.0 / PI;
	final static double DEG2RAD = PI / 180.0;
	/**
	 * Converts the sun-moon angle to an age in days in phase().
	 */
	final static double SYNODIC_MONTH = 29.53058868; /* avg days/synodic month */
}
