/*
 * Colour ramp over [0,1] defined by handles, each holding a position and an AWT Color, kept in
 * ascending position order. It starts with red, green and blue at 0, 0.5 and 1. Editors read and
 * change handles by index, and evalAt interpolates between the two handles around a position.
 * setPos pins the first handle to 0 and the last to 1, and removeIdx refuses to delete either end.
 */
package de.zendemex.mtsdk.core.util.dynval;

import java.awt.Color;
import java.util.ArrayList;

public class Gradient {
    
    private class Handle {
        public double pos;
        public Color col;
        public Handle(double pos, Color col) {
            this.pos = pos;
            this.col = col;
        }
    }
    
    private ArrayList<Handle> handles = new ArrayList<Handle>();
    
    public Gradient() {
        handles.add(new Handle(0, Color.RED));
        handles.add(new Handle(0.5, Color.GREEN));
        handles.add(new Handle(1, Color.BLUE));        
    }
    
    public int NHandles() {
        return handles.size();
    }
    
    public Color getColor(int idx) {
        return handles.get(idx).col;
    }
    
    public void setColor(int idx, Color col) {
        handles.get(idx).col = col;
    }
    
    public double getPos(int idx) {
        return handles.get(idx).pos;
    }
    
    /**
     * Clamps between the neighbours, then re-pins the ends. With handles 0, 0.5, 1: setPos(1, 1.2)
     * yields 1, and setPos(0, 0.3) is reset to 0.
     */
    public void setPos(int idx, double pos) {
    	if(idx < handles.size()-1 && handles.get(idx+1).pos < pos)
    		pos = handles.get(idx+1).pos;
    	
    	if(idx>0 && handles.get(idx-1).pos > pos)
    		pos = handles.get(idx-1).pos;
    	
        handles.get(idx).pos = pos;
        handles.get(0).pos = 0;
        handles.get(handles.size()-1).pos = 1;
    }
    
    public void removeIdx(int i) {
    	if(i==0 || i==handles.size()-1)
    		return;
    	handles.remove(i);
    }

    
    /**
     * Clamps pos to [0,1], binary-searches the two handles around it and blends their channels
     * linearly into c, which is allocated only when null. With the default handles, pos 0.25 finds
     * lo=0, hi=1 and mix 0.5, giving r=0.5, g=0.5, b=0, a=1.
     */
    public NormColor evalAt(double pos, NormColor c) {
        int lo = 0;
        int hi = handles.size()-1;
        
        if(pos > 1)
            pos=1;

        if(pos < 0)
            pos=0;
        
        // Narrows until hi = lo+1; lo only moves to handles strictly left of pos, so handle lo is
        // below pos and handle hi is at or above it.
        while(hi-lo>1) {
            int mid = (hi+lo)/2;
            if(pos > handles.get(mid).pos) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        
        double p1 = handles.get(lo).pos;
        double p2 = handles.get(hi).pos;
        double mix = (pos-p1)/(p2-p1);
        
        Color c1 = handles.get(lo).col;
        Color c2 = handles.get(hi).col;
        
        if(c == null)
            c = new NormColor();
        
        c.r = (c1.getRed()*(1/255.))*(1-mix) + mix*(c2.getRed()  *(1/255.));
        c.g = (c1.getGreen()*(1/255.))*(1-mix) + mix*(c2.getGreen()*(1/255.));
        c.b = (c1.getBlue()*(1/255.))*(1-mix) + mix*(c2.getBlue()*(1/255.));
        c.a = (c1.getAlpha()*(1/255.))*(1-mix) + mix*(c2.getAlpha()*(1/255.));
        
        return c;
    }
    
    /**
     * v is clamped to [0,1] and truncated after scaling, so 0.5 becomes 127. A chan outside 0..3
     * leaves the colour unchanged.
     */
    public void setChannel(int idx, int chan, double v) {
        if(v < 0) v =0;
        if(v > 1) v =1;
        
        int iv = (int)(v*255.);
        Color c = handles.get(idx).col;
        int r=c.getRed();
        int g=c.getGreen();
        int b=c.getBlue();
        int a=c.getAlpha();
        
        switch(chan) {
        case 0: r = iv;break;
        case 1: g = iv;break;
        case 2: b = iv;break;
        case 3: a = iv;break;
        }
        handles.get(idx).col = new Color(r,g,b,a);
    }
    
    /**
     * Returns the channel scaled to 0..1, or 0 for a chan outside 0..3.
     */
    public double getChannel(int idx, int chan) {
        Color c = getColor(idx);
        int v=0;
        switch(chan) {
        case 0: v = c.getRed();break;
        case 1: v = c.getGreen();break;
        case 2: v = c.getBlue();break;
        case 3: v = c.getAlpha();break;
        }
        return v*(1/255.);
    }
    
    
    /**
     * The 0.01 clamp keeps a new handle off the pinned ends. A handle is added only where pos lies
     * strictly inside a span, so a pos equal to an existing handle adds nothing. After an insert,
     * later spans start at pos and cannot match again.
     */
    public void insertAt(double pos) {
    	double clampR=0.01;
    	if(pos <= clampR)
    		pos=clampR;
		if(pos >= 1-clampR)
			pos = 1-clampR;
        for(int i=1;i<NHandles();i++) {
            if(handles.get(i-1).pos < pos && handles.get(i).pos > pos) {
                // For these sRGB colours getComponents returns red, green, blue and alpha as
                // floats in 0..1, which is the order the Color constructor below expects.
                float[] c1 = handles.get(i-1).col.getComponents(null);
                float[] c2 = handles.get(i  ).col.getComponents(null);
                double p1 = handles.get(i-1).pos;
                double p2 = handles.get(i).pos;
                for(int j=0;j<4;j++) {
                    float mix = (float)((pos-p1)/(p2-p1));
                    c1[j] = mix*c2[j] + (1-mix)*c1[j];
                }
                handles.add(i, new Handle(pos, new Color(c1[0],c1[1],c1[2],c1[3])));
            }
        }
    }
}
