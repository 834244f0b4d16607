package gftp.ui;

import org.globus.io.urlcopy.UrlCopyListener;

/** This internal class basically implements a <code>repaint</code> call to the
 * progress dialog. Calling <code>repaint</code> every 10 milliseconds keeps
 * the dialog updated during transfer.*/
class URLCopyListenerThread extends Thread implements UrlCopyListener{
    /** Holds the reference to the parent GridFileBrowser */
    private GridFileBrowser mParent;
    
    /** Default constructor. Holds the necessary reference to the parent
     * GridFileBrowser.
     * @param parent <code>GridFileBrowser</code> to the parent file browser.
     */
    public URLCopyListenerThread(final GridFileBrowser parent){
        mParent = parent;
    }
    
    /** Flag determining if the transfer has finished. */
    private volatile boolean bComplete = false;
    
    /** Flag if the thread has been started. */
    private boolean bIsRunning = false;
    
    /** Overridden <code>run</code> method repainting the progress dialog every
     * 10 ms until the transfer has finished.
     */
    public void run(){
        // Both flags are set when the loop starts. A completion flag set before this point is
        // cleared here.
        bComplete = false;
        bIsRunning = true;
        
        // The loop ends only through transferCompleted or transferError. An interrupt only cuts
        // one sleep short. The dialog is repainted roughly 100 times a second.
        while(!bComplete){
            mParent.getProgressDialog().repaint();
            try{
                sleep(10L);
            }
            catch(InterruptedException e){             
            }
        }        
    }
    
    /** Callback method for updating the progress dialog.
     * @param done <code>long</code> value describing the already transferred
     * bytes.
     * @param total <code>long</code> value describing the overall number of
     * to be transferred bytes.
     */
    public void transfer(final long done, final long total){
        // Progress is passed on unchanged as byte counts, done out of total.
        mParent.fireUpdateTransfer(done, total);
    }
    
    /** Callback method indicating that the copy process of a file was not
     * successful.
     * @param exception Occured <code>Exception</code>.
     */
    public void transferError(final Exception exception){
        // An error ends the repaint loop just as a completion does. The exception itself is not
        // passed on.
        bComplete = true;
    }
    
    /** Callback method indicating that the copy process of a file was
     * successful.
     */
    public void transferCompleted(){
        bComplete = true;
    }        
    
    /** Returns <code>true</code> once the thread has been started.
     * @return The running status of the thread.
     */
    public boolean isRunning(){
        // Stays true after the loop has ended. It shows that run was entered, not that the thread
        // is still looping.
        return bIsRunning;
    }
}
