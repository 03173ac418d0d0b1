/*
 * Static helpers that call dispose on objects implementing Disposable and ignore all other
 * objects.
 */
package de.zendemex.jvideo.util;

public final class Disposer{
	public static void dispose(Object o){
		if(o instanceof Disposable){
			((Disposable)o).dispose();
		}
	}
	
	public static void disposeAll(Object ... objects){
		for(Object o : objects){
			dispose(o);
		}
	}
	
	public static void disposePoolItems(RecyclePool<?> pool){		
		// Clearing the creator and flushing first makes the loop drain only existing spares,
		// ending once they are all disposed and dropped.
		pool.setSpareInstanceCreator(null);
		pool.flush();
		for(RecyclePool.SparePoolItem<?> item;(item = pool.takeSpareNonBlocking()) != null;){
			dispose(item.get());
            item.drop();
		}		
	}
}
