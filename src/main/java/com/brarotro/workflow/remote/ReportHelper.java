/*
 * Writes one row into WF_RAW_STATISTICS each time an activity is entered or left, with optional
 * report-variable columns. setProcesses must first fill the shared _vars column list, and
 * setVariableLookup must install the callback that supplies values. fireEnteredEvent and
 * fireLeavedEvent then call fireEvent. fireEvent takes a connection from getDataSource, builds the
 * INSERT, binds the values and turns any failure into AuditRollbackException.
 */
package com.brarotro.workflow.remote;

import com.brarotro.tools.dbutil.DBConnectionUtil;
import com.brarotro.tools.perf.Monitor;
import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.parser.Activities;
import com.brarotro.workflow.parser.Activity;
import com.brarotro.workflow.parser.WorkflowProcess;
import com.brarotro.workflow.parser.WorkflowProcesses;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;

public class ReportHelper
{
  private static Category log
    = Category.getInstance(ReportHelper.class);

  /**
   * Placeholder for checking the raw statistics table; currently does nothing.
   */
  public static void checkRawTable()
  {
    //TODO: implement this
  }

  public static void fireEnteredEvent(String wfpid, String activityID, Integer piid)
    throws AuditRollbackException
  {
    // Event code 0 goes into the last fixed column for an entry; fireLeavedEvent writes 1.
    ReportHelper.fireEvent(0, wfpid, activityID, piid);
  }

  public static void fireLeavedEvent(String wfpid, String activityID, Integer piid)
    throws AuditRollbackException
  {
      ReportHelper.fireEvent(1, wfpid, activityID, piid);
  }

  /**
   * The INSERT names no columns, so values fill the table by position: wfpid, activityID, piid,
   * timestamp, event code, then one column per _vars entry in array order. With _vars = {a, b} the
   * SQL ends in ",0,?,?)" and a and b bind at indexes 3 and 4.
   */
  private static void fireEvent(int event, String wfpid, String activityID, Integer piid)
    throws AuditRollbackException
  {
    Connection con = null;
    PreparedStatement stmt = null;
    try {
      // Each event uses its own pooled connection and statement, which are closed in finally.
      con = ReportHelper.getDataSource();
      Timestamp ts = new Timestamp(new Date().getTime());

      StringBuffer sb = new StringBuffer();
      sb.append("INSERT INTO WF_RAW_STATISTICS VALUES (");
      sb.append("?,");
      sb.append("?,");
      // A null piid makes toString throw, and the catch below reports it as
      // AuditRollbackException.
      sb.append(piid.toString() + ",");
      sb.append("'" + ts.toString() + "',");
      sb.append(String.valueOf(event));
      
      String[] values = null;
      // One read of the shared list, so a reload while this event is written cannot change it.
      String[] columns = _vars;
      // _vars is null until a variable list is loaded, and then this check throws and the event
      // fails. An empty array skips the variable columns, and values stays null, so the binding
      // loop does nothing.
      if (columns.length > 0)
      {
        /* -= get the process =- */
        WorkflowProcess proc = WorkflowEngine.getInstance().getProcess(wfpid);
        
        /* -= get the variables to fetch =- */
        String[] gvars=proc.getConfig().getReportVariables();        
        Vector vars = new Vector();
        for (int i=0; gvars != null && i<gvars.length; i++)
          vars .add(gvars[i]);

        gvars=proc.getActivities().getValue(activityID).getExtraReportVariables();
        for (int i=0; gvars != null && i<gvars.length; i++)
          vars.add(gvars[i]);

        /* -= get the values for the variables =- */
        HashMap map = new HashMap();

        // Every column starts as the marker "NULL", so any column the lookup leaves untouched
        // binds as SQL NULL below.
        for (int i=0; i < columns.length; i++)
        {
            map.put(columns[i], "NULL");
        }
        
        // The callback fills entries keyed by column name for this piid. Their values must be
        // Strings, because they are cast when read back.
        ReportHelper.lookup.setStatement(map, piid, columns);
        
        /* -= reorder values =- */
        values = new String[columns.length];
        // Copying in _vars order while appending one placeholder per column keeps the SQL text and
        // the bindings aligned.
        for (int i=0; i< columns.length; i++)
        {
          values[i] = (String) map.get(columns[i]);
          sb.append(",?");
        }
                 
      }
      
      sb.append(")");
      
      log.debug("Executing Report SQL: " + sb.toString());
      
      stmt = con.prepareStatement(sb.toString());
      stmt.setString(1, wfpid);
      stmt.setString(2, activityID);
      for (int i=0; values != null && i < values.length; i++)
      {
        // A missing value and the "NULL" marker both bind as a VARCHAR null, and so does a real
        // value equal to "NULL".
        if (values[i] == null || "NULL".equals(values[i]))
          stmt.setNull(3 + i, Types.VARCHAR);
        else
          stmt.setString(3 + i, values[i]);
      }
      int val = stmt.executeUpdate();
      if (val != 1)
        throw new RuntimeException("Number of rows updated is not one");
    } catch (Exception e) {
      // Only e.toString() reaches the caller; the full exception is logged at debug level.
      log.debug("exception while generating report entry: ", e);
      throw new AuditRollbackException(e.toString());
    } finally{
       // The statement is closed before the connection, and close errors are ignored so they
       // cannot replace an exception thrown above.
       if (stmt != null)
       {
        try { stmt.close(); } catch (Exception e) {}
       }
       if (con != null)
       {
        try { 
          con.close(); 
          con = null; 
        } 
        catch (Exception e) {}
       }
    }
  }

  /**
   * Returns a pooled Connection looked up through java:comp/env/jdbc/docmgr, and the caller must
   * close it. The naming context is closed here, and the Monitor entry times both the lookup and
   * the connection allocation.
   */
  private static Connection getDataSource() throws NamingException, SQLException
  {
    InitialContext ic = null;
    Connection con = null;
    
    Monitor.MonitorStop monitor = Monitor.start("ReportHelper.getDataSource", "jdbc"); 
    try
    {
      // Obtain our environment naming context
      ic =  new InitialContext();
  
      // Look up our data source
      DataSource ds;
  
      ds = (DataSource)ic.lookup("java:comp/env/jdbc/docmgr");
  
      // Allocate and use a connection from the pool
      con = DBConnectionUtil.getConnection(ds);
    }
    finally
    {
      if (ic != null)
        try { ic.close(); } catch (Exception e) {}
      monitor.stop();
    }
    
    return con;
  }
  
  /**
   * Builds the union of each process's report variables and the extra variables of its
   * report-enabled activities, keyed by name so duplicates collapse. Process variables {x, y} plus
   * activity extras {y, z} give {x, y, z}. The order follows HashMap iteration, and the result
   * replaces _vars and is also returned.
   */
  public static String[] getAllVariables(WorkflowProcesses procs)
  {
    HashMap reportVars = new HashMap();
    
    Collection all = procs.getAll();
    Iterator iter = all.iterator();
    
    while(iter.hasNext())
    {
      WorkflowProcess proc = (WorkflowProcess) iter.next();

      String vars[] = proc.getConfig().getReportVariables();
      for (int i=0; vars != null && i<vars.length; i++)
        reportVars.put(vars[i], vars[i]);
      
      Activities activities = proc.getActivities();
      Map map = activities.getValues();
      Iterator acts = map.entrySet().iterator();
      
      while(acts.hasNext())
      {
        Activity activity = (Activity) ((Map.Entry)acts.next()).getValue();

        if (activity.isReportEnabled())
        {
          vars=activity.getExtraReportVariables();

          for (int i=0; vars != null && i<vars.length; i++)
            reportVars.put(vars[i], vars[i]);
        }
      }//while(acts...)
    }//while(iter...)
    
    Vector vect = new Vector();
    iter = reportVars.entrySet().iterator();
    while(iter.hasNext())
      vect.add(((Map.Entry)iter.next()).getValue());

    _vars = (String[]) vect.toArray(new String[vect.size()]);
    return _vars;
  }
  
  /**
   * Returns the same array instance that fireEvent reads, or null before any load.
   */
  public static synchronized String[] getAllVariables()
  {
    return _vars;
  }
  
  
  private static String _vars[] = null;
    
  public static interface VariableLookup
  {
    public void setStatement(HashMap map, Integer piid, String vars[]);
  }
  
  private static VariableLookup lookup = null;

  public static void setVariableLookup(VariableLookup lookup)
  {
    ReportHelper.lookup = lookup;
  }
  
  /**
   * Synchronized entry point that replaces the column list from the given processes.
   */
  public static synchronized void setProcesses(WorkflowProcesses processes)
  {
    getAllVariables(processes);
  }
  
  public static void setReportEnabled(boolean value)
  {
    ReportHelper.isReportEnabled = value;
  }
  
  public static boolean isReportEnabled()
  {
    return ReportHelper.isReportEnabled;
  }
  
  /**
   * Only stored here; fireEvent does not read it, so callers check it before firing events.
   */
  private static boolean isReportEnabled = false;
  
}
