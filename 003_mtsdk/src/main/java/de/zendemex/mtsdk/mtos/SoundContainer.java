/*
 * A container that owns one Sound and drives it through the container lifecycle: onInit
 * initializes it, every onDraw passes the canvas, this container and the sound to the audio linker
 * to update its transformation and, once the sound is ready, advances it, and onDestroy disposes
 * it. Most public methods forward to the current sound.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.audio.AudioSourceToContainerLinker;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.net.URISyntaxException;

public class SoundContainer extends Container {

   private final AudioSourceToContainerLinker audioSourceToContainerLinker = new AudioSourceToContainerLinker();
   private Sound sound;

   public SoundContainer() {
      // Installs a default Sound so the forwarding methods have a target before setSound is ever
      // called.
      setSound(new Sound());
   }

   @Override
   protected ParameterStringBuilder buildParameterString() {
      return super.buildParameterString().gotoHead().add(sound);
   }

   @Override
   protected void onInit( MtCanvas canvas ) {
      super.onInit(canvas);
      if (sound != null) {
         sound.initialize();
      }
   }

   @Override
   protected void onDestroy( GLPriorityExecutionService glPriorityExecutionService ) {
      super.onDestroy(glPriorityExecutionService);
      // Releases the sound once the container itself is destroyed; the field keeps referring to
      // the disposed sound.
      dispose();
   }

   @Override
   public synchronized void onDraw( MtCanvas mtCanvas ) {
      super.onDraw(mtCanvas);
      // Runs on every draw before the ready check, and receives the sound even when it is null.
      audioSourceToContainerLinker.updateTransformation(mtCanvas, this, sound);
      if (sound != null && sound.isReady()) {
         sound.gotoBestVideoFrameForThisMoment(0L);
      }
   }


   /**
    * Sets new {@link Sound} on this sound-container
    */
   public void setSound( Sound sound ) {
      // Hands both the old and the new sound to replaceAttributeObject before the field changes,
      // so it still sees the previous object.
      replaceAttributeObject(this.sound, sound);
      this.sound = sound;
   }

   public Sound getSound() {
      return sound;
   }

   // delegate methods to the sound


   public void setSource( String uri ) throws URISyntaxException {
      // This method and the other forwarding methods below read sound without a null check, so
      // after setSound(null) they throw NullPointerException.
      sound.setSource(uri);
   }

   public String getSource() {
      return sound.getSource();
   }

   public void toggle() {
      sound.toggle();
   }

   @Override
   public String toString() {
      return sound.toString();
   }

   public void play() {
      sound.play();
   }

   public void pause() {
      sound.pause();
   }

   public void prefetch() {
      sound.prefetch();
   }

   public void stop() {
      sound.stop();
   }

   /**
    * Disposes the sound of this container.
    */
   public void dispose() {
      // Checks for null, unlike the forwarding methods, so onDestroy still works when no sound is
      // set.
      if (sound != null) {
         sound.dispose();
      }
   }

   public void rewind() {
      sound.rewind();
   }

   public double getCurrentTime() {
      return sound.getCurrentTime();
   }

   public boolean isMuted() {
      return sound.isMuted();
   }

   public void setMuted( boolean muted ) {
      sound.setMuted(muted);
   }

   public float getVolume() {
      return sound.getVolume();
   }

   public void setVolume( float volume ) {
      sound.setVolume(volume);
   }

   public boolean isLooping() {
      return sound.isLooping();
   }

   public void setLooping( boolean looping ) {
      sound.setLooping(looping);
   }

   public boolean isPlaying() {
      return sound.isPlaying();
   }

   public void setPlaying( boolean playing ) {
      sound.setPlaying(playing);
   }

   public void setKeepLastFrame( boolean keepLastFrame ) {
      sound.setKeepLastFrame(keepLastFrame);
   }

   public boolean isReady() {
      return sound.isReady();
   }

   public double getDuration() {
      return sound.getDuration();
   }

}
