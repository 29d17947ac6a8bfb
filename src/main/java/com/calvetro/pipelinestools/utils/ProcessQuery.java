/*
 * Lists and kills processes on a remote host, with the host, user and credentials read from
 * PreferenceManager preferences. queryServer posts a URL-encoded form to a PHP script under the
 * host's gpro/pipelineCommander/ path, choosing the SLURM script when the "PBS" preference is
 * "SLURM". It then turns each whitespace-separated reply line into a ProcessModel, dropping lines
 * whose third column matches an excluded name. killProcess sends a "kill -9" command through
 * PipelineCommander, and getInstance lazily creates the one shared object on first call.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProcessQuery
{
    private static ProcessQuery processQuery;
    private String errorMessage = null;
    
    /**
     * Substrings tested against the third column of each reply line; a line containing any of them
     * is dropped, so "/bin/bash run.sh" is hidden because it contains "/bin/bash".
     */
    private final String[] excludeProcesses = {"vsftpd", "sshd:", "-bash", "htop","SCREEN","sh .command","/bin/bash"};


    private ProcessQuery()
    {
    }

    public static ProcessQuery getInstance()
    {
        if (processQuery == null)
        {
            processQuery = new ProcessQuery();
        }
        return processQuery;
    }

    
    /**
     * Builds a PipelineCommander for the ssh_host preference, prepares the kill command with the
     * stored user, password and email, and posts it with the reply written to standard output; any
     * exception gives false, otherwise the result is true.
     */
    public boolean killProcess(int pid)
    {
        try
        {
            String username = PreferenceManager.getInstance().get("ssh_user", "");
            String password = PreferenceManager.getInstance().get("ssh_password", "");
            String emailAddress = PreferenceManager.getInstance().get("email", "");
            PipelineCommander pc = new PipelineCommander(PreferenceManager.getInstance().get("ssh_host", ""));
            Writer output = new OutputStreamWriter(System.out);
            pc.prepareCommandRequest(username, password,"kill -9 "+pid,true, emailAddress, false);
            pc.postPipelineRequest(output);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
    
    /**
     * Uses the ssh_user preference itself as the programName filter.
     */
    public List<ProcessModel> queryServer() throws IOException
    {
        return queryServer(PreferenceManager.getInstance().get("ssh_user", ""));
    }
    
    public List<ProcessModel> queryServer(String processName) throws IOException
    {
        String cmd;
        List<ProcessModel> listProcess=new ArrayList<ProcessModel>();
        String sshUser = PreferenceManager.getInstance().get("ssh_user", "");
        // With no configured user the server is never contacted and the empty list is returned.
        if (sshUser == null || sshUser.length() == 0)
        {
            return listProcess;
        }
        
            String hostBase = "http://" + PreferenceManager.getInstance().get("ssh_host", "") + "/" + "gpro/pipelineCommander/";
            URL queryUrl = new URL(hostBase + "queryProcess2.php");
            // The preference defaults to "NO"; any value other than exactly "SLURM" uses
            // queryProcess2.php and the three-column parsing below.
            String runMode = PreferenceManager.getInstance().get("PBS", "NO");
            if(runMode.equals("SLURM")){
                queryUrl = new URL(hostBase + "queryProcessSlurm.php");
            }
            URLConnection conn = queryUrl.openConnection();
            conn.setDoInput(true);
            // Enabling output lets getOutputStream send the form body, which makes an HTTP
            // connection issue a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            cmd = "userName=" + URLEncoder.encode(sshUser, "UTF-8");
            // A null or empty name leaves programName out of the form entirely.
            if (processName != null && processName.length() > 0)
            {
                cmd += "&programName=" + URLEncoder.encode(processName, "UTF-8");
            }
            cmd += "&action=" + URLEncoder.encode("query", "UTF-8");
            // writeBytes keeps only the low byte of each char, which is enough here because
            // URL-encoded text is ASCII.
            wr.writeBytes(cmd);
            wr.flush();
            wr.close();
            //Get Response	
            DataInputStream dataInputStream = new DataInputStream(conn.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(dataInputStream));
            String line;
            while ((line = br.readLine()) != null)
            {
                if(line.isEmpty()){
                   continue; 
                }
                line = line.trim();
                try
                {
                    // The limit of 3 keeps a command with spaces whole, e.g. "1234 00:05 java -jar
                    // a.jar" gives ["1234", "00:05", "java -jar a.jar"].
                    String[] cols = line.trim().split("\\s+",3);
                    if(runMode.equals("SLURM")){
                        // SLURM lines are split on every whitespace run, so the third column holds
                        // only one token and at least six columns are needed below.
                        cols = line.trim().split("\\s+");
                    }

                    boolean printCmd = true;
                    for(String ep:excludeProcesses){
                        // A line with fewer than three columns throws
                        // ArrayIndexOutOfBoundsException here, and the empty catch skips just that
                        // line.
                        if(cols[2].contains(ep)){
                            printCmd = false;
                            break;
                        }
                    }
                    if (printCmd)
                    {
                        if(runMode.equals("SLURM")){
                            // Columns 0, 5 and 2 fill the model's argument positions that columns
                            // 0, 1 and 2 fill in the other mode.
                            listProcess.add(new ProcessModel(cols[0].trim(), cols[5].trim(), cols[2].trim()));
                        }else{
                            listProcess.add(new ProcessModel(cols[0].trim(), cols[1].trim(), cols[2].trim()));
                        }
                    }
                } catch ( Exception ex)
                {
                }
            }
        return listProcess;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
