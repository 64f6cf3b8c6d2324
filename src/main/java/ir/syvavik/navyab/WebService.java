/*
 * Calls one SOAP web service over HTTP through ksoap2, with each public static method building a
 * request, sending it and turning the reply into a string, an int or a small holder object. Every
 * call follows the same sequence: look up the app's version name, add named parameters to a
 * SoapObject, wrap it in a SOAP 1.1 envelope marked for .NET, post it to URL with a 5000 ms
 * timeout, then read envelope.getResponse(). The only state the methods share is the three static
 * endpoint strings. Exceptions thrown while calling the server or parsing its reply are caught
 * inside each method and turned into a fallback return value, so callers never see them. Each call
 * blocks the invoking thread until the reply arrives or the timeout ends it.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

	/**
	 * Holds one puzzle row from a load reply. Fields are filled by position, from child properties
	 * 0 to 7 of the row in the order declared here, so the server's field order, not its field
	 * names, decides which value lands where.
	 */
	public static class PuzzleData {
		public int ID = 0;
		public String PuzzleID = "";
		public int Solved;
		public String Difficulty = "";
		public String CorrectFlag = "";
		public String FirstFlag = "";
		public int Dim = 0;
		public String Helps = "";
	}

	/**
	 * Filled by invokeGetMeanTimeWS. A time of 0 can mean a real zero or a failed call, because
	 * the catch there resets both times to 0.
	 */
	public static class PuzzleTimes {
		public int MeanTime = 0;
		public int BestTime = 0;
		public String BestUser = "";
	}

	/**
	 * Filled by invokeGetRanksWS from the first two reply properties. Both counts are 0 after any
	 * failure, including a partly parsed reply.
	 */
	public static class Ranks {
		public int AboveUsers = 0;
		public int BelowUsers = 0;
	}

	/**
	 * NAMESPACE and SOAP_ACTION hold the same text. Every call names its request element with
	 * NAMESPACE and sends SOAP_ACTION plus the method name as the action.
	 */
	private static String NAMESPACE = "http://tempuri.org/";
	/**
	 * Read once, when the class loads, from the system property navyab.server.url, with the
	 * built-in address as the default. Setting the property after the class has loaded does not
	 * change this field.
	 */
	private static String URL = System.getProperty("navyab.server.url", "http://www.navyab-server.example/NavyabService.asmx");
	private static String SOAP_ACTION = "http://tempuri.org/";

	/**
	 * Sends a HelloWorld request with no parameters and returns the reply text. On any failure it
	 * logs the request dump and returns "Error occured,,," followed by the exception message.
	 */
	public static String InvokeHello() {
		String resTxt = null;
		String webMethName = "HelloWorld";
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Setting dotNet makes ksoap2 write the parameters in the form a .NET ASMX service
		// expects. Every method here sets it before the envelope is sent.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// The second argument is the timeout in milliseconds. A server slower than 5 seconds ends
		// in the catch block, not in a reply.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		try {
			// debug has to be on before call() so the transport keeps requestDump for the log in
			// the catch block.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			// The cast assumes a simple value reply. A structured reply throws ClassCastException,
			// which the catch turns into the error string.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			resTxt = response.toString();
		} catch (Exception e) {
			Log.d("coord",
					"WebService::error occured....."
							+ androidHttpTransport.requestDump);
			e.printStackTrace();
			resTxt = "Error occured,,," + e.getMessage();
		}
		return resTxt;
	}

	/**
	 * Sends only the app's version name, under "version", to the method the caller names, and
	 * returns the reply text. Any failure returns the fixed text "Server Error", which a caller
	 * cannot tell apart from a server that replies with those same words.
	 */
	public static String invokeCheckVersion(String webMethName, Context context) {
		String version = "";
		// If the package lookup fails, version stays "" and the request is still sent with an
		// empty version. Every other method that sends a version uses the same lookup.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		String resTxt;
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		Log.d("coord", "WebService::CheckVersion 1");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		Log.d("coord", "WebService::CheckVersion 2");
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			Log.d("coord", "error in  site response :: " + response.toString());
			resTxt = response.toString();
		} catch (Exception e) {
			Log.d("coord", "error in  webService :: " + e.getMessage());
			e.printStackTrace();
			resTxt = "Server Error";
		}
		return resTxt;
	}

	/**
	 * Sends IP, version and startID, then builds one PuzzleData per child of the reply. It returns
	 * null if the call fails before the array exists. If parsing fails inside the loop, it returns
	 * the array with the earlier rows filled and the later slots null.
	 */
	public static PuzzleData[] invokeLoadExtraPuzzlesWS(String IP, int startID,
			String webMethName, Context context) {
		String resTxt = null;
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo ipPar = new PropertyInfo();
		ipPar.setName("IP");
		ipPar.setValue(IP);
		ipPar.setType(String.class);
		request.addProperty(ipPar);
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		PropertyInfo startPar = new PropertyInfo();
		startPar.setName("startID");
		// startID is passed as an int and boxed to Integer when it is stored.
		startPar.setValue(startID);
		startPar.setType(String.class);
		request.addProperty(startPar);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		PuzzleData[] puzzles = null;
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// The array is sized from the reply's child count, so a reply with no children gives
			// an empty array, not null.
			puzzles = new PuzzleData[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				puzzles[i] = new PuzzleData();
				// Each child is cast to SoapObject and read by index. Integer.parseInt throws
				// NumberFormatException for non-numeric text, for example an empty element, and
				// that exception leaves the loop through the catch below.
				puzzles[i].ID = Integer.parseInt(((SoapObject) response
						.getProperty(i)).getProperty(0).toString());
				puzzles[i].PuzzleID = ((SoapObject) response.getProperty(i))
						.getProperty(1).toString();
				puzzles[i].Solved = Integer.parseInt(((SoapObject) response
						.getProperty(i)).getProperty(2).toString());
				puzzles[i].Difficulty = ((SoapObject) response.getProperty(i))
						.getProperty(3).toString();
				puzzles[i].CorrectFlag = ((SoapObject) response.getProperty(i))
						.getProperty(4).toString();
				puzzles[i].FirstFlag = ((SoapObject) response.getProperty(i))
						.getProperty(5).toString();
				puzzles[i].Dim = Integer.parseInt(((SoapObject) response
						.getProperty(i)).getProperty(6).toString());
				puzzles[i].Helps = ((SoapObject) response.getProperty(i))
						.getProperty(7).toString();
			}
			resTxt = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured,,," + e.getMessage();
			Log.d("coord", resTxt);
		}
		// Can be null, as described above, so callers must check before indexing.
		return puzzles;
	}

	/**
	 * Loads puzzles the same way as invokeLoadExtraPuzzlesWS but sends only IP and version. It
	 * differs on failure: instead of null it returns a one-element array whose only slot is null
	 * when the call or the cast fails.
	 */
	public static PuzzleData[] invokeLoadPuzzlesWS(String IP,
			String webMethName, Context context) {
		String resTxt = null;
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.d("coord", "WebService::PackageManager.NameNotFoundException = "
					+ e.getMessage());
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo ipPar = new PropertyInfo();
		ipPar.setName("IP");
		ipPar.setValue(IP);
		ipPar.setType(String.class);
		request.addProperty(ipPar);
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		// This initial length-1 array is returned unchanged if anything before the reallocation
		// below throws. Callers checking for failure must look at puzzles[0], not at the array
		// reference.
		PuzzleData[] puzzles = new PuzzleData[1];
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			Log.d("coord", "LoadPuzzles:response=" + response);
			// Reallocating here drops the placeholder slot. A reply with three rows gives length
			// 3, and one with none gives length 0.
			puzzles = new PuzzleData[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				puzzles[i] = new PuzzleData();
				puzzles[i].ID = Integer.parseInt(((SoapObject) response
						.getProperty(i)).getProperty(0).toString());
				puzzles[i].PuzzleID = ((SoapObject) response.getProperty(i))
						.getProperty(1).toString();
				puzzles[i].Solved = Integer.parseInt(((SoapObject) response
						.getProperty(i)).getProperty(2).toString());
				puzzles[i].Difficulty = ((SoapObject) response.getProperty(i))
						.getProperty(3).toString();
				puzzles[i].CorrectFlag = ((SoapObject) response.getProperty(i))
						.getProperty(4).toString();
				puzzles[i].FirstFlag = ((SoapObject) response.getProperty(i))
						.getProperty(5).toString();
				puzzles[i].Dim = Integer.parseInt(((SoapObject) response
						.getProperty(i)).getProperty(6).toString());
				puzzles[i].Helps = ((SoapObject) response.getProperty(i))
						.getProperty(7).toString();
			}
			resTxt = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured,,," + e.getMessage();
			Log.d("coord", resTxt);
		}
		return puzzles;
	}

	/**
	 * Logs every argument, then sends IP, Name, preSolvedPuzzles, scores and version, in that
	 * order, and returns the reply text. IP must not be null, because isEmpty() is called on it
	 * directly.
	 */
	public static String invokeAddUserWS(String IP, String name,
			String solvedPuzzles, int scores, String webMethName, Context context) {
		Log.d("coord", "WebService::IP=" + IP + ",name=" + name
				+ ",solvedPuzzles=" + solvedPuzzles + ",Score=" + scores
				+ ",webMethName=" + webMethName);
		String resTxt;
		// An empty IP skips the network entirely and returns "Error occured,,," with nothing
		// appended, so the text after the commas is empty in this case only.
		if (!IP.isEmpty()) {
			String version = "";
			try {
				PackageInfo pInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				version = pInfo.versionName;
			} catch (NameNotFoundException e) {
				Log.d("coord",
						"WebService::PackageManager.NameNotFoundException = "
								+ e.getMessage());
				e.printStackTrace();
			}
			SoapObject request = new SoapObject(NAMESPACE, webMethName);
			PropertyInfo ipPar = new PropertyInfo();
			ipPar.setName("IP");
			ipPar.setValue(IP);
			ipPar.setType(String.class);
			request.addProperty(ipPar);
			PropertyInfo namePar = new PropertyInfo();
			namePar.setName("Name");
			namePar.setValue(name);
			namePar.setType(String.class);
			request.addProperty(namePar);
			PropertyInfo piSolved = new PropertyInfo();
			piSolved.setName("preSolvedPuzzles");
			piSolved.setValue(solvedPuzzles);
			piSolved.setType(String.class);
			request.addProperty(piSolved);
			PropertyInfo uScores = new PropertyInfo();
			uScores.setName("scores");
			// scores is boxed and declared as Integer so it is serialized as a number, while the
			// other parameters are strings.
			uScores.setValue(scores);
			uScores.setType(Integer.class);
			request.addProperty(uScores);
			PropertyInfo verPar = new PropertyInfo();
			verPar.setName("version");
			verPar.setValue(version);
			verPar.setType(String.class);
			request.addProperty(verPar);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
					5000);
			try {
				Log.d("coord", "Im here in adduser webservice 2");
				Log.d("coord", "" + envelope);
				androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
				Log.d("coord", "1");
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				resTxt = response.toString();
			} catch (Exception e) {
				Log.d("coord",
						"WebService::androidHttpTransport.requestDump="
								+ androidHttpTransport.requestDump);
				e.printStackTrace();
				// Failed network calls return the same "Error occured,,," prefix as an empty IP,
				// but with the exception message appended.
				resTxt = "Error occured,,," + e.getMessage();
			}
		} else {
			resTxt = "Error occured,,,";
		}
		return resTxt;
	}

	/**
	 * Sends IP and version and returns the reply text unparsed. On failure the text starts with
	 * "GetUserRanks:Error occured,,,", a different prefix from the other methods, so a check for
	 * "Error occured" at the start of the string would not match it.
	 */
	public static String invokeGetUserRanksWS(String IP, String webMethName,
			Context context) {
		String resTxt = null;
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.d("coord", "WebService::PackageManager.NameNotFoundException = "
					+ e.getMessage());
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo ipPar = new PropertyInfo();
		ipPar.setName("IP");
		ipPar.setValue(IP);
		ipPar.setType(String.class);
		request.addProperty(ipPar);
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			resTxt = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "GetUserRanks:Error occured,,," + e.getMessage();
		}
		return resTxt;
	}

	/**
	 * Sends puzzleID, IP, solveTime and version, in that order, and returns the reply text or
	 * "Error occured,,," plus the exception message.
	 */
	public static String invokeAddSolveTimeWS(int puzzleID, String IP,
			long solveTime, String webMethName, Context context) {
		String resTxt;
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.d("coord", "WebService::PackageManager.NameNotFoundException = "
					+ e.getMessage());
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo puzzlePar = new PropertyInfo();
		puzzlePar.setName("puzzleID");
		// Here puzzleID is an int typed as Integer. invokeGetMeanTimeWS and invokeGetRanksWS send
		// it as a String instead.
		puzzlePar.setValue(puzzleID);
		puzzlePar.setType(Integer.class);
		request.addProperty(puzzlePar);
		PropertyInfo ipPar = new PropertyInfo();
		ipPar.setName("IP");
		ipPar.setValue(IP);
		ipPar.setType(String.class);
		request.addProperty(ipPar);
		PropertyInfo solveTimePar = new PropertyInfo();
		solveTimePar.setName("solveTime");
		solveTimePar.setValue(solveTime);
		// solveTime is a long and is declared as Long, so values larger than the int range are
		// passed through as they are.
		solveTimePar.setType(Long.class);
		request.addProperty(solveTimePar);
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			resTxt = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured,,," + e.getMessage();
		}
		return resTxt;
	}

	/**
	 * Sends puzzleID as text, plus version, and expects a structured reply read by index: property
	 * 0 is the best user, 1 the best time and 2 the mean time. It always returns a PuzzleTimes
	 * object, never null.
	 */
	public static PuzzleTimes invokeGetMeanTimeWS(String puzzleID,
			String webMethName, Context context) {
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.d("coord", "WebService::PackageManager.NameNotFoundException = "
					+ e.getMessage());
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo puzzlePar = new PropertyInfo();
		puzzlePar.setName("puzzleID");
		puzzlePar.setValue(puzzleID);
		puzzlePar.setType(String.class);
		request.addProperty(puzzlePar);
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		// Created before the call so that a failure still returns an object, with 0 times and an
		// empty BestUser unless property 0 was already read.
		PuzzleTimes puzzleTimes = new PuzzleTimes();
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// ksoap2 renders an empty element as the text "anyType{}". Mapping it to "" keeps that
			// text out of BestUser when no best user exists.
			if (response.getProperty(0).toString().equals("anyType{}"))
				puzzleTimes.BestUser = "";
			else
				puzzleTimes.BestUser = response.getProperty(0).toString();
			// If this parse or the next one throws, the catch zeroes both times but leaves
			// BestUser as already set. For example, a reply of name, "abc", "40" keeps the name
			// and returns 0 for both times.
			puzzleTimes.BestTime = Integer.parseInt(response.getProperty(1)
					.toString());
			puzzleTimes.MeanTime = Integer.parseInt(response.getProperty(2)
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
			puzzleTimes.MeanTime = 0;
			puzzleTimes.BestTime = 0;
		}
		return puzzleTimes;
	}

	/**
	 * Sends puzzleID, userSolveTime and version. Property 0 of the reply is parsed into AboveUsers
	 * and property 1 into BelowUsers. It always returns a Ranks object.
	 */
	public static Ranks invokeGetRanksWS(String puzzleID, long userSolveTime,
			String webMethName, Context context) {
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.d("coord", "WebService::PackageManager.NameNotFoundException = "
					+ e.getMessage());
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo puzzlePar = new PropertyInfo();
		puzzlePar.setName("puzzleID");
		puzzlePar.setValue(puzzleID);
		puzzlePar.setType(String.class);
		request.addProperty(puzzlePar);
		PropertyInfo solveTimePar = new PropertyInfo();
		solveTimePar.setName("userSolveTime");
		solveTimePar.setValue(userSolveTime);
		solveTimePar.setType(Long.class);
		request.addProperty(solveTimePar);
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		Ranks ranks = new Ranks();
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			ranks.AboveUsers = Integer
					.parseInt(response.getProperty(0).toString());
			ranks.BelowUsers = Integer
					.parseInt(response.getProperty(1).toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Both counts are reset even if AboveUsers was parsed before BelowUsers failed. A
			// reply of "5", "x" therefore yields 0 and 0, not 5 and 0.
			ranks.AboveUsers = 0;
			ranks.BelowUsers = 0;
		}
		return ranks;
	}

	/**
	 * Sends a request with no parameters and no version, and returns the reply text.
	 */
	public static String invokeGetMessage(String webMethName, Context context) {
		String resTxt = null;
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			resTxt = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this fixed built-in message is returned instead of the exception
			// text, so a caller cannot tell a failed call from a server reply with the same
			// wording.
			resTxt = "\u0627\u0634\u06a9\u0627\u0644\u0627\u062a \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0646\u0627\u0648\u06cc\u0627\u0628\u060c \u0628\u0627 \u0628\u0647 \u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0647\u0627\u06cc \u0622\u06cc\u0646\u062f\u0647 \u0628\u0631\u0637\u0631\u0641 \u0645\u06cc \u0634\u0647. \u067e\u0633 \u062f\u0631 \u0628\u0631\u0627\u0628\u0631 \u0628\u0647 \u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0645\u0642\u0627\u0648\u0645\u062a \u0646\u06a9\u0646\u06cc\u0646";
		}
		return resTxt;
	}

	/**
	 * Sends IP, Name and version and maps the reply to a code: "true" gives 1, "oldVersion" gives
	 * -2, any other reply gives 0, and any exception gives -1.
	 */
	public static int invokeCheckName(String webMethName, String IP, String Name, Context context) {
		int checkName = 0;
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.d("coord", "WebService::PackageManager.NameNotFoundException = " + e.getMessage());
			e.printStackTrace();
		}
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo propertyIP = new PropertyInfo();
		propertyIP.setName("IP");
		propertyIP.setValue(IP);
		propertyIP.setType(String.class);
		request.addProperty(propertyIP);
		PropertyInfo propertyName = new PropertyInfo();
		propertyName.setName("Name");
		propertyName.setValue(Name);
		propertyName.setType(String.class);
		request.addProperty(propertyName);
		PropertyInfo verPar = new PropertyInfo();
		verPar.setName("version");
		verPar.setValue(version);
		verPar.setType(String.class);
		request.addProperty(verPar);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 5000);
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			Log.d("coord", "WebService::responseName====" + response.toString());
			// The comparisons are exact and case-sensitive. For example, "True" or "false" both
			// fall through and leave checkName at 0.
			if (response.toString().equals("true"))
				checkName = 1;
			else if(response.toString().equals("oldVersion"))
				checkName = -2;
		} catch (Exception e) {
			Log.d("coord", "error in invokeCheckName" + e.getMessage());
			e.printStackTrace();
			checkName = -1;
		}
		return checkName;
	}
}
