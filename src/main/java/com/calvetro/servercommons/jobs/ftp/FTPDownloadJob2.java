/*
 * Downloads a selection of FTP files and folders into a local folder. A parent job walks the
 * remote tree and schedules one child job per file. The parent opens one walking connection for
 * listing and entering folders, plus a pool of two transfer connections. Folders are recreated
 * locally and entered on the walking connection. Each file borrows a pooled connection, points it
 * at the same remote directory, and transfers in a DownloadFilejob inside a JobGroup capped at the
 * pool size. Children return their connection when done; the parent collects finished children for
 * failures and progress, waits for all, disconnects every connection and reports ERROR if any
 * entry failed.
 */
package com.calvetro.servercommons.jobs.ftp;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.servercommons.views.FTPExplorer2;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * A Job class to download FTP files and folders. This job provides the possibility to cancel the download;
 *
 */
public class FTPDownloadJob2 extends Job {

	/**
	 * Sequential number shared by all instances, used in this job's name and in its children's
	 * names. The increment and read happen together under idLock, so two jobs never get the same
	 * number.
	 */
	static int ids = 0;
	static Object idLock = new Object();

	private FileExplorerBasic fileExplorer;
	FTPExplorer2 ftpExplorer;
	private FTPClient[] ftpClients;
	private FTPFile[] remoteFiles;
	private String localFolder;
	private ArrayList<FTPFile> errorFTP;
	/**
	 * Scheduled children not yet collected. Only the parent's run thread adds or removes entries.
	 */
	private ArrayList<DownloadFilejob> subJobs = new ArrayList<>();

	/**
	 * Pool of idle transfer connections. The parent polls it while child done listeners add back
	 * to it from other threads, so every access synchronizes on the queue.
	 */
	Queue<FTPClient> qClinets = new ArrayDeque<>();
	/**
	 * Serves both as the pool size and as the JobGroup's limit on child jobs running at once.
	 */
	private int  maxFtpClients = 2;

	JobGroup thisGroup;

	/**
	 * Folders and files both count as items. Each item adds one progress tick: a folder when it is
	 * entered, a file when its child job is collected.
	 */
	long totalNumberOfFiles = 0;
	long filesDone = 0;
	/**
	 * Total remote size in bytes, shown in megabytes, e.g. 5,242,880 bytes shows as 5MB.
	 */
	long cBytes;
	int id;

	/**
	 * Walking connection: lists and enters folders, and gives the directory each pooled connection
	 * is moved to.
	 */
	FTPClient ftpClient;
	

	public FTPDownloadJob2(final FileExplorerBasic fileExplorer, FTPExplorer2 ftpExplorer, FTPFile[] remoteFiles, String localFolder) {
		super("FTP Download");
		synchronized (idLock) {
			ids++;
			id = ids;
			setName("FTP Download #"+ids);
		}

		
		this.fileExplorer = fileExplorer;
		this.ftpExplorer = ftpExplorer;
		this.remoteFiles = remoteFiles;
		this.localFolder = localFolder;
		this.addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(final IJobChangeEvent event) {
				// The local folder is refreshed whatever the outcome, and the dialogs run on the
				// display thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						refreshFileExplorer();
						if(event.getResult().getCode()==org.eclipse.core.runtime.IStatus.CANCEL)
							MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "FTP download", "Process canceled by the user");
						else if(event.getResult().getSeverity()!=IStatus.ERROR)
							MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "FTP download", "Downloading files finished");
					}
				});
				
			}
		});
		
		
		  // Created after the field initializers run, so the group allows at most two children to
		  // run at once. Canceling the group cancels them together.
		  thisGroup = new JobGroup("FTP Download #"+id, 0, maxFtpClients);

	}
	
	/**
	 * Transfers one remote file or symbolic link over a borrowed pooled connection. The parent
	 * creates it only after moving that connection to the file's remote directory.
	 */
	class DownloadFilejob extends Job{

		FTPClient ftpClient;
		String localFolder;
		FTPFile remoteFile=null;
		String remoteFileStr;

		public DownloadFilejob(FTPClient ftpClient,	String localFolder, FTPFile remoteFile) {
			super("#"+id + " [ Transfering : "+remoteFile.getName()+" ]");
			this.ftpClient=ftpClient;
			this.localFolder=localFolder;
			this.remoteFile=remoteFile;
			this.setJobGroup(thisGroup);
			// done fires for every finish, including failure and cancellation, so the borrowed
			// connection goes back to the pool in each case.
			this.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// return the client to the queue so the next file can reuse it
					synchronized (qClinets) {
						qClinets.add(ftpClient);
						DownloadFilejob.this.setJobGroup(null);

						int resultStatus = event.getResult().getCode();
					}
					
				}
			});
			
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// For a file or link this is the listed size, so no remote call is made. kByte is
				// that size in whole KiB, e.g. 3,000 bytes gives 2.
				long bytes = getQueueBytes(ftpClient, remoteFile);
				int kByte = (int) (bytes/1024);
				// The task total is the byte count cast to int, so progress is measured in bytes.
				monitor.beginTask("Transfering "+remoteFile.getName()+"["+new DecimalFormat("####.##").format(bytes/1048576F)+"MB]", (int) bytes);
				if(remoteFile.isFile())
					FTPManager.downloadFile2(ftpClient, localFolder, remoteFile, kByte, monitor);
				else if(remoteFile.isSymbolicLink()){ // sym-links are downloaded through their link target
					FTPFile f = new FTPFile();
					f.setName(remoteFile.getName());
					f.setLink(remoteFile.getLink());
					// A link is fetched by its target path, and the full byte count is passed
					// instead of kByte.
					FTPManager.downloadFile2(ftpClient, localFolder, remoteFile.getLink(), bytes, monitor);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The I/O error ends the child with CANCEL_STATUS, which is not OK, so the parent
				// records the file as failed when it collects this job.
				return Status.CANCEL_STATUS;
			}
			
			return Status.OK_STATUS;
		}
		
	}

	
	@Override
protected IStatus run(IProgressMonitor monitor) {
		
		// Fresh connections are opened on each run. The walking client is moved to the FTP
		// explorer's current remote directory, where the selected entries are entered and
		// transferred by name.
		ftpClients = new FTPClient[maxFtpClients];

		
		try {
			ftpClient = ftpExplorer.getFTPConnection();
			ftpClient.setBufferSize(1024*800);
			ftpClient.changeWorkingDirectory(ftpExplorer.getFtpClient().printWorkingDirectory());
			for (int i = 0; i < ftpClients.length; i++) {
				
				ftpClients[i] = ftpExplorer.getFTPConnection();
				qClinets.add(ftpClients[i]);

				ftpClients[i].setBufferSize(1024*800);
			}
		} catch (Exception e) {
			e.printStackTrace();
			disconnectAll();
			return Status.CANCEL_STATUS;
		}
		
		// Both totals walk the remote tree on the walking client before any transfer starts.
		totalNumberOfFiles = getItemCount(ftpClient, remoteFiles);
		cBytes = getQueueBytes(ftpClient, remoteFiles);
		 DecimalFormat formatter = new DecimalFormat("###,###");
		 DecimalFormat contentformatter = new DecimalFormat("###,##0.00");
		 errorFTP = new ArrayList<>();
		 try {
			monitor.beginTask("Transfering "+totalNumberOfFiles+" files ", (int) totalNumberOfFiles);
			monitor.subTask(filesDone+" of "+totalNumberOfFiles+" files ["+new DecimalFormat("####.##").format(cBytes/1048576F)+"MB]");
			  // Returns once every child has been collected. A canceled monitor surfaces here as
			  // InterruptedException.
			  processFiles(ftpClient,	remoteFiles, localFolder, monitor);
	        	
			 fileExplorer.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					fileExplorer.getFileViewer().refresh(); 
				}
			});
		} catch (InterruptedException e) {
			e .printStackTrace();
			return Status.CANCEL_STATUS;
		}
	 finally{
		 monitor.done();
		 disconnectAll();
	 }
		// Any failed entry turns the result into ERROR, e.g. three failures give "Downloading
		// failed: 3 entries".
		if (!errorFTP.isEmpty())
			return new Status(IStatus.ERROR, FTPDownloadJob2.class.getName(), "Downloading failed: " + errorFTP.size() + " entries");
		return Status.OK_STATUS;
	}

		/**
		 * Called once per folder entered and once per child collected, so the bar fills as items
		 * finish; the megabyte figure stays the overall total.
		 */
		void updateProgress(IProgressMonitor moniter){
			filesDone++;
            moniter.subTask(filesDone+" of "+totalNumberOfFiles+" files ["+new DecimalFormat("####.##").format(cBytes/1048576F)+"MB]");
            moniter.worked(1);
		}

		/**
		 * Folders are created locally, entered on the walking client, processed recursively, then
		 * left by returning to the saved remote path. Files and links go to child jobs.
		 */
		private void processFiles(FTPClient ftpClient, FTPFile[] remoteFiles,
				String localFolder, IProgressMonitor monitor) throws InterruptedException {

        for (int i = 0; i < remoteFiles.length; i++) {
       	
      	  	// Undoes the loop's increment, so the same entry is retried after the 100 ms pause
      	  	// once a child slot frees up.
      	  	if (canNotRunJobs(monitor)) {
				i--;
				Thread.sleep(100);
				continue;
			}

			try {
        	if(remoteFiles[i].isDirectory()){
        		// An existing local folder is reused. FilenameUtils.getName keeps only the last
        		// segment, e.g. "pub/data" creates "data".
        		File newFolder = new File(localFolder+File.separator+FilenameUtils.getName(remoteFiles[i].getName()));
        		newFolder.mkdir();
        		// Saved so the walking client can come back here after the recursive call.
        		String remPath = ftpClient.printWorkingDirectory();
        		boolean retChangeDir = ftpClient.changeWorkingDirectory(remoteFiles[i].getName());
        		if(!retChangeDir){
        			System.err.println("FTP Can not change working Directory "+remoteFiles[i].getName() + ". Folder may not exist.");
        			errorFTP.add(remoteFiles[i]);
        		}else{
        			FTPFile[] listFiles = ftpClient.listFiles();
        			updateProgress(monitor);
        			processFiles(ftpClient, listFiles,	newFolder.getAbsolutePath(), monitor);
        			ftpClient.changeWorkingDirectory(remPath);
        		}
        		
        	}else if(remoteFiles[i].isFile() || remoteFiles[i].isSymbolicLink()){ // sym links are simply files
        		// Waits in 100 ms steps until a child's done listener returns a connection to the
        		// pool.
        		FTPClient qClient;
        		synchronized (qClinets) {
        			qClient = qClinets.poll();
        		}
        		while (qClient == null) {
        			Thread.sleep(100);
        			synchronized (qClinets) {
        				qClient = qClinets.poll();
        			}
        		}
        		try {
        			// Moves the borrowed connection to the walking client's directory. On failure
        			// the connection goes back to the pool before the error is recorded for this
        			// entry.
        			qClient.changeWorkingDirectory(ftpClient.printWorkingDirectory()); 
        		} catch (IOException e) {
        			synchronized (qClinets) {
        				qClinets.add(qClient);
        			}
        			throw e;
        		}
        				
        		DownloadFilejob newSubJob = new DownloadFilejob(qClient, localFolder, remoteFiles[i]);
        		subJobs.add(newSubJob);
        		newSubJob.schedule();

        	}else{
				// Entries that are neither folder, file nor link are recorded as failures.
				errorFTP.add(remoteFiles[i]);
        	}
			} catch (FileNotFoundException e) {
				errorFTP.add(remoteFiles[i]);
			} catch (IOException e) {
				errorFTP.add(remoteFiles[i]);
			}
        }
        
        // Waiting to finish all jobs
		while(!allDone(monitor))
			Thread.sleep(1000);
		
	}
	
		private boolean allDone(IProgressMonitor monitor)
				throws InterruptedException {
			// Checks cancellation first, then collects finished children from the front of the
			// list. The i--, i++ step keeps i at 0, so each removal exposes a new first entry.
			// Returns false at the first child still waiting or running, and true once the list is
			// empty.
			if (monitor.isCanceled()) {
				thisGroup.cancel();
				throw new InterruptedException();
			}

			for (int i = 0; i < subJobs.size(); i--, i++) {
				if (subJobs.get(i).getState() != Job.NONE){
					return false;
				}
				// A finished child with a non-OK result, such as CANCEL_STATUS after an I/O error,
				// marks its file as failed.
				if (!subJobs.get(i).getResult().isOK())
					errorFTP.add(subJobs.get(i).remoteFile);
				subJobs.get(i).setJobGroup(null);
				subJobs.remove(i);
				
				updateProgress(monitor);
			}
			return true;
		}
		
		private boolean canNotRunJobs(IProgressMonitor monitor) throws InterruptedException {
			// Returns false while fewer than maxFtpClients children are tracked. Otherwise it
			// collects at most one finished child per call and returns false after freeing that
			// slot, or true when every tracked child is still pending or running.
			if (monitor.isCanceled()) {
				thisGroup.cancel();
				throw new InterruptedException();
			}
		
			if(subJobs.size() < maxFtpClients)
	 			return false;
			
	 		
			for (int i = 0; i < subJobs.size(); i++) {
				if(subJobs.get(i).getState() == Job.NONE){
					if (!subJobs.get(i).getResult().isOK())
						errorFTP.add(subJobs.get(i).remoteFile);
					subJobs.get(i).setJobGroup(null);
					subJobs.remove(i);
					
					updateProgress(monitor);
					i--;
					return false;
				}
			}
			
				return true;
	
		}

	/**
	 * Sums per-entry counts; an entry whose listing throws is printed and adds nothing.
	 */
	public int getItemCount(FTPClient ftpClient, FTPFile[] remoteFiles) {
		int itemCount = 0;
		for (FTPFile ftpFile : remoteFiles) {
			try {
				itemCount += getItemCount(ftpClient, ftpFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return itemCount;
	}
	
	
	/**
	 * Folders add the sizes of everything under them; an entry that throws is printed and adds 0.
	 */
	public long getQueueBytes(FTPClient ftpClient, FTPFile[] remoteFiles) {
		long countBytes = 0;
		for (FTPFile ftpFile : remoteFiles) {
			try {
				long bytes = getQueueBytes(ftpClient, ftpFile);
				countBytes += bytes;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return countBytes;
	}
	
	
	public long getQueueBytes(FTPClient ftpClient, FTPFile remoteFile) throws IOException {
		long countBytes = 0;
		// A folder is entered by name, summed recursively, then left with changeToParentDirectory.
		// A folder that cannot be entered adds 0, and files and links add their listed size.
		if(remoteFile.isDirectory()){
			if(!ftpClient.changeWorkingDirectory(remoteFile.getName()))
				return countBytes;
			FTPFile[] children = ftpClient.listFiles();
			for (FTPFile child : children) {
				countBytes += getQueueBytes(ftpClient, child);
			}
			ftpClient.changeToParentDirectory();
		}else{
			countBytes += remoteFile.getSize();
		}
		return countBytes;
	}
	
	
	/**
	 * <h1> Counting all FTP files </h1>
	 * <p>
	 * This method counts all Files recursively from a file structure.
	 * Here the given structure may be a folder or simply one file.
	 * </p>
	 */
	public int getItemCount(FTPClient ftpClient, FTPFile remoteFile) throws IOException {
		int itemCount = 0;
		
		// A folder counts itself plus everything under it, e.g. a folder holding one file and one
		// empty subfolder counts 3. A folder that cannot be entered counts 1.
		if(remoteFile.isDirectory()){
			itemCount ++;
			if(!ftpClient.changeWorkingDirectory(remoteFile.getName()))
				return itemCount;
			FTPFile[] children = ftpClient.listFiles();
			for (FTPFile child : children) {
				itemCount += getItemCount(ftpClient, child);
			}
			ftpClient.changeToParentDirectory();
		}else{
			itemCount++;
		}
		return itemCount;
	}

	/**
	 * A helper method to refresh the file viewer
	 */
	private void refreshFileExplorer() {
		// here we have to refresh the file explorer
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		// Refreshes the target folder only if the explorer view is open.
		if(viewPart != null){
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			fileExplorer.getFileViewer().refresh(new File(localFolder));
		}
	}

	private void disconnect(FTPClient client) {
		try {
			// Only an existing, connected client is closed. A close error is printed and
			// swallowed, so the remaining clients still get closed.
			if (client != null && client.isConnected())
				client.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void disconnectAll() {
		disconnect(ftpClient);
		// Also visits pool slots never filled; these are null and skipped by disconnect.
		for (FTPClient client : ftpClients)
			disconnect(client);
	}

			
	/**
	 * Null until run has started; afterwards holds entries that could not be entered or processed,
	 * or that were neither file, folder nor link.
	 */
	public ArrayList<FTPFile> getErrorFTP() {
		return errorFTP;
	}



}
