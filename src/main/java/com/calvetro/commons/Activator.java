/*
 * Bundle activator that keeps a static handle to the running plug-in and a set of static shared
 * icons loaded from /icons/<name>.png. The workbench lifecycle calls start and stop, which set and
 * clear the handle returned by getDefault. The icon fields stay null until createImages runs,
 * which ApplicationWorkbenchAdvisor does during workbench initialization, once a display exists.
 */
package com.calvetro.commons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator; holds the program's shared images (icons/).
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.calvetro";

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside the bundle's active
	 * period.
	 */
	private static Activator plugin;

	/**
	 * Shared images, null until createImages has run; views read them directly, for example
	 * FileExplorerBasic uses FOLDER and FILE.
	 */
	public static Image ACCEPT, ACROBAT, ARROWDOWN, ARROWUP, CANCEL, DEFAULT, DEFAULTEDITOR, ERROR, FILE, FILE_ERROR, FILE_INFO, FILE_OK, FILE_WARNING, FOLDER, FOLDERLINK, HELP, HTML, LOG, LOG_WARNNING, PACKAGE, PROCESS, PROCESS_ERROR, PROCESS_INFO, PROCESS_OK, RUNNING, SEARCH, TABLE, WARNNING_YELLOW, WORD, WORKFLOW;
	/**
	 * Kept as a descriptor rather than an Image, unlike the other icons.
	 */
	public static ImageDescriptor REFRESH_DESC;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	private static ImageDescriptor descriptor(String name) {
		// Builds a descriptor for a PNG in the icons folder on the class path: "accept" resolves
		// to /icons/accept.png.
		return ImageDescriptor.createFromURL(Activator.class.getResource("/icons/" + name + ".png"));
	}

	/** Loads the shared images; needs the display, so the workbench advisor calls it. */
	public static void createImages() {
		// Each createImage call below allocates a new SWT image, and a second call of this method
		// reassigns every field with new images.
		REFRESH_DESC = descriptor("refresh");
		ACCEPT = descriptor("accept").createImage();
		ACROBAT = descriptor("acrobat").createImage();
		ARROWDOWN = descriptor("arrowdown").createImage();
		ARROWUP = descriptor("arrowup").createImage();
		CANCEL = descriptor("cancel").createImage();
		DEFAULT = descriptor("default").createImage();
		DEFAULTEDITOR = descriptor("defaulteditor").createImage();
		ERROR = descriptor("error").createImage();
		FILE = descriptor("file").createImage();
		FILE_ERROR = descriptor("file_error").createImage();
		FILE_INFO = descriptor("file_info").createImage();
		FILE_OK = descriptor("file_ok").createImage();
		FILE_WARNING = descriptor("file_warning").createImage();
		FOLDER = descriptor("folder").createImage();
		FOLDERLINK = descriptor("folderlink").createImage();
		HELP = descriptor("help").createImage();
		HTML = descriptor("html").createImage();
		LOG = descriptor("log").createImage();
		LOG_WARNNING = descriptor("log_warnning").createImage();
		PACKAGE = descriptor("package").createImage();
		PROCESS = descriptor("process").createImage();
		PROCESS_ERROR = descriptor("process_error").createImage();
		PROCESS_INFO = descriptor("process_info").createImage();
		PROCESS_OK = descriptor("process_ok").createImage();
		RUNNING = descriptor("running").createImage();
		SEARCH = descriptor("search").createImage();
		TABLE = descriptor("table").createImage();
		WARNNING_YELLOW = descriptor("warnning_yellow").createImage();
		WORD = descriptor("word").createImage();
		WORKFLOW = descriptor("workflow").createImage();
	}
}
