package de.zendemex.mtide.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Can be used to visualize progress for long-running calculations spread over a lot
 * of source code. Please note that this progress implementation will not be totally
 * accurate, but it should be good enough for a first indication of progress.
 * 
 * A Progress object covers the range [min, max]. It can be partitioned into child
 * Progress objects, each covering a sub range of its parent, so that progress reported
 * by a child is still reflected in the total progress.
 * <code><pre>
 * Progress parent = new Progress(status, 0, 100);
 * List&lt;Progress&gt; task = parent.partition(0.0, 0.5, 1.0);
 * Progress calculationProgress = task.get(0);       // the first half
 * Progress updateCacheProgress = task.get(1);       // the second half
 * </pre></code>
 * 
 *
 */
public class Progress {
	/** Progress that reports to a sink ignoring all status, acts as a null object. */
	public static final Progress noOperationProgress = new Progress(new StatusSink() {
		@Override
		public void setStatus(String status) {
		}
	}, 0, 0);
	
	/** The sink the progress status is written to */
	private StatusSink status;
	/** the global value reported at local progress 0 */
	private double min;
	/** the global value reported at local progress 1 */
	private double max;
	/** the number of steps of the current (local) job */
	private int steps = 1;
	/** the current local progress in [0,1] */
	private double progress;
	
	/**
	 * construct a new progress object that will deliver 
	 * percentage values between min and max to
	 * the provided status sink.
	 * @param status - the sink that will receive the percentage status
	 * @param min - the value reported when no progress has been made
	 * @param max - the value reported when the job is complete
	 */
	public Progress(StatusSink status, double min, double max) {
		this.status = status;
		this.min  = min;
		this.max  = max;
	}
	
	/**
	 * progress ahead to the given point in the local range [0,1]
	 * @param progress - a value in [0,1], values outside are clamped
	 */
	public void progress(double progress) {
		this.progress = Math.min(1, Math.max(0, progress));
		double globalProgress = (1 - this.progress) * min + this.progress * max;
		status.setStatus(String.format(Locale.US, "%d%%", Math.round(globalProgress)));
	}
	
	/**
	 * Partition the current progress object into new progress objects. The given values
	 * are boundaries in the local range [0,1]; each pair of consecutive boundaries
	 * yields one child covering that part of the range [min, max].
	 * <p>
	 * use like this:
	 * <tt>
	 * <pre>
	 * List&lt;Progress&gt; childTasks = parentTask.partition(0.0, 0.25, 1.0);
	 * Progress firstQuarter = childTasks.get(0);
	 * Progress rest = childTasks.get(1);
	 * </pre></tt>
	 * @param p0 - the first boundary
	 * @param p1 - the second boundary
	 * @param parts - further boundaries
	 * @return a list of Progress objects, one less than the number of boundaries given
	 */
	public List<Progress> partition(double p0, double p1, double ... parts) {
		double p[] = new double[2+(null != parts ? parts.length : 0)];
		p[0] = p0;
		p[1] = p1;
		System.arraycopy(parts, 0, p, 2, parts.length);
		return partitionImpl(p);
	}
	
	/**
	 * partition into parts of equal size.
	 * @param numberOfEqualParts - the number of parts being created.
	 * @return a list of progress partitions of equal size, empty if numberOfEqualParts is less than 1
	 */
	public List<Progress> equalPartition(int numberOfEqualParts) {
		if(numberOfEqualParts < 1) {
			return Collections.emptyList();
		}
		
		double p[] = new double[numberOfEqualParts+1]; // one more for bounds
		for(int i=0; i<numberOfEqualParts+1; ++i) p[i] = i*1.0/numberOfEqualParts;
		return partitionImpl(p);
	}
	
	private List<Progress> partitionImpl(double[] p) {
		ArrayList<Progress> ret = new ArrayList<Progress>(p.length-1);
		for(int i=0; i<p.length-1; ++i) {
			double newMin = (1-p[i])*min + p[i]*max, newMax = (1-p[i+1])*min + p[i+1] * max;
			ret.add(new Progress(status, newMin, newMax));
		}
		return ret;
	}
	
	/**
	 * @return the minimum value
	 */
	public double getMin() {
		return min;
	}
	
	/**
	 * @return the maximum value
	 */
	public double getMax() {
		return max;
	}

	
	// simplified API:
	/**
	 * @param steps number of steps this job will need, at least 1
	 */
	public void setSteps(int steps) {
		this.steps  = steps < 1 ? 1 : steps;
	}
	/**
	 * call this if you made one step in your job, advances the progress by one step
	 */
	public void nextStep() {
		this.progress(this.progress + 1.0/steps);
	}

	
}
