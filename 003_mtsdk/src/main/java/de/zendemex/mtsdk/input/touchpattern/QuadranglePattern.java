/*
 * Describes one quadrangle marker by an id and, for each of its four triangle slots 0 to 3, a list
 * of acceptable TrianglePatterns. Instances are made only through the nested builder, whose build
 * rejects a pattern that leaves any slot empty.
 */
package de.zendemex.mtsdk.input.touchpattern;

import java.util.ArrayList;

public class QuadranglePattern {
    private long id;
    /**
     * The outer list always has four entries, one per triangle slot, indexed the same way as
     * Quadrangle's triangles.
     */
    private ArrayList<ArrayList<TrianglePattern>> triangleABCD;

    private QuadranglePattern(long id) {
        this.id = id;
    }

    static QuadranglePatternBuilder patternForId(long id) {
        return new QuadranglePatternBuilder(id);
    }

    static class QuadranglePatternBuilder {
        private QuadranglePattern pattern;

        private QuadranglePatternBuilder(long id) {
            this.pattern = new QuadranglePattern(id);
            this.pattern.triangleABCD = new ArrayList<>();
            for (int i = 0; i < 4; i++)
                pattern.triangleABCD.add(new ArrayList<TrianglePattern>());
        }

        /**
         * Appends to slot triangleIndex, so a slot may hold several alternatives; an index outside
         * 0 to 3 throws from ArrayList.get.
         */
        QuadranglePatternBuilder triangle(int triangleIndex, TrianglePattern trianglePattern) {
            this.pattern.triangleABCD.get(triangleIndex).add(trianglePattern);
            return this;
        }

        QuadranglePattern build() {
            if(this.pattern.triangleABCD.get(0).size()==0 ||
                    this.pattern.triangleABCD.get(1).size()==0 ||
                    this.pattern.triangleABCD.get(2).size()==0 ||
                    this.pattern.triangleABCD.get(3).size()==0)
                throw new IllegalStateException("At least one TrianglePattern was not set.");
            QuadranglePattern ret = this.pattern;
            // Dropping the reference makes the builder single use: a later call on it throws
            // NullPointerException.
            this.pattern = null;
            return ret;
        }
    }

    long getId() {
        return this.id;
    }

    void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the live lists, not a copy.
     */
    ArrayList<ArrayList<TrianglePattern>> getTriangleABCD() {
        return this.triangleABCD;
    }
}
