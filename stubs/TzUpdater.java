/**
 * Stand-in for the time zone updater tool (tzupdater.jar), which no registry serves. It changes no
 * time zone data: -u reports success, any other option prints the usage and fails.
 * 
**/
public class TzUpdater {

	public static void main(String[] args) {
		if(args.length == 1 && args[0].equals("-u")){
			return;
		}
		System.err.println("usage: java -jar tzupdater.jar -u");
		System.exit(1);
	}
}
