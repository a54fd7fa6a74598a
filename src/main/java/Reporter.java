/*
 * Opens Chrome with performance logging turned on and loads the URL. For each cycle it reads the
 * performance log and the browser console log, prints the network responses, presses Ctrl+T and
 * reloads the URL in every window handle. Parsed response events collect in jsonarr and console
 * messages collect in log_list. Both are printed again in a summary before the driver quits.
 * createDriver must run before Download, because every later step uses driver.
 */
import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LogEntries;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.remote.CapabilityType;
import org.openqa.selenium.remote.DesiredCapabilities;

public class Reporter {

	WebDriver driver;
	String url;
	int sleeptime;
	int cycle;
	/**
	 * Holds each whole performance entry whose method is Network.responseReceived, in the order it
	 * arrived.
	 */
	JSONArray jsonarr;
	/**
	 * Holds the console message text from all cycles, in the order it arrived.
	 */
	List <String> log_list;
	
	Reporter(String url, int sleeptime, int cycle) {
		this.url = url;
		this.sleeptime = sleeptime;
		this.cycle=cycle;
		jsonarr = new JSONArray();
		log_list = new ArrayList<>();
	}
	public void createDriver() throws AWTException {
		// A chromedriver path passed as a system property is kept, and the fixed path is used only
		// when none was given.
		System.setProperty("webdriver.chrome.driver", System.getProperty("webdriver.chrome.driver", "C:/Automation/libs/chromedriver.exe"));
		ChromeOptions options = new ChromeOptions();
		options.addArguments("--disable-extensions");
		options.addArguments("--no-sandbox");
		LoggingPreferences logPrefs = new LoggingPreferences();
		// Performance logging at INFO is what makes DevTools network events readable through the
		// PERFORMANCE log type.
		logPrefs.enable(LogType.PERFORMANCE, Level.INFO);
		DesiredCapabilities cap = DesiredCapabilities.chrome();
		cap.setCapability("chromeOptions", options);
		cap.setCapability(CapabilityType.LOGGING_PREFS, logPrefs);
		// The same preferences are set under both the generic key and the goog: key.
		cap.setCapability("goog:loggingPrefs", logPrefs);
		driver = new ChromeDriver(cap);
		driver.get(url);
	}
	
	public void Download() {
		try {
			// Runs cycles 1 through cycle inclusive, so cycle = 2 gives two passes, and a value of
			// 0 or less reads no logs.
			for (int i =1; cycle >= i; i++) {
				System.out.println("\nPerformance log for cycle:" +i);
				printLogPreform(i);
				System.out.println("\n\n\nConsole Log for cycle: " +i);
				printLogConsole(i);
				openNewTab();
				
			}
		}
		finally {
			// Sits in finally, so the summary and the quit also happen when a cycle throws.
			printSummaryLogs();
			if (driver != null) {
				driver.quit();
			}
		}
	}
	public  void printLogPreform(int i) {
		LogEntries logs_preform = driver.manage().logs().get(LogType.PERFORMANCE);
		for (LogEntry entry : logs_preform) {
			try {
				// Each entry's message is a JSON string whose inner message object holds the
				// DevTools method and params.
				JSONObject json = new JSONObject(entry.getMessage());
				prasePerformLog(json);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	public void prasePerformLog(JSONObject json) {
		try {
			JSONObject message = json.getJSONObject("message");
			String method = message.getString("method");
			int status = -1;
			// Other methods are ignored, and a missing key throws JSONException, which is printed
			// while the entry is skipped.
			if ("Network.responseReceived".equals(method)) {
				JSONObject params = message.getJSONObject("params");
				JSONObject response = params.getJSONObject("response");
				String message_url = response.getString("url");
				status = response.getInt("status");
				System.out.println("\tMessage URL: " +message_url +"\tStatus: "+ status);
				System.out.println("\tMessage Headers: "+response.get("headers"));
				// Stores the outer entry, not just the response, so printSummaryLogs can pass it
				// back through this method.
				jsonarr.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public void printLogConsole(int i) {
		LogEntries logs_console = driver.manage().logs().get(LogType.BROWSER);
		for (LogEntry entry : logs_console) {
			System.out.println(entry.getMessage());
			log_list.add(entry.getMessage());
		}
	}
	public void printSummaryLogs() {
		System.out.println("Summary Log:\n");
		// prasePerformLog appends to jsonarr, so only the entries collected so far are walked
		int count = jsonarr.length();
		for (int i= 0; i < count; i++)
		{
			try {
				JSONObject json = jsonarr.getJSONObject(i);
				// Prints the URL, status and headers of each stored response again.
				prasePerformLog(json);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		// Console messages are printed after all the responses.
		for (String message : log_list) {
			System.out.println(message);
		}
	}
	public void openNewTab() {
		Robot robot = null;
		try {
			robot = new Robot();
		} catch (AWTException e) {
		
			e.printStackTrace();
		}
		// Robot sends Ctrl+T to whichever window has focus at the OS level.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_T);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		robot.keyRelease(KeyEvent.VK_T);
		Set <String> tabs = driver.getWindowHandles();

		// Loads url in every handle, including the original tab, so each cycle reloads the page
		// everywhere.
		for (String h : tabs) {
			driver.switchTo().window(h);
			driver.get(url);
		}
	}
	
}
