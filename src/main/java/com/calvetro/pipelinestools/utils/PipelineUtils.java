/*
 * Groups pipeline-specific helpers: listing BLAST and HMM databases from pages on the host,
 * linking a system database into a user folder through a PipelineCommander request, formatting
 * e-values, and rewriting file paths relative to the home path from UserManager. The path helpers
 * work in different directions. Some add the home prefix, one strips it, and the chroot-aware ones
 * act only for chrooted users.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.WorkspaceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Specific utils methods that are not general enough
 *
 */
public class PipelineUtils {
	
	/**
	 * Reads the page line by line and keeps the text inside the first <li>...</li> on each line.
	 * On a URL or network error the entries read so far are returned, so the array may be empty
	 * but is not null.
	 */
	public static String[] getBlastSystemDatabases()
	{
		ArrayList<String> listDbs = new ArrayList<String>();
		
		Pattern pattern = Pattern.compile("<li>(.+)</li>");
		
		try {
		   URL url = new URL("http://" + PreferenceManager.getInstance().get("ssh_host", "pipeline-server.example") + "/gpro/gpro/blastdblist.php");
		   try {
			   URLConnection connection = url.openConnection();
			   // The 15000 ms limit applies to opening the connection only, not to reading the
			   // page.
			   connection.setConnectTimeout(15000);
			   
			   BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			   String linea;
			   
			   while( ( linea = in.readLine() ) != null ) {
				   Matcher m = pattern.matcher(linea);
				   	if (m.find( )) {
				   		listDbs.add( m.group(1));
				   	}
	           }
		    } catch ( IOException e) {
		    	e.printStackTrace();
		    } 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return listDbs.toArray(new String[listDbs.size()]);
	}
	
	/**
	 * Same parsing as getBlastSystemDatabases, but against the HMM list page.
	 */
	public static String[] getHmmSystemDatabases()
	{
		ArrayList<String> listDbs = new ArrayList<String>();
		
		Pattern pattern = Pattern.compile("<li>(.+)</li>");
		
		try {
			   URL url = new URL("http://" + PreferenceManager.getInstance().get("ssh_host", "pipeline-server.example") + "/gpro/gpro/hmmdblist.php");
			   try {
				   URLConnection connection = url.openConnection();
				   connection.setConnectTimeout(15000);
				   
				   BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				   String linea;
				   
				   while( ( linea = in.readLine() ) != null ) {
					   Matcher m = pattern.matcher(linea);
					   	if (m.find( )) {
					   		listDbs.add( m.group(1));
					   	}
		           }
			    } catch ( IOException e) {
			    	e.printStackTrace();
			    } 
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		return listDbs.toArray(new String[listDbs.size()]);
}
	
	
	public static void importSystemDatabase(String databaseName, String databaseFolder)
	{
		try
		{
			Preferences prefs = PreferenceManager.getInstance();
			String username = prefs.get("ssh_user", "");
			String password = prefs.get("ssh_password", "");
			// If the stored user or password is empty, a warning is shown and no request is sent.
			if(username == null || username.length() == 0 || password == null || password.length() == 0)
			{
				MessageDialog.openWarning(WorkspaceUtils.getShell(), "Import system database", "Failed imorting database. Please, contact administrator");
				return;
			}
			
			StringBuilder command = new StringBuilder();
			
			// Both arguments go through shellQuote, so spaces and quotes in names stay literal in
			// the ln -s command.
			command.append("ln -s " + shellQuote(databaseName)  + " "  + shellQuote(databaseFolder));

			PipelineCommander pipelineCommander = new PipelineCommander(prefs.get("ssh_host", "pipeline-server.example"));
			Writer output = new OutputStreamWriter(System.out);
			pipelineCommander.prepareCommandRequest(username, password, command.toString(), true, prefs.get("email", ""), false);
			pipelineCommander.postPipelineRequest(output);
		}
	 	catch (Exception e1) {
			MessageDialog.openWarning(WorkspaceUtils.getShell(), "Import system database", "Failed imorting database. Please, contact administrator");
		}
	}

	/**
	 * Wraps the value in single quotes and turns each inner quote into '\''. A leading $HOME is
	 * kept outside the quotes, in double quotes, so the shell still expands it: $HOME/db/nr
	 * becomes "$HOME"'/db/nr'.
	 */
	private static String shellQuote(String value)
	{
		String prefix = "";
		if(value.startsWith("$HOME"))
		{
			prefix = "\"$HOME\"";
			value = value.substring("$HOME".length());
		}
		return prefix + "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Returns the e-value in scientific notation: an empty input gives 0.0001 and an unparsable
	 * one gives null. With the pattern 0.##E0, 0.0001 formats as 1E-4 and 0.00025 as 2.5E-4.
	 */
	public static String getEvalueString(String expect)
	{
		double doubleExpect = 0.0001;
		String stringExpect = null;
		if(expect.isEmpty() )
		{
			doubleExpect = 0.0001;
		}
		else
		{
			 try{
				doubleExpect = Double.parseDouble(expect);
			 } catch (Exception ex) {
				 return null;
			 }
			
		 }
		
		try { 
			    NumberFormat formatter = new DecimalFormat("0.##E0");     
			    stringExpect = formatter.format(doubleExpect);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return stringExpect;
	 }
		  
	/**
	 * Prints sanitizeFilePath results for sample paths; UserManager must supply a home path for
	 * this to run.
	 */
	public static void main(String[] args)
	{
		System.out.println(sanitizeFilePath("/input/jdoe/input/jdoe/my/path/to/my/data"));
		System.out.println(sanitizeFilePath("/home/jdoe/home/jdoe/my/path/to/my/data"));
		System.out.println(sanitizeFilePath("/home/users/jdoe/home/users/jdoe/my/path/to/my/data"));
		System.out.println(sanitizeFilePath("/input/jdoe/my/path/to/my/data"));
		
	}
	

	/**Check that user's home folder is at the beginning of the path
	 *  eg "/input" should be changed to "/input/user1"
	 */
	public static String sanitizeFilePath(String filePath)
	{
		
		String userHomePath = UserManager.getUserHomePath();
		
		// The home path is added only when the path does not already start with it, and then every
		// run of slashes is collapsed to one. With home /home/u, /data/x becomes /home/u/data/x
		// and /home/u/data/x is left unchanged.
		if(!filePath.startsWith(userHomePath))
		{
			filePath = userHomePath + filePath;
		}

		filePath = filePath.replaceAll("/{2,}","/");
		return filePath;
	}
	
	
	
	public static String unSanitizeFilePath(String filePath)
	{
		
		String userHomePath = UserManager.getUserHomePath();		
		
		System.out.println("userhomepath: " + userHomePath + " " + filePath);
		
		if(filePath.startsWith(userHomePath))
		{
			// replaceFirst reads the home path as a regular expression; with home /home/u, the
			// path /home/u/data/x becomes /data/x.
			filePath = filePath.replaceFirst(userHomePath, "");
		}

		filePath = filePath.replaceAll("/{2,}","/");
		return filePath;
	}
		
	/**
	 * Builds /<prefix>/<user>/ from the stored preferences after trimming one leading and one
	 * trailing slash from the prefix. It strips that home from the path if present, then adds it
	 * back. With prefix home and user u, both /home/u/a and /a become /home/u/a. The prefix and
	 * the path must be non-empty, because their first characters are read.
	 */
	public static String sanitizeFilePathOld(String filePath)
	{
		
		Preferences prefs = PreferenceManager.getInstance();
		
		String homePrefix = prefs.get("ssh_home_prefix", "");
		String username = prefs.get("ssh_user", "");
		if(homePrefix.charAt(0) == '/')
			homePrefix = homePrefix.substring(1);
		if(!homePrefix.isEmpty() && homePrefix.charAt(homePrefix.length()-1) == '/')
			homePrefix = homePrefix.substring(0,homePrefix.length()-1);
		
		String fullHome = "/" + homePrefix + "/" + username + "/";
		
		if(filePath.indexOf(fullHome) == 0)
		{
			filePath = filePath.substring(fullHome.length());
		}
		if(filePath.charAt(0) == '/')
		{
			filePath = filePath.substring(1);
		}
		
		filePath = fullHome + filePath;
		filePath = filePath.replaceAll("/{2,}","/");
		
		return filePath;
	}
	
	/**
	 * Only spaces become underscores; tabs and other whitespace stay as they are.
	 */
	public static String sanitizeString(String text) {
		return text.replace(" ", "_");
	}

	
	// Make sure we do not have a wrong path in run commands.
	// On chrooted systems tools run relative to $HOME, so paths outside
	// the user's home are returned as $HOME-relative paths
	public static String sanitizeFilePathWithTelda(String filePath)
	{
		String userHomePath = UserManager.getUserHomePath();
		if(!UserManager.getDefault().getIsChRooted()) {
			return filePath;
		}

		// A path already under the home path or starting with $HOME is kept. Any other path loses
		// one leading slash and gets $HOME/ in front, so /data/x becomes $HOME/data/x and an empty
		// path becomes $HOME.
		if(!filePath.startsWith(userHomePath) && !filePath.startsWith("$HOME"))
		{
			if(filePath.isEmpty()) return "$HOME";
			
			if(filePath.charAt(0) == '/')
			{
				filePath = filePath.substring(1);
			}
			
			filePath = "$HOME/" + filePath;
		}		
		
		return filePath;
	}

	public static String sanitizeFTPFilePath(String filePath) {
		String userHomePath = UserManager.getUserHomePath();
		// The home prefix is stripped only for chrooted users, so /home/u/data/x becomes /data/x;
		// otherwise the path is returned unchanged.
		if(UserManager.getDefault().getIsChRooted()) {
			if(filePath.startsWith(userHomePath))
						return filePath.replaceFirst(userHomePath, "");
		}	
		return filePath;
	}

}
