package de.zendemex.mtsdk.plugin.gl.shader;

/**
 * A uniform holding a 1-component int variable.
 * Each uniform holds its values. To set the values you can call the
 * corresponding method.
 *
 */
public class Uniform1i extends Uniform<UniformData1i> {

    /**
     * Each instance owns its data; values are uploaded on the next attach that finds the data
     * dirty or alwaysUpdate set.
     */
    public Uniform1i() {
        super(new UniformData1i());
    }

    public void setValue(int value) {
        uniformData.setValue(value);
    }

    public int getValue() {
        return uniformData.getValue();
    }
}
