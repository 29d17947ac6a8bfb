/*
 * Runs a TaskChecker on a single-thread executor and waits for its answer. If an update is
 * reported, it opens an UpdateMessageDialog with the server's message; otherwise it prints a
 * console line.
 */
package com.calvetro.servercommons;

import com.calvetro.utils.WorkspaceUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UpdateChecker {
	
	public static final String UPDATE_URL = "http://updates.example/update_check.php?"; //url for update check
	
	/**
	 * Function for testing.
	 * @param args
	 */
	public static void main(String[] args) {
		do_ckeck("SeqAnnotation", "2.1.13");
	}
	
	
	public static void do_ckeck(String appName, String appVersion){
		//Execute update check 
		ExecutorService executor = Executors.newSingleThreadExecutor();
		TaskChecker taskChecker = new TaskChecker(appName, appVersion);
		Future<String> future = executor.submit(taskChecker);
		// If the wait is interrupted, call() fails (for example on a network error) or 30 seconds
		// pass, the matching catch prints a stack trace and no dialog opens.
		try {
			// The future's value is ignored; the result is read from taskChecker's fields, which
			// call() has filled once get returns normally.
			future.get(30, TimeUnit.SECONDS);
			if(taskChecker.updateAvailable()){
				UpdateMessageDialog dialog = new UpdateMessageDialog(WorkspaceUtils.getShell(), taskChecker.getMessage());
				dialog.open();
			} else {
				System.out.println("No hay actualizaci\u00f3n");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
	}
}
