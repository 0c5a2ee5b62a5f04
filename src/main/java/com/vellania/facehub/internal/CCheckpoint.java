/*
 * Holds a checkpoint's name, id and check status, which is meant to be one of the three constants;
 * CCheckpointAdapter turns that status into an icon.
 */
package com.vellania.facehub.internal;

//CCheckpoint Class
public class CCheckpoint
{
    public static final int UNCHECKED=0;
    public static final int SUCCESS=1;
    public static final int FAILED=2;

    String m_checkPointName,m_checkPointID;
    /**
     * Changeable through setStatus; neither the constructor nor the setter checks the value
     * against the constants.
     */
    int m_status ;
    public CCheckpoint(String checkPointName, String checkPointID, int status) {
        this.m_checkPointName = checkPointName;
        this.m_checkPointID = checkPointID;
        this.m_status=status;
    }
    public String getCheckPointID() {
        return m_checkPointID;
    }

    public String getCheckPointName() {
        return m_checkPointName;
    }
    public int getStatus(){
        return m_status;
    }
    public void setStatus(int status){
        m_status=status;
    }

}
