/*
 * Runs a list of sub-actions, scripts or animations, on a target container whenever the project
 * delivers an ActionMessage matching this action's filter. On attach, type and target must be set;
 * the action then registers with the project using a filter message built lazily from type, source
 * and hint, and unregisters on detach. Each received message runs every sub-action in insertion
 * order, passing the trigger message along. translateIds maps source and hint through an id
 * translator.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Execute SMIL animation or script when receiving an {@link ActionMessage} that matches the defined type, source and hint.
 */
public class Action extends MtAttributeObjectBase implements ActionMessageReceiver, MtIdTranslationAware {

    private static final Logger log = Logger.getLogger(Action.class.getName());

	public static final Action[] EMPTY_ARRAY = new Action[0];

	private String type = null;
	private String source = null;
	private String hint = null;
	
	/**
	 * Built lazily from type, source and hint in getActionMessage; each setter of those three
	 * resets it to null, so the next registration uses the current values.
	 */
	private ActionMessage filterMessage; // some helper for caching
	private MtContainer target;
	
	/**
	 * Run in insertion order by handleMessage; getSubActions returns this list itself.
	 */
	private final List<SubAction> subActions = new ArrayList<SubAction>();

	public Action() {
	}

	public Action(String type, String source, String hint){
		this.setType(type);
		this.source = source;
		this.hint = hint;
	}

	@Override
	public void handleMessage(ActionMessage message){
		for (SubAction r : subActions) {
			r.run(this, message);
		}
	}

	@Override
	protected String parametersToString() {
		// Empty strings are omitted; the target appears by its id, and each sub-action adds its
		// own parameters.
		return new ParameterStringBuilder().setOmitEmptyStrings(true)
				.add("type", type)
				.add("source", source)
				.add("target", target != null ? target.getId() : null)
				.addAll(subActions)
				.toString();
	}


	public void addSubAction(SubAction subAction) {
		subActions.add(subAction);
	}

	public void addAnimation(String href) {
		addSubAction(new Animation(href));
	}
	
	public void addAnimation(String href, boolean nonInterruptible) {
		addSubAction(new Animation(href, nonInterruptible));
	}

	/**
	 * Null arguments fall back to the defaults, so (href, null, null) gives new Animation(href,
	 * false, -1): interruptible and with no duration.
	 */
	public void addAnimation(String href, Boolean nonInterruptible, Integer duration) {
		addSubAction(new Animation(
                href, nonInterruptible != null ? nonInterruptible : Action.ANIMATION_NON_INTERRUPTIBLE_DEFAULT,
                duration != null ? duration : Action.NO_DURATION_SET));
	}
	
	public void addAnimation(String href, boolean nonInterruptible, int duration) {
		addSubAction(new Animation(href, nonInterruptible, duration));
	}

	public void addScript(String href) {
		addSubAction(new Script(href));
	}
	

	private ActionMessage getActionMessage() {
		
		if(filterMessage == null) {
			filterMessage = new ActionMessage(type, source, hint);
		}
		
		return filterMessage;
	}


	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		// Throws without a message when type or target is missing, so both must be set before
		// attaching; every sub-action's run also reads the target.
		if(type == null || target == null) {
			throw new IllegalStateException();
		}
		project.registerReceiver(this, getActionMessage());
	}
	
	@Override
	public void onDetach(MtProject project) {
		super.onDetach(project);
		project.unregisterReceiver(this);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		filterMessage = null;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
		filterMessage = null;
		
		// Re-registers with a fresh filter only when type and target are set and a project is
		// present; setType and setHint only clear the cached filter.
		if( type != null && target != null && project != null ) {
			project.unregisterReceiver(this);
			project.registerReceiver(this, getActionMessage());
		}
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String spawnTarget) {
		this.hint = spawnTarget;
		filterMessage = null;
	}


	public MtContainer getTarget() {
		return target;
	}

	public void setTarget(MtContainer target) {
		this.target = target;
	}

	public static abstract class SubAction extends MtAttributeObjectBase {

		protected String href;

		public SubAction(String href) {
			this.href = href;
		}

		@Override
		protected String parametersToString() {
			return buildParameterString(createParameterStringBuilder()).toString();
		}

		protected ParameterStringBuilder buildParameterString(ParameterStringBuilder parameterStringBuilder) {
			return parameterStringBuilder
					.add("href", href);
		}

		public void setHref(String href) {
			this.href = href;
		}

		public String getHref() {
			return href;
		}

		protected abstract void run(Action action, ActionMessage triggerMessage);

	}

	public static class Script extends SubAction {
		 public Script() {
			 this(null);
		 }

		 public Script(String href){
			 super(href);
		 }

		@Override
		public void run(Action action, ActionMessage triggerMessage) {
			// Both the script call and the project that runs it come from the owning action's
			// target, so the target must be non-null here.
			MtContainer target = action.target;
			target.getProject().execScript(href, target, triggerMessage);
		}
	}

	private static final boolean ANIMATION_NON_INTERRUPTIBLE_DEFAULT = false;

	/**
	 * Any negative duration counts as unset, while 0 counts as set, see isDurationSet.
	 */
	public static final int NO_DURATION_SET = -1;
	
	public static class Animation extends SubAction {
		private boolean nonInterruptible;
		private int duration;

		public Animation(String href, boolean nonInterruptible, int duration) {
			super(href);
			this.nonInterruptible = nonInterruptible;
			this.duration = duration;
		}
		public Animation(String href, boolean nonInterruptible) {
			this(href, nonInterruptible, NO_DURATION_SET);
		}
		public Animation(String href) {
			this(href, Action.ANIMATION_NON_INTERRUPTIBLE_DEFAULT);
		}

		public Animation() {
			this(null);
		}
		
		@Override
		protected void run(Action action, ActionMessage triggerMessage) {
			MtProject project = action.target.getProject();
			// The startAnimation overload with an explicit duration is used only when one was set;
			// otherwise the call without a duration is made.
			if (isDurationSet()) {
				project.startAnimation(href, action.target, nonInterruptible, duration, triggerMessage);
			} else {
				project.startAnimation(href, action.target, nonInterruptible, triggerMessage);
			}
		}
		
		@Override
		protected ParameterStringBuilder buildParameterString(ParameterStringBuilder psb) {
			psb = super.buildParameterString(psb);
			psb = psb.add("nonInterruptible", nonInterruptible);
			// duration is listed only when set, so a default animation prints just href and
			// nonInterruptible.
			if(isDurationSet()) {
				psb.add("duration", duration);
			}
			return psb;
		}

		public boolean isNonInterruptible() { return nonInterruptible; }
		public void setNonInterruptible(boolean nonInterruptible) { this.nonInterruptible = nonInterruptible; }
		
		public int getDuration() { return duration; }
		public void setDuration(int duration) { this.duration = duration; }
		public boolean isDurationSet() { return duration >= 0; }
	}
	
	public List<SubAction> getSubActions() {
		return subActions;
	}


	@Override
	public void translateIds(MtIdTranslator idTranslator) {

		// A null translation leaves source unchanged; a found one goes through setSource, which
		// also re-registers the receiver when a project is present.
		String newSourceId = idTranslator.getTranslatedId(getSource());
		if (null != newSourceId) {
			setSource(newSourceId);
		}

		String newHintId = idTranslator.getTranslatedId(getHint());
		if (null != newHintId) {
			setHint(newHintId);
		} else if (getHint() != null && !getHint().equals("")) {
			log.warning("non-id action-hint in marker spawn: " + getHint());
		}
	}

}
