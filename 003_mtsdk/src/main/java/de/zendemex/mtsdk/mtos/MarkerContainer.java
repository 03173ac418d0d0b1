/*
 * Turns a hidden template container into visible copies that follow tracked table objects. When an
 * object event carries the template's marker id, a copy is made or taken from a queue of pre-made
 * copies. The copy is placed at the event position in the parent's local space, tagged with the
 * event's session id and added to the parent. Each copy then handles update and remove events
 * itself. It reacts only when both the marker id and the session id match. Inner copy machines
 * deep-copy the tree and give every copied id a fresh suffix.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.object.ObjectEvent;
import de.zendemex.mtsdk.core.events.object.ObjectEventListener;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerIdTranslator;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.core.util.SceneGraphUtil;
import de.zendemex.mtsdk.mtos.service.MarkerController;
import de.zendemex.mtsdk.util.StopWatch;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Marker Container
 */
public class MarkerContainer extends Container implements ObjectEventListener {

    /**
     * Whether or not to print the time marker creation takes.
     */
    private static final boolean PRINT_MARKER_SPAWN_TIMING = System.getProperty("printMarkerSpawnTiming") != null;


    /**
     * The pre copy cache capacity used for cloning marker containers to optimize for spawn performance.
     */
    public static int PRE_COPY_CAPACITY = Integer.getInteger("markerPreCopies", 1);

    /**
     * Separator between template id and generated suffix in ids of marker container copies.
     */
    public static final String MARKER_AUTO_GENERATED_ID_SUFFIX = "$";

    /**
     * Global rotation offset which can be used if marker is 'wrong' rotated.
     */
    public static double ROTATION_OFFSET = 0;

    /**
     * SID assigned to spawned markers.
     */
    private final static int SPAWNED_SID = -2;

    /**
     * Logger
     */
    static final Logger log = Logger.getLogger(MarkerContainer.class.getName());

    /**
     * Corresponds to the object ID of the marker
     */
    private Integer markerId;

    /**
     *  Apply object rotation to this marker container if true.
     */
    private boolean bindRotation = true;

    /**
     *  Apply object position to this marker container if true.
     */
    private boolean bindPosition = true;

    /**
     * Dispose of this marker container when it receives 'objectRemove' event if true (containers are kept alive otherwise).
     */
    private boolean disposeOnRemove = true;

    /**
     * Initialize marker container when it is spawned (rather than on spawn instantiation and attach)
     */
    private boolean lazyInitOnSpawn = false;

    /**
     * Set to true if objectRemove is invoked for this marker, otherwise false.
     */
    private volatile boolean removed;
    /**
     * Project service looked up in onAttach. It is null until the container is attached, which is
     * why onDetach and dispose check for null before using it.
     */
    private MarkerController markerContainerController = null;

    /**
     * Pre-cached marker copies.
     */
    private BlockingQueue<MarkerContainer> preCopies;

    /**
     * Atomic id for auto-generation of marker container id suffixes.
     */
    private static AtomicLong currentSuffixId = new AtomicLong(0l);

    /**
     * The session id of the marker object; -1 while inactive, -2 for spawned markers,
     * otherwise the session id of the object event that created this copy.
     */
    private long sId = -1;

    /**
     * Whether or not this marker container is a clone/copy of a (template) marker container
     */
    private boolean isClone = false;

    /**
     * True on copies made by the semi-async machine. While such a copy has no children and the
     * template has some, it is not shown when it is added to the parent. It is shown later, once
     * its children have been moved in.
     */
    private boolean isSemiAsync = false;

    /**
     * When true, every matching objectUpdate sends ACTION_MARKER_UPDATE. Defaults to false.
     */
    private boolean sendUpdateMessages;


    /**
     * Default constructor.
     */
    public MarkerContainer() {
        super();
        //Markercontainer should normally be invisible
        this.setVisible(false);
        this.removed = false;
    }

    @Override
    protected void onAttach(final MtProject project) {
        super.onAttach(project);
        if(!this.isClone){
            // Templates are forced hidden again on attach. Clones keep their visibility, so a copy
            // that finishCopy has shown stays shown.
            this.setVisible(false);
        }

        // The queue is created once and only when PRE_COPY_CAPACITY is positive. With a capacity
        // of 0 or less, preCopies stays null, getCopyOrPreCopy copies on every call, and
        // createPreCopyIfNecessary does nothing.
        if(preCopies==null && PRE_COPY_CAPACITY >0){
            preCopies = new ArrayBlockingQueue<MarkerContainer>(PRE_COPY_CAPACITY);
        }

        // The result of getService is used without a null check, so attaching needs a
        // MarkerController service in the project.
        markerContainerController = project.getService(MarkerController.class);
        markerContainerController.add(this);
    }

    @Override
    protected void onDetach(final MtProject project) {
        super.onDetach(project);

        if(markerContainerController != null) {
            markerContainerController.remove(this);
        }
    }

    @Override
    protected void onInit(MtCanvas canvas) {
        super.onInit(canvas);

        // Only copies become visible on init and announce themselves. The hint is the marker id,
        // or an empty string when none is set.
        if(this.isClone()){
            this.setVisible(true);//set visible for runtime cloned containers

            sendMessageWithHint("ACTION_MARKER_SPAWNED", null == this.getMarkerId() ? "" : Integer.toString(this.getMarkerId()));

        }
    }

    @Override
    protected ParameterStringBuilder buildParameterString() {
        ParameterStringBuilder sb = super.buildParameterString();
        sb.gotoHead();
        sb.add("markerId", this.markerId);
        sb.add("bindRotation", this.bindRotation);
        sb.add("bindPosition", this.bindPosition);
        sb.add("disposeOnRemove", this.disposeOnRemove);
        return sb;
    }

    /**
     * Transform global points to local coordinates for correct placement while marker is bound to a parent which may be scaled
     * @param e
     * @return
     */
    private Point2D getLocalPos(ObjectEvent e){
        return ContainerUtils.globalToLocal(this.getParent(), new Point2D.Double(e.x, e.y));
    }


    private boolean tooManyMarkers() {
        // Without a project the count cannot be taken, so the limit counts as reached and
        // objectAdd makes no copy.
        if(project == null) return true; // no chance to test anyway
        // Example: with getMarkerMax() at 5 and five counted copies, 5 >= 5 holds and a sixth
        // objectAdd is refused.
        return countMarkerContainerInstances() >= project.getMarkerMax() ;
    }

    private int countMarkerContainerInstances() {
        List<MtContainer> markerContainers;
        try {
            // A query syntax error is rethrown unchecked. Only MarkerContainers with a session id
            // of 0 or more are counted, which are copies made from object events. The template
            // (-1) and spawned copies (-2) do not count toward the limit.
            markerContainers = project.mtQuery("MarkerContainer").getContainerList();
        } catch (MtQuerySyntaxError e) {
            throw new RuntimeException(e);
        }
        int count = 0;
        for (MtContainer c : markerContainers){
            if (c instanceof MarkerContainer && ((MarkerContainer)c).getSId() >= 0) {
                count++;
            }
        }
        return count;
    }

    private static String newSuffix(){
        // One static counter is shared by all templates, so every call yields a new suffix such as
        // "$0", then "$1".
        return MARKER_AUTO_GENERATED_ID_SUFFIX + currentSuffixId.getAndIncrement();
    }

    public String getTemplateId(){
        return getTemplateId(getId());
    }

    public static String getTemplateId(String id) {
        int suffixStart = id.indexOf(MARKER_AUTO_GENERATED_ID_SUFFIX);
        // Example: "marker$12" gives "marker", and an id without "$" comes back unchanged.
        // Anything from the first "$" on is cut off.
        return suffixStart == -1 ? id : id.substring(0, suffixStart);
    }

    /**
     * The session id is set before the copy joins the parent, so the copy already knows its object
     * when events start arriving. The copy is shown here unless it is a semi-async copy still
     * waiting for children. In that case CopyReceiver shows it after moving the children in, but
     * only if the copy already has a parent.
     */
    private void setSIDAndAddToParentToReceiveObjectMessagesAndFinishCopyIfNecessary(MarkerContainer copy, long sId) {
        copy.sId = sId;
        this.getParent().addChild(copy); // this registers the copy as object listener
        if(!copy.isSemiAsync || !copy.getChildren().isEmpty() || this.getChildren().isEmpty()) {
            this.finishCopy(copy);
        }
    }

    /**
     * Protected so subclasses can change placement. objectAdd uses it and leaves scale untouched.
     * spawn sets the fields directly and also sets scale.
     */
    protected void placeAndRotateMarkerContainer(MarkerContainer copy, double x, double y, double rotation) {
        copy.setPosX(x);
        copy.setPosY(y);
        copy.setRotation(rotation);
    }

    private boolean asyncCopyNecessary() {
        return !this.getChildren().isEmpty();
    }

    /**
     * Holds the steps shared by both copy strategies. Each instance makes one clone, with its own
     * id translator built from a fresh suffix. Timing output is enabled by the
     * printMarkerSpawnTiming system property.
     */
    private class MarkerCopyMachine {


        private final StopWatch stopWatch;
        protected ContainerIdTranslator idTranslator;
        protected MarkerContainer clone;

        public MarkerCopyMachine(){
            // The stop watch exists only when timing is enabled. Every timing call goes through
            // printTimeAndStartClockAgain, which skips a null watch.
            stopWatch = PRINT_MARKER_SPAWN_TIMING ? new StopWatch(){
                @Override
                public void printAndStart(String desc) {
                    if(PRINT_MARKER_SPAWN_TIMING) {
                        MarkerCopyMachine.this.out(desc +" took : "+ getElapsedMillisAndStartAgain() +" millis");
                    }
                }
            } : null;
        }
        protected MarkerContainer getBluePrint() {
            return MarkerContainer.this;
        }

        protected void out(String message) {
            System.out.println("marker ("+MarkerContainer.this.getId()+") spawn : " + message);
        }

        protected void printTimeAndStartClockAgain(String desc) {
            if(stopWatch != null) {
                stopWatch.printAndStart(desc);
            }
        }

        protected void startAndInitIdTranslator() {
            if(stopWatch != null) {
                stopWatch.start();
                out("new spawn action ********************");
            }

            idTranslator = new ContainerIdTranslator();
            // Must run before createClone. The translator records the blueprint's ids together
            // with the new suffix, so copied containers can be renamed apart from the template and
            // from other copies.
            idTranslator.readOriginalContainerIdsAndPrepareTranslation(this.getBluePrint(), newSuffix());
            printTimeAndStartClockAgain("reading container ids");
        }

        private void prepareClone() {
            clone.isClone = true;
            // The clone stays hidden until finishCopy. isClone makes it refuse spawn and
            // createPreCopyIfNecessary and ignore objectAdd.
            clone.setVisible(false); // make invisible until placed
            clone.setClone(true);
        }

        protected void createClone(boolean noChildren, String desc) {
            // With noChildren true, only the blueprint container itself is copied. goAndGetCopy
            // yields the copy.
            SceneGraphUtil.SecondStep secondStep = SceneGraphUtil.twoStepDeepCopy(
                    null, //parentContainer
                    this.getBluePrint(),
                    false,
                    noChildren
            );

            // deep copy 1st part
            printTimeAndStartClockAgain("generating " + desc);
            clone = (MarkerContainer) secondStep.goAndGetCopy();
            printTimeAndStartClockAgain("parsing" + desc);
            prepareClone();


            // For a lone container, only its own id and the ids in its attached objects are
            // rewritten. A full copy has ids rewritten throughout the tree.
            if(noChildren) {
                this.idTranslator.updateSingleContainersId(clone);
                idTranslator.updateContainerIdsInAttachedObjects(clone);
            } else {
                idTranslator.updateContainerIdsInMtObjectTree(clone);
            }
            printTimeAndStartClockAgain("translating container ids :" + desc);
        }
    }
    /**
     * Copies the top container at once and returns it. If the blueprint has children, it then
     * copies the whole tree asynchronously and moves that tree's top-level children into the
     * clone.
     */
    private class MarkerSemiAsyncCopyMashine extends MarkerCopyMachine {

        private class CopyReceiver implements SceneGraphUtil.AsyncDeepCopyReceiver {

            @Override
            public void beforeSecondCopyStep() {
                //###############################
                printTimeAndStartClockAgain("waiting for second (async) part");
            }

            @Override
            public void receiveCopy(final MtContainer original, final MtContainer fakeCopy) {
                //###############################
                printTimeAndStartClockAgain("parsing (async) whole tree");
                // The received tree is translated with the same translator and suffix as the
                // clone, so the clone and its children share one suffix.
                idTranslator.updateContainerIdsInMtObjectTree(fakeCopy);


                //###############################
                printTimeAndStartClockAgain("translating all container ids (async)");
                // Moving the children into the clone is handed to the project's visitor callback,
                // which the timing output labels as the sync part.
                MarkerContainer.this.getProject().acceptMtContainerVisitor(new MtContainerVisitorAsync() {

                    @Override
                    public void visit(MtContainer container) {
                        //###############################
                        printTimeAndStartClockAgain("waiting for last (sync) part");
                        // move the top level children of the fake copy to the clone
                        for(MtContainer c : fakeCopy.getChildrenArray()){
                            clone.addChild(c);
                        }
                        //###############################
                        printTimeAndStartClockAgain("moving top level children from fake copy to copy (sync)");
                        // A clone not yet added to a parent is left hidden here. The later
                        // setSIDAndAddToParent... call then shows it, because by then it has
                        // children.
                        if(clone.getParent()!=null){
                            MarkerContainer.this.finishCopy(clone);
                        }


                    }
                });
            }
        }

        public MarkerContainer copySemiAsync() {
            startAndInitIdTranslator();
            createClone(true, " this without children");

            // Tells setSIDAndAddToParent... to hold back visibility while children are pending.
            clone.isSemiAsync = true;

            //###############################
            printTimeAndStartClockAgain("rest of first (sync) part");

            // deep copy 2nd part
            if(MarkerContainer.this.asyncCopyNecessary()){
                SceneGraphUtil.asyncDeepCopy(
                        null, //parentContainer
                        this.getBluePrint(),
                        new CopyReceiver(),
                        10,
                        true,
                        false
                );
            }
            return clone;
        }
    }


    /**
     * Copies the whole tree in one step and is used to fill the pre-copy queue. Its copies have
     * isSemiAsync false, so they are shown as soon as they are added to a parent.
     */
    private class MarkerFullSyncCopyMashine extends MarkerCopyMachine {

        public MarkerContainer copySync() {
            startAndInitIdTranslator();
            createClone(false,"container tree");
            return clone;
        }
    }
    private MarkerContainer copy(){
        // On-demand copies use the semi-async machine, so the caller gets the top container before
        // its children are copied.
        return new MarkerSemiAsyncCopyMashine().copySemiAsync();
    }

    /**
     *
     * @param copy
     */
    private void finishCopy(MarkerContainer copy) {
        copy.setVisible(true);
    }

    /**
     * Returns a waiting pre-copy when there is one. Otherwise it copies on demand and logs at
     * config level that the queue was empty. poll does not refill the queue;
     * createPreCopyIfNecessary does.
     */
    private MarkerContainer getCopyOrPreCopy(){
        if(preCopies==null){
            return copy();
        }
        MarkerContainer poll = preCopies.poll();
        if(poll==null){
            log.config("Had to copy MarkerContainer "+this.getId()+" on demand as there was no pre copy available! Please consider rising property markerPreCopies (currently = "+PRE_COPY_CAPACITY+")");
            return copy();
        } else {
            return poll;
        }
    }
    public MarkerContainer spawn() {
        return spawn(null);
    }
    public MarkerContainer spawn(MtContainer destinationContainer) {
        return spawn(this.getPosX(), this.getPosY(), this.getRotation(), this.getScale(), destinationContainer);
    }
    public MarkerContainer spawn(double x, double y, double rotation, double scale) {
        return spawn(x, y, rotation, scale, null);
    }

    public MarkerContainer spawn(double x, double y, double rotation, double scale, MtContainer destinationContainer) {
        // Only templates can spawn. Copies throw, and the marker limit is not checked here.
        if(this.isClone()){
            //dont allow copying of copies
            throw new UnsupportedOperationException("cloning of marker container clones is not supported");
        }
        log.fine("spawning marker at ("+x+", "+y+"), r:"+rotation+"s:"+scale);
        MarkerContainer copy = this.getCopyOrPreCopy();
        // Spawned copies get session id -2. That keeps them out of countMarkerContainerInstances,
        // and they react only to events carrying session id -2.
        copy.sId = SPAWNED_SID;
        copy.setPosX(x);
        copy.setPosY(y);
        copy.setRotation(rotation);
        copy.setScale(scale);

        this.setSIDAndAddToParentToReceiveObjectMessagesAndFinishCopyIfNecessary(copy, SPAWNED_SID );
        (destinationContainer != null ? destinationContainer : this.getParent()).addChild(copy);//add clone to scene
        return copy;
    }


    /**
     * Fill cache for performing spawn operations without copy latency.
     *
     * @deprecated Call doesn't make sense anymore since pre copies are generated automatically.
     * @param num
     */
    @Deprecated
    public void preSpawn(int num) {
        log.warning("call to prespawn doesn't make sense anymore - since pre copyies are generated automatically. (see #244)");
    }
    /**
     * Adds at most one full-sync copy per call while the queue has room, so a capacity above 1
     * needs repeated calls to fill. Clones throw. With preCopies null it does nothing.
     */
    public void createPreCopyIfNecessary() {
        if(isClone){
            throw new UnsupportedOperationException();
        }
        if(preCopies != null && preCopies.remainingCapacity()>0){
            boolean semiAsync = false;
            if(semiAsync){
                getProject().acceptMtContainerVisitor(new MtContainerVisitorAsync() {
                    @Override
                    public void visit(MtContainer container) {
                        preCopies.offer(copy());
                    }
                });
            } else {
                preCopies.offer(new MarkerFullSyncCopyMashine().copySync());
            }
        }

    }

    /**
     * Leaves the queue empty. Later copies are made on demand until createPreCopyIfNecessary
     * refills it.
     */
    public void discardPrecopies(){
        if(preCopies!=null){
            preCopies.clear();
        }
    }

    private boolean hasMyMarkerId(ObjectEvent e) {
        // False when no marker id is set, so such a container reacts to no object event.
        return hasMarkerId() && markerId.intValue() == e.oId;
    }

    @Override
    public void objectAdd(ObjectEvent e) {

        // Only the template reacts to objectAdd. Copies listen to the same events but must not
        // copy themselves.
        if(	this.isClone() || !hasMyMarkerId(e) ) {
            return;
        }

        if(tooManyMarkers()) {
            return;
        }

        Point2D p = this.getLocalPos(e);

        MarkerContainer copy = this.getCopyOrPreCopy();
        // Example: with ROTATION_OFFSET 90 and an event rotation of 30, the copy is rotated to
        // 120.
        this.placeAndRotateMarkerContainer(copy, p.getX(), p.getY(), e.rotation + ROTATION_OFFSET);
        this.setSIDAndAddToParentToReceiveObjectMessagesAndFinishCopyIfNecessary(copy, e.sId);
    }

    @Override
    public void objectUpdate(ObjectEvent e) {
        // A copy follows only the object whose marker id and session id both match. The template
        // keeps sId -1, so it is moved only by an event whose session id is -1.
        if(!this.hasMyMarkerId(e) ||
                this.sId != e.sId) {
            return;
        }

        if(this.bindPosition) {
            Point2D localPos = this.getLocalPos(e);
            this.setPosX(localPos.getX());
            this.setPosY(localPos.getY());
        }

        if(this.bindRotation) {
            this.setRotation(e.rotation + ROTATION_OFFSET);
        }
        if(this.sendUpdateMessages){
            //this can harm performance if to many events invoked too fast, so use with care
            this.sendMessageWithHint("ACTION_MARKER_UPDATE", null == this.getMarkerId() ? "" : Integer.toString(this.getMarkerId()));
        }
    }

    @Override
    public void objectRemove(ObjectEvent e) {
        if( !this.hasMyMarkerId(e) ||
                this.sId != e.sId ) {
            return;
        }

        // The message is sent before removed is set, because sendMessage drops every message once
        // removed is true.
        this.sendMessageWithHint("ACTION_MARKER_REMOVED", null == this.getMarkerId() ? "" : Integer.toString(this.getMarkerId()));

        this.removed = true;
        // With disposeOnRemove false, the copy stays in the scene, but being removed it sends no
        // further messages through sendMessage.
        if(this.disposeOnRemove) {
            this.dispose();
        }
    }

    /**
     * Filter send action messages if the marker has been removed from input provider.
     *
     * @param actionEvent
     * @param eventSrc
     * @param startTag
     */
    @Override
    public void sendMessage(String actionEvent, MtContainer eventSrc, String startTag){
        if(!this.removed){
            super.sendMessage(actionEvent, eventSrc, startTag);
        }
    }

    /**
     * Unregisters from the controller, then detaches from the parent, then announces disposal. The
     * project is read before detaching. The message goes through distributeMessage, so the removed
     * filter in sendMessage does not apply to it.
     */
    public void dispose(){

        if(this.markerContainerController != null) {
            this.markerContainerController.remove(this);
        }

        MtProject rootCtn = this.getProject();

        MtContainer parent = this.getParent();
        if(parent != null){
            parent.removeChild(this);
        }

        rootCtn.distributeMessage(
                new ActionMessage(
                        "ACTION_MARKER_DISPOSED",
                        "",
                        null == this.getMarkerId() ? "" : Integer.toString(getMarkerId())
                )
        );
    }

    public long getSId() {
        return sId;
    }

    public Integer getMarkerId() {
        return markerId;
    }

    public void setMarkerId(Integer markerId) {
        this.markerId = markerId;
    }

    public boolean isBindRotation() {
        return bindRotation;
    }

    public void setBindRotation(boolean bindRotation) {
        this.bindRotation = bindRotation;
    }

    public boolean isBindPosition() {
        return bindPosition;
    }

    public void setBindPosition(boolean bindPosition) {
        this.bindPosition = bindPosition;
    }

    public boolean isDisposeOnRemove() {
        return disposeOnRemove;
    }

    public void setDisposeOnRemove(boolean disposeOnRemove) {
        this.disposeOnRemove = disposeOnRemove;
    }

    public boolean isLazyInitOnSpawn() {
        return lazyInitOnSpawn;
    }

    public void setLazyInitOnSpawn(boolean lazyInitOnSpawn) {
        this.lazyInitOnSpawn = lazyInitOnSpawn;
    }

    public boolean isClone() {
        return isClone;
    }

    public void setClone(boolean isClone) {
        this.isClone = isClone;
    }

    /**
     * False only while sId is -1, the template's value. Copies from events or spawn have changed
     * it.
     */
    public boolean isActive() {
        return sId != -1;
    }

    public boolean hasMarkerId() {
        return markerId != null;
    }

    public void setSendUpdateMessages(boolean send) {
        this.sendUpdateMessages = send;
    }

    public boolean isSendUpdateMessages() {
        return sendUpdateMessages;
    }

}
