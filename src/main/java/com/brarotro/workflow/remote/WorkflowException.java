/*
 * A checked workflow error that can wrap another exception and prints the wrapped trace after its
 * own.
 */
package com.brarotro.workflow.remote;

public class WorkflowException extends Exception  {
	protected Exception  nestedException = null;
      public WorkflowException()
	   {
      	super();
      }
      public WorkflowException(String message)
      {
			super(message);
      }
      public WorkflowException(Exception nested)
      {
			// The message is the wrapped class name plus its message, e.g. "java.io.IOException:
			// disk full"; a null argument throws NullPointerException here.
			super(nested.getClass().getName() + ": " + nested.getMessage());
			nestedException = nested;
      }
	public void printStackTrace() 
  	{
      // This prints to System.out, not System.err.
      printStackTrace(System.out);
  	}
  	public void printStackTrace(java.io.PrintStream s) 
  	{
      super.printStackTrace(s);
      if (nestedException != null) {
         s.print("Nested In\n");
         nestedException.printStackTrace(s);
      }
  }

  	public void printStackTrace(java.io.PrintWriter s) 
  	{
      super.printStackTrace(s);

      if (nestedException != null) {
         s.print("Nested In\n");
         nestedException.printStackTrace(s);
      }
	}

}
