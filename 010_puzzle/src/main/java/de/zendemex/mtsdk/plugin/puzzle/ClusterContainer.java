/*
 * Groups puzzle pieces into one container that moves and rotates as a unit. A cluster starts from
 * a primary piece and takes on that piece's container rotation and anchor position. Each added
 * piece's container has its rotation reset, is placed at its puzzle offset from the primary piece,
 * and becomes a child here with its own gestures disabled. Merging two clusters keeps the larger
 * one, moves the smaller one's pieces into it and detaches the emptied container. Besides the
 * children, the cluster tracks a member bit set and a set of adjacent pieces that are not yet
 * members, and it can draw shadow-class children before the rest.
 */
package de.zendemex.mtsdk.plugin.puzzle;

import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.canvas.MtObjectFilter;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.visitors.DrawVisitor;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.Draggable;
import de.zendemex.mtsdk.mtos.Rotatable;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A container holding multiple puzzle pieces.
 *
 */
public class ClusterContainer extends Container implements PuzzleFragment {

  /**
   * The primary piece's puzzle coordinates are the origin for every child offset, and its gestures
   * serve as templates for the cluster's own gestures.
   */
  private final Piece primaryPiece;

  private final PuzzleContainer puzzleContainer;

  /**
   * Kept in the same order as the children in anti-focus order, so each index refers to the same
   * piece in both lists.
   */
  private final ArrayListWithAccessibleArray<Piece> pieces = new ArrayListWithAccessibleArray<Piece>(Piece.EMPTY_ARRAY, 0);

  private ActionMessageReceiver actionMessageReceiver = null;
  
  /**
   * Null until the first piece is added, then a copy of that piece's bit set with each later
   * member's index set.
   */
  private BitSet memberSet;

  /**
   * Pieces adjacent to some member that are not members themselves.
   */
  private final Set<Piece> neighborSet = new HashSet<>();

  /**
   * Constructor.
   * @param primaryPiece The first piece constituting the cluster, used to determine cluster position and rotation. 
   */
  ClusterContainer(Piece primaryPiece, PuzzleContainer puzzleContainer) {
    this.primaryPiece = primaryPiece;
    this.puzzleContainer = puzzleContainer;
    MtContainer pieceContainer = primaryPiece.getContainingContainer();
    setRotation(pieceContainer.getRotation());
    // The anchor point is read before addPiece, which resets this container's rotation and
    // reparents it.
    Point2D pos = ContainerUtils.anchorPointToParent(pieceContainer);
    addPiece(primaryPiece);
    setPosition(primaryPiece.getPosition());
    // Moves the cluster so that its anchor lands where the primary piece's anchor was.
    ContainerUtils.setContainerPosTo(this, pos);
  }

  /**
   * Merge the given fragment into this one. Note that the pieces, but not
   * the actual container {@link MtContainer container} are moved.
   * A given preexisting cluster will be invalidated.
   * @return The cluster this was merged into. This may be <code>other</code> or
   * <code>this</code>.
   */
  @Override
  public ClusterContainer merge(PuzzleFragment other) {
    if (other instanceof Piece) {
      addPiece((Piece) other);
      return this;
    }
    else {
      return mergeCluster((ClusterContainer) other);
    }
  }

  private ClusterContainer mergeCluster(ClusterContainer other) {
    if (other == this || other == null) {
      return this;
    }
    // The smaller cluster is absorbed: if this has 2 pieces and other has 5, other absorbs this
    // and is returned. When sizes are equal, this absorbs other.
    if (size() < other.size()) {
      return other.mergeCluster(this);
    }
    for (Piece p : other.pieces) {
      this.addPiece(p);
    }
    // The emptied cluster is detached; its piece containers now belong to this cluster.
    other.setParent(null);
    return this;
  }

  private static class ShadowFilter implements MtObjectFilter<MtContainer> {
    private boolean invertFilter;

    public boolean isInvertFilter() {
      return invertFilter;
    }

    public void setInvertFilter(boolean invertFilter) {
      this.invertFilter = invertFilter;
    }

    @Override
    public boolean accept(MtContainer container) {
      boolean isShadow = container.hasClass("shadow");
      // The first pass, with the flag false, accepts only shadows; the second pass, with the flag
      // true, accepts only non-shadows.
      return invertFilter != isShadow;
    }
  }

  @Override
  public void acceptForChildrenInAntiFocusOrder(MtContainerVisitor visitor) {
    if (puzzleContainer.isDrawShadowsInClustersFirst() && visitor instanceof DrawVisitor) {
      drawShadowsFirstAndThenTheRest((DrawVisitor) visitor);
    }
    else {
      super.acceptForChildrenInAntiFocusOrder(visitor);
    }
  }

  private void drawShadowsFirstAndThenTheRest(DrawVisitor visitor) {
    ShadowFilter shadowFilter = new ShadowFilter();
    // The previous filter is restored in finally, so the visitor is not left filtered if a
    // traversal throws.
    MtObjectFilter<MtContainer> oldFilter = visitor.setFilter(shadowFilter);
    try {
      super.acceptForChildrenInAntiFocusOrder(visitor);
      shadowFilter.setInvertFilter(true);
      super.acceptForChildrenInAntiFocusOrder(visitor);
    }
    finally {
      visitor.setFilter(oldFilter);
    }
  }

  private void addPiece(Piece piece) {
    if (piece == null) {
      return;
    }
    pieces.add(piece);
    MtContainer container = piece.getContainingContainer();
    // Rotation is zeroed because the cluster itself carries the rotation.
    container.setRotation(0);
    prepareContainerAsClusterMember(piece);
    // Offsets come from puzzle coordinates: with the primary piece at (100,50) and this piece at
    // (160,50), the child is placed at (60,0).
    double x = piece.getX() - primaryPiece.getX();
    double y = piece.getY() - primaryPiece.getY();
    // With a zero anchor, the position equals the offset; otherwise the helper positions the
    // container so its anchor meets (x,y).
    if (container.getAnchorX() == 0 && container.getAnchorY() == 0) {
      container.setPosX(x);
      container.setPosY(y);
    }
    else {
      ContainerUtils.getAndSetContainerPositionSuchThatItsAnchorMeetsParentPointInto(container, x, y, new Point2D.Double());
    }
    addChild(container);
    maintainPieceAndChildFocusOrder(piece);
    // The member set is updated before the neighbor scan, so the new piece's own index counts as a
    // member there.
    addToMemberSet(piece);
    neighborSet.remove(piece); //in case it was already a neighbor
    for (Piece p : piece.getNeighborhoodPieces()) {
      if (!memberSet.get(p.getPieceIndex())) {
        neighborSet.add(p);
      }
    }
    // The new child's extent containers are appended to the cache instead of rebuilding the whole
    // cache.
    getExtentContainers().addAll(container.getExtentContainers());
  }

  private void maintainPieceAndChildFocusOrder(Piece piece) {
    if (getPuzzleContainer().isUsePieceOrderAsFocusOrderInClusters()) {
      int pieceIndex = piece.getPieceIndex();
      int size = pieces.size();
      assert size == getChildrenInAntiFocusOrder().size();
      // The new piece sits at size-1; the loop walks back past pieces with an index greater than
      // or equal to the new one. With indices [2,5,9] and 4 added, dest ends at 1, so the order
      // becomes [2,4,5,9].
      int dest = size - 2;
      while (dest >= 0 && pieces.get(dest).getPieceIndex() >= pieceIndex) {
        dest--;
      }
      //This is the index where we have to insert the new object
      dest = dest + 1;
      if (dest != size - 1) { // otherwise it's already in the correct place
        pieces.roll(size - 1, dest);
        // Both lists are rolled the same way so pieces stay aligned with the children.
        getChildrenInAntiFocusOrder().roll(size - 1, dest);
      }
    }
  }

  private void addToMemberSet(Piece piece) {
    if (memberSet == null) {
      // The first piece's set is cloned so that setting bits later does not change that piece's
      // own set.
      memberSet = (BitSet) piece.getMemberBitSet().clone();
    }
    else {
      memberSet.set(piece.getPieceIndex());
    }
  }

  private void prepareContainerAsClusterMember(Piece piece) {
    piece.disableMovementGestures();
  }

  void releaseClusterMember(Piece piece) {
    MtContainer pieceContainer = piece.getContainingContainer();
    // The piece's container leaves the cluster's children and gets its movement gestures back.
    removeChild(pieceContainer);
    piece.enableMovementGestures();
  }

  /**
   * Enable all gestures for cluster. 
   */
  @Override
  public void enableMovementGestures() {
    Draggable draggable = primaryPiece.getDraggable();
    if (null != draggable) {
      // The cluster gets a copy of the primary piece's Draggable and a new Rotatable; each is
      // added only if the primary piece has that gesture.
      addMtGesture(new Draggable(draggable));
    }

    Rotatable rotatable = primaryPiece.getRotatable();
    if (null != rotatable) {
      addMtGesture(new Rotatable());
    }
  }

  @Override
  public void disableMovementGestures() {
    Draggable draggable = getMtGesture(Draggable.class);
    if (null != draggable) {
      removeMtGesture(draggable);
    }

    Rotatable rotatable = getMtGesture(Rotatable.class);
    if (null != rotatable) {
      removeMtGesture(rotatable);
    }
  }

  @Override
  protected List<MtContainer> calcAndSaveExtentContainers() {
    ArrayList<MtContainer> extentContainers = new ArrayList<>();
    for (MtContainer c : getChildrenArray()) {
      extentContainers.addAll(c.getExtentContainers());
    }
    this.extentContainers = extentContainers;
    return extentContainers;
  }

  public int size() {
    // Size counts child containers and is what mergeCluster compares.
    return getChildren().size();
  }

  @Override
  public Piece getPrimaryPiece() {
    return primaryPiece;
  }

  @Override
  public MtContainer getFragmentContainer() {
    return this;
  }

  @Override
  public PuzzleContainer getPuzzleContainer() {
    return puzzleContainer;
  }

  void setActionMessageReceiver(ActionMessageReceiver actionMessageReceiver) {
    this.actionMessageReceiver = actionMessageReceiver;
  }

  @Override
  protected void onDetach(MtProject project) {
    super.onDetach(project);
    if (actionMessageReceiver != null) {
      project.unregisterReceiver(actionMessageReceiver);
      // The receiver is cleared after unregistering, so a later detach does not unregister it
      // again.
      actionMessageReceiver = null;
    }
  }

  @Override
  public Collection<Piece> getNeighborhoodPieces() {
    // Returns the live set, which later addPiece calls keep changing.
    return neighborSet;
  }

  @Override
  public BitSet getMemberBitSet() {
    return memberSet;
  }

  @Override
  public Piece[] getPieces() {
    return pieces.getArray();
  }

}
