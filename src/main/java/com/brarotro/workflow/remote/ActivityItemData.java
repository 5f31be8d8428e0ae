/*
 * Serializable snapshot of one activity item row that can also act on the live entity. It looks up
 * the local entity by its primary key the first time one is needed and caches that handle. It
 * forwards state changes, locks and unlocks to the entity and copies the results back into its
 * public fields. Any call that finds the entity gone sets a removed flag, which callers read
 * through getIsRemoved.
 */
package com.brarotro.workflow.remote;

import java.io.Serializable;
import java.util.Date;

import javax.ejb.FinderException;
import javax.ejb.NoSuchObjectLocalException;

import org.apache.log4j.Category;

public class ActivityItemData implements Serializable {
	private static Category log = 
		Category.getInstance(ActivityItemData.class);
	private boolean isRemoved=false;
	
	
	//To get the state of this workitem in this workflow
		public int priority=5; //5 is neutral
		public int workitemId;
		public String workflowProcessId;
		public String state;
		public String lockUser;
		public Date lockTime;
		public String arrivalTransitionId;
		public Date enqueueTime;
		public String activityId; //Current activity identifier
		public ActivityItemPK pk=null;

		//Get methods go here
		public ActivityItemData() {
		}

		public String getActivityId() {
			return activityId;
		}
	
		public String getArrivalTransitionId() {
			return arrivalTransitionId;
		}
		public java.util.Date getEnqueueTime() {
			return enqueueTime;
		}
		public java.util.Date getLockTime() {
			return lockTime;
		}
		public String getLockUser() {
			return lockUser;
		}
		public String getState() {
			return state;
		}
		
		public String getWorkflowProcessId() {
			return workflowProcessId;
		}
		public int getWorkitemId() {
			return workitemId;
		}
		
		public ActivityItemPK getPk() {
			return pk;
		}
		/**
		 * Null until the first getLocalItem or setLocalItem call; later calls reuse it without
		 * another lookup.
		 */
		private ActivityItemLocal localItem=null;
		public ActivityItemLocal getLocalItem() {
			try{
				if (localItem==null) {
					// Found through the shared factory's local home using pk, so pk must be set
					// before the first call.
					localItem=IpiWorkflowFactoryUtil.getFactory().getActivityItemLocalHome().findByPrimaryKey(pk);
					isRemoved=false;
				}
				return localItem;
			}catch(FinderException e) {
				log.error("Finder Exception for AI: " + e.getMessage(), e);
				// Wrapped as unchecked, so changeState, lock and unlock need not declare
				// FinderException.
				throw new RuntimeException("Finder Exception for AI: " + e.getMessage());
			} catch(NoSuchObjectLocalException ex) {
				isRemoved=true;
				throw ex;
			}
		}
		
		public void changeState(String newState) 
			throws AuditRollbackException {
			try {
				getLocalItem().changeState(newState, priority);
				// The copy is updated only after the entity call returns, so a failed change
				// leaves the old state here.
				state=newState;
			} catch(NoSuchObjectLocalException e) {
				isRemoved=true;
				throw e;
			}
				
		}
		
		public void lock()
		  throws WorkflowException {
			  // With high-performance caching on, this does nothing: neither the entity nor
			  // lockUser and lockTime change, and the same holds for unlock.
			  if (!com.brarotro.tools.cache.Cache.isHighPerformanceEnabled()) {
				  ActivityItemData ai=getLocalItem().lock();
				  lockUser=ai.lockUser;
				  lockTime = ai.lockTime;
			  }
		}
		
		public void unlock()
		  throws WorkflowException {
			  if (!com.brarotro.tools.cache.Cache.isHighPerformanceEnabled()) {
				  getLocalItem().unlock();
				  // Only the user is cleared; lockTime keeps its old value.
				  lockUser="";
			  }
		}
		public void setLocalItem(ActivityItemLocal localItem) {
			this.localItem=localItem;	
		}
		public WorkitemLocal workitemLocal=null;
		public WorkitemLocal getWorkitemLocal() throws WorkflowException {
			try {
				if (workitemLocal==null)	 {
					workitemLocal=getLocalItem().getWorkitemLocal(); 
				}
			} catch(RuntimeException ex) {
				// Reloads lock and state fields, or marks the item removed, before the original
				// exception goes on to the caller.
				refresh();
				throw ex;
			}
			return workitemLocal;
		}
		/**
		 * Refresh the data in this item from a database 
		 *
		 */
		private void refresh() {
			try {
				ActivityItemData ai=getLocalItem().getData();
				lockTime = ai.lockTime;
				lockUser = ai.lockUser;
				state=ai.state;
				isRemoved=false;
			} catch(NoSuchObjectLocalException e) {
				log.warn("Item is removed: " + pk);
				isRemoved=true;
			}
		}
		public boolean getIsRemoved() {
			return isRemoved;
		}
}
