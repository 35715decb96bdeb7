package org.brinorel.qms.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.update.core.BaseInstallHandler;
import org.eclipse.update.core.IFeatureContentConsumer;

/**
 * Install handler that, once the feature is installed, rewrites the osgi.bundles entry of the
 * eclipse configuration file, writes the qms.ini launcher file and runs the time zone updater.
 * 
**/
public class InstallHandler extends BaseInstallHandler {

	@Override
	public void completeInstall(IFeatureContentConsumer consumer) throws CoreException {
		// The base handler runs first; each later step catches its own I/O errors and only prints
		// them, so one failing step does not stop the next or fail the install.
		super.completeInstall(consumer);
		updateconfigFile();
		layoutQMSIniFile();
		runDayLightSavingsPatch();
	}

	

	private void layoutQMSIniFile() {
		try {
			String eclipsePath = new File(new URI("file", Platform.getInstallLocation().getURL().getPath(), null)).getAbsolutePath();
			String jvmMemory = "-vmargs\n-Xms40m\n-Xmx256m\n";
		// Overwrites any existing qms.ini, one launcher argument per line after -vmargs.
		FileOutputStream fos = new FileOutputStream(new File(eclipsePath + File.separator + "qms.ini"));
		fos.write(jvmMemory.getBytes());
		fos.close();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	
	@Override
	public void installInitiated() throws CoreException {
		super.installInitiated();
	}

	private void updateconfigFile() {

		String eclipsePath = 	 Platform.getInstallLocation().getURL().getPath();
		System.out.println("The configuration file path is "+eclipsePath);
		Properties p = new Properties();
		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(eclipsePath+"/configuration/config.ini"));
			p.load(fis);
			fis.close();
			fis = null;
			// This replaces the whole osgi.bundles list; other keys are kept as loaded.
			p.setProperty("osgi.bundles", "org.eclipse.equinox.common@2:start, org.eclipse.update.configurator@3:start, org.eclipse.core.runtime@start");
			// store rewrites the whole file, so comments in the loaded file are lost.
			FileOutputStream fos = new FileOutputStream(new File(eclipsePath+"/configuration/config.ini"));
			p.store(fos, "This entry is created by an install handler program. Time:"+new Date());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//For the timezone data
	public void runDayLightSavingsPatch(){
		try{
			//Runs the bundled tzupdater.jar with the shipped jre and records the result in tzupdate.txt
		String version = "2.0.0";
		String eclipsePath = new File(Platform.getInstallLocation().getURL().getFile()).getAbsolutePath();
		// The version must match the feature folder name, e.g.
		// features/org.brinorel.qms_2.0.0/tzupdater.jar.
		String jarFilePath = eclipsePath + File.separator + "features" + File.separator + "org.brinorel.qms_" + version + File.separator + "tzupdater.jar";
		
		// The bundled jre's java.exe ties this step to Windows. The command is run as an argument list, so
		// paths with spaces stay whole; command is only its text for the report.
		String javaPath = eclipsePath + File.separator + "jre" + File.separator + "bin" + File.separator + "java.exe";
		String command =  javaPath+" -jar "+jarFilePath+" -u ";
			
			 Process p = new ProcessBuilder(javaPath, "-jar", jarFilePath, "-u").redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			 
					 	
			 p.getOutputStream().close();
			 // The error output is read before the wait, so the updater can't block on a full pipe.
			 String error = convertStreamToString(p.getErrorStream());
			 int exitvalue = p.waitFor();
			 if(exitvalue != 0){
				 // On a non-zero exit the report holds the command, the jar path and the error
				 // output.
				 String dataToWrite = "QMS version="+version +"\n"+"Command="+command+"\n"+"jarFilePath="+jarFilePath+"\n"+error;
			 		FileOutputStream fos = new FileOutputStream(new File(eclipsePath + File.separator + "tzupdate.txt" ));
			 		fos.write(dataToWrite.getBytes());
			 		fos.close();
			 }else{
				 FileOutputStream fos = new FileOutputStream(new File(eclipsePath + File.separator + "tzupdate.txt" ));
				 fos.write(("DayLight Savings Time Zone data updated Successfully.\nQMS version="+version).getBytes());
				 fos.close();
			 }
		 	
		}catch (IOException e){
			e.printStackTrace();
		}   catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private static String convertStreamToString(InputStream is) throws IOException {
	    // Lines are concatenated without separators
	        BufferedReader reader = new BufferedReader(
	                new InputStreamReader(is));
	        // 512 is only the starting capacity.
	        StringBuilder sb = new StringBuilder(512);
	        String line;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	        reader.close();
	        return sb.toString();
	}

}
