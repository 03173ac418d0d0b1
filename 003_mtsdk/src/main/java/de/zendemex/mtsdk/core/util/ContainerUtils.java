package de.zendemex.mtsdk.core.util;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.util.MathUtils;

import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.logging.Logger;

/**
 * Static helpers for the scene-graph coordinate model. A container maps a local point L to its
 * parent as pos + anchor + R(rotation in degrees) * scale * (L - anchor), with anchor = (width *
 * anchorX, height * anchorY). "Global" means MtProject coordinates; the global conversions never
 * apply the project's own transform.
 */
public class ContainerUtils {
	private static final Logger log = Logger.getLogger(ContainerUtils.class.getName());
	
	private ContainerUtils(){};

	public static boolean isContainedIn(double globalX, double globalY, 
			MtContainer c)
	{
		return isContainedIn(new Point2D.Double(globalX, globalY), c);
	}
	
	
	public static boolean isContainedIn(Point2D gloalPoint, MtContainer c) {
		boolean contained = false;
		// One scratch point serves all iterations, avoiding an allocation per tested container.
		Point2D ret = new Point2D.Double();
		for (MtContainer container : c.getExtentContainers()) {
			if(!container.isVisible())
				continue;
			
			// The container's own entry in its extent list is hit-tested directly. Every other
			// extent container is tested recursively through its own extent list. Invisible
			// entries, c itself included, never match.
			if (c == container) {				
				if (isContainedInImpl(gloalPoint, container, ret)) {
					contained = true;
					break;
				}
			} else {
				if (isContainedIn(gloalPoint, container)) {
					contained = true;
					break;
				}
			}
		}
		return contained;
	}
	
	public static boolean isContainedInEllipse(double globalX, double globalY, MtContainer c)
	{
		return isContainedInEllipse(new Point2D.Double(globalX, globalY), c);
	}

	/**
	 * Check if the {@link Point2D gloalPoint } is within the ellipse calculated from (width, height) of the {@link MtContainer c }
	 */
	public static boolean isContainedInEllipse(Point2D gloalPoint, MtContainer c) {
		boolean contained = false;
		Point2D ret = new Point2D.Double();
		for (MtContainer container : c.getExtentContainers()) {
			if(!container.isVisible())
				continue;
			
			if (c == container) {				
				// Both the container's local hit test and the ellipse test must pass. Each
				// converts the global point into the shared scratch point again.
				if (isContainedInImpl(gloalPoint, container, ret) && isContainedInEllipseImpl(gloalPoint, container, ret)) {
					contained = true;
					break;
				}
			} else {
				if (isContainedInEllipse(gloalPoint, container)) {
					contained = true;
					break;
				}
			}
		}
		return contained;
	}
	
	public static boolean containerIntersectsProject(MtContainer c, double insetTop, double insetRight, double insetBottom, double insetLeft){
		Polygon container = new Polygon();
		
		// container coordinates in global coordinates
		Point2D topLeft = c.localToGlobal(0,0);
		// Corners are truncated toward zero to int for java.awt.Polygon, so sub-pixel positions
		// are lost. Adding them in perimeter order keeps the polygon non-self-intersecting, also
		// when the container is rotated.
		container.addPoint((int)topLeft.getX(), (int)topLeft.getY());
		Point2D topRight = c.localToGlobal(c.getWidth(), 0);
		container.addPoint((int)topRight.getX(), (int)topRight.getY());
		Point2D bottomRight = c.localToGlobal(c.getWidth(), c.getHeight());
		container.addPoint((int)bottomRight.getX(), (int)bottomRight.getY());
		Point2D bottomLeft = c.localToGlobal(0, c.getHeight());
		container.addPoint((int)bottomLeft.getX(), (int)bottomLeft.getY());
		MtProject project = c.getProject();		
		// The project area shrunk by the insets: a 1920 x 1080 project with insets of 10 gives the
		// rectangle (10,10,1900,1060).
		Rectangle2D projectInside = new Rectangle2D.Double(insetLeft, insetTop, project.getWidth()-insetLeft-insetRight, project.getHeight()-insetTop-insetBottom);
				
		return container.intersects(projectInside);
		
		
	}
	
	private static boolean isContainedInImpl(Point2D globalPoint,
			MtContainer c, Point2D useAsRet) {
		return c.containsLocal(globalToLocalInto(c, globalPoint, useAsRet));
	}
	
	private static boolean isContainedInEllipseImpl(Point2D globalPoint,
			MtContainer c, Point2D useAsRet) {
		Point2D centerPoint = new Point2D.Double(c.getWidth()/2.0, c.getHeight()/2.0);
		Point2D localPoint  = globalToLocalInto(c, globalPoint, useAsRet);
		// Normalized equation of the inscribed ellipse, with points on the rim counted as inside.
		// For 100 x 50, local (100,25) gives 1 + 0 = 1, inside; (90,45) gives 0.64 + 0.64 = 1.28,
		// outside. A zero width or height yields NaN or infinity, which always fails the test.
		return (Math.pow(localPoint.getX() - centerPoint.getX(), 2) / Math.pow(c.getWidth()/2.0, 2))
				+(Math.pow(localPoint.getY() - centerPoint.getY(), 2) / Math.pow(c.getHeight()/2.0, 2))
				<= 1;
	}
	
	public static Point2D globalToLocal(MtContainer c, Point2D p) {
		return globalToLocalInto(c, p, new Point2D.Double());
	}

	public static Point2D globalToLocalInto(MtContainer c, Point2D p, Point2D ret) {
		// TODO: this check may not be necessary
		if(ret != p){
			ret.setLocation(p);
		}
		globalToLocalInplace(c, ret);
		return ret;
	}

	public static void globalToLocalInplace(MtContainer c, Point2D p) {
		if ((c == null) || (c instanceof MtProject))
			return;
		// Ancestors are resolved first, so the parent-to-child steps run from the outermost
		// container down to c, the reverse of localToGlobalInplace. Neither a null parent nor the
		// MtProject contributes a transform.
		globalToLocalInplace(c.getParent(), p);
		parentToContainerInto(c, p, p);
	}


	public static Point2D localToGlobal(MtContainer c, Point2D localP) {
		return localToGlobalInto(c, localP, new Point2D.Double());
	}

	public static Point2D localToGlobalInto(MtContainer c, Point2D localP, Point2D ret) {
		if(localP != ret) 
			ret.setLocation(localP);
		localToGlobalInplace(c, ret);
		return ret;
	}

	/**
	 * Convert point p from local coordinate to global coordinates, modifying
	 * point p in-place.
	 * @param cIn model to work on
	 * @param p in/out: input in local coordinates, output in global coordinates
	 */
	public static void localToGlobalInplace(MtContainer cIn, Point2D p) {
		MtContainer c = cIn;
		// Applies c's transform first, then each ancestor's. Stops before the MtProject or after a
		// container without a parent.
		while ((c != null) && !(c instanceof MtProject) ) {
			containerToParentInto(c, p, p);
			c = c.getParent();
		}

	}



	/**
	 * Convert point p from container c to ancestor with given id.
	 * @param c model to work on
	 * @param ancestorId id of target container (must be parent of c)
	 * @param p input in container coordinates
	 * @return new point in ancestor container coordinates
	 */
	public static Point2D containerToAncestor(MtContainer c, String ancestorId, Point2D p) {
		return containerToAncestorInto(c, ancestorId, p, new Point2D.Double());
	}

	/**
	 * Convert point p from container coordinates to ancestor coordinates.
	 * @param c model to work on
	 * @param ancestorId id of target container (must be parent of c)
	 * @param p in: input point in container coordinate system
	 * @param ret out: result point in ancestor coordinate system
	 */
	public static Point2D containerToAncestorInto(MtContainer c, String ancestorId, Point2D p, Point2D ret) {
		if(ret != p){
			ret.setLocation(p);
		}
		containerToAncestorInplace(c, ancestorId, ret);
		
		return ret;
	}
	
	public static void containerToAncestorInplace(MtContainer c, String ancestorId, Point2D ret){
		// The ancestor's own transform is not applied, so the result is in the ancestor's
		// coordinate system. If no ancestor has the id, every container up to the top of the chain
		// is applied, an MtProject included. If c itself has the id, the point is unchanged.
		while(c != null && !c.getId().equals(ancestorId)) {
			containerToParentInto(c, ret, ret);
			c = c.getParent();
		}
	}


	/**
	 * Convert point p from ancestor with given id to container c.
	 * @param c model to work on
	 * @param ancestorId id of source container (must be parent of c)
	 * @param p input in ancestor container coordinates
	 * @return new point in container coordinates
	 */
	public static Point2D ancestorToContainer(MtContainer c, String ancestorId, Point2D p) {
		return ancestorToContainerInto(c, ancestorId, p, new Point2D.Double());
	}

	/**
	 * Convert point p from ancestor coordinates to container.
	 * @param c model to work on
	 * @param ancestorId src is parent of c
	 * @param p in: input point in ancestor coordinate system
	 * @param ret out: result point in container coordinate system
	 */
	public static Point2D ancestorToContainerInto(MtContainer c, String ancestorId, Point2D p, Point2D ret) {
		if(ret != p){
			ret.setLocation(p);	
		}
		ancestorToContainerInplace(c, ancestorId, ret);
		return ret;
	}
	
	public static void ancestorToContainerInplace(MtContainer c, String ancestorId, Point2D p){
		// Same stop rule as containerToAncestorInplace. The recursion comes first, so the
		// outermost step is applied first.
		if(c == null || c.getId().equals(ancestorId)) return;
		ancestorToContainerInplace(c.getParent(), ancestorId, p);
		parentToContainerInto(c, p, p);
	}


	/**
	 * Convert point p from parent to container coordinate system.
	 * 
	 * @param c container
	 * @param p point in parent coordinates
	 * @return new point
	 */
	public static Point2D parentToContainer(MtContainer c, Point2D p) {
		return parentToContainerInto(c, p, new Point2D.Double());
	}

	/**
	 * Convert point p from 2D parent to child coordinate system.
	 * 
	 * @param c container (or component) on which the conversion should be based.
	 * @param p point in container's parent
	 * @param ret output point in container coordinate system
	 */
	public static Point2D parentToContainerInto(MtContainer c, Point2D p, Point2D ret) {
		// The position (posX, posY) refers to the local coordinate system 
		// before applying the affine transformation.
		// So we have to subtract the position and the local anchor offset before 
		// inversely transforming the point.
		double scale = c.getScale();
		// A zero scale collapses the container onto a point, so no inverse exists. The result is
		// forced to (0,0) here rather than reaching transformPointInverseInto, which throws on
		// zero scale. The float literal compares equal to a double zero, including -0.0.
		if (scale == 0.0f) {
			ret.setLocation(0.0f, 0.0f);
			return ret;
		}
		transformPointInverseInto(p.getX(), p.getY(), scale,
				Math.toRadians(c.getRotation()), getLocalAnchorX(c),
				getLocalAnchorY(c), c.getPosX(), c.getPosY(), ret);
		return ret;
	}

	/**
	 * Convert point p from local coordinates to parent coordinates.
	 * @param c container
	 * @param p point in container coordinates
	 * @return new point in parent coordinate system
	 */
	public static Point2D containerToParent(MtContainer c, Point2D p) {
		return containerToParentInto(c, p, new Point2D.Double());
	}
	/**
	 * Transform a point from this container's coordinate system to parent coordinate system.
	 * @param c the container whose coordinate system is the source
	 * @param x the x coordinate of the point to transform
	 * @param y the y coordinate of the point to transform
	 * @return new point in parent coordinate system
	 */
	public static Point2D containerToParent(MtContainer c,double x, double y) {
		return containerToParentInto(c, x, y, new Point2D.Double());
	}

	/**
	 * Convert point p from local coordinates to parent coordinates.
	 * @param c
	 * @param p in: input point in container coordinate system
	 * @param ret out: result point in parent coordinate system
	 */
	public static Point2D containerToParentInto(MtContainer c, Point2D p, Point2D ret) {
		// Both coordinates are read before ret is written, so p and ret may be the same instance;
		// the in-place conversions rely on this.
		return containerToParentInto(c, p.getX(), p.getY(), ret);
	}
	/**
	 * Transform a point from this container's coordinate system to parent coordinate system.
	 * @param c
	 * @param x the x coordinate of the point to transform
	 * @param y the y coordinate of the point to transform
	 * @param ret the instance to modify to hold the result
	 * @return ret
	 */
	public static Point2D containerToParentInto(MtContainer c,double x, double y, Point2D ret) {
		transformPointInto(x, y, c.getScale(), Math.toRadians(c.getRotation()), getLocalAnchorX(c), getLocalAnchorY(c), c.getPosX(), c.getPosY(), ret);
		return ret;
	}

	/**
	 * Transforms the given point by applying the inverse of these transformation parameters.
	 * Rotates in contrast to the direction of {@link #transformPointInto(double, double, double, double, double, double, double, double, Point2D)},
	 * and scales by the reciprocal value.
	 * @param x the x in
	 * @param y the y in
	 * @param scale the scale parameter
	 * @param angle the rotation in radiant
	 * @param rotationCenterX the x center of rotation
	 * @param rotationCenterY the y center of rotation
	 * @param offX the parameter giving translation movement on the x-axis
	 * @param offY the parameter giving translation movement on the y-axis
	 * @param result the resulting point instance to modify.
	 * @throws IllegalArgumentException when {@code scale} is equal to 0.
	 */
	public static void transformPointInverseInto(double x, double y,
			double scale, double angle, double rotationCenterX,
			double rotationCenterY, double offX, double offY, Point2D result) {
		if(scale == 0){
			throw new IllegalArgumentException();
		}
		// Inverts transformPointInto. Example with anchor (50,25), pos (10,20), scale 2 and angle
		// 0: parent (-40,-5) minus anchor and pos gives (-100,-50), times 1/2 gives (-50,-25),
		// plus the anchor gives local (0,0).
		transformPointWithRespectToOriginInto((x - rotationCenterX - offX), (y - rotationCenterY - offY), 1/scale, -angle, rotationCenterX, rotationCenterY, result);
	}

	public static void transformPointInto(double x, double y,
			double scale, double angle, double rotationCenterX,
			double rotationCenterY, double offX, double offY, Point2D result) {
		// Rotation and scale act about the anchor, then the anchor and the offset are added back.
		// Example: local (0,0), anchor (50,25), pos (10,20), scale 2 and angle 0 give 2*(-50,-25)
		// + (60,45) = (-40,-5).
		transformPointWithRespectToOriginInto((x - rotationCenterX), (y - rotationCenterY), scale, angle, offX+rotationCenterX, offY+rotationCenterY, result);
	}

	public static void transformPointWithRespectToOriginInto(double x, double y,
			final double scale, final double angle,  final double offX, final double offY, Point2D result) {
		// Only an angle of exactly zero skips the trigonometry; a full turn such as 2*PI still
		// takes this branch. The arguments are plain values, so result may alias the caller's
		// source point.
		if(angle != 0){
			final double cos = Math.cos(angle);
			final double sin = Math.sin(angle);
			/* angle and scale	*/
			result.setLocation((x*cos - y*sin)*scale + offX, (x*sin + y*cos)*scale + offY);
		} else{
			if(scale != 1){
				/* only scale	*/
				result.setLocation((x*scale) + offX, (y*scale) + offY);
			} else{
				/* nothing to do do only translation */
				result.setLocation((x) + offX, (y) + offY);
			}
		}
	}
	
	/**
	 * Updates the position p2 of the container such that its anchor meets the point p1 located in its parent.
	 * @param c the container for which to update the position.
	 * @param inParentX the x-coordinate of the point p1 in parent coordinates that the anchor of the map should meet
	 * @param inParentY the y-coordinate of the point p1 in parent coordinates that the anchor of the map should meet
	 * @param result The modified result instance that holds the new map position.
	 * @return The modified result instance that holds the new map position.
	 */
	public static Point2D getAndSetContainerPositionSuchThatItsAnchorMeetsParentPointInto(MtContainer c, double inParentX, double inParentY, Point2D result){
		// The computed position is written into the container and also left in result.
		setContainerPosTo(c, getContainerPositionSuchThatGivenContainerPointMeetsParentPointInto(c, getLocalAnchorX(c), getLocalAnchorY(c), inParentX, inParentY, result));
		return result;
	}
	
	/**
	 * Calculates the position p2 of the container such that its anchor meets the point p1 located in its parent.
	 * @param c the container for which to calculate the position.
	 * @param inParentX the x-coordinate of the point p1 in parent coordinates that the anchor of the map should meet
	 * @param inParentY the y-coordinate of the point p1 in parent coordinates that the anchor of the map should meet
	 * @param result The modified result instance that holds the new map position.
	 * @return The modified result instance that holds the new map position.
	 */
	public static Point2D getContainerPositionSuchThatItsAnchorMeetsParentPointInto(MtContainer c, double inParentX, double inParentY, Point2D result){
		return getContainerPositionSuchThatGivenContainerPointMeetsParentPointInto(c, getLocalAnchorX(c), getLocalAnchorY(c), inParentX, inParentY, result);
	}
	
	/**
	 * Calculates the position p2 of the container such that given point p3 in container coordinates (e.g. anchor) meets the point p1 located in its parent.
	 * @param c the container for which to calculate the position.
	 * @param inContainerX the x-coordinate of the point p3 in container coordinates
	 * @param inContainerY the y-coordinate of the point p3 in container coordinates
	 * @param inParentX the x-coordinate of the point p1 in parent coordinates that the given container point should meet
	 * @param inParentY the y-coordinate of the point p1 in parent coordinates that the given container point should meet
	 * @param result The modified result instance that holds the new map position.
	 * @return The modified result instance that holds the new map position.
	 */
	public static Point2D getContainerPositionSuchThatGivenContainerPointMeetsParentPointInto(MtContainer c, double inContainerX, double inContainerY, 
			double inParentX, double inParentY, Point2D result){
		// Solves pos = P - anchor + R * scale * (anchor - containerPoint), so the given container
		// point lands on the parent point P. When that point is the anchor itself, rotation and
		// scale drop out: anchor (50,25) and P (100,100) give pos (50,75).
		transformPointInto(-inContainerX, -inContainerY, c.getScale(), Math.toRadians(c.getRotation()), -getLocalAnchorX(c), -getLocalAnchorY(c), inParentX, inParentY, result);
		return result;
	}
	
	/**
	 * Searches for a child with the given id.
	 * 
	 * @param root
	 *            the parent container to be searched through recursively
	 * @param id
	 *            - the id of the searched child
	 * @return The first container found with matching id, or null.
	 */
	public static MtContainer findContainerById(MtContainer root, String id) {
		// Pre-order depth-first search: root before children, children in array order, first match
		// wins. A null id throws NullPointerException here.
		if (id.equals(root.getId()))
			return root;
		
		// search recursively at children
		MtContainer[] children = root.getChildrenArray();
		for (MtContainer child : children) {
			MtContainer found = findContainerById(child, id);
			
			if (null != found)
				return found;
		}
		return null; 
	}

	@SuppressWarnings("boxing")
	public static void visitChildrenOfWith(MtContainer container,
			MtContainerVisitor visitor) {
		// Only direct children are handed to the visitor; the container itself is not visited.
		for (MtContainer child : container.getChildrenArray()) {
			child.acceptMtContainerVisitor(visitor);
		}
	}

	public static Rectangle2D.Double calcBoundingBox(MtContainer c) {
		return new BoundingBoxCalculator().calcBoundingBox(c);
	}

	/**
	 * This class may be used to calculate the bounding box of multiple
	 * containers. It allows controlled memory allocations.
	 */
	public static class BoundingBoxCalculator {
		// all of the calculator's state is encapsulated here
		private final BBVisitor visitor = new BBVisitor();

		// Inner class implementation, to minimize visibility
		// of implementation details and interface
		private static final class BBVisitor implements MtContainerVisitor{
			/**
			 * Shared with transform across calls on the same calculator, so one calculator must
			 * not run two calculations concurrently.
			 */
			Rectangle2D.Double boundingBox;

			// Affine transformation matrix
			final AffineTransform transform = new AffineTransform();

			// since we have to use the vanilla java AffineTransform here,
			// which works on doubles and needs
			// an extra point instance to write to immediately, we do not
			// create transformed points on the fly,
			// but use pre-instantiated Point2D.Double instances in an array.
			final Point2D.Double[] pointsSrc = new Point2D.Double[4];
			final Point2D.Double[] pointsDest = new Point2D.Double[4];

			@SuppressWarnings("boxing")
			public BBVisitor() {
				// initialize point arrays
				for (int i = 0; i < pointsSrc.length; i++) {
					pointsSrc[i] = new Point2D.Double();
					pointsDest[i] = new Point2D.Double();
				}
			}

			@SuppressWarnings("boxing")
			@Override
			public void visit(MtContainer c) {
				// Builds the same transform as containerToParentInto (pos plus anchor, rotate,
				// scale, minus anchor) on top of the accumulated ancestor transform. Corners
				// therefore end up in the parent coordinates of the top-level visited container.
				transform.translate(c.getAnchorX() * c.getWidth() + c.getPosX(), 
						c.getAnchorY() * c.getHeight() + c.getPosY());
				transform.rotate(c.getRotation() / 180.0 * Math.PI);
				transform.scale(c.getScale(), c.getScale());
				transform.translate(-c.getAnchorX() * c.getWidth(), -c.getAnchorY() * c.getHeight());

				// src array has size 4:
				// pointsSrc[0] has no members to change,
				// 1 => height
				pointsSrc[1].y = c.getHeight();
				// 2 => width,
				pointsSrc[2].x = c.getWidth();
				// 3 => width, height,
				pointsSrc[3].y = c.getHeight();
				pointsSrc[3].x = c.getWidth();

				transform.transform(pointsSrc, 0, pointsDest, 0, pointsSrc.length);

				double minX, maxX, minY, maxY;
				minX = maxX = pointsDest[0].x;
				minY = maxY = pointsDest[0].y;

				// Index 0 already seeded min and max, so only indices 3 to 1 remain. The else-if
				// is enough because min never exceeds max.
				for (int i = pointsDest.length - 1; i > 0; i--) {
					final Point2D.Double p = pointsDest[i];
					if (maxX < p.x) {
						maxX = p.x;
					} else if (minX > p.x) {
						minX = p.x;
					}
					if (maxY < p.y) {
						maxY = p.y;
					} else if (minY > p.y) {
						minY = p.y;
					}
				}

				// Without a starting box, the first visited container's box becomes the result.
				// Later ones grow it in place via Rectangle2D.add.
				if (boundingBox == null) {

					// TODO alternative rectangle constructor?
					boundingBox = new Rectangle2D.Double(minX, minY, maxX
							- minX, maxY - minY);

				} else {

					// this does not expand to the min/max of two rectangles,
					// but just uses the bigger of x and y values.
					//
					// However, the corners of the external bb rectangle
					// are included into this calculation. This would not have
					// to be the case if the appropriate getX123 implementations
					// were used, unfortunately they use an extra point
					// instance,
					// which would mean many allocations on intermediate points.

					boundingBox.add(minX, minY);
					boundingBox.add(maxX, maxY);

				}

				// Children of a masking container are not taken into account.
				if (c.isMasking() || c.getChildren().isEmpty())
					return;

				// Children are visited within the transformation matrix's
				// current state, so there is no need to concatenate a child
				// transform. However, we must restore the transformation
				// after visiting each child.
				final double m00 = transform.getScaleX();
				final double m01 = transform.getShearX();
				final double m10 = transform.getShearY();
				final double m11 = transform.getScaleY();
				final double m02 = transform.getTranslateX();
				final double m12 = transform.getTranslateY();

				for (MtContainer child : c.getChildrenArray()) {
					if(child.isVisible()) {
						child.acceptMtContainerVisitor(this);
						// AffineTransform.setTransform takes the entries in column order (m00,
						// m10, m01, m11, m02, m12), not in the order they were read above.
						transform.setTransform(m00, m10, m01, m11, m02, m12);
					}
				}
			}
		}

		/**
		 * @return the minimum axis-parallel bounding box that covers all
		 *         containers, starting with the rectangle spanned from (0,0) to
		 *         (startWidth, startHeight).
		 * @param containers
		 *            array of the containers to use for the bounding box
		 *            calculation.
		 * @param startWidth
		 *            the starting width of the bounding box
		 * @param startHeight
		 *            the starting height of the bounding box
		 */
		public Rectangle2D.Double calcBoundingBox(MtContainer[] containers,
				double startWidth, double startHeight) {
			// The box starts at (0,0), so the origin is always covered. Start size 0 x 0 and one
			// container spanning (50,50) to (100,100) give (0,0,100,100).
			Rectangle2D.Double initialBoxAndResult = new Rectangle2D.Double(0.0,
					0.0, startWidth, startHeight);
			calcBoundingBox(containers, initialBoxAndResult);
			return initialBoxAndResult;
		}

		/**
		 * @param containers
		 *            the containers to calculate the bounding box on
		 * @param startWidth
		 *            the start width value (the initial x bounding value) of
		 *            the bounding box
		 * @param startHeight
		 *            the start height value (the initial y bounding value) of
		 *            the bounding box
		 * @param result
		 *            the rectangle to put the result into. Must not be null.
		 * @return result
		 */
		public Rectangle2D.Double calcBoundingBox(MtContainer[] containers,
				double startWidth, double startHeight, Rectangle2D.Double result) {
			result.x = 0;
			result.y = 0;
			result.width = startWidth;
			result.height = startHeight;
			calcBoundingBox(containers, result);
			return result;
		}

		/**
		 * Extends the given bounding box in-place so that it covers all
		 * containers.
		 * 
		 * @param initialBoxAndResult
		 *            the initial bounding box, modified to hold the result.
		 */
		public void calcBoundingBox(MtContainer[] containers,
				Rectangle2D.Double initialBoxAndResult) {
			// The same rectangle grows across all containers, and init resets only the transform
			// to identity for each one. Each top-level container is therefore measured in the
			// shared parent coordinates. The rectangle must be non-null, since the result is only
			// delivered through it. An empty array leaves it unchanged.
			for (MtContainer c : containers) {
				init(initialBoxAndResult);
				c.acceptMtContainerVisitor(visitor);
			}
		}

		private void init(Rectangle2D.Double initialBox) {
			visitor.boundingBox = initialBox;
			visitor.transform.setToIdentity();
		}

		/**
		 * Starts without a box, so the result is exactly the extent of c and its non-masked
		 * descendants, in c's parent coordinates.
		 */
		public Rectangle2D.Double calcBoundingBox(MtContainer c) {
			init(null);
			c.acceptMtContainerVisitor(visitor);
			return visitor.boundingBox;
		}

	}

	public static boolean isChildOf(MtContainer testChild, MtContainer c) {
		// Matches descendants at any depth by identity, so c is never its own child.
		if(c.getChildren().size() == 0) return false;
		for(MtContainer child : c.getChildrenArray()) {
			if(child == testChild || isChildOf(testChild, child)){
				return true;
			}
		}
		return false;
	}


	/**
	 * @param c the container to be inspected
	 * @return the anchor point of the given map container in local coordinates (based on its anchor setting).
	 */
	public static Point2D.Double getLocalAnchorPoint(MtContainer c) {
		return new Point2D.Double(getLocalAnchorX(c), getLocalAnchorY(c));
	}

	/**
	 * 
	 * @param mtContainer
	 *            the container to be inspected
	 * @param result
	 *            The modified result instance that holds the anchor.
	 * @return result, containing the anchor point of the given map container in
	 *         local coordinates (based on its anchor setting).
	 */
	public static Point2D getLocalAnchorPointInto(MtContainer mtContainer,
			Point2D result) {
		result.setLocation(getLocalAnchorX(mtContainer), getLocalAnchorY(mtContainer));
		return result;
	}

	/**
	 * Determines the anchor point's x coodrinate in container local coordinates, based on it's width and anchorX parameters
	 * @param c the mt container for which to calculate the anchor point x
	 * @return the anchor point of the given map container in local coordinates (based on its anchor setting).
	 */
	public static double getLocalAnchorX(MtContainer c) {
		// anchorX is a fraction of the width: width 200 and anchorX 0.5 give 100.
		return c.getWidth() * c.getAnchorX();
	}
	
	/**
	 * Determines the anchor point's y coodrinate in container local coordinates, based on it's height and anchorY parameters
	 * @param c the mt container for which to calculate the anchor point y
	 * @return the anchor point of the given map container in local coordinates (based on its anchor setting).
	 */
	public static double getLocalAnchorY(MtContainer c) {
		return c.getHeight() * c.getAnchorY();
	}

	/**
	 * add the namespace of all mt:extension elements attached to the given container to
	 * the given namespaceURIs
	 */
	public static void addExtensionMtAttributeObjectsNamespacesOfTo(MtContainer container, HashSet<String> namespaceURIs){
		// Set semantics drop namespaces repeated across extensions or containers.
		for (MtExtension e : container.getAttributeObjects(MtExtension.class)) {
			namespaceURIs.add(MtXml.getMtNamespaceUriFromMtExtension(e));
		}
	}
	
	
	/**
	 * Gets that anchor point of the given container in parent coordinates.
	 * @param c the container
	 * @return the anchor point of the given container in its parent's coordinates.
	 */
	public static Point2D anchorPointToParent(MtContainer c){
		return containerToParent(c, getLocalAnchorPoint(c));
	}
	
	/**
	 * Gets that anchor point of the given container in parent coordinates.
	 * @param c the container
	 * @return the anchor point of the given container in its parent's coordinates.
	 */
	public static Point2D anchorPointToParentInto(MtContainer c, Point2D ret){
		// ret first receives the local anchor. containerToParentInto reads it before overwriting
		// it with the parent-coordinate result.
		return containerToParentInto(c, getLocalAnchorPointInto(c, ret), ret);
	}
	
	/** Gets the point inside the given container that is
	 * nearest to the given point in container coordinates. */
	public static void getNearesPointInContainerInto(MtContainer c, Point2D to, Point2D result) {
		// Each axis is clamped separately to the unrotated local rectangle. For 100 x 200,
		// (-5,300) becomes (0,200).
		result.setLocation(MathUtils.clampTo(to.getX(), 0, c.getWidth()),
				MathUtils.clampTo(to.getY(), 0, c.getHeight()));
	}

	/**
	 * Sets the position of the container by means of the given Point2D instance.
	 * @param container
	 * @param pos
	 */
	public static void setContainerPosTo(MtContainer container, Point2D pos) {
		container.getPosition().setXY(pos.getX(), pos.getY());
	}

	/**
	 * Checks if the two containers overlap.
	 * @param c1 The first container to be considered.
	 * @param c2 The second container to be considered.
	 * @return true if given containers overlap, false otherwise.
	 */
	public static boolean containerOverlap(MtContainer c1, MtContainer c2) {
		// Corners go around the perimeter because isPolygonIntersecting builds edges from
		// consecutive points. Each corner is converted individually, so rotated containers are
		// handled.
		Point2D[] cornersC1 = new Point2D[4];
		cornersC1[0] = c1.localToGlobal(0, 0);
		cornersC1[1] = c1.localToGlobal(c1.getWidth(), 0);
		cornersC1[2] = c1.localToGlobal(c1.getWidth(), c1.getHeight());
		cornersC1[3] = c1.localToGlobal(0, c1.getHeight());
		
		Point2D[] cornersC2 = new Point2D[4];
		cornersC2[0] = c2.localToGlobal(0, 0);
		cornersC2[1] = c2.localToGlobal(c2.getWidth(), 0);
		cornersC2[2] = c2.localToGlobal(c2.getWidth(), c2.getHeight());
		cornersC2[3] = c2.localToGlobal(0, c2.getHeight());
		
		return isPolygonIntersecting(cornersC1, cornersC2);
	}
	
	/**
	 * Checks if the given two rectangles are intersecting, 
	 * using the separating axis theorem.
	 * @param a array of corner points of a rectangle
	 * @param b array of corner points of a rectangle
	 * @return true if the given two rectangles do intersect, false otherwise.
	 */
	public static boolean isPolygonIntersecting(Point2D[] a, Point2D[] b) {  
	    // For each two points in a (i.e. edge)  
	    for (int x = 0; x < 2; x++)
	    {  
	        // Separating axis test, valid only for convex polygons whose points are given in
	        // perimeter order; the last point joins back to the first. Empty arrays have no edges
	        // and yield true.
	        Point2D[] polygon = x == 0 ? a : b;  
	        for (int index = 0; index < polygon.length; index++) { 
	        	int nextIndex = (index + 1) % polygon.length;
	            Point2D p1 = new Point2D.Double(polygon[index].getX(), polygon[index].getY());  
	            Point2D p2 = new Point2D.Double(polygon[nextIndex].getX(), polygon[nextIndex].getY());  
	   
	            // Find the line perpendicular to this edge  
	            Point2D normal = new Point2D.Double(p2.getY() - p1.getY(), p1.getX() - p2.getX());  
	            
	            // For each vertex in a  
	            // Project the vertex onto the line perpendicular to the edge  
	            // Keep track of the min and max of these values  
	            double minA = Double.POSITIVE_INFINITY;
	            double maxA = Double.NEGATIVE_INFINITY;  
	            for(int j=0; j<a.length; j++){  
	            	Point2D p = new Point2D.Double(a[j].getX(), a[j].getY());  
	                double projected = normal.getX() * p.getX() + normal.getY() * p.getY();
	                if (projected < minA) minA = projected;  
	                if (projected > maxA) maxA = projected;  
	            }  
	   
	            // For each vertex in b  
	            // Project the vertex onto the line perpendicular to the edge  
	            // Keep track of the min and max of these values  
	            double minB = Double.POSITIVE_INFINITY;
	            double maxB = Double.NEGATIVE_INFINITY;  
	            for(int j=0; j<b.length; j++){  
	            	Point2D p = new Point2D.Double(b[j].getX(), b[j].getY());  
	            	double projected = normal.getX() * p.getX() + normal.getY() * p.getY();
	                if (projected < minB) minB = projected;  
	                if (projected > maxB) maxB = projected;  
	            }  
	   
	            // If there is no overlap between the points projected onto the line then we have an "edge" for which the  
	            // two shapes do not overlap, therefore we clearly do not have any intersection  
	            if (maxA < minB || maxB < minA) {
	                return false;
	            }
	        }  
	    }  
	    return true;  
	} 
}
