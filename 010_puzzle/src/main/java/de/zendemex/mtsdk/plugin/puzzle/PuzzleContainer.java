/*
 * Manages the pieces of a jigsaw puzzle that live as children of this container, and merges pieces
 * that a user drags into place. Each piece or cluster container gets an action receiver. Drag and
 * rotate messages put the container into one of two queues. At the start of each onDraw those
 * queues are drained. Each queued container's open neighbors are tested against the position they
 * should have relative to it, and matching fragments are merged into one container that is added
 * as a child. Solved state is then checked, and the fragment may be snapped to its final position.
 * Shuffling first breaks all clusters apart, then scatters the pieces inside a rectangle, either
 * at once or through a project animation.
 */
package de.zendemex.mtsdk.plugin.puzzle;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.DictionaryScope;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.Animation;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.Rotatable;
import de.zendemex.mtsdk.mtos.util.AngleCalculator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

public class PuzzleContainer extends Container implements MtExtension {

	/**
	 * Message types sent by checkSolved and shuffle.
	 */
	public static final String ACTION_PARTLY_SOLVED = "ACTION_PARTLY_SOLVED";
	public static final String ACTION_PUZZLE_SOLVED = "ACTION_PUZZLE_SOLVED";
	public static final String ACTION_PUZZLE_SHUFFLED = "ACTION_PUZZLE_SHUFFLED";
	public static final String SHADOW_CLASS_NAME = "shadow";

	private static final Logger log = Logger.getLogger(PuzzleContainer.class.getName());
	
	private final Animation.EaseMethod SHUFFLE_ANIMATION_EASE_DEFAULT = Animation.EaseMethod.QUAD;
	
	/**
	 * All pieces are stored in an array that keeps the order in which they were added;
	 * a piece's position in this array is its piece index.
	 */
	private final ArrayListWithAccessibleArray<Piece> pieces = new ArrayListWithAccessibleArray<Piece>(new Piece[10], 0);

	/**
	 * Distances are in this container's coordinates and angles are in degrees. The position
	 * threshold applies when a gesture ends and the move threshold applies while dragging. With
	 * the final threshold at 0, a fragment snaps only when it is exactly at its final point.
	 */
	private double positionErrorThreshold = 20, moveErrorThreshold = 5,
			finalPositionThreshold = 0, angleErrorThreshold = 5;
	/**
	 * isSolved stays true once set, until releasePieces clears it.
	 */
	private boolean withRotation = false, isSolved = false, usePieceOrderAsFocusOrderInClusters = false,
			drawShadowsInClustersFirst = false;
	/**
	 * Shrinks the shuffle rectangle by this amount on each side.
	 */
	private double shuffleXInset = 0, shuffleYInset = 0;

	/**
	 * Match checks are not performed at the events themselves. The source containers of
	 * the movement events are put into these queues and checked for matches at the
	 * beginning of onDraw.
	 */
	private final Queue<MtContainer> needToCheckPositionMatch = new ConcurrentLinkedQueue<MtContainer>(),
			needToCheckMovementMatch = new ConcurrentLinkedQueue<MtContainer>();

	/**
	 * When set, replaces this container's own hit test in containsLocal.
	 */
	private Area area = null;
	private final ContainerReferenceDelegate shuffleArea = new ContainerReferenceDelegate();
	/**
	 * One receiver per container, so re-registering can first unregister the old one.
	 */
	private final Map<MtContainer, ActionMessageReceiver> receivers = new HashMap<MtContainer, ActionMessageReceiver>();

	// Animations
	private Animation pieceShuffleAnimation;

	public PuzzleContainer() {
		initAnimations();
	}

	private void initAnimations() {
		// The id includes this container's id, so each puzzle registers its own animation.
		String pieceShuffleAnimationID = "$$PieceShuffleAnimation$$" + getId();
		pieceShuffleAnimation = new Animation(pieceShuffleAnimationID, 0);
		pieceShuffleAnimation.setEaseMethod(SHUFFLE_ANIMATION_EASE_DEFAULT);

		/* Interpolates position and rotation towards the values given in the scope. */
		pieceShuffleAnimation.addAnimatedValue(new Animation.MtAnimatedValue() {
			@Override
			public Animation.RunningSubAnimation start(final MtContainer c, boolean relative, final MtScope scope) {
				return new Animation.RunningSubAnimation() {
					private final double xStart = c.getPosX();
					// The scope must hold Double values for x, y, rotation, tStart and tDuration,
					// as movePiecesToRandomPositionWithinRect supplies; any other type fails the
					// cast.
					private final double xEnd = ((Double)scope.get("x")).doubleValue();
					private final double yStart = c.getPosY();
					private final double yEnd = ((Double)scope.get("y")).doubleValue();
					private final double rotationStart = c.getRotation();
					private final double rotationEnd = ((Double)scope.get("rotation")).doubleValue();
					private final double tStart = ((Double)scope.get("tStart")).doubleValue();
					private final double tDuration = ((Double)scope.get("tDuration")).doubleValue();

					private final MtContainer container = c;

					@Override
					public void goTo(double relPos, Animation animation) {
						// Maps the overall progress to this piece's own window. For example,
						// tStart 0.3, tDuration 0.25 and relPos 0.4 give t = 0.4; before 0.3 t is
						// 0, and after 0.55 t is 1.
						double t = Math.min(1, Math.max(0, (relPos - tStart) / tDuration));
						container.setPosX((1 - t) * xStart + t * xEnd);
						container.setPosY((1 - t) * yStart + t * yEnd);
						container.setRotation((1 - t) * rotationStart + t * rotationEnd);
					}

					@Override
					public void finish(double relPos, Animation animation) {
						container.setPosX(xEnd);
						container.setPosY(yEnd);
						container.setRotation(rotationEnd);

						// Requires the animated container to carry a Piece attribute; the piece's
						// movement gestures are turned back on once it lands.
						Piece piece = container.getAttributeObjects(Piece.class)[0];
						piece.enableMovementGestures();
					}
				};
			}

			@Override public String getValueText() { return null; }
			@Override public void setValueText(String valueText) { }
			@Override public List<String> getPath() { return null; }
			@Override public boolean isRelative() { return false; }
			@Override public String getType() { return null; }
		});
	}

	@Override
	protected void onInit(MtCanvas mtCanvas) {
		super.onInit(mtCanvas);

		/* Automatically add shuffle animation to project. */
		getProject().addAnimation(pieceShuffleAnimation);
	}

	@Override
	public void onDraw(MtCanvas mtCanvas) {
		// Matches found while dragging are merged first, with the tighter move threshold.
		// End-of-gesture checks follow and are the only ones that may snap a fragment to its final
		// position.
		while (needToCheckMovementMatch.size() > 0) {
			checkMatchAndMergeFragments(needToCheckMovementMatch.poll(), moveErrorThreshold);
		}
		while (needToCheckPositionMatch.size() > 0) {
			MtContainer check = needToCheckPositionMatch.poll();
			PuzzleFragment match = checkMatchAndMergeFragments(check, positionErrorThreshold);
			checkFitsFinal(match);
		}
		super.onDraw(mtCanvas);
	}

	/**
	 * Checks if the given fragment is at the final position. If so, then the
	 * fragment's pieces are positioned there.
	 */
	private void checkFitsFinal(PuzzleFragment match) {
		Point2D currentPosInPuzzle = getCurrentPiecePosInPuzzleContainer(match.getPrimaryPiece());
		Point2D.Double finalPosInPuzzle = getFinalPiecePosInPuzzle(match.getPrimaryPiece());
		// The distance is measured between the primary piece's current anchor and its final point.
		if (finalPosInPuzzle.distance(currentPosInPuzzle) <= finalPositionThreshold) {
			positionFragmentAt(match, finalPosInPuzzle);
		}
	}

	private Point2D.Double getFinalPiecePosInPuzzle(Piece piece) {
		Point2D.Double finalPosInPuzzle = piece.getPosInPuzzle();
		// Copies the point so that adding the offset below leaves the piece's stored position
		// unchanged.
		finalPosInPuzzle = new Point2D.Double(finalPosInPuzzle.x, finalPosInPuzzle.y); // copy to avoid messing up data
		MtContainer offsetContainer = piece.getFinalPositionOffsetContainer();
		if (null != offsetContainer) {
			// The origin of the offset container, converted into this container's coordinates,
			// shifts the target point.
			Point2D offset = offsetContainer.localToGlobal(0, 0);
			ContainerUtils.globalToLocalInplace(this, offset);
			finalPosInPuzzle.x += offset.getX();
			finalPosInPuzzle.y += offset.getY();
		}
		return finalPosInPuzzle;
	}

	/**
	 * Positions the given fragment at the given position within this puzzle container.
	 * Furthermore the movement gestures of the fragment are disabled.
	 *
	 * @param fragment the fragment to be positioned accordingly
	 * @param finalPosInPuzzle the position where the fragment's primary piece should be put
	 */
	private void positionFragmentAt(PuzzleFragment fragment, Point2D.Double finalPosInPuzzle) {
		ContainerUtils.getAndSetContainerPositionSuchThatItsAnchorMeetsParentPointInto(fragment.getFragmentContainer(),
				finalPosInPuzzle.x, finalPosInPuzzle.y, new Point2D.Double());
		// The final placement is unrotated.
		fragment.getFragmentContainer().setRotation(0);
		fragment.getPrimaryPiece().getFragment().disableMovementGestures();
		ArrayListWithAccessibleArray<MtContainer> childrenInAntiFocusOrder = getChildrenInAntiFocusOrder();
		int checkIndex = childrenInAntiFocusOrder.lastIndexOf(fragment.getFragmentContainer(), false);
		if (-1 == checkIndex) {
			throw new IllegalStateException("not found: " + fragment.getFragmentContainer() + " in children of " + this);
		}
		// Moves the fragment to index 0 of the anti-focus order, behind the other children.
		childrenInAntiFocusOrder.roll(checkIndex, 0); // send this fragment to background
	}

	private PuzzleFragment checkMatchAndMergeFragments(MtContainer candidate, double posError) {
		// The candidate is either a cluster container, which yields its primary piece, or a single
		// piece's container.
		Piece piece = getPieceFromChild(candidate);
		HashSet<PuzzleFragment> matchingFragments = new HashSet<PuzzleFragment>();
		findOtherMatchingFragments(piece, matchingFragments, posError);
		if (!matchingFragments.isEmpty()) {
			// A match means the candidate is merged now, so any pending move check for it is
			// dropped.
			needToCheckMovementMatch.remove(candidate);
		}
		PuzzleFragment matchingFragment = null;
		// Folds every matching fragment into one. The first pass gives mergeFragments(null, f) =
		// f, and later passes merge into that result.
		for (PuzzleFragment f : matchingFragments) {
			matchingFragment = mergeFragments(matchingFragment, f);
		}
		// The candidate's own fragment absorbs the result; if nothing matched, merge receives
		// null.
		matchingFragment = mergeFragments(piece.getFragment(), matchingFragment);
		// A merge may produce a container that has no parent yet; it is attached and wired here.
		addAndPrepareFragmentAsChildIfNecessary(matchingFragment);
		checkSolved(matchingFragment);
		return matchingFragment;
	}

	private void checkSolved(PuzzleFragment fragment) {
		if (isSolved) {
			return;
		}
		// A fragment with no open neighbors is complete. If it lacks some pieces, only a partial
		// solve is reported before every child fragment is checked.
		if (fragment.getNeighborhoodPieces().size() == 0) {
			if (fragment.getPieces().length != pieces.size()) {
				// the fragment has no open neighbors but does not contain all pieces
				sendSolvedMessage(fragment, ACTION_PARTLY_SOLVED);
			}
			isSolved = true;
			for (MtContainer c : getChildren()) {
				PuzzleFragment f = getFragmentFromChild(c);
				if (null == f) continue;
				// The puzzle counts as solved only if every child fragment has no open neighbors;
				// children that yield no fragment are skipped.
				isSolved &= f.getNeighborhoodPieces().size() == 0;
			}
			if (isSolved) {
				sendSolvedMessage(fragment, ACTION_PUZZLE_SOLVED);
			}
		}
	}

	private void sendSolvedMessage(PuzzleFragment fragment, String message) {
		MtContainer fragmentContainer = fragment.getFragmentContainer();
		Piece primaryPiece = fragment.getPrimaryPiece();
		// Maps the point at minus the primary piece's x/y in the fragment container into this
		// container, and reports it as x/y together with the fragment's rotation.
		Point2D puzzleZeroPos = ContainerUtils.containerToParent(
				fragmentContainer, -primaryPiece.getX(), -primaryPiece.getY());
		// find the piece with the lowest index
		Piece piece = primaryPiece;
		// Picks the lowest-indexed member so that the message target does not depend on which
		// piece is primary.
		for (Piece p : fragment.getPieces()) {
			if (p.getPieceIndex() < piece.getPieceIndex()) {
				piece = p;
			}
		}
		ActionMessage actionMessage = new ActionMessage(message, this, piece.getContainingContainer());
		actionMessage.setNextScope(
				new DictionaryScope()
						.addEntry("x", puzzleZeroPos.getX())
						.addEntry("y", puzzleZeroPos.getY())
						.addEntry("rotation", fragmentContainer.getRotation()));
		sendActionMessage(actionMessage);
	}

	private void findOtherMatchingFragments(Piece piece, HashSet<PuzzleFragment> matchingFragments, double posError) {
		Point2D piecePos = getCurrentPiecePosInPuzzleContainer(piece);
		Point2D.Double tmp = new Point2D.Double();
		// Builds a transform from puzzle coordinates to where pieces should now appear: shift by
		// minus the piece's x/y, rotate if enabled, then move to the piece's current anchor. For
		// example, x/y (100,50) at anchor (300,200) with no rotation maps a neighbor whose puzzle
		// position is (150,50) to (350,200).
		AffineTransform af = AffineTransform.getTranslateInstance(piecePos.getX(), piecePos.getY());
		double pieceRotationInPuzzle = 0;
		if (withRotation) {
			pieceRotationInPuzzle = getCurrentPieceRotationInPuzzleContainer(piece);
			af.concatenate(AffineTransform.getRotateInstance(Math.toRadians(pieceRotationInPuzzle)));
		}
		af.concatenate(AffineTransform.getTranslateInstance(-piece.getX(), -piece.getY()));

		// The BitSet is indexed by piece index and sized to the piece count.
		checkNeighbors(matchingFragments, tmp, af, pieceRotationInPuzzle, piece.getFragment(), new BitSet(pieces.size()), posError);
	}

	private void checkNeighbors(HashSet<PuzzleFragment> matchingFragments, Point2D.Double tmp, AffineTransform af,
			double pieceRotationInPuzzle, PuzzleFragment thisFragment, BitSet checked, double posError) {
		// Marks members so they are never tested against their own fragment.
		checked.or(thisFragment.getMemberBitSet());
		for (Piece p : thisFragment.getNeighborhoodPieces()) {
			PuzzleFragment fragment = p.getFragment();
			assert thisFragment != fragment; // precondition: fragment members don't have border neighbors
			int pieceIndex = p.getPieceIndex();
			// Each piece is tested at most once per search.
			if (checked.get(pieceIndex)) continue;
			checked.set(pieceIndex);
			double pRotation = getCurrentPieceRotationInPuzzleContainer(p);
			if (withRotation) {
				// With rotation enabled, a neighbor must also lie within the angle threshold of
				// the moved piece.
				if (AngleCalculator.DEG.getAngleDistance(pRotation, pieceRotationInPuzzle) > angleErrorThreshold) {
					continue;
				}
			}
			Point2D currentPPos = getCurrentPiecePosInPuzzleContainer(p);
			af.transform(p.getPosInPuzzle(), tmp);
			// A strict comparison is used. Newly matched fragments are searched recursively with
			// the same transform, so chains aligned with the moved piece are collected; add
			// returns false for fragments already found, which stops repeat recursion.
			if (currentPPos.distance(tmp) < posError) {
				if (matchingFragments.add(fragment)) {
					checkNeighbors(matchingFragments, tmp, af, pieceRotationInPuzzle, fragment, checked, posError);
				}
			}
		}
	}

	private void addAndPrepareFragmentAsChildIfNecessary(PuzzleFragment fragment) {
		MtContainer container = fragment.getFragmentContainer();
		// Only containers not yet in the scene are added, given gestures and registered.
		if (container.getParent() == null) {
			addChild(container);
			fragment.enableMovementGestures();
			registerMovementReceiver(container);
		}
	}

	private void registerMovementReceiver(MtContainer c) {
		ActionMessageReceiver receiver = receivers.get(c);
		// Drops the earlier receiver so that a container never has two registrations.
		if (null != receiver) {
			getProject().unregisterReceiver(receiver);
		}
		receiver = new ActionMessageReceiver() {
			@Override public void handleMessage(ActionMessage message) {
				// ACTION_DRAG_END, ACTION_INERTIA_DRAG_END and ACTION_ROTATE_END queue an
				// end-of-gesture check and drop one queued move check. ACTION_DRAG and
				// ACTION_ROTATE queue a move check.
				if (message.type.contains("END")) {
					needToCheckPositionMatch.add(message.getSourceContainer());
					needToCheckMovementMatch.remove(message.getSourceContainer());
				}
				else {
					needToCheckMovementMatch.add(message.getSourceContainer());
				}
			}
		};
		receivers.put(c, receiver);
		getProject().registerReceiver(receiver, new ActionMessage[] {
				new ActionMessage("ACTION_DRAG_END", c),
				new ActionMessage("ACTION_INERTIA_DRAG_END", c),
				new ActionMessage("ACTION_ROTATE_END", c),
				new ActionMessage("ACTION_DRAG", c),
				new ActionMessage("ACTION_ROTATE", c)});
		if (c instanceof ClusterContainer) {
			((ClusterContainer)c).setActionMessageReceiver(receiver);
		}
	}

	private PuzzleFragment mergeFragments(PuzzleFragment fragmentOrNull,
			PuzzleFragment otherFragmentOrNull) {
		// If the first fragment is null, the second one is returned unchanged.
		return fragmentOrNull != null ? fragmentOrNull.merge(otherFragmentOrNull) : otherFragmentOrNull;
	}

	private Piece getPieceFromChild(MtContainer mtContainer) {
		return mtContainer instanceof ClusterContainer ?
				((ClusterContainer)mtContainer).getPrimaryPiece() :
				mtContainer.getMtUniqueGenericAttributeObject(Piece.class);
	}

	private PuzzleFragment getFragmentFromChild(MtContainer mtContainer) {
		if (mtContainer instanceof ClusterContainer) {
			return (ClusterContainer)mtContainer;
		}
		// A Piece is returned as its own fragment.
		return mtContainer.getMtUniqueGenericAttributeObject(Piece.class);
	}

	private double getCurrentPieceRotationInPuzzleContainer(Piece piece) {
		MtContainer c = piece.getContainingContainer();
		double angle = 0;
		// Sums rotations from the piece's container up to this container, excluding this one. For
		// example, a piece rotated 10 inside a cluster rotated 30 gives 40.
		while (c != null && c != this) {
			angle += c.getRotation();
			c = c.getParent();
		}
		return angle;
	}

	private Point2D getCurrentPiecePosInPuzzleContainer(Piece piece) {
		MtContainer containingContainer = piece.getContainingContainer();
		Point2D localAnchor = ContainerUtils.getLocalAnchorPoint(containingContainer);
		// The container's anchor is converted in place into this container's coordinates.
		ContainerUtils.containerToAncestorInto(containingContainer, getId(), localAnchor, localAnchor);
		return localAnchor;
	}

	public void shuffle() {
		shuffle(0);
	}

	public void shuffle(int millis) {
		// Clusters are broken up first so that every piece moves on its own and the solved state
		// starts over.
		releasePieces();
		Rectangle2D area = getShuffleAreaAsRectLocally();
		movePiecesToRandomPositionWithinRect(area, millis);
		sendMessage(ACTION_PUZZLE_SHUFFLED);
	}

	private Rectangle2D getShuffleAreaAsRectLocally() {
		// The default is this container's bounds minus the insets. For example, a width of 1000
		// with an x inset of 50 spans x 50 to 950.
		Rectangle2D area = new Rectangle2D.Double(shuffleXInset, shuffleYInset,
				getWidth() - 2 * shuffleXInset, getHeight() - 2 * shuffleYInset);
		if (shuffleArea.hasTarget()) {
			MtContainer t = shuffleArea.getTarget();
			// If a shuffle area is set, its corners are mapped into local coordinates and the
			// insets are applied inside them.
			Point2D lu = globalToLocal(t.localToGlobal(0, 0));
			Point2D rb = globalToLocal(t.localToGlobal(t.getWidth(), t.getHeight()));
			area.setRect(lu.getX() + shuffleXInset, lu.getY() + shuffleYInset,
					rb.getX() - lu.getX() - 2 * shuffleXInset, rb.getY() - lu.getY() - 2 * shuffleYInset);
		}
		return area;
	}

	private void movePiecesToRandomPositionWithinRect(Rectangle2D area, int millis) {
		Point2D tmp = new Point2D.Double();
		for (Piece p : pieces.getArray()) {
			MtContainer c = p.getContainingContainer();
			double x = area.getX() + Math.random() * area.getWidth();
			double y = area.getY() + Math.random() * area.getHeight();
			double rotation = withRotation ? 360 * Math.random() : 0;
			// With millis 0 the pieces are placed immediately, with no animation.
			if (0 == millis) {
				ContainerUtils.getAndSetContainerPositionSuchThatItsAnchorMeetsParentPointInto(c, x, y, tmp);
				c.setRotation(rotation);
			} else {
				// Each piece moves for a quarter of the total time, starting at a random point
				// early enough to finish. For millis 2000: duration 500, tStart in [0, 0.75),
				// tDuration 0.25.
				double duration = millis / 4.;
				DictionaryScope scope = new DictionaryScope()
						.addEntry("x", x)
						.addEntry("y", y)
						.addEntry("rotation", rotation)
						.addEntry("tStart", (millis - duration) / millis * Math.random()) // random start, leaving room for the duration
						.addEntry("tDuration", duration / millis);
				getProject().startAnimation(pieceShuffleAnimation.getId(), c, false, millis, scope);
			}
		}
	}

	private void releasePieces() {
		isSolved = false;
		ArrayList<MtContainer> pieceContainers = new ArrayList<MtContainer>();
		for (MtContainer c : getChildrenArray()) {
			if (c instanceof ClusterContainer) {
				removeChild(c);
				ActionMessageReceiver receiver = receivers.remove(c);
				if (null != receiver) {
					getProject().unregisterReceiver(receiver);
				}
				for (MtContainer cc : c.getChildrenArray()) {
					((ClusterContainer)c).releaseClusterMember(getPieceFromChild(cc));
					pieceContainers.add(cc);
				}
			}
		}
		for (MtContainer c : pieceContainers) {
			// Each addChild runs onAddChild and then initPieces, which skips pieces that are
			// already known.
			addChild(c);
		}
	}

	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		shuffleArea.onAttach(project);
		initPieces();
	}

	private void initPieces() {
		// Pieces are collected only after attachment, because registering receivers needs the
		// project.
		if (null == project) return;
		for (MtContainer c : getChildrenArray()) {
			Piece piece = getPieceFromChild(c);
			// The contains check keeps each piece listed once, so indices follow the order in
			// which pieces are first seen.
			if (piece != null && !pieces.contains(piece)) {
				pieces.add(piece);
				piece.setPuzzleContainer(this);
				registerMovementReceiver(c);
			}
		}
		for (int i = 0; i < pieces.size(); i++) {
			final Piece piece = pieces.get(i);
			// Indices and neighbor links are rebuilt on every call; neighborhood entries are
			// indices into the pieces list.
			piece.setPieceIndex(i, pieces.size());
			if (piece.getNeighborhood().length == 0) {
				log.severe("no neighborhood specified for " + piece);
			}
			/* Reset all neighbors and re-add them. */
			piece.clearNeibhbors();
			for (int index : piece.getNeighborhood()) {
				piece.addNeighbor(pieces.get(index));
			}
		}
	}

	@Override
	protected void onAddChild(MtContainer child) {
		super.onAddChild(child);
		// Each newly added child gets picked up as a piece.
		initPieces();
	}

	public double getPositionErrorThreshold() {
		return positionErrorThreshold;
	}

	public void setPositionErrorThreshold(double positionErrorThreshold) {
		this.positionErrorThreshold = positionErrorThreshold;
	}

	public double getAngleErrorThreshold() {
		return angleErrorThreshold;
	}

	public void setAngleErrorThreshold(double angleErrorThreshold) {
		this.angleErrorThreshold = angleErrorThreshold;
	}

	public boolean isWithRotation() {
		return withRotation;
	}

	public void setWithRotation(boolean withRotation) {
		// Acts only on a change. Disabling resets each fragment's rotation and removes the
		// Rotatable gesture; enabling adds one where it is missing.
		if (this.withRotation != withRotation) {
			this.withRotation = withRotation;
			for (Piece p : pieces.getArray()) {
				if (!withRotation) {
					p.getFragmentContainer().setRotation(0);
				}
				Rotatable rotatable = p.getFragmentContainer().getMtGesture(Rotatable.class);
				if (withRotation && rotatable == null) {
					p.getFragmentContainer().addMtGesture(new Rotatable());
				}
				else if (!withRotation && rotatable != null) {
					p.getFragmentContainer().removeMtGesture(rotatable);
				}
			}
		}
	}

	public boolean isSolved() {
		return isSolved;
	}
	
	public double getShuffleXInset() {
		return shuffleXInset;
	}

	public void setShuffleXInset(double shuffleXInset) {
		this.shuffleXInset = shuffleXInset;
	}

	public double getShuffleYInset() {
		return shuffleYInset;
	}

	public void setShuffleYInset(double shuffleYInset) {
		this.shuffleYInset = shuffleYInset;
	}

	public boolean isUsePieceOrderAsFocusOrderInClusters() {
		return usePieceOrderAsFocusOrderInClusters;
	}

	public void setUsePieceOrderAsFocusOrderInClusters(
			boolean usePieceOrderAsFocusOrderInClusters) {
		this.usePieceOrderAsFocusOrderInClusters = usePieceOrderAsFocusOrderInClusters;
	}
	
	public boolean isDrawShadowsInClustersFirst() {
		return drawShadowsInClustersFirst;
	}

	public void setDrawShadowsInClustersFirst(boolean drawShadowsInClustersFirst) {
		this.drawShadowsInClustersFirst = drawShadowsInClustersFirst;
	}

	public String getXsdFileName() {
		return "puzzle";
	}

	public double getMoveErrorThreshold() {
		return moveErrorThreshold;
	}

	public void setMoveErrorThreshold(double moveErrorThreshold) {
		this.moveErrorThreshold = moveErrorThreshold;
	}

	public double getFinalPositionThreshold() {
		return finalPositionThreshold;
	}

	public void setFinalPositionThreshold(double finalPositionThreshold) {
		this.finalPositionThreshold = finalPositionThreshold;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		// The old area attribute is removed before the new one is added.
		if (null != this.area) {
			removeAttributeObject(this.area);
		}
		this.area = area;
		if (null != this.area) {
			addAttributeObject(this.area);
		}
	}

	@Override
	public boolean containsLocal(double x, double y) {
		if (null == area) {
			return super.containsLocal(x, y);
		}
		// Scales the point into the area's size. For example, this width 200 and area width 100
		// map x 50 to x 25.
		return area.containsLocal(x * area.getWidth() / getWidth(), y * area.getHeight() / getHeight());
	}

	@Override
	public void onTranslateIds(MtIdTranslator idTranslator) {
		super.onTranslateIds(idTranslator);
		// The shuffle area's target id is translated along with the other ids.
		shuffleArea.translateIds(idTranslator);
	}

	public void setShuffleAreaId(String id) {
		shuffleArea.setTargetId(id);
	}

	public String getShuffleAreaId() {
		return shuffleArea.getTargetId();
	}

	public void positionPiecesAtFinalPosition(boolean enableMovement) {
		// Every piece is placed as a single fragment at its final point. positionFragmentAt
		// disables gestures, so they are re-enabled here when requested.
		releasePieces();
		for (Piece p : pieces) {
			Point2D.Double finalPosInPuzzle = getFinalPiecePosInPuzzle(p);
			positionFragmentAt(p, finalPosInPuzzle);

			if (enableMovement) {
				p.enableMovementGestures();
			}
			else {
				p.disableMovementGestures();
			}
		}
	}
}
