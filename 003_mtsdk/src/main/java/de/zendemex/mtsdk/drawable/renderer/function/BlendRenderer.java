/*
 * Generates GLSL fragment code that folds several input colors, left to right, into one color
 * using a chosen blend formula. Each BlendMode holds a formula written with the tokens Sc, Sa, Dc
 * and Da, which writePattern replaces with the .rgb or .a of the source and destination variables.
 * Modes without an alpha formula use source-over alpha. The generated code starts from color0 and
 * applies the formula once for each further input, with that input as the source and the running
 * color as the destination. onInit turns on blending in the context.
 */
package de.zendemex.mtsdk.drawable.renderer.function;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blends two textures (layers) together
 */
public class BlendRenderer extends MultiInputRenderer {

    /**
     * Different blend modes
     */
    public enum BlendMode {
        NORMAL("Sc + Dc * (1. - Sa)"),
        ADD("Sc + Dc", "Da"),
        MULTIPLY("Sc * Dc", "Da"),
        SCREEN("Sc + Dc - Sc * Dc"),
        DARKEN("min(Sc, Dc)"),
        LIGHTEN("max(Sc, Dc)"),
        DIFFERENCE("abs(Dc - Sc)"),
        EXCLUSION("Dc + Sc - 2. * Dc * Sc");

        private final String patternColor;
        private final String patternAlpha;

        BlendMode(String patternColor) {
            this(patternColor, null);
        }

        BlendMode(String patternColor, String patternAlpha) {
            this.patternColor = patternColor;
            this.patternAlpha = patternAlpha;
        }

        /**
         * For NORMAL with src color1 and dst color this writes "color.rgb = color1.rgb + color.rgb
         * * (1. - color1.a);color.a = color1.a + (1. - color1.a) * color.a;"; the rgb assignment
         * leaves .a untouched, so the alpha line still sees the old destination alpha.
         */
        private void getShader(String src, String dst, String out, StringBuilder builder) {
            builder.append(out).append(".rgb = ");
            writePattern(patternColor, src, dst, builder);
            builder.append(";");
            if (patternAlpha != null) {
                builder.append(out).append(".a = ");
                writePattern(patternAlpha, src, dst, builder);
                builder.append(";");
            } else {
                builder.append(out).append(".a = ")
                        .append(src).append(".a + (1. - ").append(src).append(".a) * ").append(dst).append(".a;");
            }
        }

        /**
         * The alternatives here must match the branches in writePattern, otherwise the else branch
         * throws.
         */
        private static final Pattern replacementPattern = Pattern.compile("(Sc|Sa|Dc|Da)");

        /**
         * i marks the end of the previous match; text between matches is copied as-is, and the
         * remaining tail is appended after the loop.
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
                    throw new IllegalStateException("Invalid Blend Mode Pattern: " + pattern);
                }
                i = matcherColor.end();
            }
            builder.append(pattern.substring(i, pattern.length()));
        }
    }

    private final BlendMode mode;

    public BlendRenderer(BlendMode mode, Renderer2D... renderer) {
        super(renderer);
        // The assert is only checked when assertions are enabled.
        assert renderer.length > 1;
        this.mode = mode;
    }

    @Override
    protected boolean allowsCustomPartitions() {
        return true;
    }

    @Override
    public void onInit(IRendererContext context, int w, int h) {
        context.enableBlending();
    }

    @Override
    protected String getFragmentShaderMultiInputCode(int inputCount) {
        StringBuilder stringBuilder = new StringBuilder();
        // The surrounding shader must declare color0 up to colorN-1; with three inputs the formula
        // is applied for color1 and then color2.
        stringBuilder.append("vec4 color = color0;");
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
