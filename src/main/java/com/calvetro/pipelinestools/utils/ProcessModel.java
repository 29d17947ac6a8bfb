/*
 * Immutable value holding one server process's id, time and command, all kept as strings.
 */
package com.calvetro.pipelinestools.utils;

public class ProcessModel {
	
    private String pid;
    private String time;
    private String cmd;
    
    public ProcessModel(String pid, String time, String cmd){
      this.pid = pid;
      this.time = time;
      this.cmd = cmd;
    }
    
	public String getPid() {
		return this.pid;
	}

	public String getTime() {
		return this.time;
	}

	public String getCmd() {
		return this.cmd;
	}
	
	@Override
	public String toString() {
		// Tab-separated: pid 42, time 00:01 and command sh job give "PID[42]\t00:01\tsh job".
		return "PID[" + this.pid + "]" + "\t" + this.time + "\t" + this.cmd;
	}
}
