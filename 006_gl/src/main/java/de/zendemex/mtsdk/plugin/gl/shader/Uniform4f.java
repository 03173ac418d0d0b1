package de.zendemex.mtsdk.plugin.gl.shader;

/**
 * A uniform holding a 4-component float variable.
 * Each uniform holds its values. To set the values you can call the
 * corresponding method.
 *
 */
public class Uniform4f extends Uniform<UniformData4f> {

    /**
     * Each instance owns its data object; set values are held there and uploaded on the next
     * attach that finds it dirty or alwaysUpdate set, and only if the program has an active
     * uniform of this name.
     */
    public Uniform4f() {
        super(new UniformData4f());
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

    public void setValue3(float value) {
        uniformData.setValue3(value);
    }

    public void setValue4(float value) {
        uniformData.setValue4(value);
    }

    public float getValue1() {
        return uniformData.getValue1();
    }

    public float getValue2() {
        return uniformData.getValue2();
    }

    public float getValue3() {
        return uniformData.getValue3();
    }

    public float getValue4() {
        return uniformData.getValue4();
    }

}
