/*
 * Generates GLSL fragment code that combines several input colors, left to right, with a
 * Porter-Duff operator. Each PorterDuffMode holds separate color and alpha formulas written with
 * the tokens Sc, Sa, Dc and Da, which writePattern replaces with the .rgb or .a of the source and
 * destination variables. The generated code starts from color0 and applies the operator once for
 * each further input, with that input as the source and the running color as the destination.
 * Unlike the blend modes, every mode here states its alpha explicitly.
 */
package de.zendemex.mtsdk.drawable.renderer.function;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Composes two textures (layers) together
 */
public class ComposeRenderer extends MultiInputRenderer {

    /**
     * Different compose modes
     */
    public enum PorterDuffMode {
        /**
         * ADD clamps both sums to [0, 1]; CLEAR yields transparent black whatever the inputs are.
         */
        ADD("clamp(Sc + Dc, 0., 1.)", "clamp(Sa + Da, 0., 1.)"),
        CLEAR("vec3(0.)", "0."),
        DARKEN("Sc*(1. - Da) + Dc*(1. - Sa) + min(Sc, Dc)", "Sa + Da - Sa*Da"),
        LIGHTEN("Sc*(1. - Da) + Dc*(1. - Sa) + max(Sc, Dc)", "Sa + Da - Sa*Da"),
        MULTIPLY("Sc * Dc", "Sa * Da"),
        SCREEN("Sc + Dc - Sc * Dc", "Sa + Da - Sa * Da"),
        XOR("Sc * (1. - Da) + (1. - Sa) * Dc", "Sa + Da - 2. * Sa * Da"),
        DST("Dc", "Da"),
        DST_ATOP("Sa * Dc + Sc * (1. - Da)", "Sa"),
        DST_IN("Sa * Dc", "Sa * Da"),
        DST_OUT("Dc * (1. - Sa)", "Da * (1. - Sa)"),
        DST_OVER("Dc + (1. - Da)*Sc", "Sa + (1. - Sa)*Da"),
        SRC("Sc", "Sa"),
        SRC_ATOP("Sc * Da + (1. - Sa) * Dc", "Da"),
        SRC_IN("Sc * Da", "Sa * Da"),
        SRC_OUT("Sc * (1. - Da)", "Sa * (1. - Da)"),
        SRC_OVER("Sc + (1. - Sa)*Dc", "Sa + (1. - Sa)*Da");


        private final String patternColor;
        private final String patternAlpha;

        PorterDuffMode(String patternColor, String patternAlpha) {
            this.patternColor = patternColor;
            this.patternAlpha = patternAlpha;
        }

        /**
         * The .rgb line is written before the .a line, so the alpha formula still reads the old
         * destination alpha; for SRC_OVER this gives "color.rgb = color1.rgb + (1. -
         * color1.a)*color.rgb;color.a = color1.a + (1. - color1.a)*color.a;".
         */
        private void getShader(String src, String dst, String out, StringBuilder builder) {
            builder.append(out).append(".rgb = ");
            writePattern(patternColor, src, dst, builder);
            builder.append(";");
            builder.append(out).append(".a = ");
            writePattern(patternAlpha, src, dst, builder);
            builder.append(";");
        }

        /**
         * The alternatives here must match the branches in writePattern, otherwise the else branch
         * throws.
         */
        private static final Pattern replacementPattern = Pattern.compile("(Sa|Sc|Da|Dc)");

        /**
         * i marks the end of the previous match; for "Sa * Dc" with src color1 and dst color, the
         * output is "color1.a * color.rgb".
         */
        private void writePattern(String pattern, String src, String dst, StringBuilder builder) {
            Matcher matcherColor = replacementPattern.matcher(pattern);
            int i = 0;
            while (matcherColor.find()) {
                String token = matcherColor.group(1);
                builder.append(pattern.substring(i, matcherColor.start()));
                if ("Sa".equals(token)) {
                    builder.append(src).append(".a");
                } else if ("Sc".equals(token)) {
                    builder.append(src).append(".rgb");
                } else if ("Da".equals(token)) {
                    builder.append(dst).append(".a");
                } else if ("Dc".equals(token)) {
                    builder.append(dst).append(".rgb");
                } else {
                    throw new IllegalStateException("Invalid Porter Duff Pattern: " + pattern);
                }
                i = matcherColor.end();
            }
            builder.append(pattern.substring(i, pattern.length()));
        }
    }

    private final PorterDuffMode mode;

    public ComposeRenderer(PorterDuffMode mode, Renderer2D... renderer) {
        super(renderer);
        // Checked only when assertions are enabled; with a single input the loop below adds
        // nothing and color0 passes through.
        assert renderer.length > 1;
        this.mode = mode;
    }

    @Override
    protected boolean allowsCustomPartitions() {
        return true;
    }

    @Override
    protected String getFragmentShaderMultiInputCode(int inputCount) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("vec4 color = color0;");
        // Inputs fold in order, so with three inputs color2 is composed over the result of color1
        // with color0, and the order of renderers changes the result for non-commutative modes.
        for (int i = 1; i < inputCount; i++) {
            mode.getShader("color" + i, "color", "color", stringBuilder);
        }
        return stringBuilder.toString();
    }

    @Override
    protected String getFragmentShaderMultiInputUniforms() {
        return "";
    }
}
