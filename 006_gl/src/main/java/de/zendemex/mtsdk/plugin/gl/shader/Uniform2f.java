package de.zendemex.mtsdk.plugin.gl.shader;

/**
 * A uniform holding a 2-component float variable.
 * Each uniform holds its values. To set the values you can call the
 * corresponding method.
 *
 */
public class Uniform2f extends Uniform<UniformData2f> {

    /**
     * Each instance owns its data object; set values are held there and uploaded on the next
     * attach that finds it dirty or alwaysUpdate set.
     */
    public Uniform2f() {
        super(new UniformData2f());
    }

    public void setValues(float[] values) {
        uniformData.setValues(values);
    }

    public void setValue1(float value) {
        uniformData.setValue1(value);
    }

    public void setValue2(float value) {
        uniformData.setValue2(value);
    }

    public float getValue1() {
        return uniformData.getValue1();
    }

    public float getValue2() {
        return uniformData.getValue2();
    }

}
