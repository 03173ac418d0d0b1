/*
 * Holds an id, a rotation r and three trilinear coordinates ta, tb, tc. Its fields can be set only
 * through OffsetBuilder, whose setters chain and whose build call checks the coordinates and hands
 * the object over.
 */
package de.zendemex.mtsdk.input.touchpattern;

class Offset {
    private long id;
    private double r;
    private double ta;
    private double tb;
    private double tc;
    
    private Offset (long id) {
        this.id = id;
    }

    static OffsetBuilder offsetForId(long id) {
        return new OffsetBuilder(id);
    }

    /** Nested builder class for Offset */
    static class OffsetBuilder {
        private Offset o;
        
        OffsetBuilder (long id) {
            this.o = new Offset(id);
        }
        
        OffsetBuilder r(double r) {
            this.o.r = r;
            return this;
        }
        
        OffsetBuilder ta(double ta) {
            this.o.ta = ta;
            return this;
        }
        
        OffsetBuilder tb(double tb) {
            this.o.tb = tb;
            return this;
        }
        OffsetBuilder tc(double tc) {
            this.o.tc = tc;
            return this;
        }
        
        Offset build() {
            // Unset coordinates default to 0, and all three at zero name no point, so build
            // throws.
            if(o.ta == 0 && o.tb == 0 && o.tc == 0) {
                throw new IllegalStateException(String.format("Offset %d has (0, 0, 0) trilinear coordinates.", this.o.id));
            }
            Offset ret = this.o;
            // The builder drops its reference, so any setter or build call after this one throws
            // NullPointerException.
            this.o = null;
            return ret;
        }
    }


    long getId() {
        return id;
    }


    double getRotation() {
        return r;
    }


    double getTa() {
        return ta;
    }


    double getTb() {
        return tb;
    }


    double getTc() {
        return tc;
    }
}
