/*
 * Shows a titled progress bar inside an internal dialog and keeps it in step with a process it
 * subscribes to. The constructor registers the dialog as the process's listener. Each update
 * callback may arrive on the worker thread, so it turns the progress fraction into a 0–100
 * percentage and passes that value and the status text to the Swing event thread with invokeLater.
 * The main method is a demo: it runs a counting process on its own thread, and a console listener
 * exits the VM on finish or cancel notifications.
 */
package de.zendemex.mtide.share.swing;

import de.zendemex.mtide.share.AbstractMtProcess;
import de.zendemex.mtide.share.MtProcess;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class ProgressDialog extends InternalDialog
		implements MtProcess.MtProcessListener {

	private static final long serialVersionUID = 1L;

	private JProgressBar progressBar;

	public ProgressDialog(JRootPane rootPane, MtProcess process) {
		super(rootPane);
		// The 0..100 range matches the percentage that processUpdated computes.
		progressBar = new JProgressBar(0,100);
		// Registration happens here, before main starts the process thread, so the first updates
		// are not missed.
		process.addProcessListener(this);
		this.setPreferredSize(new Dimension(400,150));
		this.setTitle(process.getTitle());

		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0f;
		c.weighty = 1.0f;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2,2,2,2);
		this.add(progressBar, c);
		progressBar.setStringPainted(true);
	}

	@Override
	public void processStarted(MtProcess process) {
	}

	@Override
	public void processFinished(MtProcess process) {
	}

	@Override
	public void processCanceled(MtProcess process) {
	}

	@Override
	public void processUpdated(MtProcess process) {
		// Progress is a fraction: 0.257 becomes 25 by truncation, and anything above 1.0 is
		// clamped to 100 on the next line; negative values are not clamped.
		int progress = (int)( process.getProgress() * 100 );
		progress = progress > 100 ? 100 : progress;
		// Both values are read now on the calling thread and copied into finals so that the
		// Runnable can capture them.
		final int updateProgress = progress;
		final String updateStatus = process.getStatus();
		Runnable updater = new Runnable() {

			@Override
			public void run() {
				progressBar.setValue(updateProgress);
				progressBar.setString(updateStatus);
			}
		};
		// Callbacks can come from the process thread, and the bar is only touched on the event
		// dispatch thread.
		SwingUtilities.invokeLater(updater);
	}

	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setTitle("Process Dialog Test");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(800, 500);
		f.setVisible(true);

		MtProcess p = new AbstractMtProcess() {
			
			// getProgress reads count from listener calls while processRun increments it.
			int count = 0;
			volatile boolean cancel = false;

			@Override
			public void processRun() {
				// The loop takes 100 steps of 100 ms, about ten seconds, unless cancelProcess sets
				// the flag.
				while (count < 100 && !cancel) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					fireProcessUpdated();
					count++;
				}
				fireProcessUpdated();
				// After the loop, a count below 100 can only mean that the cancel flag ended it
				// early.
				if (count < 100) {
					fireProcessCanceled();
				}
			}

			@Override
			public double getProgress() {
				return count/100.0;
			}
			
			@Override
			public synchronized void cancelProcess() {
				cancel = true;
			}
			
			@Override
			public String getStatus() {
				return "Counting sheep...";
			}

		};
		
		MtProcess.MtProcessListener l = new MtProcess.MtProcessListener() {
			
			@Override
			public void processStarted(MtProcess process) {
				System.out.println("process started");
			}
			
			@Override
			public void processUpdated(MtProcess process) {
				System.out.println("process updated: " + process.getProgress());
			}
			
			@Override
			public void processFinished(MtProcess process) {
				System.out.println("process finished");
				System.exit(0);
			}
			
			@Override
			public void processCanceled(MtProcess process) {
				System.out.println("process canceled");
				System.exit(0);
			}
		};
		
		p.addProcessListener(l);
		ProgressDialog d = new ProgressDialog(f.getRootPane(), p);
		d.setVisible(true);
		
		// The process is a Runnable and is started only after the dialog is visible and both
		// listeners are registered.
		Thread t = new Thread(p,"Processor Thread");
		t.start();
	}
}
