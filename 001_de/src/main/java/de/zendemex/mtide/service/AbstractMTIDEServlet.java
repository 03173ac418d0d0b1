/*
 * On servlet shutdown, stops the runtime cache's maintenance timer, empties that cache, and then
 * stops any live thread named "Timer 0".
 */
package de.zendemex.mtide.service;

import javax.servlet.http.HttpServlet;

public abstract class AbstractMTIDEServlet extends HttpServlet {

  private static final long serialVersionUID = 2764581007627324183L;

  
  @Override
  public void destroy() {
    super.destroy();
    
    AppRuntimeFactory.disposeRuntimeMaintanace();
    Thread[] allThreads = new Thread[Thread.activeCount()];
    // enumerate fills only as many slots as the threads it finds, so trailing entries may be null.
    Thread.enumerate(allThreads);
    
    for(Thread t:allThreads) {
      if (t != null && "Timer 0".equals(t.getName()))
      {
        System.err.println("killing dangeling Timer 0 thread...");
        t.stop();
      }
    }
    
  }
  
}
