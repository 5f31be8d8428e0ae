package com.brarotro.workflow.remote;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable so it can be passed by value through remote calls.
 */
public final class WorkitemData implements Serializable {

    /**
     * Primitive int, unlike the Integer id on Workitem, so it cannot be null and defaults to 0.
     */
    protected int workitemId;
    
    // Remote id and type attached to the workitem
    protected Integer rmtId = null;
    protected String rmtType = null;

    // Holds all properties defined on the workitem
    protected HashMap properties = new HashMap ();

    /**
     * Returns the properties of this workitem.
     *
     * @return a <code>HashMap</code>
     */
    public HashMap getProperties () {
        // Returns the live map, not a copy; changes made by the caller affect this object.
        return properties;
    }

    /**
     * Returns the workitemId.
     *
     * @return a <code>int</code>
     */
    public int getWorkitemId () {
        return workitemId;
    }

    /**
     * Sets the properties value.
     *
     * @param newProperties The new properties value.
     */
    public void setProperties (HashMap newProperties) {
        this.properties = newProperties;
    }

    /**
     * Sets the workitemId value.
     *
     * @param newWorkitemId The new workitemId value.
     */
    public void setWorkitemId (int newWorkitemId) {
        this.workitemId = newWorkitemId;
    }

    /**
     * Returns the rmtType, or an empty string if none is set.
     *
     * @return a <code>String</code>
     */
    public String getRemoteType () {
        // Null is reported as an empty string, so callers cannot tell an unset type from one set
        // to "".
        return rmtType == null ? "" : rmtType;
    }

    /**
     * Returns the rmtId, or -1 if none is set.
     *
     * @return an <code>Integer</code>
     */
    public Integer getRemoteId () {
        // A null id comes back as -1, so -1 itself cannot be told apart from an unset id.
        return rmtId == null ? new Integer (-1) : rmtId;
    }

    /**
     * Sets the rmtId value.
     *
     * @param id The new rmtId value.
     */
    public void setRemoteId (Integer id) {
        this.rmtId = id;
    }

    /**
     * Sets the rmtType value.
     *
     * @param type The new rmtType value.
     */
    public void setRemoteType (String type) {
        this.rmtType = type;
    }

}
