/*
 * Writes one RINEX 2.10 observation file whose header values, satellites and observations are
 * fixed in the code, timestamped from the UTC clock read when the class is loaded. main calls
 * createFile to open the static writer and stops if that left it null. Otherwise it runs
 * writeHeader and writeData, then closes the writer. Every record is built in the shared
 * 81-character line buffer: resetLine blanks it, fields are copied to fixed 0-based indices, and
 * writeLine adds the label at index 60 and a newline at index 80 before writing. createFile must
 * run before any write, and resetLine before each record, or leftover characters carry over.
 */
package org.solvelin.location.rinex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.TimeZone;

public class RinexCoder {
	
	/**
	 * Set only by createFile. It stays null when the file cannot be opened, which main checks
	 * before any record is written, and it is closed only in main.
	 */
	private static BufferedWriter out = null;
	/**
	 * Record buffer shared by every writer method: indices 0-79 are the 80 columns of a record and
	 * index 80 holds the newline. Until the first resetLine it holds '\0' characters, and only
	 * resetLine clears it between records.
	 */
	private static char line[] = new char[81];
	/**
	 * Created once at class load, so its fields hold that instant for the whole run. getTime()
	 * does not move it to the current time, so the file name, run date, both observation times and
	 * the epoch all read the same moment.
	 */
	private static Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	
	public static void main(String[] args) {
		
		createFile();
		// createFile only prints a FileNotFoundException, so a null writer is the sole sign of
		// failure; returning here keeps writeLine from calling write on null.
		if (out == null)
			return;
		writeHeader();
		writeData();
		
		try
		{
			// Closing flushes the BufferedWriter; without it the buffered records may never reach
			// the file.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blanks only the 80 record columns; index 80 is left alone because writeLine sets it on every
	 * write.
	 */
	private static void resetLine(){
		
		for (int i = 0; i < 80 ; i++){
			line[i] = ' ';
		}
	}
	
	/**
	 * Copies label into indices 60 onward, sets the newline and writes all 81 characters. An empty
	 * label, as data records pass, leaves indices 60-79 untouched, so data placed there survives.
	 * A label longer than 21 characters runs past the array and throws
	 * ArrayIndexOutOfBoundsException. A failed write is only printed, so the run goes on with that
	 * record lost.
	 */
	private static void writeLine(String label){
		
		for (int i = 0; i < label.length(); i++){
			line[i+60] = label.charAt(i);
		}
		
		try {
			line[80] = '\n';
			out.write(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the short RINEX 2 file name from station, day of year, session digit, two-digit year
	 * and type letter, then opens it. For day 45 of 2023 the name is VCIA0451.23O.
	 */
	private static void createFile(){
		
		String stationName = "VCIA";
		
		int doy = cal.get(Calendar.DAY_OF_YEAR);
		String doyS;
		// Pads the day of year to three digits: 7 gives "007", 45 gives "045", 123 stays "123".
		if (doy - 100 < 0){
			if (doy - 10 < 0)
				doyS = "00" + doy;
			else
				doyS = "0" + doy;
		}else
			doyS = doy + "";
		
		
		int seq = 1;
		
		// The year is taken as an offset from 2000 and padded to two digits: 2005 gives 5 and then
		// "05".
		int year = cal.get(Calendar.YEAR) - 2000;
		String yearS;
		if (year - 10 < 0)
			yearS = "0" + year;
		else
			yearS = year + "";
		
		String type = "O";
		String fileName = stationName + doyS + seq + "." + yearS + type;
		
		String LOCAL_DIR = "";
		String OS_NAME = System.getProperty("os.name");
		// Only an os.name equal to "linux" or "windows xp", ignoring case, selects the home
		// directory. For any other name LOCAL_DIR stays empty and the path is the separator
		// followed by the name, which is the root of the current filesystem.
		if (OS_NAME.compareToIgnoreCase("linux") == 0 || OS_NAME.compareToIgnoreCase("windows xp") == 0)
			LOCAL_DIR = System.getProperty("user.home");
		
		try
		{
			// FileOutputStream truncates an existing file of the same name, and OutputStreamWriter
			// encodes with the platform default charset.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(LOCAL_DIR + File.separator + fileName)));

		}catch (FileNotFoundException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes the header records in a fixed order, each from a blank line, field copies and
	 * writeLine with its label, ending with END OF HEADER. Indices are 0-based, one less than
	 * RINEX column numbers. Many fields are right-aligned by copying a string backwards from the
	 * last index of its field, so a shorter value just leaves leading spaces.
	 */
	private static void writeHeader() {
		
		String version = "2.10";
		String type = "OBSERVATION DATA";
		char source = 'G';
		String lab;
		
		resetLine();
		// RINEX VERSION / TYPE
		int i;
		// Version at indices 4-7, file type from index 20 and the system letter at index 40, each
		// left-aligned from its start.
		for (i = 0; i < version.length(); i++){
			line[i+4] = version.charAt(i);
		}
		
		for (i = 0; i < type.length(); i++){
			line[i+20] = type.charAt(i);
		}
		
		line[40] = source;
		
		lab = "RINEX VERSION / TYPE";
		writeLine(lab);
		
		// PGM / RUN BY / DATE
		String program = "solveLin Mobile";
		String agency = "robotica";
		resetLine();
		for (i = 0; i < program.length(); i++){
			line[i] = program.charAt(i);
		}
		
		for (i = 0; i < agency.length(); i++){
			line[i+20] = agency.charAt(i);
		}
		
		// The run date is not zero-padded: 14 February 2023 at 09:05 gives "2023 2 14 9:5". Its
		// longest form, 16 characters, still ends at index 55, before the label at 60.
		String f = cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " " +
					cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + 
					cal.get(Calendar.MINUTE);
		
		for (i = 0; i < f.length(); i++){
			line[i+40] = f.charAt(i);
		}
		
		lab = "PGM / RUN BY / DATE";
		writeLine(lab);
		
		// MARKER NAME
		String stationName = "VCIA";
		
		resetLine();
		for (i = 0; i < stationName.length(); i++){
			line[i] = stationName.charAt(i);
		}
		
		lab = "MARKER NAME";
		writeLine(lab);

		// MARKER NUMBER
		String stationNumber = "13497M001";
		
		resetLine();
		for (i = 0; i < stationNumber.length(); i++){
			line[i] = stationNumber.charAt(i);
		}
		
		lab = "MARKER NUMBER";
		writeLine(lab);
		
		// OBSERVER / AGENCY
		String oName = "UV";
		String aName = "UV";
		
		resetLine();
		for (i = 0; i < oName.length(); i++){
			line[i] = oName.charAt(i);
		}
		
		for (i = 0; i < aName.length(); i++){
			line[i+20] = aName.charAt(i);
		}
		
		lab = "OBSERVER / AGENCY";
		writeLine(lab);

		//APPROX POSITION XYZ
		float X = 4932703.0f;
		// Float.toString gives the shortest decimal that identifies the float, in plain notation
		// for magnitudes from 10^-3 up to 10^7, so 4932703.0f prints as "4932703.0". The three
		// strings start at indices 1, 15 and 29, 14 apart, so one longer than 14 characters runs
		// into the next.
		float Y = -29607.783f;
		float Z = 4029833.0f;
		
		resetLine();
		String Xs = Float.toString(X);
		for (i = 0; i < Xs.length(); i++)
			line[i+1] = Xs.charAt(i);
		
		String Ys = Float.toString(Y);
		for (i = 0; i < Ys.length(); i++)
			line[i+15] = Ys.charAt(i);
		
		String Zs = Float.toString(Z);
		for (i = 0; i < Zs.length(); i++)
			line[i+29] = Zs.charAt(i);
		
		lab = "APPROX POSITION XYZ";
		writeLine(lab);

		//ANTENNA: DELTA H/E/N
		float H = 0.08f;
		float E = 0.0f;
		float N = 0.0f;
		
		resetLine();
		String Hs = Float.toString(H);
		for (i = 0; i < Hs.length(); i++)
			line[i+8] = Hs.charAt(i);
		
		String Es = Float.toString(E);
		for (i = 0; i < Es.length(); i++)
			line[i+22] = Es.charAt(i);
		
		String Ns = Float.toString(N);
		for (i = 0; i < Ns.length(); i++)
			line[i+36] = Ns.charAt(i);
		
		lab = "ANTENNA: DELTA H/E/N";
		writeLine(lab);
		
		//WAVELENGTH FACT L1/2
		int L1 = 1;
		int L2 = 1;
		int L = 0;
		
		resetLine();
		// Float.toString(1) is "1.0", so charAt(0) keeps the leading digit; this works only for
		// single-digit values. The digits land at indices 5, 11 and 17, the ends of three
		// six-column fields.
		String L1s = Float.toString(L1);
		line[5] = L1s.charAt(0);
		
		String L2s = Float.toString(L2);
		line[11] = L2s.charAt(0);
		
		String Ls = Float.toString(L);
		line[17] = Ls.charAt(0);
		
		lab = "WAVELENGTH FACT L1/2";
		writeLine(lab);
		
		// TYPES OF OBSER
		int nTypes = 6;
		// Type codes in the order that each satellite's observation values in writeData must
		// follow.
		String types[] = new String[nTypes];
		types[0] = "C1";
		types[1] = "L1";
		types[2] = "D1";
		types[3] = "P2";
		types[4] = "L2";
		types[5] = "D2";
		
		resetLine();
		String nTypesS = Integer.toString(nTypes);
		for (i = 0; i < nTypesS.length(); i++)
			line[5-i] = nTypesS.charAt(nTypesS.length()-1-i);
		
		
		// Type j ends at index 6(j+1)-1, so C1 fills 10-11 and a ninth type 58-59, the last index
		// before the label. Types past the ninth go on a continuation line whose count field stays
		// blank.
		if (nTypes <= 9){
			
			for (int j = 1; j <= nTypes; j++){
				String aux = types[j-1];	
				for (i = 0; i < aux.length(); i++)
					line[(6*(j+1))-1-i] = aux.charAt(aux.length()-1-i);
			}
		
			lab = "# / TYPES OF OBSERV";
			writeLine(lab);
		
		}else{
			
			for (int j = 1; j <= 9; j++){
				String aux = types[j-1];	
				for (i = 0; i < aux.length(); i++)
					line[(6*(j+1))-1-i] = aux.charAt(aux.length()-1-i);
			}
		
			lab = "# / TYPES OF OBSERV";
			writeLine(lab);

			resetLine();
			
			for (int j = 1; j <= nTypes-9; j++){
				String aux = types[j+8];	
				for (i = 0; i < aux.length(); i++)
					line[(6*(j+1))-1-i] = aux.charAt(aux.length()-1-i);
			}
			
			lab = "# / TYPES OF OBSERV";
			writeLine(lab);
		}

		//INTERVAL
		float interval = 5.0f;
		resetLine();
		// 5.0f prints as "5.0", which ends at index 5 and so fills 3-5.
		String intervalS = Float.toString(interval);
		for (i = 0; i < intervalS.length(); i++)
			line[5-i] = intervalS.charAt(intervalS.length()-1-i);
		
		lab = "INTERVAL";
		writeLine(lab);
		
		//TIME OF FIRST OBS
		cal.getTime();
		// The getTime() call above only returns the calendar's date and discards it; the fields
		// read below are still the load-time instant.
		String system = "GPS";
		resetLine();
		
		// Year, month, day, hour and minute each end a six-column slot, at indices 5, 11, 17, 23
		// and 29; the seconds end at 42 and the time system at 50.
		String year = Integer.toString(cal.get(Calendar.YEAR));
		for (i = 0; i < year.length(); i++)
			line[5-i] = year.charAt(year.length()-1-i);
		
		String month = Integer.toString(cal.get(Calendar.MONTH)+1);
		for (i = 0; i < month.length(); i++)
			line[11-i] = month.charAt(month.length()-1-i);
		
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		for (i = 0; i < day.length(); i++)
			line[17-i] = day.charAt(day.length()-1-i);
		
		String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		for (i = 0; i < hour.length(); i++)
			line[23-i] = hour.charAt(hour.length()-1-i);
		
		String min = Integer.toString(cal.get(Calendar.MINUTE));
		for (i = 0; i < min.length(); i++)
			line[29-i] = min.charAt(min.length()-1-i);
		
		// F13.7 in columns 31-43, then the time system in columns 49-51
		String sec = String.format(java.util.Locale.ROOT, "%.7f", cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND) / 1000.0);
		// Locale.ROOT keeps '.' as the decimal separator under any default locale. Second 7 with
		// millisecond 250 gives 7.25 and then "7.2500000", which fills indices 34-42.
		for (i = 0; i < sec.length(); i++)
			line[42-i] = sec.charAt(sec.length()-1-i);
		
		for (i = 0; i < system.length(); i++)
			line[50-i] = system.charAt(system.length()-1-i);
		
		lab = "TIME OF FIRST OBS";
		writeLine(lab);
		
		//TIME OF LAST OBS		
		cal.getTime();
		// Read from the same unchanged calendar, so this record repeats the first-observation time
		// field for field.
		resetLine();
			
		year = Integer.toString(cal.get(Calendar.YEAR));
		for (i = 0; i < year.length(); i++)
			line[5-i] = year.charAt(year.length()-1-i);
			
		month = Integer.toString(cal.get(Calendar.MONTH)+1);
		for (i = 0; i < month.length(); i++)
			line[11-i] = month.charAt(month.length()-1-i);
			
		day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		for (i = 0; i < day.length(); i++)
			line[17-i] = day.charAt(day.length()-1-i);
			
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		for (i = 0; i < hour.length(); i++)
			line[23-i] = hour.charAt(hour.length()-1-i);
			
		min = Integer.toString(cal.get(Calendar.MINUTE));
		for (i = 0; i < min.length(); i++)
			line[29-i] = min.charAt(min.length()-1-i);
			
		sec = String.format(java.util.Locale.ROOT, "%.7f", cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND) / 1000.0);
		for (i = 0; i < sec.length(); i++)
			line[42-i] = sec.charAt(sec.length()-1-i);
			
		for (i = 0; i < system.length(); i++)
			line[50-i] = system.charAt(system.length()-1-i);
			
		lab = "TIME OF LAST OBS";
		writeLine(lab);
		
		//LEAP SECONDS
		int leap_sec = 15;
		resetLine();
		String leap_secS = Integer.toString(leap_sec);
		for (i = 0; i < leap_secS.length(); i++)
			line[5-i] = leap_secS.charAt(leap_secS.length()-1-i);
		
		lab = "LEAP SECONDS";
		writeLine(lab);
		
		//# OF SATELLITES
		int nsat = 5;
		// nsat must equal the row count of the PRN table below, since the loops index rows 0 to
		// nsat-1.
		resetLine();
		String nsatS = Integer.toString(nsat);
		for (i = 0; i < nsatS.length(); i++)
			line[5-i] = nsatS.charAt(nsatS.length()-1-i);
		
		lab = "# OF SATELLITES";
		writeLine(lab);
		
		//PRN / # OF OBS
		// When there are more than 9 observation types, # OF OBSERV
		// must be continued on the next line.
		String PRN[][] = new String[nsat][nTypes+1];
		// Each row holds a satellite id and then one count per observation type, in type order, so
		// it needs nTypes+1 entries.
		PRN[0][0] = "G 2"; PRN[0][1] = "703"; PRN[0][2] = "703"; PRN[0][3] = "703"; PRN[0][4] = "702"; PRN[0][5] = "702"; PRN[0][6] = "702"; 
		PRN[1][0] = "G 5"; PRN[1][1] = "703"; PRN[1][2] = "703"; PRN[1][3] = "703"; PRN[1][4] = "702"; PRN[1][5] = "702"; PRN[1][6] = "702"; 
		PRN[2][0] = "G10"; PRN[2][1] = "703"; PRN[2][2] = "703"; PRN[2][3] = "703"; PRN[2][4] = "702"; PRN[2][5] = "702"; PRN[2][6] = "702"; 
		PRN[3][0] = "G12"; PRN[3][1] = "703"; PRN[3][2] = "703"; PRN[3][3] = "703"; PRN[3][4] = "702"; PRN[3][5] = "702"; PRN[3][6] = "702"; 
		PRN[4][0] = "G15"; PRN[4][1] = "703"; PRN[4][2] = "703"; PRN[4][3] = "703"; PRN[4][4] = "702"; PRN[4][5] = "702"; PRN[4][6] = "702"; 
		
		if (nTypes <= 9){
			
			for (i = 0; i < nsat; i++) {
				
				resetLine();
				// Entry j ends at index 6j-1: "G 2" fills 3-5 and the six counts end at 11, 17 and
				// so on up to 41. Ten entries, the id and nine counts, reach index 59.
				for (int j = 1; j <= nTypes+1; j++){
					String aux = PRN[i][j-1];	
					for (int k = 0; k < aux.length(); k++)
						line[(6*j)-1-k] = aux.charAt(aux.length()-1-k);
				}
				
				lab = "PRN / # OF OBS";
				writeLine(lab);
			}
		
		}else{
			
			for (i = 0; i < nsat; i++) {
				
				resetLine();
				for (int j = 1; j <= 10; j++){
					String aux = PRN[i][j-1];	
					for (int k = 0; k < aux.length(); k++)
						line[(6*j)-1-k] = aux.charAt(aux.length()-1-k);
				}
				
				lab = "PRN / # OF OBS";
				writeLine(lab);
				resetLine();
				
				for (int j = 1; j <= nTypes-9+1; j++){
					String aux = PRN[i][j+8];	
					for (int k = 0; k < aux.length(); k++)
						line[(6*j)-1-k] = aux.charAt(aux.length()-1-k);
				}
				
				lab = "PRN / # OF OBS";
				writeLine(lab);
			}
		}
		
		
		resetLine();
		// END OF HEADER carries no data, so the line is blank apart from its label.
		lab = "END OF HEADER";
		writeLine(lab);
		
	}
	
	/**
	 * Puts an observation into its slot of the line: RINEX 2.10 gives each slot 16 columns, an
	 * F14.3 value followed by the loss-of-lock and signal-strength digits, so the decimal point
	 * of slot n stands at column 16n+10 (0-based) whatever digits follow it.
	 */
	private static void writeObservation(String value, int slot) {
		// For "21234968.801" in slot 0 the point is at 8, so start is 2 and the point lands at 10;
		// "50.000" in slot 4 starts at 72. A value without '.' gets -1 from indexOf and starts at
		// 16n+11. An integer part over 10 digits starts inside the previous slot, and in slot 0
		// gives a negative index that throws.
		int start = 16 * slot + 10 - value.indexOf('.');
		for (int i = 0; i < value.length(); i++)
			line[start + i] = value.charAt(i);
	}
	
	/**
	 * Writes one epoch: an epoch line listing the satellites, then each satellite's observation
	 * lines in that same order. Data records pass an empty label, so their fields may use indices
	 * 60-79.
	 */
	private static void writeData(){
		/*
		 * Epoch-by-Epoch -> Satellite-by-Satellite
		 * Two lines per epoch (more if there are more satellites).
		 *
		 * Epoch. Year (last two digits), month, day, hour, minute and seconds of 
		 * the epoch, followed by the epoch flag and the number of satellites
		 * in view at this epoch. Then, the list of numbers of satellites in view
		 * at this epoch.
		 * 
		 * An observation data record is made of one column specific to each
		 * satellite and one row specific to each observation type.
		 * 
		 * If there are more than five observation types, two or more lines are
		 * necessary to hold the observation data concerning a single
		 * satellite.
		 * 
		 */
		
		int year = cal.get(Calendar.YEAR) - 2000;
		// Two-digit year, month, day, hour and minute end at indices 2, 5, 8, 11 and 14, each
		// zero-padded, so 09:05 on 14 February 2023 reads " 23 02 14 09 05".
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int milisec = cal.get(Calendar.MILLISECOND);
		int seconds = cal.get(Calendar.SECOND);
		int epochF = 0;
		int numSat = 19;
		String PRN[] = new String[numSat];
		PRN[0] = "G02"; PRN[1] = "G04"; PRN[2] = "G05"; PRN[3] = "G07"; PRN[4] = "G08"; PRN[5] = "G10"; PRN[6] = "G13"; PRN[7] = "G16"; 
		PRN[8] = "G20"; PRN[9] = "G23"; PRN[10] = "R02"; PRN[11] = "R07"; PRN[12] = "R08"; PRN[13] = "R09"; PRN[14] = "R10"; 
		PRN[15] = "R11"; PRN[16] = "R17"; PRN[17] = "R23"; PRN[18] = "R24";
		
		String yearS;
		resetLine();
		
		if (year < 10)
			yearS = "0" + year;
		else
			yearS = "" + year;
		
		for (int i = 0; i < yearS.length(); i++)
			line[2-i] = yearS.charAt(yearS.length()-1-i);
		
		String monthS;
		if (month < 10)
			monthS = "0" + month;
		else
			monthS = "" + month;
		
		for (int i = 0; i < monthS.length(); i++)
			line[5-i] = monthS.charAt(monthS.length()-1-i);
		
		String dayS;
		if (day < 10)
			dayS = "0" + day;
		else
			dayS = "" + day;
			
		for (int i = 0; i < dayS.length(); i++)
			line[8-i] = dayS.charAt(dayS.length()-1-i);
		
		String hourS;
		if (hour < 10)
			hourS = "0" + hour;
		else
			hourS = "" + hour;
			
		for (int i = 0; i < hourS.length(); i++)
			line[11-i] = hourS.charAt(hourS.length()-1-i);
		
		String minS;
		if (min < 10)
			minS = "0" + min;
		else
			minS = "" + min;
			
		for (int i = 0; i < minS.length(); i++)
			line[14-i] = minS.charAt(minS.length()-1-i);
		
		// Milliseconds as the fractional part of the seconds
		float sec = (float) (milisec / 1000.0);
		sec += seconds;
		
		String secS = Float.toString(sec);
		
		for (int i = 0; i < secS.length(); i++)
			line[25-i] = secS.charAt(secS.length()-1-i);
		
		// The epoch flag ends at index 28 and the satellite count at 31.
		String epochS = Integer.toString(epochF);
		
		for (int i = 0; i < epochS.length(); i++)
			line[28-i] = epochS.charAt(epochS.length()-1-i);
		
		String numSatS = Integer.toString(numSat);
		
		for (int i = 0; i < numSatS.length(); i++)
			line[31-i] = numSatS.charAt(numSatS.length()-1-i);
		
		// Up to 12 three-character ids fit on the epoch line from index 32: id j ends at
		// 34+3(j-1), so the twelfth fills 65-67. With 19 ids the other seven go on a continuation
		// line at the same indices, its time fields left blank by resetLine.
		if (numSat <= 12){
		
			for (int j = 1; j <= numSat ; j++) {
		
				String aux = PRN[j-1];	
				for (int i = 0; i < aux.length(); i++) 
					line[34+3*(j-1)-i] = aux.charAt(aux.length()-1-i);
			}
		
			writeLine("");
		}else{
			
			for (int j = 1; j <= 12 ; j++) {
		
				String aux = PRN[j-1];		
				for (int i = 0; i < aux.length(); i++) 
					line[34+3*(j-1)-i] = aux.charAt(aux.length()-1-i);
			}
			
			writeLine("");
			resetLine();
			
			for (int j = 1; j <= numSat-12 ; j++) {
				
				String aux = PRN[j+11];	
				for (int i = 0; i < aux.length(); i++) 
					line[34+3*(j-1)-i] = aux.charAt(aux.length()-1-i);
			}
			
			writeLine("");
		}
		
		// Kept equal to the header's six types, since readers take the number of values per
		// satellite from # / TYPES OF OBSERV. Row k holds the values for PRN[k] in the header's
		// type order.
		int nTypes = 6;
		String observations[][] = new String[numSat][nTypes];
		observations[0][0] = "21234968.801"; observations[0][1] = "21234965.488"; observations[0][2] = "111590527.75209"; observations[0][3] = "86953635.69407"
				; observations[0][4] = "50.000"; observations[0][5] = "45.000";
		observations[1][0] = "21234968.801"; observations[1][1] = "21234965.488"; observations[1][2] = "111590527.75209"; observations[1][3] = "86953635.69407"
				; observations[1][4] = "50.000"; observations[1][5] = "45.000";
		observations[2][0] = "21234968.801"; observations[2][1] = "21234965.488"; observations[2][2] = "111590527.75209"; observations[2][3] = "86953635.69407"
				; observations[2][4] = "50.000"; observations[2][5] = "45.000";
		observations[3][0] = "21234968.801"; observations[3][1] = "21234965.488"; observations[3][2] = "111590527.75209"; observations[3][3] = "86953635.69407"
				; observations[3][4] = "50.000"; observations[3][5] = "45.000";
		observations[4][0] = "21234968.801"; observations[4][1] = "21234965.488"; observations[4][2] = "111590527.75209"; observations[4][3] = "86953635.69407"
				; observations[4][4] = "50.000"; observations[4][5] = "45.000";
		observations[5][0] = "21234968.801"; observations[5][1] = "21234965.488"; observations[5][2] = "111590527.75209"; observations[5][3] = "86953635.69407"
				; observations[5][4] = "50.000"; observations[5][5] = "45.000";
		observations[6][0] = "21234968.801"; observations[6][1] = "21234965.488"; observations[6][2] = "111590527.75209"; observations[6][3] = "86953635.69407"
				; observations[6][4] = "50.000"; observations[6][5] = "45.000";
		observations[7][0] = "21234968.801"; observations[7][1] = "21234965.488"; observations[7][2] = "111590527.75209"; observations[7][3] = "86953635.69407"
				; observations[7][4] = "50.000"; observations[7][5] = "45.000";
		observations[8][0] = "21234968.801"; observations[8][1] = "21234965.488"; observations[8][2] = "111590527.75209"; observations[8][3] = "86953635.69407"
				; observations[8][4] = "50.000"; observations[8][5] = "45.000";
		observations[9][0] = "21234968.801"; observations[9][1] = "21234965.488"; observations[9][2] = "111590527.75209"; observations[9][3] = "86953635.69407"
				; observations[9][4] = "50.000"; observations[9][5] = "45.000";
		observations[10][0] = "21234968.801"; observations[10][1] = "21234965.488"; observations[10][2] = "111590527.75209"; observations[10][3] = "86953635.69407"
				; observations[10][4] = "50.000"; observations[10][5] = "45.000";
		observations[11][0] = "21234968.801"; observations[11][1] = "21234965.488"; observations[11][2] = "111590527.75209"; observations[11][3] = "86953635.69407"
				; observations[11][4] = "50.000"; observations[11][5] = "45.000";
		observations[12][0] = "21234968.801"; observations[12][1] = "21234965.488"; observations[12][2] = "111590527.75209"; observations[12][3] = "86953635.69407"
				; observations[12][4] = "50.000"; observations[12][5] = "45.000";
		observations[13][0] = "21234968.801"; observations[13][1] = "21234965.488"; observations[13][2] = "111590527.75209"; observations[13][3] = "86953635.69407"
				; observations[13][4] = "50.000"; observations[13][5] = "45.000";
		observations[14][0] = "21234968.801"; observations[14][1] = "21234965.488"; observations[14][2] = "111590527.75209"; observations[14][3] = "86953635.69407"
				; observations[14][4] = "50.000"; observations[14][5] = "45.000";
		observations[15][0] = "21234968.801"; observations[15][1] = "21234965.488"; observations[15][2] = "111590527.75209"; observations[15][3] = "86953635.69407"
				; observations[15][4] = "50.000"; observations[15][5] = "45.000";
		observations[16][0] = "21234968.801"; observations[16][1] = "21234965.488"; observations[16][2] = "111590527.75209"; observations[16][3] = "86953635.69407"
				; observations[16][4] = "50.000"; observations[16][5] = "45.000";
		observations[17][0] = "21234968.801"; observations[17][1] = "21234965.488"; observations[17][2] = "111590527.75209"; observations[17][3] = "86953635.69407"
				; observations[17][4] = "50.000"; observations[17][5] = "45.000";
		observations[18][0] = "21234968.801"; observations[18][1] = "21234965.488"; observations[18][2] = "111590527.75209"; observations[18][3] = "86953635.69407"
				; observations[18][4] = "50.000"; observations[18][5] = "45.000";
		
		// A line holds five 16-column slots, so with six types each satellite takes two lines:
		// values 0-4, then value 5 alone in slot 0.
		if (nTypes <= 5){

			for (int k = 0; k < numSat; k++) {
		
				resetLine();
			
				for (int j = 0; j < nTypes; j++){
					String aux = observations[k][j];
					writeObservation(aux, j);
				}
				
				writeLine("");
			}
			
		}else{
			
			for (int k = 0; k < numSat; k++) {
				
				resetLine();
			
				for (int j = 0; j < 5; j++){
					String aux = observations[k][j];
					writeObservation(aux, j);
				}
				
				writeLine("");
				
				resetLine();
				// The continuation line takes the values after the fifth, one per slot from slot
				// 0; the last branch writes the value at index 10 on a third line.
				if (nTypes <= 10){					
					for (int j = 0; j < nTypes-5; j++){
						String aux = observations[k][j+5];
						writeObservation(aux, j);
					}
					
					writeLine("");
				}else{
					for (int j = 0; j < 5; j++){
						String aux = observations[k][j+5];
						writeObservation(aux, j);
					}
					
					writeLine("");
					resetLine();
					
					writeObservation(observations[k][10], 0);
					
					writeLine("");
				}
			}
		}
	}
}
