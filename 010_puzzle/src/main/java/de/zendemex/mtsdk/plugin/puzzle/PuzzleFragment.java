/*
 * Contract for single pieces and clusters: each fragment has a container, a primary piece, member
 * pieces as a BitSet of piece indices, open neighbors, gestures and merging.
 */
package de.zendemex.mtsdk.plugin.puzzle;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.BitSet;
import java.util.Collection;

public interface PuzzleFragment extends MtAttributeObject {
	PuzzleFragment merge(PuzzleFragment other);
	MtContainer getFragmentContainer();
	PuzzleContainer getPuzzleContainer();
	Piece getPrimaryPiece();
	Collection<Piece> getNeighborhoodPieces();
	BitSet getMemberBitSet();
	void enableMovementGestures();
	void disableMovementGestures();
	Piece[] getPieces();
}
