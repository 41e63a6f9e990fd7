/*
 * A menu item that carries an HTTP link, a target and a script call string alongside its label,
 * each starting as an empty string; the package-private accessors store or return them as given.
 */
package net.Valnovan.Viewer;

import java.awt.Menu;
import java.awt.MenuItem;

public class SLSMenuItem extends MenuItem
{
    protected Menu   m_subMenu;
    protected String m_strHttpLink    = "";
    protected String m_strHttpTarget  = "";
    protected String m_strCaption     = "";
    protected String m_strJSCall      = "";

    /**
     * Sets the label after calling the no-argument super constructor.
     */
    SLSMenuItem(String label)
    {
        super();
        setLabel(label);
    }

    final String getJSCall()
    {
        return(m_strJSCall);
    }

    final void setJSCall(String m_strJSCall)
    {
        this.m_strJSCall = m_strJSCall;
    }

    final String getHttpTarget()
    {
        return(m_strHttpTarget);
    }

    final void setHttpTarget(String m_strHttpTarget)
    {
        this.m_strHttpTarget = m_strHttpTarget;
    }

    final String getHttpLink()
    {
        return(m_strHttpLink);
    }

    final void setHttpLink(String m_strHttpLink)
    {
        this.m_strHttpLink = m_strHttpLink;
    }

}
