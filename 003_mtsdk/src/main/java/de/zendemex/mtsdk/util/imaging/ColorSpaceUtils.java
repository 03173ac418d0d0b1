/*
 * Converts 8-bit raster pixels from several source color models into RGB rasters by chaining small
 * per-sample ColorTransformation stages. Each ColorSpace constant picks a chain in transformToRGB.
 * It goes through CIE XYZ with an embedded ICC profile when that profile fits, and otherwise uses
 * fixed formulas or the bundled CMYK and sRGB profiles loaded once by the static initializer.
 * transformColor runs the chain pixel by pixel: it normalizes samples to 0..1, clamps after every
 * stage, scales back to 0..255 and caches the result for each distinct input pixel. Every call
 * shares the static profile fields, so conversions that use them need the initializer to have
 * loaded them first.
 */
package de.zendemex.mtsdk.util.imaging;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Logger;

public class ColorSpaceUtils
{
    private static final Logger log = Logger.getLogger(ColorSpaceUtils.class.getName());


    /**
     * Source color models. getSampleSize gives the number of samples per pixel for the model, and
     * transformToRGB writes the converted pixels into dstRaster, which must have the same width
     * and height as srcRaster.
     */
    public static enum ColorSpace
    {
        /**
         * Unknown reports -1 samples and inherits the default transformToRGB, so it converts only
         * when an ICC profile is supplied.
         */
        Unknown
                {
                    @Override
                    public int getSampleSize()
                    {
                        return -1;
                    }
                },
        YCbCr
                {
                    @Override
                    public int getSampleSize()
                    {
                        return 3;
                    }
 
            @Override
            public void transformToRGB(Raster srcRaster, WritableRaster dstRaster, ICC_Profile iccProfile) throws IOException
            {
                // Only a profile that itself declares YCbCr is used; any other profile, or none,
                // falls back to the fixed formula in YCbCr2RGBTransformation.
                if (iccProfile != null && iccProfile.getColorSpaceType() == java.awt.color.ColorSpace.TYPE_YCbCr) {
                    super.transformToRGB(srcRaster, dstRaster, iccProfile);
                } else {
                    ColorSpaceUtils.transformColor
                    (
                            srcRaster,
                            dstRaster,
                            new YCbCr2RGBTransformation()
                    );
                }
            }
        },
        RGB
                {
                    @Override
                    public int getSampleSize()
                    {
                        return 3;
                    }
    
            @Override
            public void transformToRGB(Raster srcRaster, WritableRaster dstRaster, ICC_Profile iccProfile) throws IOException
            {
                if (iccProfile != null && iccProfile.getColorSpaceType() == java.awt.color.ColorSpace.TYPE_RGB) {
                    super.transformToRGB(srcRaster, dstRaster, iccProfile);
                } else {
                    // Without a matching RGB profile the samples are taken as already RGB. Three
                    // bands are copied as they are, with no normalizing or clamping, and with four
                    // bands the fourth is dropped.
                    if (srcRaster.getNumBands() == 3) {
                        dstRaster.setRect(0, 0, srcRaster);
                    } else if(srcRaster.getNumBands() == 4)  {
                        ColorSpaceUtils.transformColor
                        (
                                srcRaster,
                                dstRaster,
                                new RGBA2RGBTransformation()
                        );
                    } else {
                        throw new IllegalArgumentException("src raster has neither 3 or 4 bands.");
                    }
                }
            }
        },
        CMYK
                {
            @Override
            public void transformToRGB(Raster srcRaster, WritableRaster dstRaster, ICC_Profile iccProfile) throws IOException {
            	// A CMYK profile converts the samples to XYZ and then to sRGB. Without one, the
            	// samples are complemented (v becomes 1 - v) and converted through the bundled
            	// CMYK profile.
            	if (iccProfile != null && iccProfile.getColorSpaceType() == java.awt.color.ColorSpace.TYPE_CMYK)
            	{
                    ColorSpaceUtils.transformColor
                    (
                            srcRaster,
                            dstRaster,
                            new ICCProfile2XYZTransformation(iccProfile),
                            new XYZ2sRGB_ICCProfile_Transformation()
                    );
            	} else
            	{
                    ColorSpaceUtils.transformColor
                    (
                            srcRaster,
                            dstRaster,
                            new InvertedCMYK2RGBTransformation()
                    );
            	}
            }

            @Override
                    public int getSampleSize()
                    {
                        return 4;
                    }
                },
        YCCK
                {
                    @Override
                    public int getSampleSize()
                    {
                        return 4;
                    }
    
            @Override
            public void transformToRGB(Raster srcRaster, WritableRaster dstRaster, ICC_Profile iccProfile) throws IOException {
                // With a CMYK profile, the pixel is first turned from inverted YCCK into CMYK and
                // then passed through that profile into XYZ and sRGB. Otherwise the same CMYK
                // result goes through the bundled CMYK profile.
                if (iccProfile != null && iccProfile.getColorSpaceType() == java.awt.color.ColorSpace.TYPE_CMYK)
                {
                    ColorSpaceUtils.transformColor
                    (
                            srcRaster,
                            dstRaster,
                            new InvertedYCCK2CMYKTransformation(),
                            new ICCProfile2XYZTransformation(iccProfile),
                            new XYZ2sRGB_ICCProfile_Transformation()
                    );
                } else
                {
                    ColorSpaceUtils.transformColor
                    (
                            srcRaster,
                            dstRaster,
                            new InvertedYCCK2CMYKTransformation(),
                            new CMYK2RGBTransformation()
                    );
                }
            }
                },
        GRAY
                {
                    @Override
                    public int getSampleSize()
                    {
                        return 1;
                    }
        
            @Override
            public void transformToRGB(Raster srcRaster, WritableRaster dstRaster, ICC_Profile iccProfile) throws IOException {
                // A one-component profile maps the gray sample directly. A three-component profile
                // needs the gray value copied into three channels first. Any other profile is
                // logged and ignored, leaving a plain gray-to-RGB copy.
                if (iccProfile != null) {
                    if (iccProfile.getNumComponents() == 1)
                    {
                        ColorSpaceUtils.transformColor
                        (
                                srcRaster,
                                dstRaster,
                                new ICCProfile2XYZTransformation(iccProfile),
                                new XYZ2sRGB_ICCProfile_Transformation()
                        );
                    } else if (iccProfile.getNumComponents() == 3) {
                        ColorSpaceUtils.transformColor
                        (
                                srcRaster,
                                dstRaster,
                                new GRAY2RGBTransformation(),
                                new ICCProfile2XYZTransformation(iccProfile),
                                new XYZ2sRGB_ICCProfile_Transformation()
                        );
                    } else
                    {
                        log.warning("ICC Profile has unsupported number of components. Skipping.");
                        ColorSpaceUtils.transformColor
                        (
                                srcRaster,
                                dstRaster,
                                    new GRAY2RGBTransformation()
                        );
                    }
                } else
                {
                    ColorSpaceUtils.transformColor
                    (
                            srcRaster,
                            dstRaster,
                            new GRAY2RGBTransformation()
                    );
                }
            }
        };
        
        /**
         * Default conversion for constants that do not override it, and the path overrides take
         * when the profile matches their model. The profile maps the samples to XYZ, then the
         * bundled sRGB profile maps XYZ to RGB. With no profile it throws IOException.
         */
        public void transformToRGB(Raster srcRaster, WritableRaster dstRaster, ICC_Profile iccProfile) throws IOException {
            if (iccProfile != null) {
                ColorSpaceUtils.transformColor
                (
                        srcRaster,
                        dstRaster,
                        new ICCProfile2XYZTransformation(iccProfile),
                        new XYZ2sRGB_ICCProfile_Transformation()
                );
            } else
            {
                throw new IOException("Unsupported color space conversion");
            }
        }
        
        /**
         * Samples per pixel of the model; -1 for Unknown.
         */
        abstract public int getSampleSize();
    }

    /**
     * Bundled profiles and their color spaces, filled once by the static initializer and read by
     * CMYK2RGBTransformation and XYZ2sRGB_ICCProfile_Transformation. They stay null if loading
     * fails.
     */
    private static ICC_Profile iccProfile_CMYK = null;
    private static ICC_Profile iccProfile_sRGB = null;

    private static ICC_ColorSpace colorSpace_CMYK = null;
    private static ICC_ColorSpace colorSpace_sRGB = null;

    static
    {
        // Any exception while reading or parsing either resource is only logged. Class loading
        // still succeeds, and fields not yet assigned remain null.
        try
        {
            // Open ICC profiles
            try (InputStream in = ImageUtils.class.getResourceAsStream
                                    (
                                            "/de/zendemex/mtsdk/share/color/CoatedFOGRA27.icc"
                                    ))
            {
                iccProfile_CMYK = ICC_Profile.getInstance(in);
            }
            try (InputStream in = ImageUtils.class.getResourceAsStream
                                    (
                                            "/de/zendemex/mtsdk/share/color/sRGB_IEC61966-2-1_no_black_scaling.icc"
                                    ))
            {
                iccProfile_sRGB = ICC_Profile.getInstance(in);
            }


            colorSpace_CMYK = new ICC_ColorSpace(iccProfile_CMYK);
            colorSpace_sRGB = new ICC_ColorSpace(iccProfile_sRGB);
        }
        catch (Exception e)
        {
            log.severe("Unable to open color profiles: " + e);
        }
    }

    /**
     * One stage of a chain. transform reads getSampleSizeInput values from sample_in, expected in
     * 0..1, and writes getSampleSizeOutput values into sample_out. transformColor checks that
     * neighboring stages agree on these sizes.
     */
    public interface ColorTransformation
    {
        public int getSampleSizeInput();

        public int getSampleSizeOutput();

        public void transform(float[] sample_in, float[] sample_out);
    }

    public static class YCbCr2RGBTransformation implements ColorTransformation
    {
        @Override
        public int getSampleSizeInput()
        {
            return 3;
        }

        @Override
        public int getSampleSizeOutput()
        {
            return 3;
        }

        /**
         * Fixed YCbCr-to-RGB formula with chroma centered at 0.5. For example, Y 0.5 with Cb and
         * Cr both 0.5 gives RGB 0.5, 0.5, 0.5. Results can fall outside 0..1 and are clamped by
         * transformColor.
         */
        @Override
        public void transform(float[] in, float[] out)
        {
            float Y = in[0];
            float CB = in[1];
            float CR = in[2];
            
            float CB_minus_05 = (CB - 0.5f);
            float CR_minus_05 = (CR - 0.5f);
        // YCbCr to RGB transformation
            out[0] =  Y +                                     1.402f * CR_minus_05;
            out[1] =  Y - 0.34414f * CB_minus_05 - 0.71414f * CR_minus_05;
            out[2] =  Y +  1.772f  * CB_minus_05;
        }
    }

    /**
     * Same conversion with a fourth sample copied unchanged; input and output both have four
     * samples.
     */
    public static class YCbCrA2RGBATransofrmation extends YCbCr2RGBTransformation
    {
        @Override
        public void transform(float[] in, float[] out)
        {
            super.transform(in, out);
            out[3] = in[3];
        }

        @Override
        public int getSampleSizeInput()
        {
            return 4;
        }

        public int getSampleSizeOutput()
        {
            return 4;
        }
    }

    /**
     * Complements all four input samples in place (v becomes 1 - v) before the YCCK-to-CMYK step,
     * so the caller's input array is changed.
     */
    public static class InvertedYCCK2CMYKTransformation extends YCCK2CMYKTransformation
    {
        @Override
        public void transform(float[] in, float[] out)
        {
            in[0] = 1 - in[0];
            in[1] = 1 - in[1];
            in[2] = 1 - in[2];
            in[3] = 1 - in[3];
            super.transform(in, out);
        }
    }

    public static class YCCK2CMYKTransformation implements ColorTransformation
    {
        @Override
        public int getSampleSizeInput()
        {
            return 4;
        }

        @Override
        public int getSampleSizeOutput()
        {
            return 4;
        }

        /**
         * Converts the YCbCr part to RGB with the same formula as YCbCr2RGBTransformation, then
         * complements each channel to get C, M and Y, while K passes through unchanged. For
         * example, Y 1 with Cb and Cr 0.5 gives RGB 1, 1, 1 and thus CMY 0, 0, 0.
         */
        public void transform(float[] in, float[] out)
        {
            float Y = in[0];
            float CB = in[1];
            float CR = in[2];
            float K = in[3];
            
            float CB_minus_05 = (CB - 0.5f);
            float CR_minus_05 = (CR - 0.5f);
        // YCbCr to RGB transformation
            float r =  Y +                                     1.402f * CR_minus_05;
            float g =  Y - 0.34414f * CB_minus_05 - 0.71414f * CR_minus_05;
            float b =  Y +  1.772f  * CB_minus_05;

            out[0] = 1 - r;
            out[1] = 1 - g;
            out[2] = 1 - b;
            out[3] = K;
        }
    }

    /**
     * Maps samples of any ICC color space to three CIE XYZ values; the input size is the number of
     * components of that color space.
     */
    public static class ICCProfile2XYZTransformation implements ColorTransformation
    {
        private final ICC_ColorSpace colorSpace;

        public ICCProfile2XYZTransformation(ICC_Profile iccProfile)
        {
            this(new ICC_ColorSpace(iccProfile));
        }

        public ICCProfile2XYZTransformation(ICC_ColorSpace colorSpace)
        {
            this.colorSpace = colorSpace;
        }
        
        @Override
        public int getSampleSizeInput()
        {
            return colorSpace.getNumComponents();
        }

        @Override
        public int getSampleSizeOutput()
        {
            return 3;
        }

        @Override
        public void transform(float[] in, float[] out)
        {
            // toCIEXYZ returns its own array, so the values are copied into the caller's output
            // buffer.
            float[] xyz = colorSpace.toCIEXYZ(in);
            copy(xyz, out);
        }
    }
    
    
    /**
     * Inverse stage: takes three XYZ values and produces the components of the given ICC color
     * space.
     */
    public static class XYZ2ICCProfileTransformation implements ColorTransformation
    {
        private final ICC_ColorSpace colorSpace;

        public XYZ2ICCProfileTransformation(ICC_Profile iccProfile)
        {
            this(new ICC_ColorSpace(iccProfile));
        }

        public XYZ2ICCProfileTransformation(ICC_ColorSpace colorSpace)
        {
            this.colorSpace = colorSpace;
        }
        
        @Override
        public int getSampleSizeInput()
        {
            return 3;
        }

        @Override
        public int getSampleSizeOutput()
        {
            return colorSpace.getNumComponents();
        }

        @Override
        public void transform(float[] in, float[] out)
        {
            float[] rgb = colorSpace.fromCIEXYZ(in);
            copy(rgb, out);
        }
    }

    /**
     * Computes sRGB from XYZ directly, with a 3x3 matrix to linear RGB followed by the sRGB
     * companding curve, instead of going through an ICC profile.
     */
    public static class XYZ2sRGB_Calculated_Transformation implements ColorTransformation
    {
        @Override
        public int getSampleSizeInput()
        {
            return 3;
        }

        @Override
        public int getSampleSizeOutput()
        {
            return 3;
        }

        @Override
        public void transform(float[] in, float[] out)
        {
            out[0] = transform( 3.2404542f * in[0] - 1.5371385f * in[1] - .4985314f * in[2]);
            out[1] = transform(-0.9692660f * in[0] + 1.8760108f * in[1] + .0415560f * in[2]);
            out[2] = transform( 0.0556434f * in[0] - 0.2040259f * in[1] + 1.0572252f * in[2]);
        }

        // sRGB gamma companding
        private float transform(float in)
        {
            // Linear segment for small values, power curve otherwise. For example, 0.002 becomes
            // 12.92 * 0.002 = 0.02584, and 1.0 becomes 1.055 - 0.055 = 1.0.
            if ( in <= 0.0031308f ) return (12.92f * in);
            else                    return (1.0550f * (float) Math.pow(in, 1.0/2.4) - .0550f);
        }
    }

    /**
     * XYZ-to-RGB stage bound to the bundled sRGB color space; it relies on the static initializer
     * having loaded that profile.
     */
    public static class XYZ2sRGB_ICCProfile_Transformation extends XYZ2ICCProfileTransformation
    {
        public XYZ2sRGB_ICCProfile_Transformation()
        {
            super(colorSpace_sRGB);
        }
    }

    /**
     * Complements all four CMYK samples in place before conversion, so a stored 1.0 is converted
     * as 0.0 and the caller's input array is changed.
     */
    public static class InvertedCMYK2RGBTransformation extends CMYK2RGBTransformation
    {
        @Override
        public void transform(float[] in, float[] out)
        {
            in[0] = 1 - in[0];
            in[1] = 1 - in[1];
            in[2] = 1 - in[2];
            in[3] = 1 - in[3];
            super.transform(in, out);
        }
    }

    public static class CMYK2RGBTransformation implements ColorTransformation
    {
        @Override
        public int getSampleSizeInput()
        {
            return 4;
        }

        @Override
        public int getSampleSizeOutput()
        {
            return 3;
        }

        /**
         * Converts CMYK through the bundled CMYK profile to XYZ and then through the bundled sRGB
         * profile; both must have been loaded by the static initializer.
         */
        @Override
        public void transform(float[] in, float[] out)
        {
            float[] xyz = colorSpace_CMYK.toCIEXYZ(in);
            float[] rgb = colorSpace_sRGB.fromCIEXYZ(xyz);

            copy(rgb, out);
        }
    }

    /**
     * Keeps the first three samples and drops the fourth.
     */
    public static class RGBA2RGBTransformation implements ColorTransformation
    {
        @Override
        public int getSampleSizeInput()
        {
            return 4;
        }

        @Override
        public int getSampleSizeOutput()
        {
            return 3;
        }

        @Override
        public void transform(float[] in, float[] out)
        {
            out[0] = in[0];
            out[1] = in[1];
            out[2] = in[2];
        }
    }

    /**
     * Copies the single gray value into all three channels.
     */
    public static class GRAY2RGBTransformation implements ColorTransformation
    {
        @Override
        public int getSampleSizeInput()
        {
            return 1;
        }

        @Override
        public int getSampleSizeOutput()
        {
            return 3;
        }

        @Override
        public void transform(float[] in, float[] out)
        {
            out[0] = in[0];
            out[1] = in[0];
            out[2] = in[0];
        }
    }

    /**
     * Clamps value into min..max; transformColor uses it to keep every stage output within 0..1.
     */
    private static float clip(float value, float min, float max)
    {
        if(value > max)
            return max;
        else if(value < min)
            return min;
        else
            return value;
    }
    
    /**
     * Copies src.length values, so dst must be at least as long as src; any extra dst entries keep
     * their old values.
     */
    private static void copy(float[] src, float[] dst)
    {
        for(int i=0; i<src.length; i++)
        {
            dst[i] = src[i];
        }
    }
    
    private static boolean equals(float[] arr1, float[] arr2)
    {
        for (int i=0; i<arr1.length; i++)
        {
            if(arr1[i] != arr2[i])
                return false;
        }
        return true;
    }
    
    /**
     * Packs samples into one int, one byte each, with the first sample in the highest used byte.
     * Each value is truncated to int and only its low 8 bits are kept. For example, 1, 2, 3 gives
     * 0x010203. Four samples fill the int; with more, the earliest ones shift out.
     */
    private static int packArray(float[] arr)
    {
        int val = 0;
        for(int i=0; i<arr.length; i++)
        {
            val <<= 8;
            val += ((int)arr[i])&0xFF;
        }
        return val;
    }
    
    /**
     * Reverse of packArray. It fills arr from its last element, taking the low byte of value each
     * time, so arr must have the same length as the array that was packed.
     */
    private static void unpackArray(int value, float[] arr)
    {
        for(int i=arr.length-1; i>=0; i--)
        {
            arr[i] = value & 0xFF;
            value >>= 8;
        }
    }
    
    
    /**
     * Runs every pixel of srcRaster through the chain of transformations in order and writes the
     * result to the same position in dstRaster. Samples are read as 0..255 and written back on the
     * same scale.
     */
    public static void transformColor(Raster srcRaster, WritableRaster dstRaster, ColorTransformation... transformations)
    {
        // Throws IllegalArgumentException for mismatched raster sizes, an empty chain, or band
        // counts that do not fit the first stage's input or the last stage's output.
        if (srcRaster.getWidth() != dstRaster.getWidth() || srcRaster.getHeight() != dstRaster.getHeight())
            throw new IllegalArgumentException();

        if (transformations == null || transformations.length == 0)
            throw new IllegalArgumentException();

        int transformCount = transformations.length;
        
        if (srcRaster.getNumBands() != transformations[0].getSampleSizeInput()
                || dstRaster.getNumBands() != transformations[transformCount-1].getSampleSizeOutput())
            throw new IllegalArgumentException("Number of input or output components does not match. ("
                    + srcRaster.getNumBands() + ", " + transformations[0].getSampleSizeInput()
                    + " " + dstRaster.getNumBands() + ", " + transformations[transformCount-1].getSampleSizeOutput() + ")");

        // Each stage must output as many samples as the next stage takes in.
        for (int i = 1; i < transformCount; i++)
        {
            if (transformations[i-1].getSampleSizeOutput() != transformations[i].getSampleSizeInput())
                throw new IllegalArgumentException();
        }


        // samples[0] holds the source pixel and samples[i + 1] the output of stage i, so
        // samples[transformCount] is the final pixel. The buffers are reused for every pixel, but
        // each is refilled before its next use, so stages that change their input in place do no
        // harm here.
        float[][] samples = new float[1+transformCount][];
        samples[0] = new float[transformations[0].getSampleSizeInput()];
        for(int i=0; i<transformCount; i++)
        {
            samples[1+i] = new float[transformations[i].getSampleSizeOutput()];
        }

        int width = srcRaster.getWidth();
        int height = srcRaster.getHeight();
        
        // Cache of packed input samples to packed output samples
        HashMap<Integer, Integer> sampleCache = new HashMap<>();
        
        //Transform each pixel
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                samples[0] = srcRaster.getPixel(x, y, samples[0]);
                
                // The key is built from the raw 0..255 input before normalizing, so pixels with
                // equal samples share one result. A hit is unpacked into the final buffer and
                // skips the whole chain.
                Integer inPacked = packArray(samples[0]);

                Integer out = sampleCache.get(inPacked);
                
                if(out != null)
                {
                    unpackArray(out, samples[transformCount]);
                } else
                {
                    // Normalize samples to 0..1
                    for (int i = 0; i < samples[0].length; i++)
                    {
                        // Normalizing happens in place in samples[0], which getPixel refills for
                        // the next pixel.
                        samples[0][i] /= 255;
                    }

                    // Transform color
                    for (int i = 0; i < transformCount; i++)
                    {
                        transformations[i].transform(samples[i], samples[i + 1]);

                        // Every intermediate and final value is clamped to 0..1 before the next
                        // stage sees it.
                        for (int j = 0; j < samples[i + 1].length; j++)
                            samples[i + 1][j] = clip(samples[i + 1][j], 0, 1);
                    }

                    // Scale samples back to 0..255
                    for (int i = 0; i < samples[transformCount].length; i++)
                    {
                        samples[transformCount][i] *= 255;
                    }

                    // Stores the output packed the same way as the key, so unpacking later yields
                    // each value truncated to a whole number; for example, 127.5 comes back as
                    // 127.
                    sampleCache.put(inPacked, packArray(samples[transformCount]));
                }

                // On a cache hit the final buffer holds the unpacked values; otherwise it holds
                // the scaled floats.
                dstRaster.setPixel(x, y, samples[transformCount]);
            }
        }
    }
}
