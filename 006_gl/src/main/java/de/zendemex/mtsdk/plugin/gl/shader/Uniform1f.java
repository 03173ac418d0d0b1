package de.zendemex.mtsdk.plugin.gl.shader;

/**
 * A uniform holding a 1-component float variable.
 * Each uniform holds its values. To set the values you can call the
 * corresponding method.
 *
 */
public class Uniform1f extends Uniform<UniformData1f> {

    /**
     * Each instance creates its own data object, so values are never shared between uniforms.
     */
    public Uniform1f() {
        super(new UniformData1f());
    }

    public void setValue(double value) {
        // Narrowed to float for upload; getValue returns the float widened back to double.
        uniformData.setValue((float) value);
    }

    public double getValue() {
        return uniformData.getValue();
    }
}
