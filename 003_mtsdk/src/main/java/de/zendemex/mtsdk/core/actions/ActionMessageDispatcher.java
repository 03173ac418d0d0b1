package de.zendemex.mtsdk.core.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class is a synchronized message hub. It takes action messages and sends them to all
 * registered receivers (with {@link ActionMessageReceiver#handleMessage(ActionMessage)}).
 *
 * In order to determine which receivers should be invoked, the message is matched with
 * all registrations. Each registration is represented by an action message that is matched
 * to the dispatched action message using {@link ActionMessage#matches(ActionMessage)}.
 *
 * The registrations are stored in a tree of nested maps keyed by the parts of the action
 * message (type, source, hint in that order). A registration is stored at the depth of its
 * first empty part; a dispatched message walks down the tree along its own parts and is
 * matched against the registrations found on the way.
 *
 * A receiver registered for more than one message is wrapped in a {@link MultiMessageReceiver}.
 * During one dispatch such a receiver is notified only once. Registering and unregistering
 * while a message is being distributed is postponed until the distribution has finished.
 */
public class ActionMessageDispatcher implements MtActionMessageDispatcher {
	private static final int CHECK_LEAK_AFTER_SECONDS = 100;
	private static final int REPORT_LEAK_THRESHOLD = 100;
	private static final Logger log = Logger.getLogger(ActionMessageDispatcher.class.getName());

	private final ArrayList<Runnable> postponedTasks = new ArrayList<Runnable>(20);

	// root of the receiver tree
	private final ReceiverDirNonLeaf rootDir = new ReceiverDirNonLeaf(null, null);
	private final HashMap<ActionMessageReceiver, Unregisterer> actionMessageUnregisterers = new HashMap<ActionMessageReceiver, Unregisterer>();
	private int numberOfReadingsActive = 0;
	private int multiReceiverCounter = 0;
	private long start = System.currentTimeMillis();
	private long lastWarnedReceivers = -1;

    @Override
	public synchronized void registerReceiver(final ActionMessageReceiver receiver, final ActionMessage... messages) {
		// The receiver is not recorded, so a later unregisterReceiver for it does nothing.
		if (messages.length==0) {
			// nothing to listen for
			return;
		}
		// A receiver registered from handleMessage does not get the message currently being
		// distributed.
		if (numberOfReadingsActive != 0) {
			postponedTasks.add(new Runnable() {
				@Override
				public void run() {
					registerInternal(receiver, messages);
				}
			});
		} else {
			registerInternal(receiver, messages);
		}
	}

	private void registerInternal(final ActionMessageReceiver receiver, final ActionMessage... messages) {
		// All registrations of one caller share a single wrapper. The per-dispatch set uses that
		// identity to notify the caller only once.
		if (messages.length>1) {
			final MultiMessageReceiver mreceiver = new MultiMessageReceiver(receiver);
			Unregisterer unregisterer = new Unregisterer() {
				@Override
				public void unregister(ActionMessageReceiver r) {
					// The tree holds the wrapper, not the caller's receiver, so the argument is
					// ignored.
					super.unregister(mreceiver);
				}
			};
			// Keyed by the caller's receiver, which is what unregisterReceiver receives.
			putUnregisterer(receiver, unregisterer);
			for (ActionMessage m : messages) {
				registerReceiverByMessage(mreceiver, m, unregisterer);
			}
		} else {
			Unregisterer unregisterer = new Unregisterer();
			putUnregisterer(receiver, unregisterer);
			registerReceiverByMessage(receiver, messages[0], unregisterer);
		}

		//rough leak detection that lets you fix code or raise thresholds :)
		checkLeak();
	}

	private void putUnregisterer(final ActionMessageReceiver receiver, final Unregisterer unregisterer) {
		final Unregisterer previous = actionMessageUnregisterers.get(receiver);
		if (previous == null) {
			actionMessageUnregisterers.put(receiver, unregisterer);
			return;
		}
		actionMessageUnregisterers.put(receiver, new Unregisterer() {
			@Override
			public void unregister(ActionMessageReceiver r) {
				previous.unregister(r);
				unregisterer.unregister(r);
			}
		});
	}

	private void checkLeak() {
		// Example: there are no checks for 100 s after construction. The next call stores the
		// count as the baseline, say 40. A warning follows once the count exceeds 140, and that
		// count becomes the new baseline.
		if ((System.currentTimeMillis()-start)<1000*CHECK_LEAK_AFTER_SECONDS) return;//only check after startup phase
		if (lastWarnedReceivers<0) {
			lastWarnedReceivers = actionMessageUnregisterers.size();
			return;
		}
		if ((actionMessageUnregisterers.size()-lastWarnedReceivers)>REPORT_LEAK_THRESHOLD) {
			log.warning("Possible receiver leak, currently there are action message receivers: " + actionMessageUnregisterers.size());
			lastWarnedReceivers = actionMessageUnregisterers.size();
		}
	}

    @Override
	public synchronized void unregisterReceiver(final ActionMessageReceiver receiver) {
		// A receiver unregistered from handleMessage can still be called for the rest of the
		// current distribution.
		if (numberOfReadingsActive != 0) {
			postponedTasks.add(new Runnable() {
				@Override
				public void run() {
					unregisterInternal(receiver);
				}
			});
		} else {
			unregisterInternal(receiver);
		}
	}

	private void unregisterInternal(final ActionMessageReceiver receiver) {
		Unregisterer unregisterer = actionMessageUnregisterers.remove(receiver);

		if (unregisterer!=null) {
			unregisterer.unregister(receiver);
		}
	}

    /**
     * Walk down the tree along the parts of the message, creating missing sub dirs,
     * and add the receiver at the first empty part.
     */
    private final void registerReceiverByMessage(final ActionMessageReceiver receiver, final ActionMessage m, final Unregisterer unregisterer) {
		final int DEPTH = 3;
        int depthPos = 0;
        ReceiverDir dir = rootDir;
        String subDirName = null;
        while (true) {
            subDirName = getSubDirNameByDepth(m, depthPos);
			if (subDirName.isEmpty()) {
				// an empty part ends the path, the receiver is registered here
				dir.addReceiver(m, receiver, unregisterer);
				return;
			}
            // leaf is true only at depth 2 (hint). A fully specified registration therefore ends
            // in a leaf keyed by the hint string. The next pass gets "" at depth 3 and adds the
            // receiver to that leaf.
            dir = dir.createOrGetSubDir(subDirName, depthPos > (DEPTH-2), unregisterer);
            depthPos++;
        }
	}

    @Override
	public synchronized void distributeMessage(final ActionMessage actionMessage) {
		// Counts nested distributions. synchronized is reentrant, so a receiver that distributes
		// from handleMessage re-enters here on the same thread. While the count is non-zero the
		// tree must not change, or the maps and lists being iterated would throw
		// ConcurrentModificationException.
		numberOfReadingsActive++;
		try {
			// The set exists only if some MultiMessageReceiver was ever built. Its constructor
			// increments the counter and nothing decrements it, so the set is non-null whenever a
			// leaf holds one. It is new per call, so the once-only rule is per dispatch. Example:
			// 3 multi receivers give capacity 15.
			HashSet<MultiMessageReceiver> multiReceiverSet = multiReceiverCounter > 0 ? new HashSet<MultiMessageReceiver>(multiReceiverCounter * 5) : null;
			// Sending of Actionmessages to all ActionMessageReceiver
        	
			String subDirName;
			int depthPos = 0;
			ReceiverDir dir = rootDir;
			// Each node on the path checks its stored registrations: the root holds those with an
			// empty type, a type node those with an empty source, and so on. The walk stops at an
			// empty part, since no sub dir has an empty key, or after the hint leaf, whose
			// getSubDir returns null.
			do {
				dir.dispatchToReceivers(actionMessage, multiReceiverSet);
				subDirName = getSubDirNameByDepth(actionMessage, depthPos++);
				dir = dir.getSubDir(subDirName);
			} while (dir!=null);
		} finally {
			numberOfReadingsActive--;
			// Only the outermost distribution runs the postponed tasks, in queue order. They run
			// with the count at zero, so their changes apply directly instead of being queued
			// again.
			if (numberOfReadingsActive==0) {
				try {
					for (Runnable r : postponedTasks) {
						r.run();
					}
				} finally {
					postponedTasks.clear();
				}
			}
		}
	}

	/** Depending on the depth of the search tree we must return the appropriate key  field*/
	private String getSubDirNameByDepth(final ActionMessage m, int depthPos) {
		switch(depthPos) {
			case 0:	return m.getType();
            case 1: return m.getSource();
            case 2: return  m.getHint();
			// Depth 3 and beyond has no part. "" ends both the registration walk and the dispatch
			// walk.
			default: return "";// no further parts
		}
	}

	private final class MultiMessageReceiver implements ActionMessageReceiver {
		final ActionMessageReceiver receiver;

		/**
		 * Increases the multiReceiverCounter
		 */
		public MultiMessageReceiver(final ActionMessageReceiver receiver) {
			multiReceiverCounter++;
			this.receiver = receiver;
		}

		@Override
		public final void handleMessage(ActionMessage message) {
			receiver.handleMessage(message);
		}
	}

	/**
	 * In the following Classes <code>ReceiverDir</code>, <code>ReceiverDirNonLeaf</code>
	 * and finally <code>ReceiverDirLeaf</code> we construct the tree data structure
	 * taking the parts of <code>ActionMessage</code>, we call <code>key</code> here,
	 * into the hash map to find all occurrences of a fixed combination of these keys, e.g. type, etc.

	 * fields meaning:
	 * 	- receivers: all <code>ActionMessageReceivers</code> subscribed to an fixed key
	 * 	- subDirs : A mapping from sub key to (hashmap of) <code>ReceiverDir</code>
	 */
	private static abstract class ReceiverDir {
		protected final ReceiverDirNonLeaf parent;
		protected final Object key;
		/**
		 * Causes the creation of a new ReceiverDir
		 */
		public ReceiverDir(final ReceiverDirNonLeaf parent, final Object key) {
			this.parent = parent;
			this.key = key;
		}

		public abstract void addReceiver(final ActionMessage m, final ActionMessageReceiver receiver, final Unregisterer unregisterer);

		public abstract ReceiverDir getSubDir(final String name);

		public abstract ReceiverDir createOrGetSubDir(final String name, boolean leaf, final Unregisterer unregisterer);

		public abstract void dispatchToReceivers(final ActionMessage m, final HashSet<MultiMessageReceiver> multiReceiverSet);

		public abstract boolean isEmpty();

		/**
		 * Removal cascades upwards through removeChild. The root has no parent and is never
		 * removed.
		 */
		protected void removeFromParentIfEmpty() {
			if (parent!=null && isEmpty()) {
				parent.removeChild(key);
			}
		}
	}

	private static class Unregisterer {
		ArrayList<ReceiverDirLeaf> directories = new ArrayList<ReceiverDirLeaf>(8);
		/**
		 * Removes the receiver from all recorded leaf directories.
		 */
		public void unregister(ActionMessageReceiver r) {
			for (ReceiverDirLeaf d : directories) {
				d.removeReceiver(r);
			}
		}

		/** Records a leaf directory the receiver was added to */
		public boolean addDir(final ReceiverDirLeaf dir) {
			return directories.add(dir);
		}
	}

    /**
     * Non leaf holds a directory of keys mapped to further sub dirs and a directory of
     * registration messages mapped to leafs holding their receivers.
     */
	private static class ReceiverDirNonLeaf extends ReceiverDir {
		private Map<String, ReceiverDir> subDirs;
		private Map<ActionMessage,ReceiverDirLeaf> receivers;

        /**
         * Create a non leaf; its receivers and sub dirs are created on demand.
         * @param parent the parent
         * @param key the key
         */
		public ReceiverDirNonLeaf(ReceiverDirNonLeaf parent, Object key) {
			super(parent, key);
		}

		@Override
		public void addReceiver(final ActionMessage m, final ActionMessageReceiver receiver, Unregisterer unregisterer) {
			ReceiverDirLeaf receiverDir = null;
			if (receivers==null) {
				receivers = new HashMap<ActionMessage,ReceiverDirLeaf>();
			} else {
				receiverDir = receivers.get(m);
			}
			if (receiverDir==null) {
				receiverDir = new ReceiverDirLeaf(this, m);
				receivers.put(m,receiverDir);
			}
			receiverDir.addReceiver(m, receiver, unregisterer);
		}

        /**
         * Get the sub directory defined by the key.
         * @return the sub dir or null if not present
         */
		@Override
		public ReceiverDir getSubDir(final String name) {
			return subDirs!=null ? subDirs.get(name) : null;
		}

		/**
		 * Get the sub dir if present. If not present create one
         * @param name of the dir
		 */
		@Override
		public ReceiverDir createOrGetSubDir(final String name, boolean leaf, final Unregisterer unregisterer) {
			ReceiverDir receiverDir = null;
			if (subDirs==null) {
				subDirs = new HashMap<String,ReceiverDir>();
			} else {
				receiverDir = subDirs.get(name);
			}

			if (receiverDir==null) {
				receiverDir = leaf ? new ReceiverDirLeaf(this, name) : new ReceiverDirNonLeaf(this, name);
				subDirs.put(name,receiverDir);
			}
			return receiverDir;
		}

        /**
         * Dispatch the message to the receivers registered in this dir.
         * For this check the message against each registration message and dispatch
         * it to the receivers of all matching ones.
         * @param m the action message to dispatch
         * @param multiReceiverSet the multi receivers already notified
         */
		@Override
		public void dispatchToReceivers(final ActionMessage m, final HashSet<MultiMessageReceiver> multiReceiverSet) {
			if (receivers != null) {
				for (Map.Entry<ActionMessage,ReceiverDirLeaf> entry : receivers.entrySet()) {
					// A registration stored here has an empty part at this depth but may still
					// have non-empty later parts. For example, ("", "b1", "") sits at the root, so
					// it must be matched against the whole message.
					if (m.matches(entry.getKey())) {
						entry.getValue().dispatchToReceivers(m, multiReceiverSet);
					}
				}
			}
		}

		public void removeChild(Object key) {
			// The key type tells which map holds the child. String keys are sub dirs;
			// ActionMessage keys are registration leaves.
			if (key instanceof String) {
				assert subDirs!=null;
				subDirs.remove(key);
			} else if (key instanceof ActionMessage) {
				assert receivers!=null;
				receivers.remove(key);
			}
			removeFromParentIfEmpty();
		}

        /**
         * We are empty if we have no receivers and sub dirs.
         * @return true if both we have not receivers an no sub dirs.
         */
		@Override
		public boolean isEmpty() {
			return (receivers==null || receivers.isEmpty()) && (subDirs==null || subDirs.isEmpty()) ;
		}
	}

    private static class ReceiverDirLeaf extends ReceiverDir {

        /**
         * Create a leaf holding receivers.
         * @param parent the parent
         * @param key the key
         */
		public ReceiverDirLeaf(ReceiverDirNonLeaf parent, Object key) {
			super(parent, key);
		}

		private final List<ActionMessageReceiver> receivers = new ArrayList<ActionMessageReceiver>();


        /**
         * Add a receiver and record this leaf in the unregisterer.
         * @param m the registration message
         * @param receiver the receiver to add
         * @param unregisterer the unregisterer of the receiver
         */
		@Override
		public void addReceiver(final ActionMessage m, final ActionMessageReceiver receiver, Unregisterer unregisterer) {
			receivers.add(receiver);
			unregisterer.addDir(this);
		}

        /**
         * Dispatch messages to all active receivers.
         * @param m the message that is dispatched
         * @param multiReceiverSet the multiReceiverSet that may be used if needed
         */
		@Override
		public void dispatchToReceivers(final ActionMessage m, final HashSet<MultiMessageReceiver> multiReceiverSet) {
			// A leaf keyed by a hint string is reached only by messages with equal type, source
			// and hint, so it delivers without matching.
			for (ActionMessageReceiver r : receivers) {
				if (r instanceof MultiMessageReceiver) {
					// skip multi receivers already notified in this dispatch
					if (!multiReceiverSet.add((MultiMessageReceiver) r)) {
						continue;
					}
				}
				r.handleMessage(m);
			}
		}

		@Override
		public ReceiverDir getSubDir(String name) {
			return null;
		}

        @Override
        public ReceiverDir createOrGetSubDir(String name, boolean leaf, Unregisterer unregisterer ) {
            // Never reached: the registration walk gets "" at depth 3 right after creating a leaf.
            throw new UnsupportedOperationException();
        }

        public void removeReceiver(final ActionMessageReceiver r) {
			receivers.remove(r);
			// remove drops one occurrence, matching one recorded entry in the Unregisterer.
			removeFromParentIfEmpty();
        }

		@Override
		public boolean isEmpty() {
			return receivers.isEmpty();
		}

	}

	public synchronized boolean isEmpty() {
		return rootDir.isEmpty();
	}
}
