package org.solvelin.location.rinex;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * clase que actua como contenedor para cada epoca de los datos observables
 * registrados en el fichero de observaciones (RinexView)
 *
 *
 */
public class RinexObservable {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;
	private int milisec = 0;
	private int seconds; 
	private int epochF; //epoch flag
	private int numSat; // number of satellites register in this epoch
	private String [] PRN;
	private int nTypes = 6;
	private String [][] observations; 
	/**
	 * The month abbreviations of Date.toString(), in order.
	 */
	private static final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";
	
	public RinexObservable () {
	
	}
	
	public RinexObservable (Date d, int flag, String [] prn, String [][] obs) {
		// fields taken from the Date.toString() text, split on spaces
		String [] aux = split(d.toString(), " ");
		// Indexes follow the Date.toString() layout "EEE MMM dd HH:mm:ss zzz yyyy": 1 is month, 2
		// day, 3 the time, 5 the year.
		String year = aux[5];
		String month = aux[1];
		String day = aux[2];
		aux = split(aux[3], ":");

		String hour = aux[0];
		String min = aux[1];
		String sec = aux[2];
		
		this.year = Integer.valueOf(year).intValue();
		// The month comes as its English abbreviation; it is kept 1-based.
		this.month = MONTHS.indexOf(month) / 3 + 1;
		this.day = Integer.valueOf(day).intValue();
		this.hour = Integer.valueOf(hour).intValue();
		this.min = Integer.valueOf(min).intValue();
		this.milisec = 0;
		this.seconds = Integer.valueOf(sec).intValue();
		
		
		this.epochF = flag;
		this.numSat = prn.length;
		this.PRN = prn;
		this.observations = obs;
	}
	
	public void setDate(Date d) {
		// fields taken from the Date.toString() text, split on spaces
		String [] aux = split(d.toString(), " ");
		String year = aux[5];
		String month = aux[1];
		String day = aux[2];
		aux = split(aux[3], ":");
		
		String hour = aux[0];
		String min = aux[1];
		String sec = aux[2];
		
		this.year = Integer.valueOf(year).intValue();
		// The month comes as its English abbreviation; it is kept 1-based.
		this.month = MONTHS.indexOf(month) / 3 + 1;
		this.day = Integer.valueOf(day).intValue();
		this.hour = Integer.valueOf(hour).intValue();
		this.min = Integer.valueOf(min).intValue();
		this.milisec = 0;
		this.seconds = Integer.valueOf(sec).intValue();
	}
	
	public void setEpochYear(int y) {
		this.year = y;
	}
	
	public void setEpochMonth(int m) {
		this.month = m;
	}
	
	public void setEpochDay(int d) {
		this.day = d;
	}
	
	public void setEpochHours(int h) {
		this.hour = h;
	}
	
	public void setEpochMinutes(int m) {
		this.min = m;
	}
	
	public void setEpochSeconds(int sec) {
		this.seconds = sec;
	}
	
	public void setEpochMiliseconds(int mili) {
		this.milisec = mili;
	}
	
	public void setEpochFlag(int flag) {
		this.epochF = flag;
	}
	
	public void setEpochPRN(String [] prn) {
		// numSat always follows the length of the PRN array.
		this.numSat = prn.length;
		this.PRN = prn;
	}
	
	/**
	 * The array is kept as given and getEpochObservations returns it.
	 */
	public void setEpochObservations(String [][] obs) {
		this.observations = obs;
	}
	
	public Date getDate() {
		Calendar cal = Calendar.getInstance();
		// Calendar reads the month argument as zero-based, the field is 1-based. The milisec field
		// replaces the milliseconds of the current time held by getInstance().
		cal.set(this.year, this.month - 1, this.day, this.hour, this.min, this.seconds);
		cal.set(Calendar.MILLISECOND, this.milisec);
		return cal.getTime();
	}
	
	public int getEpochYear() {
		return this.year;
	}
	
	public int getEpochMonth() {
		return this.month;
	}
	
	public int getEpochDay() {
		return this.day;
	}
	
	public int getEpochHours() {
		return this.hour;
	}
	
	public int getEpochMinutes() {
		return this.min;
	}
	
	public int getEpochSeconds() {
		return this.seconds;
	}
	
	public int getEpochMiliseconds() {
		return this.milisec;
	}
	
	public int getEpochFlag() {
		return this.epochF;
	}
	
	public int getNumSat() {
		return this.numSat;
	}
	
	public String [] getEpochPRN() {
		return this.PRN;
	}
	
	public String [][] getEpochObservations() {
		return this.observations;
	}
	
	/**
	 * Splits on every occurrence but skips only one character past each match, so the separator is
	 * meant to be one character. Adjacent separators give empty tokens and a trailing separator
	 * adds none: split("a  b ", " ") gives {"a", "", "b"}. Empty input gives an empty array, and
	 * null becomes the single token "null".
	 */
	public static String[] split(String input, String separator) {
	        ArrayList arrAux = new ArrayList();
	        String sAux = "" + input;

	        int pos = sAux.indexOf(separator);

	        while (pos >= 0) {
	            String token = sAux.substring(0, pos);
	            arrAux.add(token);
	            sAux = sAux.substring(pos + 1);

	            pos = sAux.indexOf(separator);
	        }

	        if (sAux.length() > 0) {
	            arrAux.add(sAux);
	        }

	        String[] res = new String[arrAux.size()];

	        for (int i = 0; i < res.length; i++) {
	            res[i] = (String) arrAux.get(i);
	        }

	        return res;
	  }
}
