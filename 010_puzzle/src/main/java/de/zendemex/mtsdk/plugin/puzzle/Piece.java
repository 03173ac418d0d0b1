/*
 * A puzzle piece attached to a container. It holds its target position in puzzle coordinates, its
 * index and member bit set, its neighbor pieces, and an id reference to a final-position offset
 * container. As a PuzzleFragment it acts as its own fragment until its container's parent is a
 * fragment, such as a cluster, and then it defers to that cluster. merge pairs two single pieces
 * into a new ClusterContainer led by the argument piece, or hands this piece to an existing
 * cluster. Disabling gestures caches and turns off the container's Draggable and Rotatable and
 * swaps a new Position into the container; enabling puts back the Position captured at attach
 * time, with the current coordinates.
 */
package de.zendemex.mtsdk.plugin.puzzle;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.Draggable;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;
import de.zendemex.mtsdk.mtos.Position;
import de.zendemex.mtsdk.mtos.Rotatable;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Locale;

/**
 * Puzzle piece.
 *
 */
public class Piece extends MtAttributeObjectBase implements MtExtension, MtUniqueGenericAttributeObject, PuzzleFragment, MtIdTranslationAware,
        MtScriptable {

  //= fields, constants ==============================================================================================

  public static final Piece[] EMPTY_ARRAY = {};

  /**
   * Coordinates in the puzzle layout; ClusterContainer uses the differences between them as child
   * offsets.
   */
  private final Point2D.Double posInPuzzle = new Point2D.Double();

  private PuzzleContainer puzzleContainer;

  private int pieceIndex;

  /**
   * Created by setPieceIndex with only this piece's bit set; clusters clone it as their starting
   * member set.
   */
  private BitSet memberSet;

  private final ArrayList<Piece> neighborList = new ArrayList<>();

  /**
   * An integer array used only by parametersToString here, separate from neighborList.
   */
  private int[] neighborhood = new int[0];

  /**
   * Holds a target container reference by id; the id is translated and attached along with the
   * piece.
   */
  private final ContainerReferenceDelegate finalPositionOffset = new ContainerReferenceDelegate();

  /**
   * The gesture is cached when disabled, so enableMovementGestures re-enables the same object.
   */
  private Draggable draggable;

  private Rotatable rotatable;

  /**
   * The container's own Position as captured in onAttach, before any cluster replaces it.
   */
  private Position position = null;

  //= methods ========================================================================================================

  Point2D.Double getPosInPuzzle() {
    return posInPuzzle;
  }

  @Override
  public void onAttach(MtProject project) {
    super.onAttach(project);
    position = container.getPosition();
    finalPositionOffset.onAttach(project);
  }

  /**
   * @return The {@link PuzzleFragment} this piece is part of.
   * @see PuzzleFragment PuzzleFragment: how this works
   */
  PuzzleFragment getFragment() {
    // The piece is clustered exactly when its container's parent is a PuzzleFragment.
    MtContainer parent = getContainingContainer().getParent();
    if (parent instanceof PuzzleFragment) {
      return (PuzzleFragment) parent;
    }
    else {
      return this;
    }
  }

  /**
   * Merge {@code fragment} into this fragment.
   * @param fragment The fragment to merge into this fragment.
   * @return The fragment this was merged into, this might be a new cluster or <code>fragment</code>.
   */
  @Override
  public PuzzleFragment merge(PuzzleFragment fragment) {
    if (fragment == this || fragment == null) {
      return this;
    }
    if (fragment instanceof Piece) {
      // Two single pieces form a new cluster led by the argument: a.merge(b) gives a cluster with
      // primary b that also contains a.
      return new ClusterContainer((Piece) fragment, getPuzzleContainer()).merge(this);
    }
    // fragment is a cluster: merge this piece into it
    return fragment.merge(this);
  }

  @Override
  public void disableMovementGestures() {
    draggable = getDraggable();
    if (null != draggable) {
      draggable.setEnabled(false);
      // Inertia is stopped so a glide that is still running does not keep moving the container
      // after it joins a cluster.
      draggable.stopCurrentInertiaDrag();
    }

    rotatable = getRotatable();
    if (null != rotatable) {
      rotatable.setEnabled(false);
    }

    // Cluster placement then writes to this new object, and the Position captured in onAttach
    // stays unchanged.
    Position p = new Position();
    p.setXY(container.getPosition().getX(), container.getPosition().getY());
    container.setPosition(p);

  }

  @Override
  public void enableMovementGestures() {
    // The current coordinates are copied into the original object before it is reinstalled, so the
    // container stays where it is.
    position.setXY(container.getPosition().getX(), container.getPosition().getY());

    container.setPosition(position);

    if (null != draggable) {
      draggable.setEnabled(true);
    }

    if (null != rotatable) {
      rotatable.setEnabled(true);
    }
  }

  public MtContainer getContainingContainer() {
    return container;
  }

  @Override
  public MtContainer getFragmentContainer() {
    PuzzleFragment fragment = getFragment();
    // Inside a cluster, the cluster's container; otherwise the piece's own container.
    return fragment != this ? fragment.getFragmentContainer() : getContainingContainer();
  }

  @Override
  protected String parametersToString() {
    // The fixed locale keeps the decimal format stable, and coordinates are shown rounded, for
    // example 12.6 as 13.
    return String.format(Locale.ENGLISH,"i=%d, x = %.0f, y = %.0f, %s", getPieceIndex(), getX(), getY(), Arrays.toString(neighborhood));
  }

  //- accessors / mutators --------------------------------------------------------------------------------------------

  public double getX() {
    return posInPuzzle.getX();
  }

  public void setX(double x) {
    posInPuzzle.x = x;
  }

  public double getY() {
    return posInPuzzle.getY();
  }

  public void setY(double y) {
    posInPuzzle.y = y;
  }

  public String getXsdFileName() {
    return "puzzle";
  }

  @Override
  public PuzzleContainer getPuzzleContainer() {
    return puzzleContainer;
  }

  void setPuzzleContainer(PuzzleContainer puzzleContainer) {
    this.puzzleContainer = puzzleContainer;
  }

  @Override
  public Piece getPrimaryPiece() {
    return this;
  }

  void addNeighbor(Piece neigborPiece) {
    neighborList.add(neigborPiece);
  }

  public void clearNeibhbors() {
    neighborList.clear();
  }

  public int getPieceIndex() {
    return pieceIndex;
  }

  void setPieceIndex(int pieceIndex, int length) {
    this.pieceIndex = pieceIndex;
    // The set is sized to the piece count, and only this piece's index is set.
    this.memberSet = new BitSet(length);
    memberSet.set(pieceIndex);
  }

  @Override
  public Collection<Piece> getNeighborhoodPieces() {
    return neighborList;
  }

  public int[] getNeighborhood() {
    return neighborhood;
  }

  public void setNeighborhood(int[] neighborhood) {
    this.neighborhood = neighborhood;
  }

  @Override
  public BitSet getMemberBitSet() {
    return memberSet;
  }

  @Override
  public void translateIds(MtIdTranslator idTranslator) {
    finalPositionOffset.translateIds(idTranslator);
  }

  public String getFinalPositionOffsetId() {
    return finalPositionOffset.getTargetId();
  }

  public void setFinalPositionOffsetId(String targetId) {
    finalPositionOffset.setTargetId(targetId);
  }

  public MtContainer getFinalPositionOffsetContainer() {
    return finalPositionOffset.getTarget();
  }

  Draggable getDraggable() {
    // The cached gesture comes first, because it stays set after being disabled; otherwise the
    // container's gesture is looked up.
    return (null != draggable) ? draggable : container.getMtGesture(Draggable.class);
  }

  Rotatable getRotatable() {
    return (null != rotatable) ? rotatable : container.getMtGesture(Rotatable.class);
  }

  public Position getPosition() {
    return position;
  }

  @Override
  public Piece[] getPieces() {
    // A new one-element array is created on each call.
    return new Piece[] { this };
  }

  @Override
  public String getScopeName() {
    return "piece";
  }
}
