package net.Valnovan.Viewer;

import java.beans.SimpleBeanInfo;

/**
 * A BeanInfo for the Viewer.
 */

public class ViewerBeanInfo extends SimpleBeanInfo {}
