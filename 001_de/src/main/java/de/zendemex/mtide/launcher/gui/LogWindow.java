/*
 * A log window that collects text from any thread and shows it in a text area capped at about a
 * thousand lines. It also appends each message to a timestamped file in the workspace. The put
 * methods only enqueue strings. A daemon thread drains the queue and, about every ten minutes,
 * adds a memory snapshot. Each message is written to the file on that thread and handed to the
 * Swing event thread for display. File logging turns off when the log file cannot be created or
 * when the disk has less than 100 MiB free. Buttons copy, clear or save the shown text.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.launcher.LogSink;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class LogWindow extends JFrame implements LogSink {

    
    /**
     * the minimum space in bytes that must be free on the storage, if not only writing to UI
     */
    private static final int MIN_FREE_BYTES_FOR_LOGGING = 1024 * 1024 * 100;
    
    /**
     * Upper bound for nlines. Older lines are dropped from the top of the text area once it is
     * exceeded.
     */
    public static final int DEFAULT_MAX_LINES = 1000;

    private static final long serialVersionUID = -6505769679726326436L;

    /** time after which to write information about the current system state */
    protected static final long WRITE_SYSTEM_STATE_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private JTextArea textArea;

    private JButton copyBtn;

    private JButton clearBtn;

    private JButton saveAsBtn;

    private JScrollPane scroll;

    /**
     * Count of newline characters currently shown, used by write to trim the text area; it is
     * changed only on the Swing event thread.
     */
    private int nlines;

    private final int maxlines;

    /** the file to write logs to */
    private File logfile;

    /** if logging to file is activated */
    private boolean logfileActive;
    
    /**
     * Unbounded hand-off from the put methods to the writer thread, so callers never block on file
     * or UI work.
     */
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    
    /**
     * Starts at 0, so the first pass of the writer loop always writes a system state.
     */
    private long lastWriteSystemMillis;

    public LogWindow(final String title) {
        textArea = new JTextArea();
        copyBtn = new JButton(Messages.getString("LogWindow.CopyAll"));
        clearBtn = new JButton(Messages.getString("LogWindow.Clear"));
        saveAsBtn = new JButton(Messages.getString("LogWindow.SaveAs"));
        nlines = 0;
        maxlines = DEFAULT_MAX_LINES;

        scroll = new JScrollPane(textArea);
        scroll.setAutoscrolls(true);
        add(scroll, BorderLayout.CENTER);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
        bottomPanel.add(copyBtn);
        bottomPanel.add(clearBtn);
        bottomPanel.add(saveAsBtn);
        add(bottomPanel, BorderLayout.PAGE_END);

        // create logfile
        logfileActive = true;
        // File logging is on by default; an IOException here leaves only the on-screen log.
        try {
            createLogfile();
        } catch (IOException ex) {
            ex.printStackTrace();
            logfileActive = false;
        }
        
        setSize(800, 600);
        setTitle(title);
        textArea.setEditable(false);

        copyBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // The owner callback is empty, so losing clipboard ownership has no effect.
                clipboard.setContents(new StringSelection(textArea.getText()), new ClipboardOwner() {
                    @Override
                    public void lostOwnership(Clipboard clipboard, Transferable contents) {
                    }
                });
            }
        });
        clearBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Resets the line counter along with the text so that trimming starts again from
                // zero.
                textArea.setText("");
                nlines = 0;
            }
        });
        saveAsBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                fc.setDialogType(JFileChooser.SAVE_DIALOG);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String dateStr = sdf.format(cal.getTime());
                // Suggests a file name of the form application_log_yyyy-MM-dd-HH-mm-ss.txt, based
                // on the current time.
                fc.setSelectedFile(new File("application_log_" + dateStr + ".txt"));
                int returnVal = fc.showSaveDialog(LogWindow.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    try {
                        // Writes the text exactly as it is shown, which can be fewer lines than
                        // the log file holds because of trimming.
                        FileWriter fw = new FileWriter(file);
                        try {
                            fw.append(textArea.getText());
                            fw.flush();
                        } finally {
                            fw.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        Image icon =
                Toolkit.getDefaultToolkit()
                        .getImage(IconifiedAppToolbar.class.getResource("resources/window_icon.png"));
        setIconImage(icon);
        // Keeps the log window usable while an application-modal dialog is open.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        // Started last, so all fields exist before the first message is written.
        initWriterThread();
    }

    /**
     * Inits the writer thread which writes log output, started by the constructor
     */
    private void initWriterThread() {
        Thread writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean running = true;
                while (running) {
                    try {
                        // The poll waits at most WRITE_SYSTEM_STATE_MILLIS, so the loop wakes up
                        // to write a system state even when no messages arrive. A null result
                        // means the wait timed out.
                        String message = queue.poll(WRITE_SYSTEM_STATE_MILLIS, TimeUnit.MILLISECONDS);
                        writeSystemState();
                        if (null != message) {
                            write(message);
                        }
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            }
        }, "LogWindow WritingThread");
        // As a daemon, the thread does not keep the JVM running; an interrupt ends the loop.
        writerThread.setDaemon(true);
        writerThread.start();
    }
    
    /**
     * Writes information about the current system state to the log as configured by {@link #WRITE_SYSTEM_STATE_MILLIS}
     */
    private void writeSystemState() {
        // With a ten-minute interval, a call nine minutes after the last snapshot returns here
        // without writing.
        if (System.currentTimeMillis() - lastWriteSystemMillis < WRITE_SYSTEM_STATE_MILLIS) {
            return;
        }
        lastWriteSystemMillis = System.currentTimeMillis();
        final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        // The memory sizes come only from the com.sun.management extension of the bean; other JVMs
        // produce no snapshot.
        if (!(osBean instanceof com.sun.management.OperatingSystemMXBean)) {
            // There is no support for OS information
            return;
        }
        StringBuilder systemState = new StringBuilder();
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) osBean;

        systemState.append("-- System state at: " + new Date().toString());
        systemState.append("\nFree Physical Memory Size: ");
        // Divides by 1000 * 1000, so 8,000,000,000 free bytes are shown as 8000M.
        systemState.append(os.getFreePhysicalMemorySize() / (1000 * 1000));
        systemState.append("M\nTotal Physical Memory Size: ");
        systemState.append(os.getTotalPhysicalMemorySize() / (1000 * 1000));
        systemState.append("M\n");
        write(systemState.toString());
    }

    @Override
    public void put(final byte[] array, final int len) {
        try {
            // Decodes the first len bytes as UTF-8 and queues the result as a string.
            put(new String(array, 0, len, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public synchronized void put(final String s) {
        // Only queues the string; writing happens later on the writer thread, in the order the
        // strings were added.
        queue.add(s);
    }

    /**
     * Writes a message to the log on screen and in the logfile
     * @param s the message to write
     */
    private void write(final String s) {
        // The file write happens on the calling thread, which is the writer thread, and only the
        // text-area update moves to the event thread.
        writeToLogfile(s);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // count number of lines
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == '\n') {
                        nlines++;
                    }
                }

                // Trimming happens before the append. For example, with 998 lines shown and a
                // message holding 5 newlines, nlines becomes 1003 and the first 3 lines are
                // removed, one per loop.
                while (nlines > maxlines) {
                    try {
                        textArea.replaceRange("", 0, textArea.getLineEndOffset(0));
                        nlines--;
                    } catch (BadLocationException e) {
                    }
                }

                textArea.append(s);
                Document d = textArea.getDocument();
                // Moving the caret to the end keeps the view scrolled to the newest output.
                textArea.select(d.getLength(), d.getLength());
            }
        });
    }

    /**
     * Writes a message to the logfile, creates logfile if necessary
     * @param text the text to write to file
     */
    private void writeToLogfile(String text) {
        if (logfileActive) {
            try {
                // logfile might have been deleted -> create new one
                if (!logfile.exists()) {
                    // createLogfile makes a new timestamped file, and its own call back into this
                    // method finds that file existing, so the recursion stops there.
                    createLogfile();
                }
                
                // write to logfile
                FileOutputStream out = new FileOutputStream(logfile, true);
                try {
                    // Appends with the platform default charset and opens and closes the stream
                    // for each message.
                    out.write(text.getBytes());
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a logfile in mtide-workspace. Will <b>not</b> delete an old
     * logfile, log will be appended.
     * 
     * @throws IOException
     *             if file can't be created
     */
    private void createLogfile() throws IOException {
        String workspaceLocation = MTIDEEnvironment.getWorkspaceLocation().getAbsolutePath();
        // The timestamp goes into the file name, as in
        // <workspace>/yyyy-MM-dd_HH-mm-ss_logfile.txt, and into the first line written to it.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()).toString();
        String filename =
                workspaceLocation + System.getProperty("file.separator") + timestamp
                        + "_logfile.txt";

        logfile = new File(filename);
        logfile.createNewFile();

        // check free space
        long usableBytes = logfile.getUsableSpace();
        // This line is written before the space check, while logfileActive is still true.
        writeToLogfile(timestamp + " | logfile created\n");
        if (usableBytes < MIN_FREE_BYTES_FOR_LOGGING) {
            // The warning goes through the queue, so the writer thread shows it after file logging
            // has been switched off.
            put(timestamp + " | No logs will be saved in files because there is only " + usableBytes
                    + " bytes space left \n");
            logfileActive = false;
        }
    }

    @Override
    public void put(final Throwable t) {
        // Prints the stack trace into memory and passes the bytes on to put(byte[], int), which
        // decodes them as UTF-8.
        ByteArrayOutputStream stackTrace = new ByteArrayOutputStream();
        t.printStackTrace(new PrintStream(stackTrace));
        put(stackTrace.toByteArray(), stackTrace.size());
    }

}
