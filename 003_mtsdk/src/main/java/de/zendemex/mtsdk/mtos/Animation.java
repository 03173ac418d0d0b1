/*
 * Describes a reusable animation (id, duration in milliseconds, easing curve, rounding flag, time
 * negation and a list of sub-animations) and starts timed runs of it on a container. start creates
 * a RunningAnimation, which asks the target to accept it, starts each sub-animation and broadcasts
 * a started message. update then maps elapsed nanoseconds to a position in 0..1, eases it and
 * pushes it to every running sub-animation; on reaching 1 it finishes them and broadcasts a
 * finished message, while abort can end an interruptible run early. A run reads the easing and
 * negation fields on every step, but reads sub-animations and the rounding flag only once, when it
 * starts.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.animation.MtAnimation;
import de.zendemex.mtsdk.core.animation.MtRunningAnimation;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class Animation extends MtAttributeObjectBase implements MtAnimation {

	/**
	 * Each constant maps a normalized position in 0..1 to an eased position; many double pos and
	 * treat each half separately to form an in-out curve. A constant declared with a partner
	 * becomes that partner's inverse, and the link is set in both directions.
	 */
	public enum EaseMethod {

		BACK {
			@Override
			public double transformPos(double pos) {
				double s = 1.70158;
				// pos is doubled in place, so the first half sees 0..1 and the second half, after
				// subtracting 2, sees -1..0; s sets the overshoot. At input 1, pos becomes 2 and
				// then 0, giving .5*(0+2)=1.
				if ((pos *= 2) < 1) {
					return .5 * (pos * pos * (((s *= (1.525)) + 1) * pos - s));
				}
				return .5 * ((pos -= 2) * pos * (((s *= (1.525)) + 1) * pos + s) + 2);

			}
		},

		BOUNCE {
			private double easeOut(double pos) {
				// Four parabola segments of 7.5625*x^2, each shifted to a later interval. At pos 1
				// the last branch gives 7.5625*(1-2.625/2.75)^2+.984375 = .015625+.984375 = 1.
				if ((pos /= 1) < (1 / 2.75)) {
					return 7.5625 * pos * pos;
				}
				 else if (pos < (2 / 2.75)) {
					return 7.5625 * (pos -= (1.5 / 2.75)) * pos + .75;
				}
				 else if (pos < (2.5 / 2.75)) {
					return 7.5625 * (pos -= (2.25 / 2.75)) * pos + .9375;
				}
				 else {
					return 7.5625 * (pos -= (2.625 / 2.75)) * pos + .984375;
				}

			}

			private double easeIn(double pos) {
				// Mirrors easeOut, so easeIn(0) = 1-easeOut(1) = 0.
				return (1 - easeOut(1 - pos));
			}

			@Override
			public double transformPos(double pos) {
				// Both halves meet at input .5: easeOut(0)*.5+.5 = .5 and easeIn(1)*.5 = .5.
				if (pos < .5) {
					return easeIn(pos * 2) * .5;
				}
				 else {
					return easeOut(pos * 2 - 1) * .5 + .5;
				}
			}
		},

		CIRC {
			@Override
			public double transformPos(double pos) {
				// At input 1, pos becomes 2 and then 0, so the result is .5*(sqrt(1)+1) = 1.
				if ((pos *= 2) < 1) {
					return -.5 * (Math.sqrt(1 - pos * pos) - 1);
				}
				 else {
					return .5 * (Math.sqrt(1 - (pos -= 2) * pos) + 1);
				}
			}
		},

		ELASTIC {

			@Override
			public double transformPos(double pos) {
				// Amplitude a is 1 and period p is .45; s = p/4 shifts the sine phase. The
				// endpoints are returned exactly because the exponential terms never reach 0 or 1
				// by themselves.
				double s,
				a = 1,
				p = .3 * 1.5;

				if (pos == 0) {
					return 0;
				}
				// After doubling, pos == 2 means the input was exactly 1.
				if ((pos *= 2) == 2) {
					return 1;
				}
				s = p / 4;

				if (pos < 1) {
					return -.5
							* (a * Math.pow(2, 10 * (pos -= 1)) * Math.sin((1 * pos - s) * Math.PI * 2 / p));
				}
				 else
					return a * Math.pow(2, -10 * (pos -= 1)) * Math.sin((1 * pos - s) * Math.PI * 2 / p)
							* .5 + 1;
			}
		},

		EXPO {

			@Override
			public double transformPos(double pos) {
				// The ends are returned exactly because 2^(10*(pos-1)) is not 0 at pos 0. At input
				// .5 the second branch gives .5*(-2^0+2) = .5.
				if (pos == 0) {
					return 0;
				}
				if (pos == 1) {
					return 1;
				}
				if ((pos *= 2) < 1) {
					return .5 * Math.pow(2, 10 * (pos - 1));
				}
				return .5 * (-Math.pow(2, -10 * (pos -= 1)) + 2);

			}
		},
		LOG(EXPO) {
			@Override
			public double transformPos(double pos) {
				// LOG inverts EXPO. Example: EXPO(.25) = .5*2^-5 = .015625, and LOG(.015625)
				// doubles it to 2^-5, whose log2 is -5, so .5*(-5/10+1) = .25. The guards keep
				// log(0) out of the result.
				if (pos == 0) {
					return 0;
				}
				if (pos == 1) {
					return 1;
				}

				if ((pos *= 2) < 1) {
					return .5 * (Math.log(pos) / (Math.log(2)) / 10 + 1);
				}
				return .5 * (2 - (Math.log(2 - pos) / (Math.log(2)) / 10 + 1));
			}
		},

		LINEAR {
			@Override
			public double transformPos(double pos) {
				// Identity curve; the static block makes LINEAR its own inverse.
				return (pos);
			}
		},

		QUAD {
			@Override
			public double transformPos(double pos) {
				// Example: .25 doubles to .5, and the result is .5*.25 = .125.
				if ((pos *= 2) < 1) {
					return .5 * pos * pos;
				}
				 else {
					return -.5 * ((pos -= 1) * (pos - 2) - 1);
				}
			}
		},

		SQRT(QUAD) {
			@Override
			public double transformPos(double pos) {
				// SQRT inverts QUAD on each half: SQRT(.125) = .5*sqrt(.25) = .25, which undoes
				// QUAD(.25) = .125.
				if ((pos *= 2) < 1) {
					return .5 * Math.sqrt(pos);
				}
				 else {
					return .5 * (2 - Math.sqrt(2 - pos));
				}
			}
		},

		CUBIC {
			@Override
			public double transformPos(double pos) {
				if ((pos *= 2) < 1) {
					return .5 * pos * pos * pos;
				}
				 else {
					return .5 * ((pos -= 2) * pos * pos + 2);
				}
			}
		},

		CUBIC_INVERSE(CUBIC) {
			@Override
			public double transformPos(double pos) {
				// Cube roots invert CUBIC's two halves. QUART_INVERSE and QUINT_INVERSE do the
				// same with 4th and 5th roots.
				if ((pos *= 2) < 1) {
					return .5 * Math.pow(pos, 1 / 3.0);
				}
				 else {
					return .5 * (2 - Math.pow(2 - pos, 1 / 3.0));
				}
			}
		},

		QUART {
			@Override
			public double transformPos(double pos) {
				if ((pos *= 2) < 1) {
					return .5 * pos * pos * pos * pos;
				}
				 else {
					return -.5 * ((pos -= 2) * pos * pos * pos - 2);
				}
			}
		},

		QUART_INVERSE(QUART) {
			@Override
			public double transformPos(double pos) {
				if ((pos *= 2) < 1) {
					return .5 * Math.pow(pos, 1 / 4.0);
				}
				 else {
					return .5 * (2 - Math.pow(2 - pos, 1 / 4.0));
				}
			}
		},

		QUINT {
			@Override
			public double transformPos(double pos) {
				if ((pos *= 2) < 1) {
					return .5 * pos * pos * pos * pos * pos;
				}
				 else {
					return .5 * ((pos -= 2) * pos * pos * pos * pos + 2);
				}
			}
		},

		QUINT_INVERSE(QUINT) {
			@Override
			public double transformPos(double pos) {
				if ((pos *= 2) < 1) {
					return .5 * Math.pow(pos, 1 / 5.0);
				}
				 else {
					return .5 * (2 - Math.pow(2 - pos, 1 / 5.0));
				}
			}
		},

		SINE {
			@Override
			public double transformPos(double pos) {
				// Half a cosine wave: 0 gives 0, .5 gives .5 and 1 gives 1.
				return (-.5 * (Math.cos(Math.PI * pos) - 1));
			}
		},

		SINE_INVERSE(SINE) {
			@Override
			public double transformPos(double pos) {
				// Solves y = (1-cos(pi*p))/2 for p, which inverts SINE.
				return Math.acos(-2 * pos + 1) / Math.PI;
			}
		};

		/**
		 * Inputs from update are clamped to 0..1.
		 */
		public abstract double transformPos(double pos);

		/**
		 * Mutable, because the partner's constructor writes it after this constant already exists.
		 */
		private EaseMethod inverseMethod;

		static {
			// A constant cannot pass itself to its own constructor, so LINEAR's self-link is set
			// here once all constants exist.
			LINEAR.inverseMethod = LINEAR;
		}

		EaseMethod() {
			this(null);
		}

		/**
		 * Enum constants are built in declaration order, so the partner is already built. The
		 * assert checks that it is not yet paired. Example: LOG(EXPO) makes EXPO.getInverse()
		 * return LOG.
		 */
		EaseMethod(EaseMethod inverseMethod) {
			this.inverseMethod = inverseMethod;
			if (inverseMethod != null) {
				assert inverseMethod.inverseMethod == null;
				inverseMethod.inverseMethod = this;
			}
		}

		/**
		 * False for unpaired constants such as BACK, BOUNCE, CIRC and ELASTIC.
		 */
		public final boolean hasInverse() {
			return getInverse() != null;
		}

		public EaseMethod getInverse() {
			return inverseMethod;
		}
	}

	private static final int DEFAULT_DURATION = 0;
	private String id = null;
	/**
	 * Milliseconds; a run converts it to nanoseconds.
	 */
	private int duration = 0;
	/**
	 * Handed to every sub-animation when a run starts.
	 */
	private boolean round = false;
	/**
	 * When set, the easing curve is mirrored in time; see transformPos.
	 */
	private boolean negateTime = false;
	private EaseMethod easeMethod = EaseMethod.LINEAR;

	public Animation() {
	}

	public Animation(String id) {
		this.id = id;
	}

	public Animation(String id, int duration) {
		this.id = id;
		this.duration = duration;
	}

	/**
	 * @see de.zendemex.mtsdk.core.animation.MtAnimation#start(de.zendemex.mtsdk.core.scenegraph.model.MtContainer,
	 *      boolean, de.zendemex.mtsdk.core.script.MtScope)
	 */
	@Override
	public RunningAnimation start(MtContainer target, boolean nonInterruptible, MtScope scope) {
		// Uses the duration configured on this animation.
		return start(target, nonInterruptible, duration, scope);
	}

	/**
	 * @see de.zendemex.mtsdk.core.animation.MtAnimation#start(de.zendemex.mtsdk.core.scenegraph.model.MtContainer,
	 *      boolean, int, de.zendemex.mtsdk.core.script.MtScope)
	 */
	@Override
	public RunningAnimation start(MtContainer target, boolean nonInterruptible, int duration, MtScope scope) {
		// Returns null when the target refuses the run, so callers must check the result.
		RunningAnimation r = new RunningAnimation(target, nonInterruptible, duration, scope);
		if (r.start()) {
			return r;

		}
		return null;

	}

	public final class RunningAnimation implements MtRunningAnimation {

		/**
		 * Filled only by start(); a sub-animation whose start returns null is left out.
		 */
		final List<RunningSubAnimation> runningAnimatedValues = new ArrayList<RunningSubAnimation>(
				subAnimations.size());
		/**
		 * The clock starts when the run object is built, just before start() is called.
		 */
		final long start = System.nanoTime();
		final MtContainer target;
		final MtProject project;
		private final boolean nonInterruptible;
		final long duration;
		private boolean running;
		private double lastPos;
		private final MtScope scope;

		public RunningAnimation(MtContainer target, boolean nonInterruptible, long duration, MtScope scope) {
			super();
			this.target = target;
			this.scope = scope;
			this.project = target.getProject();
			this.nonInterruptible = nonInterruptible;
			// Converts milliseconds to nanoseconds in long arithmetic, so 500 ms becomes
			// 500,000,000 ns without int overflow.
			this.duration = duration * 1000000l;
		}

		/**
		 * If the target refuses the run, a failed message with the animation id and target id is
		 * sent and no sub-animation starts.
		 */
		private synchronized boolean start() {
			if (!target.tryNewAnimation(this)) {
				if (project != null) {
					project.distributeMessage(new ActionMessage("ACTION_ANIMATION_FAILED", id, target.getId()));
				}
				return false;
			}
			for (MtSubAnimation subAnimation : subAnimations) {
				RunningSubAnimation running = subAnimation.start(target, round, scope);
				if (running != null) {
					runningAnimatedValues.add(running);
				}
			}
			running = true;
			if (project != null) {
				project.distributeMessage(new ActionMessage("ACTION_ANIMATION_STARTED", id, target.getId()));
			}
			return true;
		}

		@Override
		public synchronized boolean update() {
			if (!running) {
				return true;
			}
			boolean done;
			double pos = duration > 0 ? (Math.min(1.0, Math.max(0, (System.nanoTime() - start) / (double) duration)))
					: 1;
			goTo(pos);
			// Tests the raw position, not the eased one; the clamp makes it exactly 1 once the
			// duration has elapsed.
			done = pos == 1;
			if (done) {
				// The finally block sends the finished message even if finishing a sub-animation
				// or removing the run throws.
				try {
					stopAnimation();
				}
				finally {
					if (project != null) {
						project.distributeMessage(new ActionMessage("ACTION_ANIMATION_FINISHED", id, target
								.getId()));
					}
				}
			}
			return done;
		}

		/**
		 * Stores the eased value in lastPos, which stopAnimation later passes to finish.
		 */
		public void goTo(double pos) {
			pos = transformPos(pos);
			lastPos = pos;
			for (RunningSubAnimation runningAnimatedValue : runningAnimatedValues) {
				runningAnimatedValue.goTo(pos, Animation.this);
			}
		}

		/**
		 * Negation gives 1 - f(1-pos). For QUAD at .25 this is 1 - .875 = .125, the same as
		 * QUAD(.25), because QUAD is point-symmetric about .5.
		 */
		private double transformPos(double pos) {
			if (negateTime) {
				pos = 1 - easeMethod.transformPos(1 - pos);
			}
			 else {
				pos = easeMethod.transformPos(pos);
			}
			return pos;
		}

		@Override
		public synchronized boolean abort() {
			if (!running) {
				return true;
			}
			if (!nonInterruptible) {
				try {
					stopAnimation();
				}
				finally {
					if (project != null) {
						project.distributeMessage(new ActionMessage("ACTION_ANIMATION_KILLED", id, target.getId()));
					}
				}
				return true;
			}
			return false;
		}

		/**
		 * running is cleared first so later update or abort calls return early. Each sub-animation
		 * finishes at the last eased position, which is 0.0 if goTo never ran. The callers hold
		 * the lock.
		 */
		private void stopAnimation() {
			running = false;
			for (RunningSubAnimation runningAnimatedValue : runningAnimatedValues) {
				runningAnimatedValue.finish(lastPos, Animation.this);
			}
			target.removeRunningAnimation(this);
		}

		@Override
		public MtContainer getContainer() {
			return target;
		}
	}

	/**
	 * goTo receives the eased position on every step; finish is called once when the run stops.
	 */
	public static interface RunningSubAnimation {
		void goTo(double pos, Animation animation);

		void finish(double pos, Animation animation);
	}

	public static abstract class MtSubAnimation extends MtAttributeObjectBase {

		/**
		 * May return null, in which case that sub-animation is skipped for the run.
		 */
		public abstract RunningSubAnimation start(MtContainer target, boolean round, MtScope scope);

		public abstract List<String> getPath();
	}

	public static abstract class MtAnimationScriptRef extends MtSubAnimation {
		public abstract String getInitRef();

		public abstract String getAnimRef();

		public abstract String getFinishRef();
	}

	public static abstract class MtAnimatedValue extends MtSubAnimation {
		public abstract String getValueText();

		public abstract void setValueText(String valueText);

		public abstract String getType();

		public abstract boolean isRelative();
	}

	/**
	 * Exposed live by getSubAnimationes, so changes to it affect runs started later.
	 */
	private final List<MtSubAnimation> subAnimations = new ArrayList<MtSubAnimation>();

	public void register(MtProject project) {
		// An id is required to register, since the project keys animations by it.
		if (id == null) {
			throw new IllegalStateException();
		}
		project.registerAnimation(this);
	}

	@Override
	protected String parametersToString() {
		// Empty strings are omitted from the output.
		return new ParameterStringBuilder().setOmitEmptyStrings(true).add("id", id)
				.add("duration", duration).addAll(subAnimations).toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public EaseMethod getEaseMethod() {
		return easeMethod;
	}

	public void setEaseMethod(EaseMethod easeMethod) {
		this.easeMethod = easeMethod;
	}

	public boolean isRound() {
		return round;
	}

	public void setRound(boolean round) {
		this.round = round;
	}

	public boolean isNegateTime() {
		return negateTime;
	}

	public void setNegateTime(boolean negateTime) {
		this.negateTime = negateTime;
	}

	public boolean addAnimatedValue(MtAnimatedValue e) {
		return subAnimations.add(e);
	}

	public boolean addSubAnimation(MtSubAnimation e) {
		return subAnimations.add(e);
	}

	public List<MtSubAnimation> getSubAnimationes() {
		return subAnimations;

	}

}
