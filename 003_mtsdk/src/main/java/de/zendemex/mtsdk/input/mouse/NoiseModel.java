/*
 * Defines how a single coordinate value is disturbed, with one shared model that returns the input
 * unchanged and one that adds a uniform random offset.
 */
package de.zendemex.mtsdk.input.mouse;

public interface NoiseModel {

    double getDisturbedValue(double p);

    boolean isTrivial();

    static NoiseModel NO_NOISE_MODEL = new NoiseModel() {

        @Override
        public double getDisturbedValue(final double p) {
            return p;
        }

        @Override
        public boolean isTrivial() {
            return true;
        }
    };

    public static class UniformlyDistributedOffset implements NoiseModel {

        private final double magnitude;

        public UniformlyDistributedOffset(final double magnitude) {
            this.magnitude = magnitude;
        }

        @Override
        public double getDisturbedValue(final double p) {
            // The offset is uniform in [-magnitude, magnitude), since Math.random is in [0, 1);
            // with magnitude 2 and random value 0.75 it adds 0.25 * 2 * 2 = 1.
            return p + (Math.random() - 0.5) * 2 * this.magnitude;
        }

        @Override
        public boolean isTrivial() {
            // Only an exact zero magnitude counts as trivial.
            return this.magnitude == 0;
        }
    }
}
