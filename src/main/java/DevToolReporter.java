/*
 * Starts a Chrome session on the URL given as the first argument, or a default, and then runs two
 * log-collection cycles through Reporter.
 */
import java.awt.AWTException;

public class DevToolReporter {

	public static void main(String[] args)
	{
		String url = args.length > 0 ? args[0] : "https://www.geektime.co.il/source-defense-raises-10m/";
		int sleeptime = 30;
		// number of cycle with new tab will be
		int cycle = 2;
		Reporter reporter = new Reporter(url,sleeptime,cycle);
		try {
			reporter.createDriver();
		} catch (AWTException e) {
			
			e.printStackTrace();
		}
		reporter.Download();
	}
}
