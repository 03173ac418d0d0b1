package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtxml.DontGenerateAttributeObject;

import java.awt.geom.Point2D;

/**
 * Container that lays out its children as horizontal slots and lets the user swipe between them.
 */
public class SwipeContainer extends Container {
   /**
    * Default fraction of the leftover offset kept per frame. 0.0 removes it at once.
    */
   private static final double RATCHET_SMOOTHING = 0.9;
   /**
    * Pixels the touch must travel before the gesture is accepted horizontally or, when a vertical
    * master exists, canceled vertically.
    */
   public static final double DECISSION_DIST = 15;
   public static final double ALLOWANCE_TRANSMISSION = 0.5;
   public static final double ALLOWANCE_MAX_REL = 1;

   /**
    * Leftover offset that decays to 0 after a drag ends or an animated slot change. deltaX is the
    * live drag offset.
    */
   private double tmpOffX = 0;

   private double deltaX;
   private int currentSlot = 0;

   private double swipeThresholdRel = 0.25; // 1.0 = no swipe, 0.0 = any swipe changes slot

   public SwipeContainer() {
      addMtGesture(new SwipeGesture());
   }

   @Override
   protected void onInit( MtCanvas mtCanvas ) {
      super.onInit(mtCanvas);
      setMasking(true);
      getProject().distributeMessage(new ActionMessage("ACTION_SWIPE_NAVIGATED", this, "" + currentSlot));
   }

   @Override
   public void onDraw( MtCanvas mtCanvas ) {
      super.onDraw(mtCanvas);
      // The decay runs before the children are placed, so the layout uses this frame's offset.
      updateValues();
      relayoutChildren();
   }

   /**
    * update the temporary ratchet effect after swiping
    */
   private void updateValues() {
      // ratchet
       if (swiping) {
         // The offset shrinks by the smoothing factor, but never faster than the per-frame cap. At
         // 60 fps the cap is 4000/60 ≈ 66.7 px, so 1000 becomes 933.3, not 900.
         final double newOffX = tmpOffX * ratchetSmoothing;
         final double maxPixelPerFrame = ratchetMaxPixelsPerSecond / project.getAverageFps();
         if (Math.abs(tmpOffX - newOffX) > maxPixelPerFrame) {
            tmpOffX -= maxPixelPerFrame * Math.signum(tmpOffX);
         } else {
            tmpOffX = newOffX;
         }
         // Snaps to 0 once within 0.05 px and sends ACTION_SWIPE_END once.
         if (Math.abs(tmpOffX) <= 0.05) {
            tmpOffX = 0;
            swiping = false;
            getProject().distributeMessage(new ActionMessage("ACTION_SWIPE_END", this, "" + currentSlot));
         }
      }
   }

   /**
    * move all the children (panning ruler) regarding the current slot.
    * if looping is enabled, repeat the slots like orange slices.
    */
   private void relayoutChildren() {

      double offset = getXOffset();

      for (MtContainer c : getChildren()) {

         if (loops) {
            final double totalWidth = getSlotWidth() * getSlotsNumber();

            // if not in boundaries anymore, move to the other side
            offset = offset % totalWidth;
            if (offset > totalWidth / 2) {
               offset -= totalWidth;
            }
            if (offset < -totalWidth / 2) {
               offset += totalWidth;
            }
         }
         c.setPosX(offset);

         // hide children that are outside of the scope
         if (offset + this.getWidth() < 0 || offset > this.getWidth()) {
            c.setVisible(false);
         } else {
            c.setVisible(true);
         }
         offset += getSlotWidth();
      }
   }

   /**
    * get the consumed width of one slot
    */
   private double getSlotWidth() {
      return getWidth() + slotSpacing;
   }

   /**
    * sets the current projected slot offset and runs various checks on it. Looping and bouncing test if the
    * offset is outside of the borders and adjust it respectively.
    */
   private void setDelta( double newDelta ) {
      // check if the offset is within borders and dampen if its to much
      deltaX = newDelta;
      // Without looping, overscroll before slot 0 or past the last slot is damped and capped at
      // allowanceMaxRel slot widths.
      double offset = getXOffset();
      if (!loops) {
         final double rside = getMaxSlot() * getSlotWidth();

         if (offset > 0) {
            offset = Math.min(allowanceSmoothing(offset), allowanceMaxRel * getSlotWidth());
         } else if (offset < -rside) {
            offset = -Math.min(allowanceSmoothing(-offset - rside), allowanceMaxRel * getSlotWidth()) - rside;
         }
      }

      // deltaX is recomputed so that getXOffset() returns exactly the damped offset.
      deltaX = offset - (-currentSlot * getSlotWidth() + tmpOffX);
   }

   /**
    * dampens an overscroll distance x so that it grows slower than x itself.
    */
   private double allowanceSmoothing( final double x ) {
      final double allowanceAbs = Math.abs(getSlotWidth() * allowanceMaxRel);
      // Because A^p = A·t, dragging the full allowance A shows about A·t/p. With A=1000 and t=0.5,
      // p≈0.9 and 1000 px shows ≈556 px. The max(3, …) keeps the log divisor at least ln 3.
      double power = 1 + Math.log(allowanceTransmission) / Math.log(Math.max(3.0, allowanceAbs));
      return (Math.pow(1 + x, power) - 1.0) * 1.0 / power;
   }

   double getXOffset() {
      return -currentSlot * getSlotWidth() + tmpOffX + deltaX;
   }

   private void setTmpOffX( double tmpOffX ) {
      // Every call restarts the decay and sends ACTION_SWIPE_START, even with a zero offset.
      swiping = true;
      this.tmpOffX = tmpOffX;
      if (null != project) {
         project.distributeMessage(new ActionMessage("ACTION_SWIPE_START", this));
      }
   }

   /**
    * apply the interaction transformations un-smoothly.
    */
   private void commitDelta( Direction direction ) {
      // slide to right (prev slot)
      int oldSlot = currentSlot;
      // Moves one slot per slot width dragged while the remainder stays beyond the threshold. With
      // width 100 and threshold 0.25, deltaX 260 steps 160, 60, −40, which is three slots. Without
      // looping, the loop stops at the edges.
      if (deltaX > getSlotWidth() * swipeThresholdRel) {
         while (deltaX > getSlotWidth() * swipeThresholdRel && (loops || currentSlot != 0)) {
            setSlot(currentSlot - 1, false);
            deltaX -= getSlotWidth();
         }
      }
      // slide to left (next slot)
      else if (deltaX < -getSlotWidth() * swipeThresholdRel) {
         while (deltaX < -getSlotWidth() * swipeThresholdRel && (loops || currentSlot < getMaxSlot())) {
            setSlot(currentSlot + 1, false);
            deltaX += getSlotWidth();
         }
      }
      // below threshold: move one slot in the swipe direction, if any
      else {
         // A drag below the threshold still moves one slot. TO_LEFT goes to the previous slot and
         // TO_RIGHT to the next. UNKNOWN and BOTH have sign 0 and stay put.
         setSlot(currentSlot - direction.sign, false);
         // back to old slot works without translation of deltaX
         if (oldSlot != currentSlot) {
            deltaX -= direction.sign * getSlotWidth();
         }
      }

      // The undragged remainder becomes decaying offset, so the content slides on from where the
      // finger let go.
      setTmpOffX(deltaX + tmpOffX);
      deltaX = 0;
      // notify about slot change
      if (oldSlot != currentSlot) {
         this.getProject().distributeMessage(new ActionMessage("ACTION_SWIPE_NAVIGATED", this, "" + currentSlot));
      }
   }

   private void cancelDelta() {
      // The drag distance and any leftover offset decay back to 0, which snaps the view back to the
      // current slot.
      setTmpOffX(deltaX + tmpOffX);
      deltaX = 0;
   }

   public double getSwipeThresholdRel() {
      return swipeThresholdRel;
   }

   public void setSwipeThresholdRel( double swipeThresholdRel ) {
      this.swipeThresholdRel = swipeThresholdRel;
   }


   private enum InteractionState {Undefined, Undecided, Accepted, Canceled}

   /**
    * Tracks the sign of each horizontal move. A reversal turns into BOTH, so a back-and-forth drag
    * counts as no flick.
    */
   private enum Direction {
      UNKNOWN(0) {
         @Override
         protected Direction check( double dx ) {
            if (dx < 0) {
               return TO_RIGHT;
            }
            if (dx > 0) {
               return TO_LEFT;
            }
            return this;
         }
      },


      TO_LEFT(1) {
         @Override
         protected Direction check( double dx ) {
            return dx < 0 ? BOTH : this;
         }
      },


      TO_RIGHT(-1) {
         @Override
         protected Direction check( double dx ) {
            return dx > 0 ? BOTH : this;
         }
      },


      BOTH(0);

      public final int sign;

      private Direction( final int sign ) {
         this.sign = sign;
      }

      protected Direction check( double dx ) {
         return this;
      }
   }


   /**
    * handles the horizontal swipe gesture of the container. On start, the deltaX will be reset to 0.
    * On every update, deltaX will be set from the new drag distance.
    * On end, the delta is either committed to a slot change or canceled.
    */
   private class SwipeGesture extends AbstractGesture implements DontGenerateAttributeObject {

      private double startX = 0; // pixels
      private double startY = 0; // pixels
      private double prevX = 0; // pixels
      private InteractionState interactionState = InteractionState.Undefined;
      private Direction direction;

      @Override
      protected void handleNewMasteredTouch( MyTouch mt ) {
         super.handleNewMasteredTouch(mt);
         // Only a single touch starts a drag. A second finger is ignored here.
         if (touch1 == mt && touch2 == null) {
            startX = touch1Coords().getX();
            startY = touch1Coords().getY();
            prevX = startX;
            SwipeContainer.this.setDelta(0);
            interactionState = InteractionState.Undecided;
            // Freezes the leftover offset while the finger is down, because updateValues only
            // decays it while swiping.
            swiping = false;
            distributeMessageWithTouchPoints(new ActionMessage("ACTION_SWIPE_DRAG_START", SwipeContainer.this, "" + currentSlot));
            direction = Direction.UNKNOWN;
         }
      }

      @Override
      protected void handleMovedTouch( MyTouch mt ) {
         if (mt == touch1) {
            double x = touch1Coords().getX();
            double y = touch1Coords().getY();
            double dx = x - startX;
            double dy = y - startY;
            direction = direction.check(x - prevX);
            prevX = x;
            if (interactionState == InteractionState.Undecided) {
               if (Math.abs(dx) > DECISSION_DIST) {
                  interactionState = InteractionState.Accepted;
               }
               // This is checked after acceptance, so if both thresholds are passed in one event,
               // canceling wins.
               if (Math.abs(dy) > DECISSION_DIST && touch1.getTouchEvent().getVerticalMaster() != null) {
                  interactionState = InteractionState.Canceled;
                  SwipeContainer.this.cancelDelta();
               }
            }
            // While undecided with a vertical master, the container only follows once dx reaches
            // minDistWhenVerticalMaster in either direction.
            if (((interactionState == InteractionState.Undecided && (touch1.getTouchEvent().getVerticalMaster() == null || Math.abs(dx) >= minDistWhenVerticalMaster)) || interactionState == InteractionState.Accepted)) {
               SwipeContainer.this.setDelta(dx);
            }
            distributeMessageWithTouchPoints(new ActionMessage("ACTION_SWIPE_DRAG", SwipeContainer.this));
         }
      }

      @Override
      protected void handleEndedTouch( MyTouch mt ) {
         if (mt == touch1) {
            touch1 = null;
            // The drag is canceled if a tap master exists or another container took horizontal
            // mastery.
            if (mt.getTouchEvent().getTapMaster() != null || mt.getTouchEvent().getHorizontalMaster() != getContainer()) {
               direction = Direction.UNKNOWN;
               interactionState = InteractionState.Canceled;
               SwipeContainer.this.cancelDelta();
            }
            if (interactionState != InteractionState.Canceled) {
               SwipeContainer.this.commitDelta(direction);
            }
            distributeMessageWithTouchPoints(new ActionMessage("ACTION_SWIPE_DRAG_END", SwipeContainer.this));
         }
      }

      private Point2D touch1Coords() {
         // Touch coordinates are converted into this container's space before any distance is
         // measured.
         return ContainerUtils.parentToContainer(source, touch1.getCurrentParentRelativeCoords());
      }

      @Override
      public boolean isMastersVertically() {
         return false;
      }


   }




   // set slot

   public void setSlotAnimated( int in ) {
      setSlotAnimated(in, true);
   }

   public void setSlotAnimated( int in, boolean sendMessage ) {
      final int oldSlot = currentSlot;
      setSlot(in, false);

      // Starts the view at the old slot's position. From slot 1 to 3 at width 100, tmpOffX is 200,
      // so the offset stays at −100.
      double tmpOffX = (currentSlot - oldSlot) * getSlotWidth();
      // handle looping heuristics
      if (loops && in != currentSlot) {
         if (currentSlot < in) {
            tmpOffX += getSlotsNumber() * getSlotWidth();
         } else if (in < currentSlot) {
            tmpOffX -= getSlotsNumber() * getSlotWidth();
         }
      }
      setTmpOffX(tmpOffX);

      // send message if slot changed
      if (currentSlot != oldSlot && sendMessage) {
         this.getProject().distributeMessage(new ActionMessage("ACTION_SWIPE_NAVIGATED", this, "" + currentSlot));
      }
   }

   public void setSlot( final int in ) {
      setSlot(in, true);
   }

   public void setSlot( final int in, boolean sendMessage ) {
      final int oldSlot = currentSlot;
      currentSlot = in;
      // test borders
      if (currentSlot >= getSlotsNumber()) {
         if (loops && getSlotsNumber() > 0) {
            currentSlot = currentSlot % getSlotsNumber();
         } else {
            currentSlot = getMaxSlot();
         }
      }
      // test borders
      if (currentSlot < 0) {
         if (loops && getSlotsNumber() > 0) {
            // Wraps negative indices. With 4 slots, −1 becomes ((−1 % 4) + 4) % 4 = 3.
            currentSlot = ((currentSlot % getSlotsNumber()) + getSlotsNumber()) % getSlotsNumber();
         } else {
            // Without looping the index is clamped. With no children it ends at 0.
            currentSlot = 0;
         }
      }
      // send message if slot changed
      if (currentSlot != oldSlot && sendMessage) {
         this.getProject().distributeMessage(new ActionMessage("ACTION_SWIPE_NAVIGATED", this, "" + currentSlot));
      }
   }

   public int getMaxSlot() {
      return getSlotsNumber() - 1;
   }

   public int getSlotsNumber() {
      return getChildren().size();
   }

   public int getSlot() {
      return currentSlot;
   }

   public boolean isAtEnd() {
      return currentSlot == getMaxSlot();
   }

   public boolean isAtStart() {
      return currentSlot == 0;
   }

   public boolean isLoops() {
      return loops;
   }

   public void setLoops( boolean loops ) {
      this.loops = loops;
   }

   public double getSlotSpacing() {
      return slotSpacing;
   }

   public void setSlotSpacing( double slotSpacing ) {
      this.slotSpacing = slotSpacing;
   }

   public double getAllowanceTransmission() {
      return allowanceTransmission;
   }

   public void setAllowanceTransmission( double allowanceTransmission ) {
      this.allowanceTransmission = allowanceTransmission;
   }

   public double getAllowanceMaxRel() {
      return allowanceMaxRel;
   }

   public void setAllowanceMaxRel( double allowanceMaxRel ) {
      this.allowanceMaxRel = allowanceMaxRel;
   }

   public double getRatchetSmoothing() {
      return ratchetSmoothing;
   }

   public void setRatchetSmoothing( double ratchetSmoothing ) {
      this.ratchetSmoothing = ratchetSmoothing;
   }

   public double getRatchetMaxPixelsPerSecond() {
      return ratchetMaxPixelsPerSecond;
   }

   public void setRatchetMaxPixelsPerSecond( double ratchetMaxPixelsPerSecond ) {
      this.ratchetMaxPixelsPerSecond = ratchetMaxPixelsPerSecond;
   }

   public double getMinDistWhenVerticalMaster() {
      return minDistWhenVerticalMaster;
   }

   public void setMinDistWhenVerticalMaster( double minDistWhenVerticalMaster ) {
      this.minDistWhenVerticalMaster = minDistWhenVerticalMaster;
   }

   private boolean loops = false;
   private double slotSpacing = 0;
   private double allowanceTransmission = ALLOWANCE_TRANSMISSION;
   private double allowanceMaxRel = ALLOWANCE_MAX_REL;
   // 0.0 = no slow down
   private double ratchetSmoothing = RATCHET_SMOOTHING;
   private double ratchetMaxPixelsPerSecond = 4000;
   private double minDistWhenVerticalMaster = 0;
   private boolean swiping = false;
}
