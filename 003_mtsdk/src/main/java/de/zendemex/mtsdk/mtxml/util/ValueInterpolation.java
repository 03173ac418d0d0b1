/*
 * Builds MapOnUnitInterval objects that blend a start and an end value of one class at a position
 * pos as start*(1-pos)+end*pos. The factories are enum constants that register themselves in a
 * class-keyed map during enum initialization, which the static block triggers. getInterpolator
 * picks the factory by the start value's runtime class. The relative flag treats the end as an
 * offset added to the start, and round makes the floating-point types round their result.
 */
package de.zendemex.mtsdk.mtxml.util;

import de.zendemex.mtsdk.mtos.util.MapOnUnitInterval;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ValueInterpolation {
	
	public static interface ValueInterpolatorFactory<T>{
		public AbstractValueInterpolator<T> getInterpolator(T start, T end, boolean relative, boolean round);
	}
	
	/**
	 * Filled by the enum constructor and keyed by exact class, so a subclass, for example of
	 * Color, finds no factory.
	 */
	private static final Map<Class<?>, ValueInterpolatorFactory<?>> interpolatorFactoryByClass = new HashMap<Class<?>, ValueInterpolation.ValueInterpolatorFactory<?>>();
	
	// touching the enum initializes it, so its constants register themselves in the map
	static{
		ValueInterpolatorFactoryImp imp = ValueInterpolatorFactoryImp.DOUBLE;
	}
	
	/**
	 * evalAt is final and only forwards to getInterpolationAtInternal, which COLOR calls directly
	 * on its per-channel interpolators.
	 */
	private static abstract class AbstractValueInterpolator<T> implements MapOnUnitInterval<T>{
		@Override
		final public T evalAt(double pos) {
			return getInterpolationAtInternal(pos);
		}
		
		protected abstract T getInterpolationAtInternal(double pos);
	}
	
	private static enum ValueInterpolatorFactoryImp implements ValueInterpolatorFactory<Object>{
		DOUBLE(Double.class){

			@Override
			public AbstractValueInterpolator getInterpolator(Object start, Object end, boolean relative, boolean round) {
				final double startPrim = (Double)start;
				// With start 2, end 10 and pos 0.25 the result is 2*0.75+10*0.25 = 4.0; with
				// relative the end becomes 12, so pos 0.5 gives 7.0.
				final double endPrim = (Double)end + (relative ? startPrim : 0);
				
				return round ? 
				new AbstractValueInterpolator<Double>() {
					
					@Override
					public Double getInterpolationAtInternal(double pos) {
						// Math.round rounds half up, so 4.4 gives 4.0 and 4.5 gives 5.0.
						return (double) Math.round(calc(startPrim, endPrim, pos));
					}
				}
				:
				new AbstractValueInterpolator<Double>() {
					
					@Override
					public Double getInterpolationAtInternal(double pos) {
						return calc(startPrim, endPrim, pos);
					}
				};
			}
			
			double calc(double startPrim, double endPrim, double pos){
				return startPrim * (1-pos) + endPrim * pos;
			}
			
		},
		FLOAT(Float.class){

			@Override
			public AbstractValueInterpolator getInterpolator(Object start, Object end, boolean relative, boolean round) {
				final float startPrim = (Float)start;
				final float endPrim = (Float)end + (relative ? startPrim : 0);
				
				return round ? 
				new AbstractValueInterpolator() {
					
					@Override
					public Object getInterpolationAtInternal(double pos) {
						// Math.round on a float yields an int, which is then widened back to
						// float.
						return (float) Math.round((float)calc(startPrim, endPrim, pos));
					}
				}
				:
				new AbstractValueInterpolator() {
					
					@Override
					public Object getInterpolationAtInternal(double pos) {
						return (float)calc(startPrim, endPrim, pos);
					}
				}
				;
			}
			
			double calc(float startPrim, float endPrim, double pos){
				return startPrim * (1-pos) + endPrim * pos;
			}
			
		},
		SHORT(Short.class){

			@Override
			public AbstractValueInterpolator getInterpolator(Object start, Object end, boolean relative, boolean round) {
				final short startPrim = (Short)start;
				// The sum is narrowed to short, so with relative, 30000 plus 10000 wraps to
				// -25536. The integer types ignore round and always round through Math.round; for
				// example, start 0, end 5 and pos 0.5 give 3.
				final short endPrim = (short) ((Short)end + (relative ? startPrim : 0));
				return new AbstractValueInterpolator() {
					@Override
					public Object getInterpolationAtInternal(double pos) {
						return (short)Math.round((startPrim * (1-pos) + endPrim * pos));
					}
				};
			}
			
		},
		INT(Integer.class){

			@Override
			public AbstractValueInterpolator getInterpolator(Object start, Object end, boolean relative, boolean round) {
				final int startPrim = (Integer)start;
				// The relative sum is plain int addition and can overflow. The blend itself runs
				// in double, and the long from Math.round is cast to int.
				final int endPrim = (Integer)end + (relative ? startPrim : 0);
				return new AbstractValueInterpolator() {
					@Override
					public Object getInterpolationAtInternal(double pos) {
						return (int)Math.round((startPrim * (1-pos) + endPrim * pos));
					}
				};
			}
			 
		},
		LONG(Long.class){

			@Override
			public AbstractValueInterpolator getInterpolator(Object start, Object end, boolean relative, boolean round) {
				final long startPrim = (Long)start;
				final long endPrim = (Long)end + (relative ? startPrim : 0);
				return new AbstractValueInterpolator() {
					@Override
					public Object getInterpolationAtInternal(double pos) {
						// The blend runs in double, so long values above 2^53 lose low bits before
						// Math.round returns the long.
						return Math.round((startPrim * (1-pos) + endPrim * pos));
					}
				};
			}
			
		},
		COLOR(Color.class){

			@Override
			public AbstractValueInterpolator getInterpolator(Object start, Object end, boolean relative, boolean round) {
				final Color startColor = (Color) start;
				final Color endColor = (Color) end;
				// Each channel is interpolated and rounded as an int. With relative, a channel can
				// exceed 255, e.g. red 200 plus 100, so each channel is clamped to 0..255 at
				// evaluation.
				final AbstractValueInterpolator red = INT.getInterpolator(
					startColor.getRed(), endColor.getRed(), relative, false
				);
				final AbstractValueInterpolator green = INT.getInterpolator(
					startColor.getGreen(), endColor.getGreen(), relative, false
				);
				final AbstractValueInterpolator blue = INT.getInterpolator(
					startColor.getBlue(), endColor.getBlue(), relative, false
				);
				final AbstractValueInterpolator alpha = INT.getInterpolator(
					startColor.getAlpha(), endColor.getAlpha(), relative, false
				);
				
				return new AbstractValueInterpolator() {
					@Override
					public Object getInterpolationAtInternal(double pos) {
						return new Color(
							Math.max(0, Math.min(255, (Integer)red.getInterpolationAtInternal(pos))),
							Math.max(0, Math.min(255, (Integer)green.getInterpolationAtInternal(pos))),
							Math.max(0, Math.min(255, (Integer)blue.getInterpolationAtInternal(pos))),
							Math.max(0, Math.min(255, (Integer)alpha.getInterpolationAtInternal(pos)))
						);
					}
				};
			}
			
		};
		
		/**
		 * Runs once per constant during enum initialization. The map already exists by then,
		 * because the static block that touches the enum comes after the map's declaration.
		 */
		ValueInterpolatorFactoryImp(Class<?> clazz){
			ValueInterpolation.interpolatorFactoryByClass.put(clazz, this);
		}
		
		@Override
		abstract public AbstractValueInterpolator getInterpolator(Object start, Object end, boolean relative, boolean round);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> ValueInterpolatorFactory<T> getInterpolatorFactory(Class<T> clazz){
		return (ValueInterpolatorFactory<T>) interpolatorFactoryByClass.get(clazz);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> MapOnUnitInterval<T> getInterpolator(T startValue, T endValue, boolean relative, boolean round){
		// Classes must match exactly, so an Integer start with a Long end throws, and a null start
		// or end throws NullPointerException from getClass.
		if(startValue.getClass() != endValue.getClass()){
			throw new RuntimeException("Start and end value need to be of the same class.");
		}
		
		ValueInterpolatorFactory<T> interpolator = ValueInterpolation.<T>getInterpolatorFactory((Class<T>)startValue.getClass());
		// Returns null when no factory is registered for the class, for example String.
		return interpolator != null ? interpolator.getInterpolator(startValue, endValue, relative, round) : null;
	}
	
	
}
