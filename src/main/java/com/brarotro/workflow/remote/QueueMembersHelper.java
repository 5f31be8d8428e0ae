package com.brarotro.workflow.remote;

import com.brarotro.tools.perf.Monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Category;

/**
 * This class enqueue and dequeue worklist items from a queue if the activity 
 * is a QueueActivity type.
 */
public final class QueueMembersHelper {

  private static Category log = Category.getInstance(QueueMembersHelper.class);

  /**
   * A Worklist Item has arrived in this QueueActivity.  Enqueue it.
   *
   * @param con - A connection to the database.
   * @param ai  - The activity item to be added to the list of queue members.
   * @throws QueueTableException if the database update does not affect one row.
   */
  public static void arriveInQueue(Connection con, ActivityItemData ai, int piid)
      throws QueueTableException, SQLException {
    final String sql = "INSERT INTO WF_QMEMBERS (WFPID, ACTIVITYID, " +
        "WORKITEMID, ARRTRANID, ENQUEUETIME, PIID) " +
        "VALUES(?, ?, ?, ?, ?, ?)";
    PreparedStatement stmt = null;
    
    try {
      stmt = con.prepareStatement(sql);

      // Copies the enqueue time into a SQL Timestamp; a null enqueue time fails here before any
      // insert.
      Timestamp ts = new Timestamp(ai.getEnqueueTime().getTime());

      stmt.setString(1,ai.getWorkflowProcessId());
      stmt.setString(2,ai.getActivityId());
      stmt.setInt(3,ai.getWorkitemId());
      stmt.setString(4,ai.getArrivalTransitionId());
      stmt.setTimestamp(5,ts);
      stmt.setInt(6, piid);

      if (log.isDebugEnabled())
        log.debug(sql 
            + "\n\t[1: " + ai.getWorkflowProcessId() + "]"
            + "\n\t[2: " + ai.getActivityId() + "]"
            + "\n\t[3: " + ai.getWorkitemId() + "]"
            + "\n\t[4: " + ai.getArrivalTransitionId() + "]"
	    + "\n\t[5: " + ts+ "]"
            + "\n\t[6: " + piid + "]"
            );

      // Exactly one inserted row is the success condition; any other count is reported as a
      // QueueTableException.
      int rows = 0;
      Monitor.MonitorStop mon = Monitor.start("arriveInQueue.query", "jdbc");
      try {
        rows = stmt.executeUpdate();
      } finally {
        // The timer is stopped even when the update throws, so failed queries are still measured.
        mon.stop();
      }

      if (rows != 1) {
        throw new QueueTableException("Expected 1 row for insert, found: "
            + rows + " for " + ai.getPk().toString() 
            + " into WF_QMEMBERS");
      }
    } finally {
      // Closing here also covers the path where the row-count check throws.
      if (stmt != null) stmt.close();
    }
  }

  /**
   * This method hanldes a Worklist Item that has left this QueueActivityItem.
   * @param   con - A connection to the database.
   * @param   ai - The activity item that identifies the Worklist Item.
   * @param   piid - The product instance id.
   */
  public static void departQueue(Connection con, ActivityItemData ai, int piid) 
      throws QueueTableException, SQLException {
    // Deletes every row for this process, activity and instance; the workitem id is not part of
    // the match.
    final String sql = "DELETE FROM WF_QMEMBERS WHERE WFPID=? " +
        "AND ACTIVITYID=? AND PIID=?";
    PreparedStatement stmt = null;

    try {
      stmt = con.prepareStatement(sql);
      stmt.setString(1, ai.getWorkflowProcessId());
      stmt.setString(2, ai.getActivityId());
      stmt.setInt(3, piid);

      if (log.isDebugEnabled())
        log.debug(sql 
            + "\n\t[1: " + ai.getWorkflowProcessId() + "]"
            + "\n\t[2: " + ai.getActivityId() + "]"
            + "\n\t[3: " + piid + "]"
            );


      Monitor.MonitorStop mon = Monitor.start("departQueue.query", "jdbc");
      try {	    
        // The row count is ignored, so deleting a row that is absent is not an error.
        stmt.executeUpdate();
      } finally {
        mon.stop();       
      }

    } finally {
      if (stmt != null) stmt.close();
    }
  }

  //Remove all activity items for specified instance
  public static void removeProductInstance(Connection con, int piid) 
  throws QueueTableException, SQLException {
    // Clears every queue membership of the instance across all processes and activities.
    final String sql = "DELETE FROM WF_QMEMBERS WHERE PIID=?";    	
    PreparedStatement stmt = null;

    Monitor.MonitorStop monitor = Monitor.start(
      "QueueMembersHelper.removeProductInstance", 
      "jdbc");
    try {
      stmt = con.prepareStatement(sql);
      stmt.setInt(1, piid);

      if (log.isDebugEnabled())
        log.debug(sql + "\n\t[1: " + piid +"]");

      stmt.executeUpdate();
    } finally {
      if (stmt != null) stmt.close();
      // The timer covers statement preparation as well as execution.
      monitor.stop();
    }
  }
}
